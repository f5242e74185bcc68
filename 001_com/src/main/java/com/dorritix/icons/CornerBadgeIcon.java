/*
 * Paints a base icon and places the TextBadgeIcon badge it inherits in one of four corners of a
 * fixed-size area. With no badge text or leading icon, the base icon is centered. Otherwise it
 * sits at the left edge, textY pixels down. The inherited setters for text, colors and height
 * control the badge.
 */
package com.dorritix.icons;

import com.dorritix.h.icon.Corner;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class CornerBadgeIcon extends TextBadgeIcon {

    private final Icon icon;
    private final int width;
    /**
     * This icon's own height, kept apart from the badge height that super.getIconHeight() returns.
     */
    private final int height2;
    private final int textY;
    private final Corner corner;
    private final int marginX, marginY;

    public CornerBadgeIcon(Icon icon, int width, int height, int textY, Corner corner, int marginX, int marginY) {
        super();
        this.icon = icon;
        this.width = width;
        this.height2 = height;
        this.textY = textY;
        this.corner = corner;
        this.marginX = marginX;
        this.marginY = marginY;
    }


    @Override
    public int getIconHeight() {
        return height2;
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.translate(x, y);
        int w2 = getTextWidth();

        // A text width of 0 means there is neither text nor a leading icon.
        if (w2 == 0) {
            icon.paintIcon(c, g, (width - icon.getIconWidth()) / 2, (height2 - icon.getIconHeight()) / 2);
        } else {
            icon.paintIcon(c, g, 0, textY);
        }

        int xs = marginX, ys = marginY;
        // Example: width 32, badge width 13 and marginX 1 at a right corner give xs 18.
        if (corner == Corner.TOPRIGHT || corner == Corner.BOTTOMRIGHT) {
            xs = getIconWidth()-w2-marginX;
        }
        if (corner == Corner.BOTTOMLEFT || corner == Corner.BOTTOMRIGHT) {
            ys = getIconHeight()-super.getIconHeight()-marginY;
        }
        g.translate(xs, ys);
        super.paintIcon(c, g,0,0);
        // Undoes both translations so the caller's origin is restored.
        g.translate(-x-xs, -y-ys);
    }
}
