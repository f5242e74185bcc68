/*
 * Fills two bands with a gap between them across the bounding box of the side's polygon.
 */
package com.dorritix.h.html;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Paints a double border.
 */
class DoubleBorderPainter extends BorderPainterBase {

	/**
	 * {@inheritDoc}
	 */
	public void paint(Polygon p, Graphics g, Color color, int side) {
		Rectangle rect = p.getBounds();
		// Height 6 gives bands of 2 (filled, empty, filled); the minimum of 1 keeps the band loop
		// advancing.
		int width = Math.max(rect.height / 3, 1);
		paintSegments(rect, g, 1, new int[]{width, width}, new Color[]{color, null});
	}
}
