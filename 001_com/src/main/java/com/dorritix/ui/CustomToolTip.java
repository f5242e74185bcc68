package com.dorritix.ui;

import com.dorritix.utils.LookUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JToolTip;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * Customized tool tip.
 */
public class CustomToolTip extends JToolTip {
    /** Border width. */
    private static final int borderWidth = 3;

    /** Alternate fill color. */
    private static final Color fillColor = Color.WHITE;

    /** Outline color. */
    private static final Color outlineColor = Color.GRAY;

    /** Alternate shadow color. */
    private static final Color shadowColor = new Color(152, 152, 152);

    /** Maximum width. */
    private int maxWidth = -1;

    /**
     * Constructor.
     */
    public CustomToolTip() {
        // Marks this tip as custom through a client property.
        putClientProperty("CustomTooltip", true);
        // Half the screen width is captured once, so the tip does not follow later screen changes.
        setMaxWidth(Toolkit.getDefaultToolkit().getScreenSize().width / 2);
    }

    /**
     * Set UI. On looks with custom tool tips, use a basic tool tip UI with an
     * empty border.
     */
    @Override
    protected void setUI(ComponentUI ui) {
        // When the look does not use custom tool tips, the look's own UI is kept and only the
        // border is emptied. A UIResource border can be replaced by later UI installs.
        if (!LookUtils.usesCustomToolTips()) {
            setBorder(new BorderUIResource(BorderFactory.createEmptyBorder()));
            super.setUI(ui);
        } else {
            // The given ui is ignored and replaced with a basic UI with a 3-pixel empty border,
            // inside which the custom background is painted.
            super.setUI(new BasicToolTipUI());
            setBorder(BorderFactory.createEmptyBorder(borderWidth, borderWidth, borderWidth, borderWidth));
        }
    }

    /**
     * Return whether opaque. This customized tool-tip is not opaque on looks
     * with custom tool tips.
     * 
     * @return <code>true</code> if opaque
     */
    @Override
    public boolean isOpaque() {
        // Transparent under custom tool tips so the rounded corners show what lies beneath.
        if (LookUtils.usesCustomToolTips()) {
            return (false);
        } else {
            return (super.isOpaque());
        }
    }

    /**
     * Return maximum size. Override this method so tool-tips can be wrapped
     * horizontally as well as vertically.
     */
    @Override
    public Dimension getMaximumSize() {
        Dimension size = super.getMaximumSize();
        if (maxWidth != -1) {
            // -1 means no limit; only the width is capped.
            size.width = maxWidth;
        }
        return (size);
    }

    /**
     * Return preferred size. Override this method so tool-tips can be wrapped
     * horizontally as well as vertically.
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (maxWidth != -1 && size.width > maxWidth) {
            // add height when the width is limited
            int count = size.width / maxWidth;
            size.width = maxWidth;
            size.height += 30 + count * 10;
        }
        return (size);
    }

    /**
     * Set the maximum width of this tool-tip.
     */
    public void setMaxWidth(int width) {
        // Pass -1 to remove the limit.
        maxWidth = width;
    }

    /**
     * Paints a vertical gradient, a 1-pixel shadow and an outline before the text.
     */
    @Override
    protected void paintComponent(Graphics g) {
        // paint a custom background on some looks
        if (LookUtils.usesCustomToolTips() || LookUtils.usesCustomPainting()) {
            Graphics2D g2d = (Graphics2D) g;
            // use a linear gradient paint that transitions vertically
            g2d.setPaint(new GradientPaint(0, 0, fillColor, 0, getHeight(), SwingHelper.getPaletteColors()[1]));
            int width = getWidth() - 1;
            int height = getHeight() - 1;
            // Inset by one pixel so the outline drawn below covers the edge.
            g2d.fillRect(1, 1, width - 1, height - 1);
            // drop shadow
            g.setColor(shadowColor);
            g.drawLine(width - 1, height, width, height);
            g.drawLine(width, height - 1, width, height);
            if (SystemUtils.isWindows8OrLater()) {
                g.setColor(outlineColor);
                g.drawRect(0, 0, width, height);
            } else {
                // antialiased rounded outline
                g.setColor(outlineColor);
                // The previous hint is saved and restored so other painting on the same graphics
                // is unaffected.
                Object aaNew = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.drawRoundRect(0, 0, width, height, 6, 6);
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aaNew);
            }
        }
        super.paintComponent(g);
    }
}
