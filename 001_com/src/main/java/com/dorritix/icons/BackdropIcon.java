/*
 * An icon of fixed size that can fill its area with a color and paint another icon over it,
 * aligned horizontally. A shared 16 by 16 instance with neither color nor inner icon serves as a
 * blank placeholder.
 */
package com.dorritix.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class BackdropIcon implements Icon {
    private static final BackdropIcon EMPTY = new BackdropIcon(null, 16,16);

    private Color fillColor;

    private int width;

    private int height;

    private Icon innerIcon = null;

    private int innerAlignment = 0;

    /**
     * Gives a 1 by 11 icon with no fill.
     */
    public BackdropIcon() {
        this(null, 1, 11);
    }

    public BackdropIcon(Color fillColor, int width, int height) {
        this.fillColor = fillColor;
        this.width = width;
        this.height = height;
    }

    /**
     * Alignment 0, the value of SwingConstants.CENTER, centers the inner icon and RIGHT aligns it
     * to the right edge; any other value leaves it at the left. It is always painted at the top.
     */
    public void setInnerIcon(Icon ic, int alignment) {
        innerIcon = ic;
        innerAlignment = alignment;
    }

    public static Icon getEmptyIcon() {
        return  EMPTY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (fillColor != null) {
            g.setColor(fillColor);
            // The fill stops one pixel short of the width and height: width 16 fills 15 pixels.
            g.fillRect(x, y, width - 1, height - 1);
        }
        if (innerIcon != null) {
            if (innerAlignment == 0) {
                // Example: width 16 with a 10 pixel inner icon shifts it right by 3.
                x += (width - innerIcon.getIconWidth()) / 2;
            } else if (innerAlignment == SwingConstants.RIGHT) {
                x += (width - innerIcon.getIconWidth());
            }
            innerIcon.paintIcon(c, g, x, y);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getIconWidth() {
        return width;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getIconHeight() {
        return height;
    }
}
