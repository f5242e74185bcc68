/*
 * Paints a two-pixel bevel on the right edge from the component's own background color and
 * reserves 2 pixels there.
 */
package com.dorritix.border;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * Draws a bevel on the right side of the component.
 */
class RightBevelBorder extends AbstractBorder
{
    protected static Insets insets = new Insets(0, 0, 0, 2);

    public RightBevelBorder()
    {
    }

    public void paintBorder(Component c, Graphics g, int x, int y,
                            int width, int height)
    {
        g.translate(x, y);

        // Darker column at width-2 then brighter at width-1, so the ridge follows whatever
        // background the component has at paint time.
        g.setColor(c.getBackground().darker());
        g.drawLine(width-2, 0, width-2, height-1 );
        g.setColor(c.getBackground().brighter());
        g.drawLine(width-1, 0, width-1, height-1 );

        g.translate(-x, -y);
    }

    public Insets getBorderInsets(Component c)
    {
        // Copy of the shared static insets, so a caller cannot change what other instances report.
        return new Insets(insets.top, insets.left, insets.bottom, insets.right);
    }

    public Insets getBorderInsets(Component c, Insets newInsets)
    {
        newInsets.right = insets.right;
        newInsets.left = insets.left;
        newInsets.bottom = insets.bottom;
        newInsets.top = insets.top;
        return newInsets;
    }
}
