/*
 * Loads, scales and converts images for Swing icons. The file, stream and URL loaders wrap their
 * source in an ImageInputStream and pass it to readIconFromImageStream, which takes the first
 * matching ImageIO reader and hands it to readScaledIcon; that step shrinks oversized images while
 * decoding, by subsampling or through an embedded thumbnail. Each loader catches every Throwable,
 * logs it through UVCLogger and returns null, closing the streams and disposing the reader it
 * opened. The other helpers convert between Icon, Image and BufferedImage and read or write blocks
 * of packed pixels.
 */
package com.dorritix.editor.ui;

import com.dorritix.utils.UVCLogger;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class ImageLoader {

	public static ImageIcon scaleIcon(ImageIcon ii, int w, int h, boolean interpolation) {
		return new ImageIcon(scaleImage(ii.getImage(), w, h, interpolation));
	}

	/**
	 * Stretches the whole source to exactly w by h on a new ARGB image, ignoring aspect ratio;
	 * bilinear interpolation is requested only when asked for.
	 */
	public static Image scaleImage(Image image, int w, int h, boolean interpolation) {
		BufferedImage resizedImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = resizedImage.createGraphics();
		if (interpolation) {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		}
		g.drawImage(image, 0, 0, w, h, 0, 0, image.getWidth(null), image.getHeight(null), null);
		g.dispose();
		return resizedImage;
	}

	public static BufferedImage iconToImage(Icon icon) {
		BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(),
		        BufferedImage.TYPE_INT_ARGB);
		GraphicsEnvironment.getLocalGraphicsEnvironment();
		Graphics g = image.createGraphics();
		// The icon paints at the origin of a transparent image of its own size, with a fresh
		// JLabel as the component argument.
		icon.paintIcon(new JLabel(), g, 0, 0);
		g.dispose();

		return image;
	}

	public static BufferedImage toBufferedImage(ImageIcon ii) {
		Image img = ii.getImage();
		// An image that is already buffered is returned as the same instance, so changes to the
		// result also change the icon's image.
		if (img instanceof BufferedImage) {
			return (BufferedImage) img;
		}

		// Other images are redrawn onto an RGB buffer, or an ARGB one when their colour model has
		// alpha.
		int colors = BufferedImage.TYPE_INT_RGB;
		if (hasAlpha2(img)) {
			colors = BufferedImage.TYPE_INT_ARGB;
		}

		BufferedImage buffer = new BufferedImage(img.getWidth(null), img.getHeight(null), colors);
		GraphicsEnvironment.getLocalGraphicsEnvironment();
		Graphics g = buffer.createGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();

		return buffer;
	}

	public static boolean hasAlpha2(Image image) {
		if (image instanceof BufferedImage) {
			return ((BufferedImage) image).getColorModel().hasAlpha();
		}

		// If buffered image is not available, check the pixels
		PixelGrabber pg = new PixelGrabber(image, 0, 0, 1, 1, false);
		try {
			pg.grabPixels();
		} catch (InterruptedException ignore) {
		}

		return pg.getColorModel().hasAlpha();
	}

	/**
	 * Convenience method to set pixels in a BufferedImage of an unknown type.
	 * 
	 * @param image the image
	 * @param x the X position
	 * @param y the Y position
	 * @param w the width
	 * @param h the height
	 * @param pixels the pixels
	 */
	public static void setPixels(BufferedImage image, int x, int y, int w, int h, int[] pixels) {
		// A null array or an empty region is a no-op, while a too short array is rejected before
		// anything is written.
		if (pixels == null || w == 0 || h == 0) {
			return;
		}
		else if (pixels.length < w * h) {
			throw new IllegalArgumentException("pixels array must have a length >= w*h");
		}

		int imageType = image.getType();
		// For the two packed int types the array goes straight into the raster in its native
		// layout; other types go through setRGB, which converts from default ARGB with w as the
		// scan width.
		if (imageType == BufferedImage.TYPE_INT_ARGB || imageType == BufferedImage.TYPE_INT_RGB) {
			image.getRaster().setDataElements(x, y, w, h, pixels);
		}
		else {
			image.setRGB(x, y, w, h, pixels, 0, w);
		}
	}

	/**
	 * Convenience method to get pixels from a BufferedImage of an unknown type.
	 * 
	 * @param image the image
	 * @param x the X position
	 * @param y the Y position
	 * @param w the width
	 * @param h the height
	 * @param pixels the pixels
	 */
	public static int[] getPixels(BufferedImage image, int x, int y, int w, int h, int[] pixels) {
		if (w == 0 || h == 0) {
			return new int[0];
		}
		// A null array is allocated at w*h; an empty region returns a new empty array even when
		// one was passed.
		if (pixels == null) {
			pixels = new int[w * h];
		}
		else if (pixels.length < w * h) {
			throw new IllegalArgumentException("pixels array must have a length >= w*h");
		}

		int imageType = image.getType();
		if (imageType == BufferedImage.TYPE_INT_ARGB || imageType == BufferedImage.TYPE_INT_RGB) {
			return (int[]) image.getRaster().getDataElements(x, y, w, h, pixels);
		}
		else {
			return image.getRGB(x, y, w, h, pixels, 0, w);
		}
	}

	public static ImageIcon loadIconFromFile(File f, int width, int height) {
		// Passes fitExact as true, so an embedded thumbnail may be used for oversized images.
		return readIconFromFile(f, width, height, true);
	}

	public static ImageIcon loadIconFromStream(InputStream is, int width, int height) {
		try {
			ImageInputStream iis = ImageIO.createImageInputStream(is);
			return readIconFromImageStream(iis, width, height, true);
		} catch (Throwable e) {
			UVCLogger.logException(e, null, true);
			return null;
		}

	}

	public static ImageIcon loadIconFromUrl(URL url, int width, int height, boolean fitExact) {
		InputStream is = null;
		try {
			is = url.openStream();
			ImageInputStream iis = ImageIO.createImageInputStream(is);
			return readIconFromImageStream(iis, width, height, fitExact);
		} catch (Throwable e) {
			UVCLogger.logException(e, null, true);
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Throwable e) {
				}
			}
		}
	}

	public static ImageIcon readIconFromFile(File f, int width, int height, boolean fitExact) {
		try {
			ImageInputStream iis = ImageIO.createImageInputStream(f);
			return readIconFromImageStream(iis, width, height, fitExact);
		} catch (Throwable e) {
			UVCLogger.logException(e, null, true);
			return null;
		}
	}

	public static ImageIcon readIconFromImageStream(
	        ImageInputStream imageInputStream, int width, int height, boolean fitExact) {
		// ImageIO.createImageInputStream returns null when no stream provider fits the source,
		// which ends here as a null icon.
		if (imageInputStream == null) {
			return null;
		}
		ImageReader imageReader = null;

		try {
			Iterator<ImageReader> i = ImageIO.getImageReaders(imageInputStream);
			if (i == null || !i.hasNext()) {
				return null;
			}
			imageReader = i.next();
			imageReader.setInput(imageInputStream, true);

			return readScaledIcon(imageReader, width, height, fitExact);
		} catch (Throwable e) {
			UVCLogger.logException(e, null, true);
			return null;
		} finally {
			// Closing and disposing happen only after readScaledIcon has finished decoding, so the
			// reader stays usable inside that call.
			if (imageInputStream != null) {
				try {
					imageInputStream.close();
				} catch (Throwable ex) {
				}
			}
			if (imageReader != null) {
				imageReader.dispose();
			}
		}
	}

	public static ImageIcon readScaledIcon(
	        ImageReader imageReader, int maxWidth, int maxHeight, boolean fitExact) throws IOException {
		// A bound of 0 means no limit on that axis; images within both bounds are read at full
		// size.
		if ((maxWidth != 0 && imageReader.getWidth(0) > maxWidth)
		        || (maxHeight != 0 && imageReader.getHeight(0) > maxHeight)) {
			try {
				// With fitExact, the first embedded thumbnail is returned as is, whatever its
				// size; any failure there falls through to subsampling.
				if (fitExact && imageReader.getNumThumbnails(0) > 0) {
					return new ImageIcon(imageReader.readThumbnail(0, 0));
				}
			} catch (Throwable ex) {
				// ignore
			}

			ImageReadParam readParam = imageReader.getDefaultReadParam();
			int subSampling = 0;
			if (maxWidth != 0) {
				// The step per axis is the size-to-bound ratio plus 0.25, rounded: a 1000-pixel
				// width with a bound of 400 gives round(2.75) = 3, keeping every third pixel,
				// about 334. The larger step is used on both axes, keeping the aspect ratio.
				subSampling = Math.round(0.25f + (float) imageReader.getWidth(0) / maxWidth);
			}

			if (maxHeight != 0) {
				subSampling = Math.max(
				        Math.round(0.25f + (float) imageReader.getHeight(0) / maxHeight),
				        subSampling);
			}

			if (subSampling > 0) {
				readParam.setSourceSubsampling(subSampling, subSampling, 0, 0);
			}

			return new ImageIcon(imageReader.read(0, readParam));
		}
		else {
			return new ImageIcon(imageReader.read(0));
		}
	}

	public static Dimension readDimension(URL url) {
		InputStream is = null;
		ImageInputStream imageInputStream = null;
		ImageReader imageReader = null;
		try {
			is = url.openStream();
			imageInputStream = ImageIO.createImageInputStream(is);
			Iterator<ImageReader> i = ImageIO.getImageReaders(imageInputStream);
			if (i == null || !i.hasNext()) {
				return null;
			}
			imageReader = i.next();
			imageReader.setInput(imageInputStream, true);

			// Only the size of the first image is queried from the reader; no pixel data is read.
			int width = imageReader.getWidth(0);
			int height = imageReader.getHeight(0);

			return new Dimension(width, height);
		} catch (Throwable e) {
			UVCLogger.logException(e, null, true);
			return null;
		} finally {
			// Either stream may still be null if opening failed; each is closed and the reader
			// disposed, ignoring close errors.
			if (imageInputStream != null) {
				try {
					imageInputStream.close();
				} catch (Throwable ex) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Throwable ex) {
				}
			}
			if (imageReader != null) {
				imageReader.dispose();
			}
		}
	}
}
