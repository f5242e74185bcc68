package com.dorritix.editor.html;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.ref.SoftReference;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import com.dorritix.editor.ui.ImageLoader;

/**
 * View of an IMG element for {@link HtmlViewKit}: loads the image from its URL (in the background
 * unless loads are synchronous), keeps large images softly, paints it inside the CSS insets and, in
 * an editable pane, can be activated by a click and resized by dragging its lower right corner
 * (the new size is written into the element's WIDTH and HEIGHT).
 */
public class BaseImageView extends View {

	/** Images with more pixels than this are held through a soft reference. */
	private static final int LARGE_IMAGE_PIXELS = 256 * 256;
	/**
	 * Side in pixels of the square resize handle, drawn at the lower right inside the insets.
	 */
	private static final int HANDLE_SIZE = 6;

	/** The loaded image: an {@code Image} or a {@code SoftReference<Image>}. */
	protected Object imageRef;
	/**
	 * Stay -1 until an image loads. getPreferredSpan falls back on them when a soft reference was
	 * cleared.
	 */
	protected int imageWidth = -1;
	protected int imageHeight = -1;
	protected Image disabledImage;
	protected final Rectangle imageBounds = new Rectangle();
	protected short leftInset;
	protected short rightInset;
	protected short topInset;
	protected short bottomInset;

	private AttributeSet attr;
	private boolean loadsSynchronously;
	private boolean loadAttempted;
	private boolean active;
	private Point dragStart;
	private int dragWidth;
	private int dragHeight;
	/**
	 * -1 when no drag is under way. Positive values override the element's WIDTH and HEIGHT in
	 * getPreferredSpan.
	 */
	private float width = -1;
	private float height = -1;

	public BaseImageView(Element elem) {
		super(elem);
	}

	/** True when an image of this size is held softly. */
	static boolean isLargeImage(int height, int width) {
		// The long product cannot overflow: 70000 x 70000 exceeds int. Example: 256 x 257 = 65792
		// is held softly, while 256 x 256 is not.
		return (long) height * width > LARGE_IMAGE_PIXELS;
	}

