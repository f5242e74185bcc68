// Stand-in for JClass PageLayout (com.klg.jclass.page.html): graphics that write what is drawn as
// HTML to an output stream: text drawn on one baseline becomes one paragraph line, images are
// handed to outputImage. Lines and shapes are not written.
package com.klg.jclass.page.html;

import com.klg.jclass.page.Graphics2DBase;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Graphics2DHTML extends Graphics2DBase {

    protected String directoryName;
    private final OutputStream os;
    private boolean lineOpen;
    private float lineY = Float.NaN;
    private float lineEndX;

    public Graphics2DHTML(OutputStream os) {
        this(os, null);
    }

    public Graphics2DHTML(OutputStream os, String directoryName) {
        super(null);
        this.os = os;
        this.directoryName = directoryName;
    }

    public void setDirectory(String directoryName) {
        this.directoryName = directoryName;
    }

    protected void output(String text) {
        try {
            os.write(text.getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    protected String escapeCharacters(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private void lineAt(float y) {
        if (lineOpen && y == lineY)
            return;
        closeOpenTags();
        output("<div>");
        lineOpen = true;
        lineY = y;
    }

    public void closeOpenTags() {
        if (lineOpen)
            output("</div>\n");
        lineOpen = false;
        lineY = Float.NaN;
    }

    public void drawString(String text, float x, float y) {
        boolean sameLine = lineOpen && y == lineY;
        lineAt(y);
        // runs that do not touch the one before are apart on the page (tab, next cell)
        if (sameLine && x > lineEndX + 0.5f)
            output(" ");
        output(escapeCharacters(text));
        lineEndX = x + getFontMetrics(getFont()).stringWidth(text);
    }

    public void drawString(String text, int x, int y) {
        drawString(text, (float) x, (float) y);
    }

    public boolean outputImage(Image img, int width, int height, Color bg, ImageObserver observer, String hAlign, String vAlign) {
        return false;
    }

    public boolean drawImage(Image img, int x, int y, ImageObserver o) {
        lineAt(y);
        return outputImage(img, 0, 0, null, o, null, null);
    }

    public boolean drawImage(Image img, int x, int y, int w, int h, ImageObserver o) {
        lineAt(y);
        return outputImage(img, w, h, null, o, null, null);
    }

    public void dispose() {
    }
}
