package app.print.layout;

import com.klg.jclass.page.Graphics2DBase;
import com.klg.jclass.page.adobe.pdf.JCPDFPrinter;

import java.awt.Graphics;
import java.io.OutputStream;

/**
 * PDF printer whose graphics are a PdfGraphics.
 */
public class PdfPrinter extends JCPDFPrinter {
    /**
     * Constructor for PdfPrinter
     */
    public PdfPrinter(OutputStream os) {
        super(os);
    }

    /**
     * Returns the PDF graphics, creating them on first use
     */
    public Graphics getGraphics() {
        if (graphics == null) {
            // Set the frame root only once, when the graphics are first created.
            graphics = new PdfGraphics(os, this);
            ((Graphics2DBase) graphics).setFrameRoot();
        }
        return graphics;
    }
}
