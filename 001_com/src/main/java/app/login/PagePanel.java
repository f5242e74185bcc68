/*
 * Renders one page of a Printable into an off-screen image at 1.5 times the page size times a zoom
 * scale, and paints it inside fixed padding with a black frame. setPageIndex selects and renders a
 * page and setScale changes the zoom. paintComponent redraws from a softly held cached image,
 * re-rendering when the cache was cleared or the scale differs from the one it was drawn at.
 * flushImage frees the image.
 */
package app.login;

import com.dorritix.utils.UVCLogger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.lang.ref.SoftReference;

import javax.swing.JPanel;

/**
 * PagePanel provides quick preview functionality for printable objects.
 */
public class PagePanel extends JPanel {

    private static final int PADDING = 10;
    private double scale = 1.0;
    private double renderedScale = 1.0;

    private final Printable printable;
    private final PageFormat pageFormat;

    private SoftReference imageCache;
    /**
     * -1 means no page: nothing is drawn until setPageIndex is called, and it returns to -1 when
     * the Printable reports that the page does not exist.
     */
    private int pageIndex = -1;
    private final Color background = Color.white;


    public PagePanel(Printable printable, PageFormat pageFormat) {
        this.printable = printable;
        this.pageFormat = pageFormat;
    }

    /**
     * Set the index of the page to preview. This
     * method must be set in order to get anything printed
     * in the panel.
     *
     * @param pageIndex index of the page to preview.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        imageCache = null;
        renderPage();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public Dimension getPreferredSize() {
        // Example: a 612 x 792 point page at scale 1.0 gives a 918 x 1188 image plus 10 pixels of
        // padding on each side, so 938 x 1208.
        return new Dimension((int) (pageFormat.getWidth() * 1.5 * scale) + PADDING * 2, (int) (pageFormat.getHeight() * 1.5 * scale) + PADDING * 2);
    }


    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /**
     * Returns null when no page is selected; otherwise reuses the cached image unless the garbage
     * collector has cleared it or setScale changed the scale since it was drawn.
     */
    private Image renderPage() {
        if (pageIndex == -1)
            return null;

        Image image = null;
        if (imageCache != null)
            image = (Image) imageCache.get();

        // If the cached image was released or the scale has changed, create a new one

        if (image == null || scale != renderedScale) {
            renderedScale = scale;
            int width = (int) (pageFormat.getWidth() * 1.5 * scale);
            int height = (int) (pageFormat.getHeight() * 1.5 * scale);
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics g = image.getGraphics();

            g.setColor(background);
            g.fillRect(0, 0, width, height);

            try {
                ((Graphics2D) g).scale(1.5 * scale, 1.5 * scale);

                int result = printable.print(g, pageFormat, pageIndex);
                // A missing page leaves a blank white image cached and marks the panel as having
                // no page, so later calls return null.
                if (result == Printable.NO_SUCH_PAGE)
                    pageIndex = -1;

            } catch (Throwable th) {
                UVCLogger.logException(th, null, true);
            }

            g.dispose();
            imageCache = new SoftReference(image);
        }

        return image;
    }

    public void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        Image image = renderPage();

        int width = (int) (pageFormat.getWidth() * 1.5 * scale);
        int height = (int) (pageFormat.getHeight() * 1.5 * scale);
        if (image != null) {
            g.drawImage(image, PADDING, PADDING, this);
        }

        g.setColor(Color.black);
        g.drawRect(PADDING, PADDING, width - 1, height - 1);
    }


    /**
     * Only stores the scale; the next renderPage sees that it differs from renderedScale and
     * redraws.
     */
    public void setScale(double scale) {
        this.scale = scale;
    }


    public void flushImage() {
        if (imageCache != null) {
            Image image = (Image) imageCache.get();
            if (image != null)
                image.flush();

            imageCache = null;
        }
    }
}
