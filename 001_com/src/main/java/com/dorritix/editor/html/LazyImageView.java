/*
 * Shows an HTML img element that can paint a placeholder until its image loads in the background.
 * shouldShowPlaceholder decides between the placeholder and the normal image view, and it may
 * start the background load through startLoading. Images named with the uvcimage: prefix come from
 * the owner's image cache, and others resolve against the document base. Once a load ends, the
 * task marks the image loaded and calls notifyImageChanged, so later calls take the normal path.
 * When owner.copied is set, loads run synchronously and no placeholder is used.
 */
package com.dorritix.editor.html;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.lang.ref.SoftReference;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * {@code View} displaying lazy image
 */
class LazyImageView extends BaseImageView
{
	/**
	 * Set by the background task once a load finishes, and never cleared.
	 */
	private boolean         imageLoaded = false;
	/**
	 * Set while a background load is running, so repeated checks do not start another load.
	 */
	private boolean         loading     = false;
	/**
	 * A lazy view never takes the placeholder path, and getImageURL hides its remote URLs.
	 */
	private boolean         lazy        = false;
	final HtmlViewKit owner;

	LazyImageView(final HtmlViewKit owner, Element elem, boolean lazy)
	{
		super(elem);
		this.owner = owner;
		this.lazy = lazy;

        // Copied documents load images in the calling thread instead of showing placeholders.
        if (owner.copied) {
            setLoadsSynchronously(true);
        }

        AttributeSet attributes = getElement().getAttributes();
        String url = (String)attributes.getAttribute(HTML.Attribute.SRC);
        if (url != null) {
        	owner.resolveCidUrl(url);
		}
	}

	/**
	 * Returns false only when there is no loaded image, no finished load, the view is not lazy,
	 * and startLoading reports a load pending or running; false means the placeholder path.
	 */
	private boolean shouldShowPlaceholder(boolean load)
	{
		return
		    (getLoadedImage() != null  || imageLoaded || lazy || !startLoading(load));
	}

	/**
	 * For a src like uvcimage:key, the lookup uses the text after the prefix as the cache key; any
	 * other src gives null.
	 */
	private CachedImage findCachedImage()
	{
		AttributeSet attributes = getElement().getAttributes();
		String url = (String)attributes.getAttribute(HTML.Attribute.SRC);
		if (url != null && url.startsWith("uvcimage:")) {
			return (CachedImage)owner.imageCache.get(url.substring("uvcimage:".length()));
		}
		return null;
	}

	@Override
	protected Image loadImage()
	{
		Image image;

		CachedImage cache = findCachedImage();
		if(cache != null) {
			if((image = cache.loadImage()) == null)
				return null;

			// Large images are held through a SoftReference so memory pressure can reclaim them,
			// and smaller ones are held directly.
			if(BaseImageView.isLargeImage(image.getHeight(null),image.getWidth(null)))
				imageRef = new SoftReference<Image>(image);
			else
				imageRef = image;
			imageHeight = image.getHeight(null);
			imageWidth  = image.getWidth(null);
			// Cleared so it is rebuilt from the newly loaded image.
			disabledImage = null;
		} else {
			image = super.loadImage();
		}

		return image;
	}

	/**
	 * With load false it only reports whether a load is needed and starts nothing, which lets the
	 * getters ask without starting work.
	 */
	private boolean startLoading(boolean load)
	{
		if ( loading ) return true;

		AttributeSet attrs = getElement().getAttributes();
		String src = (String)attrs.getAttribute(HTML.Attribute.SRC);
		// No src or a copied document means no background load and no placeholder.
		if ((src== null) || owner.copied) return false;

		boolean needsLoading;
		// Cached images need a background load only if the cache marks them large.
		if (src.startsWith("uvcimage:")) {
			CachedImage cache = (CachedImage)owner.imageCache.get(src.substring("uvcimage:".length()));
			needsLoading = ((cache != null) && cache.isLarge());
		} else {
			URL base = ((ListTableDocument)getDocument()).getBase();
			URL url = owner.resolveUrl(base,src);

			// Local images load in the background only when the width*height attributes exceed
			// 65536; a missing attribute counts as 1, so 300x300 qualifies and 200x200 does not.
			if (url != null && HtmlViewKit.isLocalUrl(url)) {
				needsLoading = ((BaseImageView.getIntAttribute(getElement(), HTML.Attribute.WIDTH, 1) *
						BaseImageView.getIntAttribute(getElement(), HTML.Attribute.HEIGHT, 1)) > 256 * 256);
			} else {
				// Every resolvable remote URL loads in the background.
				needsLoading = (url != null);
			}
		}

		if ( needsLoading ) {
			// Reports that a load is needed without starting one.
			if (!load) return true;
			loading = true;
            // imageLoaded is set before loading is cleared, so a check made in between still sees
            // a finished image and does not start again.
            Runnable task = () -> {
				refreshImage();
				imageLoaded = true;
				loading = false;
				notifyImageChanged();
            };

			if (owner.threadPool != null) {
				owner.threadPool.invokeInBackground(task);
			} else {
				new Thread(task).start();
			}
		}

		// Stays false when no load is needed, so the caller uses the normal image path.
		return loading;
	}

