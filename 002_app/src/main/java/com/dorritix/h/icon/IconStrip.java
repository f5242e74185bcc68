/*
 * Lays icons out in a row inside a box of the given size, moving the Graphics origin after each
 * icon and moving it back at the end.
 */
package com.dorritix.h.icon;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Paints several icons side by side, each step also moving down by the
 * vertical gap when one is set.
 */
public class IconStrip implements Icon {
	private Icon[] icons;
	private int width, height, gap, verticalGap;

	public IconStrip(Icon[] icons, int width, int height, int gap,
			int verticalGap) {
		super();
		this.icons = icons;
		this.width = width;
		this.height = height;
		this.gap = gap;
		this.verticalGap = verticalGap;
	}

	public int getIconHeight() {
		return height;
	}

	public int getIconWidth() {
		return width;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.translate(x, y);

		int w = 0;
		int h = 0;
		int newy = 0;
		for (int i = 0; i < icons.length; i++) {
			// Each icon is centered on the strip height. With a vertical gap the start is also
			// raised, so three 10-pixel icons with height 30 and gap 2 land at rows -2, 10 and 22.
			newy = (height - icons[i].getIconHeight()) / 2;
			if (verticalGap != 0)
				newy = newy
						- ((icons[0].getIconHeight() + verticalGap) * (icons.length - 1)) / 2;
			icons[i].paintIcon(c, g, 0, newy);
			w += icons[i].getIconWidth() + gap;
			if (verticalGap != 0) {
				h += icons[i].getIconHeight() + verticalGap;
				g.translate(icons[i].getIconWidth() + gap, icons[i]
						.getIconHeight()
						+ verticalGap);
			} else {
				g.translate(icons[i].getIconWidth() + gap, 0);
			}
		}

		// restore graphics co-ordinate system
		g.translate(-x - w, -y - h);
	}
}
