/*
 * Paints an image as a square thumbnail of a fixed size. Each paint optionally fills a background,
 * draws the image and frames it in dark gray. The frame has square corners under the Windows 8 or
 * later flat look and rounded, antialiased corners otherwise. When grayscale is set, the first
 * paint converts the image and caches the result in cachedImage. Without grayscale, the cache
 * simply points at the source image. setBackground clears the cache so the next paint rebuilds it.
 */
package com.dorritix.icons;

import com.dorritix.utils.LookUtils;
import com.dorritix.utils.SystemUtils;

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

public class ThumbnailIcon implements Icon {

	private final Image image;
	/**
	 * Filled lazily by paintIcon and reset to null by setBackground; the background colour itself
	 * is never drawn into it.
	 */
	private       Image cachedImage;
	private final boolean grayscale;
	private final int size;
	private Color background;

	public final static Color LIGHT_BACKGROUND = new Color(240, 240, 240, 160);

	public ThumbnailIcon(final Image image, final int size, final Color aBackground, final boolean grayscale) {
		this.image = image;
		this.grayscale = grayscale;
		this.size = size;
		this.background = aBackground;
	}

	/**
	 * The check compares references, so passing the same Color instance leaves the cache alone,
	 * while an equal but distinct instance still clears it.
	 */
	public final void setBackground(final Color aBackground) {
		if (this.background == aBackground) {
			return;
		}
		this.background = aBackground;
		this.cachedImage = null;
	}

	@Override
	public void paintIcon(final Component c, final Graphics g, final int x, final int y) {

		int x_offset = 0;
		int y_offset = 0;

		if ((this.cachedImage == null) && this.grayscale) {
			// The source is first copied into an ARGB buffer because ColorConvertOp filters a
			// BufferedImage, and a plain Image may not be one.
			final BufferedImage sourceBufferedImage = new BufferedImage(this.image.getWidth(null),
					this.image.getHeight(null),
					BufferedImage.TYPE_INT_ARGB);
			final Graphics2D g2d = sourceBufferedImage.createGraphics();
			g2d.drawImage(this.image, 0, 0, null);
			g2d.dispose();

			final ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
			final ColorConvertOp op = new ColorConvertOp(cs, null);
			this.cachedImage = op.filter(sourceBufferedImage, null);
		}
		else if (this.cachedImage == null) {
			this.cachedImage = this.image;
		}

		// Centring is applied only when the image is narrower than the icon, and it then shifts
		// both axes. For example, with size 64 and a 48x40 image the offsets are (64-48)/2=8 and
		// (64-40)/2=12. An image at least as wide as the icon is drawn from the top-left corner.
		if (this.cachedImage.getWidth(null) < this.size) {
			x_offset = (this.getIconWidth() - this.cachedImage.getWidth(null)) / 2;
			y_offset = (this.getIconHeight() - this.cachedImage.getHeight(null)) / 2;
		}

		if (this.background != null) {
			g.setColor(this.background);
			// The fill is one pixel short in each dimension, matching the frame, which is drawn
			// from x,y to size-1.
			g.fillRect(x, y, this.getIconWidth() - 1, this.getIconHeight() - 1);
		}

		g.drawImage(this.cachedImage, x + x_offset, y + y_offset, null);

		g.setColor(Color.darkGray);
		if (SystemUtils.isWindows8OrLater() && LookUtils.isFlatLook()) {
			g.drawRect(x, y, this.getIconWidth() - 1, this.getIconHeight() - 1);
		}
		else {
			final Graphics2D g2d = (Graphics2D) g;
			// The caller's antialiasing hint is saved and put back, so turning it on for the
			// rounded frame does not affect later painting.
			final Object old = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g.drawRoundRect(x, y, this.getIconWidth() - 1, this.getIconHeight() - 1, 6, 6);

			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, old);
		}
	}

	@Override
	public int getIconWidth() {
		return this.size;
	}

	@Override
	public int getIconHeight() {
		return this.size;
	}

}
