package com.dorritix.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * LayeredFrameBorder implements a layered frame border that goes 
 * around all sides of a component.
 */
public class LayeredFrameBorder extends AbstractBorder {
    /**
     * Shared by every instance; 5 on all sides matches the depth of the nested rectangles.
     */
    protected static Insets margin = new Insets(5, 5, 5, 5);

    /**
     *  Paints a layered frame border around a component.
     */
    public void paintBorder( Component c, Graphics g, int x, int y, int w, int h ) {
	// Nested rectangles step inward from white at offset 2 to gray 192 at offset 5, each one shade
	// darker.
	g.translate(x, y);
	g.setColor(Color.white);
	g.drawRect(2, 2, w-3, h-3);
	g.setColor(new Color(240,240,240));
	g.drawRect(3, 3, w-5, h-5);
	g.setColor(new Color(224,224,224));
	g.drawRect(4, 4, w-7, h-7);
	g.setColor(new Color(208,208,208));
	g.drawRect(5, 5, w-9, h-9);
	g.setColor(new Color(192,192,192));
	g.drawRect(5, 5, w-10, h-10);

	g.translate(-x, -y);
    }
	
	/**
	 * Returns a Insets reflecting the margin on all sides.
	 */
    public Insets getBorderInsets( Component c ) {
        return new Insets(margin.top, margin.left, margin.bottom, margin.right);
    }
	
	/**
	 * Places a margin of 5 on all sides into the buffered Insets.
	 */
    public Insets getBorderInsets(Component c, Insets insets) {
        // Writes 5 directly; margin is not read here.
        insets.top = insets.left = insets.right = insets.bottom = 5;
        return insets;
    }
}
