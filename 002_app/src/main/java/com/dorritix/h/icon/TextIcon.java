/*
 * Draws a short label as a small badge, with the text centered in a rounded box of the background
 * color, in a bold font four points smaller than the height. When an icon is set it is painted as
 * well and fixes the badge width. getTextWidth sizes the badge from the icon, the text length or
 * the measured string, and paintIcon renders the text into a fresh image of that width on every
 * paint. CornerBadgeIcon uses getTextWidth to place its badge.
 */
package com.dorritix.h.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

/**
 * A paintable icon that draws a short string within a color filled rounded box.
 * 
 */
public class TextIcon implements Icon {
	/**
	 * A null background draws no box, leaving only the text; the foreground defaults to red.
	 */
	private Color background;
	private Color foreground = Color.red;
	private String text;
	private Icon icon;

	private Font font;
	private int height = 13;

	public TextIcon() {
		setHeight(13);
	}

	public void setHeight(int h) {
		height = h;
		// The font size follows the height: 13 gives a 9 point bold font.
		font = new Font("Tahoma", Font.BOLD, height - 4);
	}

	public void setColors(Color background, Color foreground) {
		this.background = background;
		this.foreground = foreground;
	}

	public void setText(String s) {
		if ((s == null) && (text == null))
			return;
		if ((s != null) && s.equals(text))
			return;
		text = s;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
		// The height follows the icon, or returns to 13 when the icon is cleared.
		height = (icon != null) ? icon.getIconHeight() : 13;
	}

	public int getIconHeight() {
		return height;
	}

	public int getIconWidth() {
		return getTextWidth();
	}

	protected int getTextWidth() {
		if (icon != null)
			return icon.getIconWidth();

		if (text != null) {
			// Empty or one-character text gets a square badge as wide as the height, e.g. 13 by
			// 13.
			if (text.length() <= 1)
				return height;

			FontRenderContext frc = new FontRenderContext(null, false, false);
			// Longer text is its measured width plus 6 pixels of padding, 3 on each side once
			// centered.
			return 6 + (int) (float) font.getStringBounds(text, frc).getWidth();
		} else
			return 0;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (icon != null) {
			icon.paintIcon(c, g, x, y);
		}

		if (text != null) {
			BufferedImage textImage = renderText(text, getTextWidth());
			((Graphics2D) g).drawImage(textImage, x, y, null);
		}
	}

	protected BufferedImage renderText(String s, int w) {
		// Create a graphics context
		BufferedImage textImage = new BufferedImage(w + 1, height + 1,
				BufferedImage.TYPE_INT_ARGB_PRE);
		Graphics2D g = textImage.createGraphics();
		g.setFont(font);
		// Retrieve FontRenderContext object from Graphics2D object
		FontRenderContext frc = g.getFontRenderContext();
		float textWidth = (float) font.getStringBounds(s, frc).getWidth();
		LineMetrics lineMetrics = font.getLineMetrics(s, frc);
		float ascent = lineMetrics.getAscent();
		if (background != null) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			// draw a filled rounded box
			g.setColor(background);
			g.fillRoundRect(0, 0, w, height, 8, 8);
		}

		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setPaint(foreground);
		// The text is centered horizontally, with its baseline placed the descent plus 2 pixels
		// above the bottom edge.
		g.drawString(s, (w - textWidth) / 2f, height - lineMetrics.getDescent()
				- 2f);
		g.dispose();
		return textImage;
	}

}
