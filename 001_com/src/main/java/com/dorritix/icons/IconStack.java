/*
 * Paints a row of icons from left to right with gapX between them, each centered vertically in the
 * given height. A non-zero gapY also moves each icon down by its height plus gapY, so they run
 * diagonally. The whole run is shifted up by half of its span, measured with the first icon's
 * height. Width and height are given, not computed from the icons.
 */
package com.dorritix.icons;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class IconStack implements Icon {

    private final Icon[] icons;

    private final int width;

    private final int height;

    private final int gapX;

    private final int gapY;

    public IconStack(Icon[] icons, int width, int height, int gapX, int gapY) {
        this.icons = icons;
        this.width = width;
        this.height = height;
        this.gapX = gapX;
        this.gapY = gapY;
    }


    @Override
    public int getIconHeight() {
        return height;
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.translate(x, y);
        int xs = 0, ys = 0, y0;
        for (Icon icon : icons) {
            y0 = (height - icon.getIconHeight()) / 2;
            if (gapY != 0) {
                // Example: three 16-high icons, height 16 and gapY 2 shift by 18, so the icons
                // land at -18, 0 and 18.
                y0 -= (icons[0].getIconHeight() + gapY) * (icons.length - 1) / 2;
            }
            icon.paintIcon(c, g, 0, y0);
            xs += icon.getIconWidth() + gapX;
            if (gapY != 0) {
                ys += icon.getIconHeight() + gapY;
                g.translate(icon.getIconWidth() + gapX, icon.getIconHeight() + gapY);
            } else {
                g.translate(icon.getIconWidth() + gapX, 0);
            }
        }
        // xs and ys total every translation, so this restores the caller's origin.
        g.translate(-x - xs, -y - ys);
    }
}