	@Override
	public URL getImageURL()
	{
		AttributeSet attrs = getElement().getAttributes();
		String src = (String)attrs.getAttribute(HTML.Attribute.SRC);
		if (src == null) return null;
		URL base = ((ListTableDocument)getDocument()).getBase();
		URL url = owner.resolveUrl(base,src);
		// A lazy view gives null for a remote URL unless the document is copied, so the base view
		// does not fetch it.
		return ((url != null) && (owner.copied || HtmlViewKit.isLocalUrl(url) || !lazy)) ? url : null;
	}

	@Override
	public void paint(Graphics g, Shape allocation)
	{
		// Only paint starts the background load, and the getters pass false.
		if (!shouldShowPlaceholder(true)) {
			Rectangle alloc = (allocation instanceof Rectangle) ? (Rectangle)allocation : allocation.getBounds();
			imageBounds.setBounds(alloc);
			// Remote placeholders only record their bounds and draw nothing.
			if (HtmlViewKit.isLocalUrl(getImageURL())) {
				Rectangle clip = g.getClipBounds();
				// The clip is narrowed to the area inside the insets while drawing and restored
				// afterwards.
				if (clip != null) {
					g.clipRect(alloc.x + leftInset, alloc.y + topInset,
							alloc.width - leftInset - rightInset, alloc.height - topInset - bottomInset);
				}
				// checkerboard placeholder, each row starting with the other color
				int size = 12;
				boolean flag = false;
				int ycount = 0;
				// The loops use <= so the last partial cells are drawn, and the clip trims them;
				// flag flips each row so rows alternate their first color.
				for (int y = alloc.y + topInset; y <= alloc.y + topInset + alloc.height; y += size, ycount ++, flag = ((ycount % 2) != 0)) {
					int xstep = 0;
					for (int x = alloc.x + leftInset; x <= alloc.x + leftInset + alloc.width; x += size, xstep ++) {
						// Example: row 0 draws white, grey, white, and row 1 draws grey, white,
						// grey.
						g.setColor(new Color[] { Color.white, new Color(234, 234, 234) }[((flag ? 1 : 0) + xstep) % 2]);
						g.fillRect(x, y, size, size);
					}
				}
				if (clip != null) {
					g.setClip(clip.x, clip.y, clip.width, clip.height);
				}
			}
		} else {
			super.paint(g, allocation);
		}
	}

	@Override
	public Image getImage()
	{
		// While loading, every placeholder view returns one shared image, made on first use.
		if (!shouldShowPlaceholder(false)) {
			if (HtmlViewKit.placeholderImage == null) {
				HtmlViewKit.placeholderImage = new ImageIcon(new byte[0]).getImage();
			}
			return HtmlViewKit.placeholderImage;
		} else {
			return super.getImage();
		}
	}

	@Override
	public AttributeSet getAttributes()
	{
		// While loading, attributes come fresh from the style sheet for this view instead of the
		// image view's own.
		return (!shouldShowPlaceholder(false)) ? getStyleSheet().getViewAttributes(this) : super.getAttributes();
	}

	@Override
	public float getPreferredSpan(int axis)
	{
		try {
			if (!shouldShowPlaceholder(false)) {
				// Missing attributes default to 1; a cached size takes their place, its width
				// capped at the cache owner's width, e.g. 800 capped to 500.
				int width = BaseImageView.getIntAttribute(getElement(), HTML.Attribute.WIDTH, 1);
				int height = BaseImageView.getIntAttribute(getElement(), HTML.Attribute.HEIGHT, 1);
				CachedImage cache = findCachedImage();
				if ((cache != null) && (cache.size != null)) {
					width = cache.size.width;
					height = cache.size.height;
					if ((cache.owner != null) && (width > cache.owner.getWidth())) width = cache.owner.getWidth();
				}
				if (axis == View.X_AXIS) {
					return width + leftInset + rightInset;
				} else if (axis == View.Y_AXIS) {
					return height + topInset + bottomInset;
				} else {
					return 1;
				}
			} else {
				return super.getPreferredSpan(axis);
			}
		} catch(Throwable ex) {
			// Any failure while measuring gives a span of 1.
			return 1;
		}
	}

	@Override
	public void setSize(float width, float height)
	{
		// Size changes are ignored while the placeholder shows, so the base view is not laid out
		// for an image it lacks.
		if (!shouldShowPlaceholder(false)) return;
		super.setSize(width, height);
	}
}
