package com.dorritix.h.html;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Base class for border painters. Provides the method paintSegments().
 */
abstract class BorderPainterBase implements BorderSegmentPainter {

	/**
	 * Paints segments.
	 *
	 * @param rect the bounds to paint in
	 * @param g the graphics used for painting
	 * @param dir the direction for paining (0 -> horizontal, 1 -> vertical)
	 * @param lengths the length if each segment
	 * @param colors the color of each segment
	 */
	void paintSegments(
			Rectangle rect, Graphics g, int dir,
			int[] lengths, Color[] colors
			) {
		boolean horizontal = dir == 0;
		int transLen = (0);
		int pos = 0;
		int lastPos = horizontal ? rect.width : rect.height;
		// Cycles through the lengths until the extent is covered. Every length must be positive or
		// the loop never ends. A null color leaves a gap.
		while (pos < lastPos) {
			for (int i = 0; (i < lengths.length) && (pos < lastPos); i++) {
				int len = lengths[i];
				Color c = colors[i];
				if (c != null) {
					int x = rect.x + (horizontal ? pos : transLen);
					int y = rect.y + (horizontal ? transLen : pos);
					// Segments are rectangles spanning the full bounds, not clipped to the
					// polygon.
					int w = horizontal ? len : rect.width;
					int h = horizontal ? rect.height : len;
					g.setColor(c);
					g.fillRect(x, y, w, h);
				}
				pos += len;
			}
		}
	}
}
