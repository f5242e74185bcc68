package app.calendar;

import com.klg.jclass.page.awt.Graphics2D11;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Page graphics that draw into a scaled preview image: the page is drawn through the image's
 * (already scaled) graphics, smoothed when asked so small text stays readable.
 */
public class ScaledGraphics extends Graphics2D11 {

    public ScaledGraphics(Graphics2D g, boolean smooth) {
        super(g);
        if (smooth) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        }
    }
}
