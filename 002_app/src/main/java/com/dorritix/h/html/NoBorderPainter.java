package com.dorritix.h.html;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

/**
 * Paints no border.
 */
class NoBorderPainter implements BorderSegmentPainter {

	/**
	 * {@inheritDoc}
	 */
	public void paint(Polygon p, Graphics g, Color color, int side) {
		// do nothing
	}
}
