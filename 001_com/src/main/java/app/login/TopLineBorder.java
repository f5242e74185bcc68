/*
 * Draws a two-pixel top border: a solid line in the first row and the same colour at alpha 100 in
 * the second. The insets reserve exactly those two rows at the top and nothing on the other sides.
 */
package app.login;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

class TopLineBorder extends AbstractBorder
{
    /**
     * Static, so one Insets object is returned by every instance's single-argument
     * getBorderInsets.
     */
    protected static Insets insets = new Insets(2, 0, 0, 0);
    private final Color topColor = new Color(0x56, 0x58, 0x48);
    private final Color fadeColor = new Color(0x56, 0x58, 0x48, 100);

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        g.translate(x, y);

        g.setColor(topColor);
        g.drawLine((0), 0, width, 0);

        g.setColor(fadeColor);
        g.drawLine(0, 1, width, 1);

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
        i.top = 2;
        i.bottom = 0;
        i.right = 0;
        i.left = 0;
        return i;
    }
}
