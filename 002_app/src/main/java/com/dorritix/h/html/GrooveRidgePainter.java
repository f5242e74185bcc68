package com.dorritix.h.html;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Paints ridged and grooved borders.
 */
class GrooveRidgePainter extends ShadedBorderPainter {

	/** the style this painter uses */
	final Object style;

	/**
	 * Creates a new instance.
	 *
	 * @param style the style this painter uses
	 */
	GrooveRidgePainter(Object style) {
		this.style = style;
	}

	/**
	 * {@inheritDoc}
	 */
	public void paint(Polygon p, Graphics g, Color c, int side) {
		Rectangle rect = p.getBounds();
		// Each half of the thickness gets one shade. Groove puts the dark half outside on top and
		// left, ridge puts the light half there.
		int width = Math.max(rect.height / 2, 1);
		paintSegments(rect, g, 1, new int[]{width, width},
			((((side + 1) % 4) < 2) == style.toString().equals("groove"))
				? new Color[]{darken(c), lighten(c)}
				: new Color[]{lighten(c), darken(c)});
	}
}
