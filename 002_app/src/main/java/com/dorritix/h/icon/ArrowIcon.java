/*
 * Paints a solid triangle of fixed size, by default 9 pixels square, pointing up, down, left or
 * right with anti-aliasing on. The convenience constructor picks the fill color from standard
 * UIManager control colors according to the raised and pressed flags, and init stores whichever
 * colors, size and direction were chosen. paintIcon dispatches on the direction to one polygon
 * routine, and each routine fills a three-point polygon in the first stored color.
 */
package com.dorritix.h.icon;

import com.dorritix.richtext.LafHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * A filled triangular arrow icon pointing in one of four directions.
 * 
 */
public class ArrowIcon implements Icon {
	/**
	 * Direction codes accepted by the constructors; paintIcon paints nothing for any other value.
	 */
	public final static int LEFT = 2;

	public final static int RIGHT = 3;

	public final static int DOWN = 1;

	public final static int UP = 0;

	private static final int DEFAULT_SIZE = 9;

	private Color color;

	private Color highlightColor;

	private Color shadowColor;

	private int size;

	private int direction;

	public ArrowIcon(int direction, boolean raised, boolean pressed) {
		// The fill color is controlLtHighlight when raised and pressed, controlHighlight when only
		// raised, controlDkShadow when only pressed, and controlShadow for neither; the other two
		// colors are stored alongside.
		if (raised) {
			if (pressed) {
				init(UIManager.getColor("controlLtHighlight"), UIManager
						.getColor("controlDkShadow"), 
						UIManager.getColor("controlShadow"),
						DEFAULT_SIZE, direction);
			} else {
				init(UIManager.getColor("controlHighlight"), UIManager
						.getColor("controlShadow"),
						LafHelper.getSystemControlColor(), DEFAULT_SIZE, direction);
			}
		} else if (pressed) {
			init(UIManager.getColor("controlDkShadow"), UIManager
					.getColor("controlLtHighlight"),
					UIManager.getColor("controlShadow"), DEFAULT_SIZE, direction);
		} else {
			init(UIManager.getColor("controlShadow"), UIManager
					.getColor("controlHighlight"),
					LafHelper.getSystemControlColor(), DEFAULT_SIZE, direction);
		}
	}

	public ArrowIcon(Color color, Color highlightColor, Color shadowColor,
			int size, int direction) {
		init(color, highlightColor, shadowColor, size, direction);
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2 = (Graphics2D)g;

		// The caller's anti-aliasing hint is saved here and put back at the end, so the shared
		// Graphics is left as it was.
		Object oldRenderingHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

		switch (direction) {
		case LEFT:
			paintLeft(g2, x, y);
			break;
		case RIGHT:
			paintRight(g2, x, y);
			break;
		case DOWN:
			paintDown(g2, x, y);
			break;
		case UP:
			paintUp(g2, x, y);
			break;
		}
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldRenderingHint);
	}
	private void paintLeft(Graphics2D g2, int x, int y) {
		g2.setColor(color);
		// For size 9 at (0, 0) the points are (8, 0), (8, 8) and (0, 4), a left-pointing triangle
		// inside the 9 by 9 box.
		g2.fillPolygon(new int[]{x + size - 1,x + size - 1, x},
				new int[]{y,y + size - 1,y + size / 2}, 3);
	}

	private void paintRight(Graphics2D g2, int x, int y) {
		g2.setColor(color);
		g2.fillPolygon(new int[]{x, x,x + size - 1},
				new int[]{y,y + size - 1,y + size / 2}, 3);
	}

	public int getIconWidth() {
		return size;
	}

	public int getIconHeight() {
		return size;
	}

	private void init(Color color, Color highlightColor, Color shadowColor,
			int size, int direction) {
		this.color = color;
		this.highlightColor = highlightColor;
		this.shadowColor = shadowColor;
		this.size = size;
		this.direction = direction;
	}

	private void paintDown(Graphics2D g2, int x, int y) {
		g2.setColor(color);
		// Unlike the other directions, this triangle is one pixel lower, spanning rows y + 1 to y
		// + size.
		g2.fillPolygon(new int[]{x,x + size - 1,x + size / 2},
				new int[]{y + 1,y + 1,y + size}, 3);
	}

	private void paintUp(Graphics2D g, int x, int y) {
		g.setColor(color);
		g.fillPolygon(new int[] { x, x + size - 1, x + size / 2 }, new int[] {
				y + size - 1, y + size - 1, y }, 3);
	}
}
