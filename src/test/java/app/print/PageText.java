package app.print;

import com.klg.jclass.page.Graphics2DBase;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * Test helper: a page's graphics that draws into an image and keeps the text drawn on it, one
 * string a line, also through the graphics created from it.
 */
public class PageText extends Graphics2DBase {
    /**
     * One buffer is shared by a page and every graphics created from it, so text drawn through
     * either is collected together.
     */
    private final StringBuilder text;

    private PageText(Graphics target, StringBuilder text) {
        super(target);
        this.text = text;
    }

    /** A Letter-sized page's graphics. */
    public static PageText page() {
        // 612 x 792 points is 8.5 x 11 inches at 72 points an inch.
        return new PageText(new BufferedImage(612, 792, BufferedImage.TYPE_INT_ARGB).createGraphics(), new StringBuilder());
    }

    public String text() {
        return text.toString();
    }

    public void drawString(String str, int x, int y) {
        text.append(str).append('\n');
        super.drawString(str, x, y);
    }

    public void drawString(String str, float x, float y) {
        text.append(str).append('\n');
        super.drawString(str, x, y);
    }

    public Graphics create() {
        // Passes the same builder on, so text drawn on a derived graphics is still captured.
        return new PageText(getTarget().create(), text);
    }
}
