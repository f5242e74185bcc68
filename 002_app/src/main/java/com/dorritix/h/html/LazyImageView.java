/*
 * Holds back images whose SRC resolves to an untrusted URL, unless the kit's copiedFrom flag is
 * set. Until such an image has loaded, usePlaceholder returns false, and the view paints nothing,
 * sizes itself from its WIDTH and HEIGHT attributes and serves a shared placeholder image. The
 * first paint starts the load through ImageLoadTask, whose completion sets loaded. A deferred view
 * never starts that load and returns no URL for it instead. Sources prefixed "uvcimage:" are read
 * from the kit's image cache.
 */
package com.dorritix.h.html;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

class LazyImageView extends BaseImageView {

    boolean loaded = false;

    boolean loading = false;

    private boolean deferred = false;

    final CustomEditorKit owner;

    /**
     * Creates a new view that represents an IMG element.
     *
     * @param kit    the editor kit that owns the view
     * @param elem   the element to create a view for
     */
    LazyImageView(CustomEditorKit kit, Element elem, boolean deferred) {
        super(elem);
        this.owner = kit;
        this.deferred = deferred;

        // copiedFrom kits enable preloading.
        if (kit.copiedFrom) {
            setPreload(true);
        }
        String src = (String) getElement().getAttributes().
        getAttribute(HTML.Attribute.SRC);

        if (src == null) {
            return;
        }

        // Called for its effect; the result is not used here.
        kit.resolveCidUrl(src);
    }

    /**
     * True means the regular image path applies; false means an untrusted image has not loaded
     * yet. With getDims true the load is started, while false only checks, since
     * startImageLoad(false) reports true without loading.
     */
    private boolean usePlaceholder(boolean getDims) {
        return getCachedImage() != null || loaded || deferred || (!loading && !startImageLoad(getDims));
    }

    @Override
    protected void loadImage() {
        super.loadImage();
    }

    /**
     * Callers reach this only through usePlaceholder, which skips it while loading or after
     * loading, so each view starts at most one load.
     */
    private boolean startImageLoad(boolean updateLayout) {
        /*
         * an untrusted image is loaded in the background; without
         * updateLayout it is only reported that loading is still needed
         */
        String src = (String)getElement().getAttributes().
            getAttribute(HTML.Attribute.SRC);
        if (src == null) {
            return false;
        }
        URL base = ((CustomStyledDocument)getDocument()).getBase();
        URL resolved = owner.resolveUrl(base, src);
        if (resolved != null
            && (!owner.copiedFrom && !CustomEditorKit.isTrustedUrl(resolved))) {
            if (!updateLayout) {
                return true;
            }

            loading = true;
            // Without a kit thread pool, each load gets its own thread.
            if (owner.threadPool == null) {
                Thread thread =
                    new Thread(new ImageLoadTask(LazyImageView.this));
                thread.start();
            } else {
                owner.threadPool.invokeInBackground(new ImageLoadTask(LazyImageView.this));
            }
        }
        // For trusted or unresolved URLs, loading stays false and the regular path is used.
        return loading;
    }

    @Override
    public URL getImageURL() {
        String src = (String)getElement().getAttributes().
            getAttribute(HTML.Attribute.SRC);
        if (src == null) {
            return null;
        }
        URL base = ((CustomStyledDocument)getDocument()).getBase();
        URL resolved = owner.resolveUrl(base, src);
        // Only a deferred view hides an untrusted URL; otherwise the resolved URL, possibly null,
        // is returned.
        if (resolved != null
            && (!owner.copiedFrom && !CustomEditorKit.isTrustedUrl(resolved)) && deferred) {
            return null;
        }
        return resolved;
    }

    @Override
    public void paint(Graphics g, Shape a) {
        if (!usePlaceholder(true)) {
            Rectangle alloc = (a instanceof Rectangle) ? (Rectangle)a : a.
                getBounds();
            // While waiting, nothing is drawn; only the allocation is recorded in viewStyle.
            viewStyle.setBounds(alloc);
        } else {
            super.paint(g, a);
        }
    }

    @Override
    public Image getImage2() {
        String attr = (String)getElement().getAttributes().
            getAttribute(HTML.Attribute.SRC);
        if (attr != null && attr.startsWith("uvcimage:")) {
            // The text after the prefix is the cache key. A missing entry or image yields null,
            // and a found image also sets the stored dimensions.
            ImageCacheEntry iCacheEntry =
                (ImageCacheEntry)owner.imageCache.
                get(attr.substring("uvcimage:".length()));
            if (iCacheEntry == null) {
                return null;
            }
            Image image = iCacheEntry.getImage();
            if (image == null) {
                return null;
            }
            imageHeight = image.getHeight(null);
            imageWidth = image.getWidth(null);
            pendingImage = null;
            return image;
        } else if (!usePlaceholder(false)) {
            // A single placeholder image is created on first use and shared through a static
            // field.
            if (CustomEditorKit.placeholderImage == null) {
                CustomEditorKit.placeholderImage = new ImageIcon(new byte[0]).getImage();
            }
            return CustomEditorKit.placeholderImage;
        }
        return super.getImage2();
    }

    @Override
    public AttributeSet getAttributes() {
        if (!usePlaceholder(false))
            return getViewStyleSheet().
                getViewAttributes(this);
        else {
            return super.getAttributes();
        }
    }

    @Override
    public float getPreferredSpan(int axis) {
        try {
            // Axis 0 is X and axis 1 is Y. While waiting, the span is the WIDTH or HEIGHT
            // attribute span plus insets, and any Throwable yields 1.
            if (!usePlaceholder(false)) {
                switch (axis) {
                    case 0:
                        return getAttributeSpan(HTML.Attribute.WIDTH, 1) +
                            leftInset + rightInset;
                    case 1:
                        return getAttributeSpan(HTML.Attribute.HEIGHT, 1) +
                            topInset + bottomInset;
                }
                return 1;
            } else {
                return super.getPreferredSpan(axis);
            }
        } catch (Throwable thr) {
            return 1;
        }
    }

    @Override
    public void setSize(float width, float height) {
        // Size changes are ignored while waiting.
        if (!usePlaceholder(false)) {
            return;
        }
        super.setSize(width, height);
    }
}
