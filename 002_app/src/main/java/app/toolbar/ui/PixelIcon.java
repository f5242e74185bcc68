package app.toolbar.ui;

import com.dorritix.utils.LookUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * An ImageIcon that paints an icon followed by a small pixel image.
 */
public abstract class PixelIcon extends ImageIcon {

	/**
	 * Pixel values index the colours in paintPixels: 0 is never painted, 1 is shadow, 2 is control
	 * text, 3 is highlight. Any other value throws ArrayIndexOutOfBoundsException.
	 */
	public static final int TRANSPARENT = 0;
	public static final int SHADOW = 1;
	protected int[][] pixels;
	protected int width = 11;
	protected int height = 16;

	private int gap = 8;
	private int offsetY = 0;
	private Icon icon;

	PixelIcon(Icon icon, int gap) {
		this.icon = icon;
		this.gap = gap;
	}

	/**
	 * Set the icons pixels.
	 * 
	 * @param pixels
	 *            the icon pixels
	 */
	protected void setPixels(int[][] pixels) {
		// Rows are y and columns x. pixels[0] must exist, and every row must be at least as long
		// as the first.
		this.pixels = pixels;
		this.width = this.pixels[0].length;
		this.height = this.pixels.length;

		// make a new image
		int w = icon.getIconWidth() + gap + width;
		// The image height follows the icon only. With a 16 pixel icon and 10 rows, offsetY is 3;
		// a taller pixel image gets a negative offset and is clipped.
		int h = icon.getIconHeight();

		// center if necessary
		offsetY = (h - height) / 2;

		// create a positioned icon.
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();

		// paint the icon and then the pixels
		icon.paintIcon(null, g, 0, 0);
		paintPixels(g, 0, 0);

		// set the icons image
		setImage(image);
	}

	/**
	 * Paint the actual pixel image.
	 * 
	 * @param g
	 *            the graphics context
	 * @param xOffset
	 *            the x offset
	 * @param yOffset
	 *            the y offset
	 */
	public void paintPixels(Graphics g, int xOffset, int yOffset) {
		// paint after icon
		int offsetX = xOffset + icon.getIconWidth() + gap;
		int top = yOffset + offsetY;
		Color[] colors = new Color[] { UIManager.getColor("control"),		/* transparent */
				UIManager.getColor("controlDkShadow"), /* shadow */
				UIManager.getColor("controlText"),
				LookUtils.isAqua() ? Color.white : UIManager.getColor("controlHighlight") };
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Zero cells are skipped so whatever lies beneath shows through.
				if (pixels[y][x] != 0) {
					g.setColor(colors[pixels[y][x]]);
					g.drawLine(offsetX + x, top + y, offsetX + x, top + y);
				}
			}
		}
	}
}
