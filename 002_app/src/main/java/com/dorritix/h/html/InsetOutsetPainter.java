package com.dorritix.h.html;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

/**
 * Paints inset and outset borders.
 */
class InsetOutsetPainter extends ShadedBorderPainter {

	/** the style used my this painter */
	Object style;

	/**
	 * Creates a new instance.
	 *
	 * @param style the style to use
	 */
	InsetOutsetPainter(Object style) {
		this.style = style;
	}

	/**
	 * {@inheritDoc}
	 */
	public void paint(Polygon p, Graphics g, Color c, int side) {
		// Inset darkens top and left and lightens bottom and right; outset does the reverse.
		g.setColor((((side + 1) % 4) < 2) == style.toString().equals("inset") ? darken(c) : lighten(c));
		g.fillPolygon(p);
	}
}
