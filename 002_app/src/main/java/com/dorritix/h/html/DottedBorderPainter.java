package com.dorritix.h.html;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Paints dotted borders.
 */
class DottedBorderPainter extends BorderPainterBase {

	/** the length of each rectangle relative to the border thickness */
	final int dashLength;

	/**
	 * Creates a new instance.
	 *
	 * @param dashLength the length of each rectangle relative to the border thickness
	 */
	DottedBorderPainter(int dashLength) {
		this.dashLength = dashLength;
	}

	/**
	 * {@inheritDoc}
	 */
	public void paint(Polygon p, Graphics g, Color color, int side) {
		// The polygon lies along the x axis, so the height of its bounds is the border thickness.
		// Dashes and gaps each span dashLength times that.
		Rectangle rect = p.getBounds();
		int width = rect.height * dashLength;
		paintSegments(rect, g, 0, new int[]{width, width}, new Color[]{color, null});
	}
}
