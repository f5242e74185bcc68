package com.dorritix.border;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * RightSeparatorBorder implements a separator border that goes on the right 
 * side of a component.
 */
class RightSeparatorBorder extends AbstractBorder {
    /**
     * Shared by every instance; the right inset of 2 matches the two columns painted at w-2 and
     * w-1.
     */
    protected static Insets margin = new Insets(0, 0, 0, 2);
    
    /**
     *  Paints a separator line with a highlight along the right edge.
     */
    public void paintBorder( Component c, Graphics g, int x, int y, int w, int h ) {
        // Translated so drawing uses border-local coordinates; the translation is undone before
        // returning so the caller's Graphics keeps its origin.
        g.translate(x, y);
        // Draw right-hand side separator line
        g.setColor(c.getBackground().darker());
        g.drawLine(w - 2, 0, w - 2, h - 1);
        // Draw right-hand side highlight line
        g.setColor(c.getBackground().brighter());
        g.drawLine(w - 1, 0, w - 1, h - 1);
        g.translate(-x, -y);
    }
    
    /**
     * Returns a Insets reflecting the width of margin.
     */
    public Insets getBorderInsets( Component c ) {
        // Returns a new Insets so callers cannot change the shared static margin.
        return new Insets(margin.top, margin.left, margin.bottom, margin.right);
    }
    
    /**
     * Buffers the insets calculated into the given Insets.
     */
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.right = margin.right;
        insets.left = margin.left;
        insets.bottom = margin.bottom;
        insets.top = margin.top;
        return insets;
    }
}
