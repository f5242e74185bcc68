/*
 * Fills a rectangle in an optional color and can paint a second icon over it, aligned horizontally
 * within the box and kept at its top edge.
 */
package com.dorritix.h.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.SwingConstants;

/**
 * Draws a color rect
 * 
 */
public class BoxIcon implements Icon {
	/**
	 * Shared 16 by 16 instance with no fill, which paints nothing unless given an inner icon.
	 */
	private static final BoxIcon EMPTY = new BoxIcon(null, 16, 16);

	private Color fillColor;

	private int width, height;

	private Icon innerIcon = null;

	private int alignment = SwingConstants.CENTER;

	public BoxIcon() {
		// The default is a 1 by 11 box with no fill.
		this(null, 1, 11);
	}

	public BoxIcon(Color fill, int w, int h) {
		this.fillColor = fill;
		this.width = w;
		this.height = h;
	}

	public void setInnerIcon(Icon icon, int alignment) {
		innerIcon = icon;
		this.alignment = alignment;
	}

	public static Icon getEmpty() {
		return EMPTY;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (fillColor != null) {
			g.setColor(fillColor);
			// The fill is one pixel smaller than the reported size in each direction.
			g.fillRect(x, y, width - 1, height- 1);
		}
		if (innerIcon != null) {
			// CENTER shifts x by half the spare width, e.g. 3 for width 16 and an inner width of
			// 10; RIGHT aligns the right edges; any other alignment leaves x unchanged.
			if (alignment == SwingConstants.CENTER)
				x = x + (width - innerIcon.getIconWidth()) / 2;
			else if (alignment == SwingConstants.RIGHT)
				x = x + width - innerIcon.getIconWidth();
			innerIcon.paintIcon(c, g, x, y);
		}
	}

	public int getIconWidth() {
		return width;
	}

	public int getIconHeight() {
		return height;
	}
}
