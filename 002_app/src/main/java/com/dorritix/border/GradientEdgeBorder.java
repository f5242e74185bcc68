package com.dorritix.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * GradientEdgeBorder implements an edge border that goes on the right 
 * side of a component.
 */
public class GradientEdgeBorder extends AbstractBorder{
    /**
     * Shared by every instance and gives a 4-pixel right inset.
     */
    protected static Insets margin = new Insets(0, 0, 0, 4);
    private static Color medgColor = new Color(160,160,160);

    /**
     *  Paints a gray-to-white gradient strip along the right edge.
     */
    public void paintBorder( Component c, Graphics g, int x, int y, int w, int h ) {
        g.translate(x, y);
	Graphics2D g2 = (Graphics2D) g;

	// Acyclic gradient from gray at x = w-5 to white at x = w; the fill covers the last five
	// columns, e.g. w = 100 paints x 95..99.
	g2.setPaint(new GradientPaint(w - 5, 0, medgColor, w, 0, Color.WHITE, false));
	g2.fillRect(w - 5, 0, 5, h);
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
