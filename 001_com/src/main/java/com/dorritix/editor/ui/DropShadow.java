/*
 * Builds a soft shadow image from the alpha channel of a source image, tinted with a chosen colour
 * and scaled by an opacity. Size, opacity and colour are bean-style properties whose setters clamp
 * the value and notify listeners through PropertyChangeSupport. createShadow picks one of two
 * paths from the blur quality setting. The high path pads the image, paints a tinted silhouette
 * and convolves it with a square box kernel. The default fast path runs a two-pass running-sum
 * blur over the alpha values and returns an image larger by the radius per dimension, where the
 * high path adds twice the radius.
 */
package com.dorritix.editor.ui;

import com.dorritix.utils.ArrayMap;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ConvolveOp;
import java.awt.image.DataBufferInt;
import java.awt.image.Kernel;
import java.awt.image.WritableRaster;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public final class DropShadow {
	public static final String BLUR_QUALITY_KEY = "blur_quality";
	public static final String QUALITY_FAST = "fast";
	public static final String QUALITY_HIGH = "high";
	public static final String SHADOW_SIZE_KEY = "shadow_size";
	public static final String SHADOW_OPACITY_KEY = "shadow_opacity";
	public static final String SHADOW_COLOR_KEY = "shadow_color";

	private int blurRadius = 5;
	private float shadowOpacity = 0.5f;
	private Color shadowColor = Color.BLACK;
	/**
	 * Holds the rendering settings; only the blur quality entry is read here, and it starts as
	 * QUALITY_FAST.
	 */
	private ArrayMap settings = new ArrayMap();
	private PropertyChangeSupport changeSupport;

	public DropShadow() {
		this(5, 0.5f, Color.BLACK);
	}

	public DropShadow(int blurRadius, float shadowOpacity, Color shadowColor) {
		settings.put(BLUR_QUALITY_KEY, QUALITY_FAST);
		// The support object must exist before the setters below run, since each fires a change
		// event; no listener can be registered yet, so those first events reach nobody.
		changeSupport = new PropertyChangeSupport(this);
		setShadowSize(blurRadius);
		setShadowOpacity(shadowOpacity);
		setShadowColor(shadowColor);
	}

	public void addChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removeChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Storing QUALITY_HIGH under BLUR_QUALITY_KEY switches createShadow to the convolution path.
	 */
	public void putSetting(Object key, Object value) {
		settings.put(key, value);
	}

	public Color getShadowColor() {
		return shadowColor;
	}

	public void setShadowColor(Color newValue) {
		// A null colour is ignored, keeping the previous colour and firing no event.
		if (newValue != null) {
			Color oldValue = shadowColor;
			shadowColor = newValue;
			changeSupport.firePropertyChange(SHADOW_COLOR_KEY, oldValue, shadowColor);
		}
	}

	public float getShadowOpacity() {
		return shadowOpacity;
	}

	public void setShadowOpacity(float newValue) {
		float oldValue = shadowOpacity;
		// Values are clamped to the range 0 to 1, so 1.5 becomes 1.0 and -0.2 becomes 0.0; the
		// event carries the clamped value.
		if (newValue < 0.0) {
			shadowOpacity = 0.0f;
		}
		else if (newValue > 1.0) {
			shadowOpacity = 1.0f;
		}
		else {
			shadowOpacity = newValue;
		}
		changeSupport.firePropertyChange(SHADOW_OPACITY_KEY, new Float(oldValue), new Float(shadowOpacity));
	}

	public int getShadowSize() {
		return blurRadius;
	}

	public void setShadowSize(int newValue) {
		int oldValue = blurRadius;
		// Negative sizes become 0, and a size of 0 makes the fast path return a plain silhouette.
		if (newValue < 0) {
			blurRadius = 0;
		}
		else {
			blurRadius = newValue;
		}
		changeSupport.firePropertyChange(SHADOW_SIZE_KEY, Integer.valueOf(oldValue), Integer.valueOf(blurRadius));
	}

	public BufferedImage createShadow(BufferedImage image) {
		if (settings.get(BLUR_QUALITY_KEY) == QUALITY_HIGH) {
			// Padding by the radius on every side leaves room for the blur to spread past the
			// original edges.
			BufferedImage shadow = drawPadded(image);
			BufferedImage blurredShadow = new BufferedImage(shadow.getWidth(),
			        shadow.getHeight(),
			        BufferedImage.TYPE_INT_ARGB);

			BufferedImage shadowMask = drawShadowSilhouette(shadow);
			ConvolveOp blurOp = createBoxBlurOp(blurRadius);
			blurOp.filter(shadowMask, blurredShadow);
			return blurredShadow;
		}
		else {
			return blurShadow(image);
		}

	}

	private BufferedImage drawPadded(BufferedImage image) {
		BufferedImage shadow = new BufferedImage(image.getWidth() + (blurRadius * 2),
		        image.getHeight() + (blurRadius * 2),
		        BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = shadow.createGraphics();
		g2.drawImage(image, null, blurRadius, blurRadius);
		g2.dispose();
		return shadow;
	}

	/*
	 * Two-pass box blur of the image's alpha channel.
	 */
	private BufferedImage blurShadow(BufferedImage image) {
	
	    int radius    = blurRadius;
	    if (radius == 0) {
	        return drawShadowSilhouette(image);
	    }
	    int width     = image.getWidth();
	    int height    = image.getHeight();
		int finalWidth = width + blurRadius;
		int finalHeight = height + blurRadius;

	    // The vertical window is split into w2 rows above the current row and w1 rows at or below
	    // it; for radius 5, w2 is 2 and w1 is 3, and w3 counts the rows that still have w1 rows
	    // ahead.
	    int w2 = ( radius - 1 ) >> 1;
	    int w1 = radius - w2;
	    int w3 = finalHeight - w1;
	    BufferedImage newImage = new BufferedImage(finalWidth,finalHeight,BufferedImage.TYPE_INT_ARGB);
		// Only the RGB part of the colour is kept; the alpha byte is computed per pixel below.
		int baseColor = shadowColor.getRGB() & 0xFFFFFF;

	    int[] window = new int[radius];
		ColorModel colorModel = image.getColorModel();
		WritableRaster raster = image.getRaster();

	    DataBufferInt dest = (DataBufferInt) newImage.getRaster().getDataBuffer();
		int[] frame = dest.getData();
		int jmw = w1 * finalWidth;
	    // The first pass scales by 1/radius and the second by opacity/radius, so with radius 5 a
	    // fully opaque interior gives 5*255*0.2 = 255 after the first pass and 5*255*0.5/5 = 127
	    // after the second at the default opacity.
	    float scalar = 1f / blurRadius;
		float opacityScalar = shadowOpacity / blurRadius;
	    // horizontal pass, rows written starting w2 rows down
		int idst = w2 * finalWidth;
	    for ( int j = 0; j < height; j++ ) {
	        for ( int i = 0; i < radius; ) window[i++] = 0;
	        int rsum = 0;
	        int ct = 0;
	        for ( int i = 0; i < width; i++ ) {
	            // Each output is written before the current alpha enters the window, so output i
	            // is the mean of source alphas i-radius to i-1, kept only in the alpha byte.
	            frame[idst++] = (int) ( rsum * scalar ) << 24;
	            int rest = rsum - window[ct];
	            int p1 = colorModel.getAlpha(raster.getDataElements(i, j, null));
	            window[ct] = p1;
	            rsum = rest + p1;
	            if ( ++ct >= radius ) ct -= radius;
	        }
	        // These radius extra outputs drain the window and widen each row from width to
	        // finalWidth, so the next row starts at the right offset.
	        for ( int i = 0; i < radius; i++ ) {
	            frame[idst++] = (int) ( rsum * scalar ) << 24;
	            rsum -= window[ct];
	            if ( ++ct >= radius ) ct -= radius;
	        }
	    }
	    // vertical pass
	    for ( int i = 0; i < finalWidth; i++ ) {
	        int rsum = 0;
	        int k = 0;
	        // The window is primed with w2 zeros for rows above the top edge, then the first w1
	        // rows of the column.
	        while ( k < w2 ) {
	            window[k++] = 0;
	        }
	        int oi = i;
	        for ( int n = 0; n < w1; n++ ) {
	            int p1 = frame[oi] >>> 24;
	            window[k++] = p1;
	            rsum += p1;
	            oi += finalWidth;
	        }
	        int j = i;
	        int ct = 0;
	        for ( int ww = 0; ww < w3; ww++ ) {
				// The pass works in place: it writes the current row and then reads the row w1
				// below, which it has not yet overwritten.
				frame[j] = (int) (rsum * opacityScalar) << 24 | baseColor;
	            int rest = rsum - window[ct];
	            int p1 = frame[j + jmw] >>> 24;
	            window[ct] = p1;
	            rsum = rest + p1;
	            if ( ++ct >= radius ) ct -= radius;
	            j += finalWidth;
	        }
	        // The last w1 rows have no row ahead to read, so the sum is only drained.
	        for ( int ww = w3; ww < finalHeight; ww++ ) {
	    		frame[j] = (int) (rsum * opacityScalar) << 24 | baseColor;
	            rsum -= window[ct];
	            if ( ++ct >= radius ) ct -= radius;
	            j += finalWidth;
	        }
	    }

		return newImage;
	}

	private BufferedImage drawShadowSilhouette(BufferedImage image) {
		BufferedImage mask = new BufferedImage(image.getWidth(),
		        image.getHeight(),
		        BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = mask.createGraphics();
		g2.drawImage(image, 0, 0, null);
		// SRC_IN keeps the drawn image's alpha, scaled by the opacity, and replaces its colour, so
		// the mask is the image's shape filled with shadowColor.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_IN, shadowOpacity));
		g2.setColor(shadowColor);
		g2.fillRect(0, 0, image.getWidth(), image.getHeight());
		g2.dispose();

		return mask;
	}

	private ConvolveOp createBoxBlurOp(int blurRadius) {
		// Every kernel entry is 1/(n*n), so a size of 5 gives 25 entries of 0.04 whose sum is 1.
		float[] elements = new float[blurRadius * blurRadius];
		float matrixValue = 1f / (float) (blurRadius * blurRadius);
		for (int i = 0; i < elements.length; i++) {
			elements[i] = matrixValue;
		}
		return new ConvolveOp(new Kernel(blurRadius, blurRadius, elements));
	}
}
