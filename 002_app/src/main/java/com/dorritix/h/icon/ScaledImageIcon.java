/*
 * Paints an image at its own size within a square box of side size, fills the box with the
 * background color first and draws a dark gray rounded border over it. The image to draw is built
 * on the first paint and kept in renderedImage: a grayscale copy when grayscale is set, otherwise
 * the original image. setBackground clears that cached image so that the next paint builds it
 * again.
 */
package com.dorritix.h.icon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;

import javax.swing.Icon;

/**
 * Paints an image, optionally in grayscale, over a background color inside
 * a rounded frame.
 */
public class ScaledImageIcon implements Icon {
	private Image image;

	private Image renderedImage;

	private boolean grayscale;

	private int size;

	private Color background;

	/**
	 * Light gray with alpha 128, about half transparent.
	 */
	public final static Color DEFAULT_BACKGROUND = new Color(240, 240, 240,
			128);

	public ScaledImageIcon(Image img, int size, Color backgroundColor,
			boolean grayscale) {
		this.image = img;
		this.grayscale = grayscale;
		this.size = size;
		background = backgroundColor;
	}

	public final void setBackground(Color c) {
		if (background == c)
			return;
		background = c;
		// images are rendered as needed
		renderedImage = null;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		int offx = 0, offy = 0;
		if ((renderedImage == null) && grayscale) {
			// Drawing into an ARGB buffer first gives ColorConvertOp a BufferedImage to work on;
			// the image's width and height must already be known for the buffer to be created.
			BufferedImage i2 = new BufferedImage(image.getWidth(null), image
					.getHeight(null), BufferedImage.TYPE_INT_ARGB);

			Graphics2D g2d = i2.createGraphics();
			g2d.drawImage(image, 0, 0, null);
			g2d.dispose();
			ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
			renderedImage = new ColorConvertOp(cs, null).filter(i2, null);

		} else if (renderedImage == null) {
			renderedImage = image;
		}
		// center the image if needed
		if (renderedImage.getWidth(null) < size) {
			offx = (getIconWidth() - renderedImage.getWidth(null)) / 2;
			offy = (getIconHeight() - renderedImage.getHeight(null)) / 2;
		}
		if (background != null) {
			g.setColor(background);
			g.fillRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
		}
		g.drawImage(renderedImage, x + offx, y + offy, null);
		g.setColor(Color.darkGray);
		Graphics2D g2 = (Graphics2D) g;
		Object oldRenderingHint = g2
				.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// The border is anti-aliased with corner arcs of 6, and the caller's hint is restored
		// afterwards.
		g.drawRoundRect(x, y, getIconWidth() - 1, getIconHeight() - 1, 6, 6);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldRenderingHint);
	}

	public int getIconWidth() {
		return size;
	}

	public int getIconHeight() {
		return size;
	}
}
