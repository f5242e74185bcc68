package com.dorritix.h.html;

import java.awt.Color;

/**
 * Base class for painters using shaded colors.
 */
abstract class ShadedBorderPainter extends BorderPainterBase {

	/**
	 * Returns a color that seems to be a dark version of the inbound color.
	 *
	 * @param color the inbound color
	 * @return the darken color
	 */
	static Color darken(Color color) {
		// Keeps 70% of each channel, so red 100 becomes 70.
		return CssBorder.shade(color, -0.3);
	}

	/**
	 * Returns a color that seems to be a light version of the inbound color.
	 *
	 * @param color the inbound color
	 * @return the lighten color
	 */
	static Color lighten(Color color) {
		// Keeps 30% of each channel and adds 178.5 toward white, so 100 becomes 208.
		return CssBorder.shade(color, 0.7);
	}
}
