/*
 * A small badge that shows a leading icon, a text string, or both, with the text drawn over the
 * icon. Text uses a bold font on an optional rounded background and is rendered into a new image
 * on each paint. Width comes from the leading icon or from measuring the text. Height comes from
 * setHeight or from the leading icon.
 */
package com.dorritix.icons;

import com.dorritix.ui.SwingHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

public class TextBadgeIcon implements Icon {

    private Color background;
    private Color foreground = Color.red;
    private String text;
    private Icon leadingIcon;
    private Font font;
    private int height = 13;

    public TextBadgeIcon() {
        super();
        setHeight(13);
    }

    /**
     * The font size follows the height minus 4, so the default 13 gives a 9 point font.
     */
    public void setHeight(int height) {
        this.height = height;
        font = new Font("Tahoma", Font.BOLD, height - 4);
    }

    public void setColors(Color background, Color foreground) {
        this.background = background;
        this.foreground = foreground;
    }

    /**
     * A text equal to the current one is ignored; null clears the text.
     */
    public void setText(String text) {
        if (text == null && this.text == null) {
            return;
        }
        if (text != null && text.equals(this.text)) {
            return;
        }
        this.text = text;
    }

    public void setLeadingIcon(Icon leadingIcon) {
        this.leadingIcon = leadingIcon;
        // The height follows the leading icon, or goes back to 13 when it is cleared; the font
        // keeps the size set by the last setHeight.
        height = leadingIcon != null ? leadingIcon.getIconHeight() : 13;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getIconHeight() {
        return height;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getIconWidth() {
        return getTextWidth();
    }

    /**
     * The leading icon's width wins. Text of one character or none gives a square badge as wide as
     * it is high. Longer text gives its measured width plus 6. No text gives 0, which
     * CornerBadgeIcon reads as no badge.
     */
    protected int getTextWidth() {
        if (leadingIcon != null) {
            return leadingIcon.getIconWidth();
        }
        if (text != null) {
            if (text.length() <= 1) {
                return height;
            }
            FontRenderContext frc = new FontRenderContext(null, false, false);
            return (int) (float) font.getStringBounds(text, frc).getWidth() + 6;
        }
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (leadingIcon != null) {
            leadingIcon.paintIcon(c, g, x, y);
        }
        if (text != null) {
            // The text is first drawn into its own image, which is then copied at x, y.
            BufferedImage sourceImage = renderText(this.text, getTextWidth());
            ((Graphics2D) g).drawImage(sourceImage, x, y, null);
        }
    }

    protected BufferedImage renderText(String text, int width) {

        // One pixel larger than the badge in each direction; the image starts transparent, so only
        // the background and the text cover what lies beneath.
        BufferedImage img = new BufferedImage(width + 1, height + 1, BufferedImage.TYPE_INT_ARGB_PRE);
        Graphics2D g = img.createGraphics();
        g.setFont(font);

        FontRenderContext frc = g.getFontRenderContext();
        Rectangle2D bounds = font.getStringBounds(text, frc);
        float txtWidth = (float) bounds.getWidth();

        LineMetrics lmetrics = font.getLineMetrics(text, frc);

        if (background != null) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(background);
            g.fillRoundRect(0, 0, width, height, 8, 8);
        }
        // Shape antialiasing smooths the rounded background, while text antialiasing is turned off
        // for the glyphs.
        Object oldAntializing = SwingHelper.enableTextAntialias(g, false);
        g.setPaint(foreground);

        // Centers the measured text horizontally and puts the baseline at the height minus the
        // descent minus 2.
        g.drawString(text,
                (width - txtWidth) / 2,
                (height - lmetrics.getDescent() - 2));
        g.dispose();
        SwingHelper.restoreTextAntialias(g, oldAntializing);

        return img;
    }
}
