/*
 * Fills the side's exact polygon in one color, unlike the band painters that fill its bounding
 * box.
 */
package com.dorritix.h.html;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

/**
 * Paints a solid border.
 */
class SolidBorderPainter implements BorderSegmentPainter {

	/**
	 * {@inheritDoc}
	 */
	public void paint(Polygon p, Graphics g, Color color, int side) {
		g.setColor(color);
		g.fillPolygon(p);
	}
}
