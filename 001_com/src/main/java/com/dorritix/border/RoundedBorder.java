/*
 * Draws an antialiased dark gray rounded rectangle just inside the component bounds and reserves a
 * one-pixel inset on every side.
 */
package com.dorritix.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

    /**
     * Draws a rounded rectangle border around the given component
     */
    public class RoundedBorder extends AbstractBorder
    {
        protected static Insets insets = new Insets(1, 1, 1, 1);

        public RoundedBorder()
        {
        }

        public void paintBorder(Component c, Graphics g, int x, int y,
                                int width, int height)
        {
            g.translate(x, y);

            g.setColor(Color.darkGray);

            Graphics2D g2 = (Graphics2D)g;
            // The current antialiasing hint is saved here and put back after drawing, so the rest
            // of the painting on this Graphics keeps its own setting.
            Object antiAlias = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                RenderingHints.VALUE_ANTIALIAS_ON);

            // Using width-1 and height-1 keeps the right and bottom edges inside the area; 6 by 6
            // arcs give the rounded corners.
            g.drawRoundRect(0, 0, width - 1, height - 1, 6, 6);

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                antiAlias);

            g.translate(-x, -y);
        }

        public Insets getBorderInsets(Component c)
        {
            // Copies the shared static insets so callers cannot change them for all instances.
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
