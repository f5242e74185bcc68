/*
 * Draws a single gray line along the bottom edge and reserves one pixel below the content for it.
 */
package com.dorritix.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;
import javax.swing.plaf.UIResource;

class BottomLineBorder extends AbstractBorder implements UIResource
{
    /**
     * Only the bottom inset is nonzero, matching the one-pixel line paintBorder draws at row
     * height-1.
     */
    protected Insets insets = new Insets(0 , 0, 1, 0);

    public BottomLineBorder()
    {
    }

    public void paintBorder(Component c, Graphics g, int x, int y,
                            int width, int height)
    {
        g.translate(x, y);

        g.setColor( Color.gray );
        g.drawLine(0, height-1, width-1, height-1 );

        g.translate(-x, -y);
    }

    public Insets getBorderInsets(Component c)
    {
        // Hands out a copy so callers cannot change the insets this instance reports.
        return new Insets(insets.top, insets.left, insets.bottom, insets.right);
    }

    public Insets getBorderInsets(Component c, Insets newInsets)
    {
        newInsets.bottom = insets.bottom;
        newInsets.right = insets.right;
        newInsets.left = insets.left;
        newInsets.top = insets.top;
        return newInsets;
    }
}
