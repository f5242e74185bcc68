// Stand-in for JClass PageLayout (com.klg.jclass.page.adobe.pdf): the graphics of a PDF document;
// its printer points it at each new PDF page.
package com.klg.jclass.page.adobe.pdf;

import com.klg.jclass.page.Graphics2DBase;

import java.awt.Graphics2D;
import java.io.OutputStream;

public class Graphics2DPDF extends Graphics2DBase {

    protected final JCPDFPrinter printer;

    public Graphics2DPDF(OutputStream os, JCPDFPrinter printer) {
        super(null);
        this.printer = printer;
    }

    void startPage(Graphics2D pageGraphics) {
        setTarget(pageGraphics);
    }

    public void dispose() {
        // the page graphics are disposed by the printer at the end of each page
    }
}
