package com.dorritix.border;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * TopLineBorder implements a separator border that goes on the top 
 * side of a component.
 */
class TopLineBorder extends AbstractBorder {
    /**
     * Shared by every instance; the top inset of 2 matches the dark and light lines in rows 0 and
     * 1.
     */
    protected static Insets margin = new Insets(2, 0, 0, 0);
    
    /**
     *  Paints a separator line with a highlight along the top edge.
     */
    public void paintBorder( Component c, Graphics g, int x, int y, int w, int h ) {
        g.translate(x, y);
        // Draw top separator line
        g.setColor(c.getBackground().darker());
        g.drawLine(0, 0, w, 0);
        // Draw top highlight line
        g.setColor(c.getBackground().brighter());
        g.drawLine(0, 1, w, 1);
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
        // Writes literal values; margin is not read here.
        insets.top = 2;
        insets.bottom = 0;
        insets.right = 0;
        insets.left = 0;
        return insets;
    }
}
