// Stand-in for JClass PageLayout (com.klg.jclass.page.adobe.pdf): writes the document as PDF to
// the output stream, through OpenPDF (com.github.librepdf:openpdf). Each page is drawn through
// the printer's Graphics2DPDF, which is pointed at the PDF page's graphics.
package com.klg.jclass.page.adobe.pdf;

import com.klg.jclass.page.JCPrinter;
import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.OutputStream;

public class JCPDFPrinter extends JCPrinter {

    private Document pdf;
    private PdfWriter writer;
    private Graphics2D pageGraphics;

    public JCPDFPrinter(OutputStream os) {
        super(os);
    }

    public void openDocument(Rectangle2D size) {
        super.openDocument(size);
        pdf = new Document(new Rectangle((float) size.getWidth(), (float) size.getHeight()), 0, 0, 0, 0);
        writer = PdfWriter.getInstance(pdf, os);
        writer.setCloseStream(false);
    }

    public void beginPage(Rectangle2D size, int pageNumber) {
        super.beginPage(size, pageNumber);
        Rectangle pageSize = new Rectangle((float) size.getWidth(), (float) size.getHeight());
        pdf.setPageSize(pageSize);
        if (!pdf.isOpen())
            pdf.open();
        else
            pdf.newPage();
        PdfContentByte cb = writer.getDirectContent();
        pageGraphics = cb.createGraphics(pageSize.getWidth(), pageSize.getHeight());
        ((Graphics2DPDF) getGraphics()).startPage(pageGraphics);
    }

    public void endPage(Rectangle2D size) {
        if (pageGraphics != null)
            pageGraphics.dispose();
        pageGraphics = null;
        super.endPage(size);
    }

    public void closeDocument(Rectangle2D size) {
        if (pdf != null && pdf.isOpen())
            pdf.close();
        pdf = null;
        super.closeDocument(size);
    }
}