	/** The integer value of an attribute of the element ("120", "120px"), or def. */
	static int getIntAttribute(Element elem, HTML.Attribute name, int def) {
		Object value = elem.getAttributes().getAttribute(name);
		if (value == null) return def;
		String s = value.toString().trim();
		// "120px" becomes "120". Negative values clamp to 0, and text such as "50%" gives def.
		if (s.endsWith("px")) s = s.substring(0, s.length() - 2).trim();
		try {
			return Math.max(0, Integer.parseInt(s));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Loads the icon at url scaled into width x height (exactly that size when fitExact). */
	static ImageIcon loadIcon(URL url, int width, int height, boolean fitExact) {
		if (url == null) return null;
		return ImageLoader.loadIconFromUrl(url, width, height, fitExact);
	}

	public void setLoadsSynchronously(boolean newValue) {
		loadsSynchronously = newValue;
	}

	public boolean getLoadsSynchronously() {
		return loadsSynchronously;
	}

	public URL getImageURL() {
		String src = (String) getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
		if (src == null) return null;
		// A relative src is resolved against the document base. With no base, only an absolute src
		// yields a URL; anything else gives null.
		URL base = ((HTMLDocument) getDocument()).getBase();
		try {
			return new URL(base, src);
		} catch (java.net.MalformedURLException e) {
			return null;
		}
	}

	/** The image loaded so far, without starting a load. */
	protected Image getLoadedImage() {
		Object ref = imageRef;
		if (ref instanceof SoftReference) {
			return (Image) ((SoftReference<?>) ref).get();
		}
		return (Image) ref;
	}

	/** Loads the image from {@link #getImageURL()} and keeps it in {@link #imageRef}. */
	protected Image loadImage() {
		URL url = getImageURL();
		if (url == null) return null;
		int w = getIntAttribute(getElement(), HTML.Attribute.WIDTH, -1);
		int h = getIntAttribute(getElement(), HTML.Attribute.HEIGHT, -1);
		Image image;
		// When both WIDTH and HEIGHT are set, the image is loaded at exactly that size; otherwise
		// it keeps its natural size.
		if (w > 0 && h > 0) {
			ImageIcon icon = loadIcon(url, w, h, true);
			image = (icon == null) ? null : icon.getImage();
		} else {
			// ImageIcon waits for the Toolkit image, so its width is known below.
			image = new ImageIcon(Toolkit.getDefaultToolkit().createImage(url)).getImage();
		}
		// A width of 0 or less means the load failed. imageRef is then left as it was.
		if (image == null || image.getWidth(null) <= 0) return null;
		imageWidth = image.getWidth(null);
		imageHeight = image.getHeight(null);
		// A large image is held softly so memory pressure can drop it. getImage then loads it
		// again.
		imageRef = isLargeImage(imageHeight, imageWidth) ? new SoftReference<Image>(image) : image;
		// Any greyed copy made from the previous image is dropped.
		disabledImage = null;
		return image;
	}

	/** Drops the loaded image and loads it again. */
	protected void refreshImage() {
		imageRef = null;
		// Set first, so getImage starts no second load for this view.
		loadAttempted = true;
		loadImage();
	}

	/** Asks the container for a new layout once the image (or its size) changed. */
	protected void notifyImageChanged() {
		// Layout runs under the document's read lock, on the event thread.
		Runnable task = () -> {
			Document doc = getDocument();
			if (doc instanceof javax.swing.text.AbstractDocument) {
				((javax.swing.text.AbstractDocument) doc).readLock();
			}
			try {
				preferenceChanged(null, true, true);
			} finally {
				if (doc instanceof javax.swing.text.AbstractDocument) {
					((javax.swing.text.AbstractDocument) doc).readUnlock();
				}
			}
			Container c = getContainer();
			if (c != null) c.repaint();
		};
		if (javax.swing.SwingUtilities.isEventDispatchThread()) task.run();
		else javax.swing.SwingUtilities.invokeLater(task);
	}

	public Image getImage() {
		Image image = getLoadedImage();
		// The flag is set before loading, so each view loads at most once. A failed load is not
		// tried again.
		if (image == null && !loadAttempted) {
			loadAttempted = true;
			if (loadsSynchronously) {
				image = loadImage();
			} else {
				// Until this thread finishes, getImage returns null and nothing is painted. A
				// successful load asks for a new layout.
				new Thread(() -> {
					if (loadImage() != null) notifyImageChanged();
				}).start();
			}
		} else if (image == null && imageRef instanceof SoftReference) {
			image = loadImage();
		}
		// The greyed copy for a disabled container is cached until the next load.
		if (image != null && getContainer() != null && !getContainer().isEnabled()) {
			if (disabledImage == null) {
				disabledImage = javax.swing.GrayFilter.createDisabledImage(image);
			}
			return disabledImage;
		}
		return image;
	}

	protected StyleSheet getStyleSheet() {
		return ((HTMLDocument) getDocument()).getStyleSheet();
	}

	@Override
	public AttributeSet getAttributes() {
		if (attr == null) attr = getStyleSheet().getViewAttributes(this);
		return attr;
	}

	@Override
	public void setParent(View parent) {
		super.setParent(parent);
		if (parent != null) {
			AttributeSet a = getAttributes();
			int border = getIntAttribute(getElement(), HTML.Attribute.BORDER, 0);
			int hspace = getIntAttribute(getElement(), HTML.Attribute.HSPACE, 0);
			int vspace = getIntAttribute(getElement(), HTML.Attribute.VSPACE, 0);
			// The border counts on both sides. Example: hspace 4 and border 1 give 5 px left and
			// right.
			leftInset = rightInset = (short) (hspace + border);
			topInset = bottomInset = (short) (vspace + border);
			if (a == null) attr = null;
		}
	}

	public boolean isActive() {
		return active;
	}

	/** Makes this image the active one (shows its resize handle). */
	public void activate(Point point, Shape allocation) {
		active = true;
		updateHover(point, allocation);
		repaint();
	}

	public void deactivate() {
		active = false;
		dragStart = null;
		repaint();
	}

	/** True while the caret stands on this image. */
	public boolean isCaretInside() {
		Container c = getContainer();
		if (!(c instanceof JTextComponent)) return false;
		int dot = ((JTextComponent) c).getCaretPosition();
		// The end offset is exclusive.
		return dot >= getStartOffset() && dot < getEndOffset();
	}

	/** Starts a resize when the point is on the handle at the lower right corner. */
	public void updateHover(Point point, Shape allocation) {
		// Without an allocation, the bounds from the last paint are used.
		Rectangle r = (allocation == null) ? imageBounds : allocation.getBounds();
		// This rectangle matches the square that paint fills when the view is active.
		Rectangle handle = new Rectangle(r.x + r.width - rightInset - HANDLE_SIZE,
				r.y + r.height - bottomInset - HANDLE_SIZE, HANDLE_SIZE, HANDLE_SIZE);
		if (point != null && handle.contains(point)) {
			dragStart = point;
			// Dragging starts from the image area without the insets.
			dragWidth = r.width - leftInset - rightInset;
			dragHeight = r.height - topInset - bottomInset;
		} else {
			dragStart = null;
		}
	}

	/** Resizes the image while its handle is dragged; true when the drag was used. */
	public boolean handleDrag(MouseEvent e) {
		if (dragStart == null) return false;
		// The size follows the mouse offset and never drops below 1. Example: 100 px wide dragged
		// 20 px right gives 120.
		width = Math.max(1, dragWidth + e.getX() - dragStart.x);
		height = Math.max(1, dragHeight + e.getY() - dragStart.y);
		// The new size reaches layout through getPreferredSpan.
		preferenceChanged(null, true, true);
		repaint();
		return true;
	}

	/** Ends a resize: the new size goes into the element's WIDTH and HEIGHT. */
	public void handleRelease(MouseEvent e) {
		if (dragStart == null) return;
		dragStart = null;
		Document doc = getDocument();
		if (doc instanceof HTMLDocument && width > 0 && height > 0) {
			javax.swing.text.SimpleAttributeSet size = new javax.swing.text.SimpleAttributeSet();
			size.addAttribute(HTML.Attribute.WIDTH, Integer.toString((int) width));
			size.addAttribute(HTML.Attribute.HEIGHT, Integer.toString((int) height));
			((HTMLDocument) doc).setCharacterAttributes(getStartOffset(), getEndOffset() - getStartOffset(), size, false);
		}
		// Reset, so getPreferredSpan goes back to the element's attributes.
		width = height = -1;
	}

	private void repaint() {
		Container c = getContainer();
		if (c != null) c.repaint();
	}

	@Override
	public void paint(Graphics g, Shape allocation) {
		Rectangle r = (allocation instanceof Rectangle) ? (Rectangle) allocation : allocation.getBounds();
		imageBounds.setBounds(r);
		Image image = getImage();
		int x = r.x + leftInset;
		int y = r.y + topInset;
		int w = r.width - leftInset - rightInset;
		int h = r.height - topInset - bottomInset;
		// The image is scaled into the area inside the insets. Nothing is drawn while it loads or
		// when the insets leave no room.
		if (image != null && w > 0 && h > 0) {
			g.drawImage(image, x, y, w, h, null);
		}
		if (active) {
			g.setColor(Color.gray);
			// Drawing with w - 1 and h - 1 keeps the outline inside the image area.
			g.drawRect(x, y, w - 1, h - 1);
			g.fillRect(x + w - HANDLE_SIZE, y + h - HANDLE_SIZE, HANDLE_SIZE, HANDLE_SIZE);
		}
	}

	@Override
	public float getPreferredSpan(int axis) {
		// The size comes from the drag first, then the attribute, then the image, then 38 px.
		int w = (width > 0) ? (int) width : getIntAttribute(getElement(), HTML.Attribute.WIDTH, -1);
		int h = (height > 0) ? (int) height : getIntAttribute(getElement(), HTML.Attribute.HEIGHT, -1);
		if (w < 0 || h < 0) {
			Image image = getImage();
			int iw = (image == null) ? imageWidth : image.getWidth(null);
			int ih = (image == null) ? imageHeight : image.getHeight(null);
			if (w < 0) w = (iw > 0) ? iw : 38;
			if (h < 0) h = (ih > 0) ? ih : 38;
		}
		if (axis == View.X_AXIS) return w + leftInset + rightInset;
		return h + topInset + bottomInset;
	}

	@Override
	public float getAlignment(int axis) {
		// An alignment of 1 places the image's bottom on the text baseline.
		return (axis == View.Y_AXIS) ? 1f : super.getAlignment(axis);
	}

	@Override
	public String getToolTipText(float x, float y, Shape allocation) {
		return (String) getElement().getAttributes().getAttribute(HTML.Attribute.ALT);
	}

	@Override
	public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
		int p0 = getStartOffset();
		int p1 = getEndOffset();
		// The caret is a zero-width rectangle, at the left edge for the start offset and at the
		// right edge for the end offset.
		if (pos >= p0 && pos <= p1) {
			Rectangle r = a.getBounds();
			if (pos == p1) r.x += r.width;
			r.width = 0;
			return r;
		}
		return null;
	}

	@Override
	public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
		// A click in the left half places the caret before the image, and one in the right half
		// after it. a must be a Rectangle.
		Rectangle alloc = (Rectangle) a;
		if (x < alloc.x + alloc.width / 2) {
			bias[0] = Position.Bias.Forward;
			return getStartOffset();
		}
		bias[0] = Position.Bias.Backward;
		return getEndOffset();
	}
}
