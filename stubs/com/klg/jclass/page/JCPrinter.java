// Stand-in for JClass PageLayout (com.klg.jclass.page): the base of the output drivers (screen,
// printer, HTML, PDF). JCDocument.print drives it: openDocument, then beginPage / draw into
// getGraphics() / endPage for each page, then closeDocument.
package com.klg.jclass.page;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class JCPrinter {

    protected Graphics graphics;
    protected OutputStream os;

    int outputPageStart = 0;
    int outputPageEnd = -1;
    int numCopies = 1;
    boolean collate = true;
    boolean reverseOrder = false;

    public JCPrinter() {
    }

    public JCPrinter(OutputStream os) {
        this.os = os;
    }

    public void setOutputStream(OutputStream os) {
        this.os = os;
    }

    /** Writes one line of text output to the output stream. */
    protected void output(String text) {
        if (os == null)
            return;
        try {
            os.write((text + "\n").getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public Graphics getGraphics() {
        return graphics;
    }

    public void setup() {
    }

    public boolean isImageScalable() {
        return false;
    }

    public void openDocument(Rectangle2D size) {
    }

    public void closeDocument(Rectangle2D size) {
        if (os != null) {
            try {
                os.flush();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void beginPage(Rectangle2D size, int pageNumber) {
    }

    public void endPage(Rectangle2D size) {
    }

    public int getOutputPageStart() {
        return outputPageStart;
    }

    public void setOutputPageStart(int page) {
        outputPageStart = page;
    }

    public void setOutputPageEnd(int page) {
        outputPageEnd = page;
    }

    public int getNumCopies() {
        return numCopies;
    }

    public void setNumCopies(int copies) {
        numCopies = copies;
    }

    public boolean getCollate() {
        return collate;
    }

    public void setCollate(boolean collate) {
        this.collate = collate;
    }

    public boolean getReverseOrder() {
        return reverseOrder;
    }

    public void setReverseOrder(boolean reverseOrder) {
        this.reverseOrder = reverseOrder;
    }
}
