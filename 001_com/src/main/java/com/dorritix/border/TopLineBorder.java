/*
 * Paints a two-row groove along the top edge, a darker line over a brighter one taken from the
 * component's background, and reserves 2 pixels at the top.
 */
package com.dorritix.border;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

class TopLineBorder extends AbstractBorder
{
    protected static Insets insets = new Insets(2, 0, 0, 0);

    public TopLineBorder()
    {
    }

    public void paintBorder(Component c, Graphics g, int x, int y,
                            int width, int height)
    {
        g.translate(x, y);

        g.setColor(c.getBackground().darker());
        g.drawLine(0, 0, width, 0 );
        g.setColor(c.getBackground().brighter());
        g.drawLine(0, 1, width, 1 );

        g.translate(-x, -y);
    }

    public Insets getBorderInsets(Component c)
    {
        return new Insets(insets.top, insets.left, insets.bottom, insets.right);
    }

    public Insets getBorderInsets(Component c, Insets newInsets)
    {
        // Writes the same constants as the static insets rather than reading that field.
        newInsets.top = 2;
        newInsets.bottom = 0;
        newInsets.right = 0;
        newInsets.left = 0;
        return newInsets;
    }
}
