/*
 * Paints a 4-pixel horizontal gradient strip down the left edge, gray fading to white, and
 * reserves 4 pixels on the left for it.
 */
package com.dorritix.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

public class LeftGradientBorder extends AbstractBorder
{
    /**
     * Static, so every instance shares these insets; both getBorderInsets overloads copy them out
     * instead of exposing the object.
     */
    protected static Insets gradientInsets = new Insets(0, 4, 0, 0);
    private static Color  gradientStartColor = new Color(160, 160, 160);

    public LeftGradientBorder()
    {
    }

    public void paintBorder(Component c, Graphics g, int x, int y,
                            int width, int height)
    {
        g.translate(x, y);

        Graphics2D g2 = (Graphics2D)g;

        // Now draw gradient (could do it as an image)
        GradientPaint p = new GradientPaint(0.0f,
                                            0.0f,
                                            gradientStartColor,
                                            4.0f,
                                            0.0f,
                                            Color.WHITE,
                                            false);

        g2.setPaint(p);
        // Fills columns 0 to 3 over the full height, matching the left inset exactly.
        g2.fillRect(0,
                    0,
                    4,
                    height);

        g.translate(-x, -y);
    }

    public Insets getBorderInsets(Component c)
    {
        return new Insets(gradientInsets.top, gradientInsets.left,
                          gradientInsets.bottom, gradientInsets.right);
    }

    public Insets getBorderInsets(Component c, Insets newInsets)
    {
        newInsets.right = gradientInsets.right;
        newInsets.left = gradientInsets.left;
        newInsets.bottom = gradientInsets.bottom;
        newInsets.top = gradientInsets.top;
        return newInsets;
    }
}
