/*
 * A grey line border for the quick-links button with two layouts chosen by side. side 0 draws top,
 * left and bottom lines with insets 0,1,1,0; any other side draws right and bottom lines. Only
 * side 1 switches to the larger insets 2,2,2,10, which leave 10 pixels on the right.
 */
package app.login;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

class LinkButtonBorder extends AbstractBorder
{
    protected Insets insets = new Insets(0, 1, 1, 0);
    private int side = 0;

    LinkButtonBorder(int side)
    {
        this.side = side;
        if (side == 1)
        {
            insets = new Insets(2, 2, 2, 10);
        }
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        // Translating to x, y lets the lines use coordinates relative to the border's own corner;
        // the matching translate back restores the caller's Graphics.
        g.translate(x, y);

        if (side == 0)
        {
            g.setColor(Color.gray);
            g.drawLine((0), (0), width, (0));
            g.drawLine((0), (0), (0), height - 1);
            g.drawLine((0), (height - 1), width, (height - 1));
        }
        else
        {

            g.setColor(Color.gray);
            g.drawLine((width - 1), (0), (width - 1), height - 1);
            g.drawLine((0), (height - 1), width, (height - 1));
        }
        g.translate(-x, -y);
    }

    @Override
    public Insets getBorderInsets(Component c)
    {
        return insets;
    }

    @Override
    public Insets getBorderInsets(Component c, Insets i)
    {
        // Copies into the caller's Insets, so the shared field is not handed out here.
        i.top = insets.top;
        i.left = insets.left;
        i.bottom = insets.bottom;
        i.right = insets.right;
        return i;
    }
}
