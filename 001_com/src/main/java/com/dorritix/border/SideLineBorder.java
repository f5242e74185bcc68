/*
 * Draws one-pixel lines on any chosen subset of the four sides, in a fixed color or the shared
 * shadow color.
 */
package com.dorritix.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * Implements a simple Line based Border around the given sides of
 * a JComponent
 */
public class SideLineBorder extends AbstractBorder {

	/**
	 * Each side's inset is 1 when that side is drawn and 0 otherwise; paintBorder reads these
	 * values to decide which lines to draw.
	 */
	protected Insets sideInsets = new Insets(0, 0, 0, 0);
	protected Color lineColor = null;

	public SideLineBorder(boolean renderTop, boolean renderLeft,
			boolean renderBottom, boolean renderRight,
			Color explicitColor) {

		lineColor = explicitColor;

		if (renderTop) {
			sideInsets.top = 1;
		}
		if (renderLeft) {
			sideInsets.left = 1;
		}
		if (renderBottom) {
			sideInsets.bottom = 1;
		}
		if (renderRight) {
			sideInsets.right = 1;
		}
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		g.translate(x, y);

		// A null color is resolved on every paint, so changes to Borders.shadowColorOverride or
		// the look and feel show on the next repaint.
		if (lineColor != null) {
			g.setColor(lineColor);
		} else {
			g.setColor(Borders.getShadowColor());
		}

		if (sideInsets.top != 0) {
			g.drawLine(0, 0, width - 1, 0);
		}
		if (sideInsets.left != 0) {
			g.drawLine(0, 0, 0, height - 1);
		}
		if (sideInsets.bottom != 0) {
			g.drawLine(0, height - 1, width - 1, height - 1);
		}
		if (sideInsets.right != 0) {
			g.drawLine(width - 1, 0, width - 1, height - 1);
		}

		g.translate(-x, -y);
	}

	public Insets getBorderInsets(Component c) {
		// Returns the field itself, so changing the returned object changes both the reported
		// insets and which sides are painted.
		return sideInsets;
	}

	public Insets getBorderInsets(Component c, Insets newInsets) {
		newInsets.left = sideInsets.left;
		newInsets.top = sideInsets.top;
		newInsets.right = sideInsets.right;
		newInsets.bottom = sideInsets.bottom;
		return newInsets;
	}
}
