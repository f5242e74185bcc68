/*
 * Paints a horizontal gradient strip on the right edge, gray fading to white toward the outer
 * edge, and reports a 4-pixel right inset.
 */
package com.dorritix.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class RightGradientBorder extends AbstractBorder
{
    /**
     * Shared by all instances; both overloads copy the values out.
     */
    protected static Insets insets = new Insets(0, 0, 0, 4);
    private static Color  gradientEndColor = new Color(160, 160, 160);

    public RightGradientBorder()
    {
    }

    public void paintBorder(Component c, Graphics g, int x, int y,
                            int width, int height)
    {
        g.translate(x, y);
        Graphics2D g2 = (Graphics2D)g;

        // Now draw gradient (could do it as an image)
        GradientPaint p = new GradientPaint(width - 5,
                                            0,
                                            gradientEndColor,
                                            width,
                                            0,
                                            Color.WHITE,
                                            false);

        g2.setPaint(p);
        // The fill starts at the same column as the gradient, so its left edge is the full gray.
        g2.fillRect(width - 5,
                    0,
                    5,
                    height);

        g.translate(-x, -y);
    }            

    public Insets getBorderInsets(Component c)
    {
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
