package com.dorritix.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * BottomLineTickBorder defines a border that draws a line on the bottom of a 
 * component, and a short vertical tick near the far right side.
 */
public class BottomLineTickBorder extends AbstractBorder {
    /**
     * Per instance, so the two-argument constructor changes only its own border; left and right
     * stay 3 and 4.
     */
    protected Insets margin = new Insets(3, 3, 4, 4);
	
	/**
	 * Default constructor.  Assigns default values for top and bottom margins.
	 */
    public BottomLineTickBorder() {
    }

	/**
	 * Constructor takes arguments defining the extra space made above and 
	 * below the component for the presence of this border.
	 * @param top A buffer between the top edge of the inset component and 
	 * this border.
	 * @param bottom A buffer between the bottom edge of the inset component and 
	 * this border.
	 */
	public BottomLineTickBorder(int top, int bottom) {
		// Only top and bottom are replaced; left and right keep their defaults.
		margin.top = top;
		margin.bottom = bottom;
	}
	
    /**
     * Paints the horizontal line and the vertical tick.   The vertical tick 
     * is centered along the height of the component at the right edge.
     */
    public void paintBorder( Component c, Graphics g, int x, int y, int w, int h ) {
        g.translate(x, y);
        // The tick is 9 pixels tall and centred on h/2, e.g. h = 20 draws y 6..14. It sits at w-2
        // with a highlight at w-1, inside the right inset of 4.
        g.setColor(Color.gray);
		// draw horizontal line
        g.drawLine(0, h - 1, w - 1, h - 1);
		// draw vertical tick
		g.drawLine(w - 2, (h / 2) - 4, w - 2, (h / 2) + 4);
		// draw vertical tick highlight
		g.setColor(c.getBackground().brighter());
        // Highlight is one column right of the gray tick, over the same vertical span.
        g.drawLine(w - 1, (h / 2) - 4, w - 1, (h / 2) + 4);
        g.translate(-x, -y);
    }
    
    /**
     * Returns an instance of Insets filled with the insets previously defined.
     */
    public Insets getBorderInsets(Component c) {
        return new Insets(margin.top, margin.left, margin.bottom, margin.right);
    }
    
    /**
     * Buffers the insets defined at construction in the supplied Insets object.
     */
    public Insets getBorderInsets(Component c, Insets insets) {
        insets.bottom = margin.bottom;
        insets.right = margin.right;
        insets.left = margin.left;
        insets.top = margin.top;
        return insets;
    }
}
