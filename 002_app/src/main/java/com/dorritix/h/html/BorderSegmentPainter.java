package com.dorritix.h.html;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

/**
 * Interface for CSS border painters.
 */
interface BorderSegmentPainter {

	/**
	 * Paints a border with a specified polygon segment.
	 *
	 * @param p the segment polygon to paint
	 * @param g the graphics
	 * @param color the color of the border
	 * @param side the side to paint
	 */
	void paint(Polygon p, Graphics g, Color color, int side);
}
