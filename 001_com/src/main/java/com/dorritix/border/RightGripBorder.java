/*
 * Paints a gray bottom line and a short two-tone grip mark centered on the right edge; the top and
 * bottom insets can be set per instance.
 */
package com.dorritix.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class RightGripBorder extends AbstractBorder
{
    /**
     * Instance field, so the two-argument constructor changes only its own instance's insets.
     */
    protected Insets insets = new Insets(6, 4, 7, 5);

    public RightGripBorder()
    {
    }

    public RightGripBorder(int a_top, int a_bottom )
    {
        insets.top = a_top;
        insets.bottom = a_bottom;
    }

    public void paintBorder(Component c, Graphics g, int x, int y,
                            int width, int height)
    {
        g.translate(x, y);

        g.setColor( Color.gray );
        g.drawLine(0, height-1, width-1, height-1 );
        // A 13-pixel gray column at width-2 centered on height/2, with a lighter column beside it;
        // for height 40 both span y 14 to 26.
        g.drawLine(width-2, height / 2 - 6, width-2, height / 2 + 6 );
        g.setColor( c.getBackground().brighter() );
        g.drawLine(width-1, height / 2 - 6, width-1, height / 2 + 6 );

        g.translate(-x, -y);
    }

    public Insets getBorderInsets(Component c)
    {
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
