/*
 * A PDF drawing surface adding nothing to its parent; PdfPrinter creates it with an output stream
 * and itself.
 */
package app.print.layout;

import com.klg.jclass.page.adobe.pdf.Graphics2DPDF;
import com.klg.jclass.page.adobe.pdf.JCPDFPrinter;

import java.io.OutputStream;

public class PdfGraphics extends Graphics2DPDF {
    /**
     * Constructor for PdfGraphics
     */
    public PdfGraphics(OutputStream os, JCPDFPrinter fPrinter) {
        super(os, fPrinter);
    }
}
