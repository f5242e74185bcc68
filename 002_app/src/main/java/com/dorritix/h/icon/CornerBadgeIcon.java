/*
 * Paints a base icon in a box of fixed size and draws the inherited TextIcon badge in one chosen
 * corner, inset by the margins. Its own width and height describe the whole box, while
 * super.getIconHeight() gives the badge's height.
 */
package com.dorritix.h.icon;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An icon that paints a text badge at the given corner of another icon.
 * 
 */
public class CornerBadgeIcon extends TextIcon {
	private Icon baseIcon;
	private int width, height, iconY;
	private Corner corner;
	private int marginX, marginY;

	public CornerBadgeIcon(Icon baseIcon, int width, int height, int iconY,
			Corner corner, int marginX, int marginY) {
		super();
		this.baseIcon = baseIcon;
		this.width = width;
		this.height = height;
		this.iconY = iconY;
		this.corner = corner;
		this.marginX = marginX;
		this.marginY = marginY;
	}

	public int getIconHeight() {
		return height;
	}

	public int getIconWidth() {
		return width;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.translate(x, y);

		int textWidth = getTextWidth();
		// With no badge content the base icon is centered in the box; otherwise it sits at the
		// left edge at row iconY.
		if (textWidth == 0) {
			baseIcon.paintIcon(c, g, (width - baseIcon.getIconWidth()) / 2,
					(height - baseIcon.getIconHeight()) / 2);
		} else {
			baseIcon.paintIcon(c, g, 0, iconY);
		}
		int dx = marginX;
		int dy = marginY;
		if (corner == Corner.TOPRIGHT || corner == Corner.BOTTOMRIGHT) {
			// Right corners push the badge to the right edge: width 24, badge width 10 and marginX
			// 1 give dx 13.
			dx = getIconWidth() - textWidth - marginX;
		}
		if (corner == Corner.BOTTOMLEFT || corner == Corner.BOTTOMRIGHT) {
			dy = getIconHeight() - super.getIconHeight() - marginY;
		}
		g.translate(dx, dy);
		super.paintIcon(c, g, 0, 0);

		// restore graphics co-ordinate system
		g.translate(-x - dx, -y - dy);
	}
}
