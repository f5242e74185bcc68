/*
 * Renders an HTML input of type image as a JButton whose icon comes from the element's src,
 * resolved against the document base. Local images load at once, while others load on a background
 * thread and reach the button later on the event thread, followed by a relayout. When the element
 * has a form model, ImageClickListener turns a click into an x/y query through buildClickQuery and
 * imageSubmit. The view's width and height come from the width and height attributes first, then
 * from the loaded icon.
 */
package com.dorritix.editor.html;

import com.dorritix.utils.UVCLogger;

import java.awt.Component;
import java.awt.Point;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.FormView;
import javax.swing.text.html.HTML;

/**
 * {@code View} displaying input element of type image
 */
class ImageInputView extends FormView
{
	/**
	 * Stays null until createComponent runs, and the span methods fall back to FormView until
	 * then.
	 */
	private JButton button;
	/**
	 * -1 means unknown; set from the attributes in createComponent, then from the icon for any
	 * axis with no attribute.
	 */
	private int     imageWidth  = -1;
	private int     imageHeight = -1;
	final HtmlViewKit owner;

	/**
	 * @see FormView#FormView(Element)
	 */
	ImageInputView(final HtmlViewKit owner, Element elem)
	{
		super(elem);
		this.owner= owner;
	}

	/**
	 * Gets image URL from the source attribute
	 */
	private URL getImageUrl()
	{
		AttributeSet attrs = getElement().getAttributes();
		String src = (String)attrs.getAttribute(HTML.Attribute.SRC);

		if(src == null)
			return null;

		// Relative src values resolve against the base URL of the ListTableDocument that holds
		// this element.
		URL base = ((ListTableDocument)getDocument()).getBase();
		return owner.resolveUrl(base, src);
	}

	private ImageIcon loadImageIcon()
	{
		int width  = imageWidth;
		int height = imageHeight;

		// Example: 2000x1500 is 3,000,000 pixels, above 2304000, so the load is bounded at
		// 1440x1024; a missing size gets the same bound.
		boolean isSizeDefined = width > 0 && height > 0;
        if(!isSizeDefined || width*height > 2304000) {
            //Do not load too large image
            width  = 1440;
            height = 1024;
        }

        // isSizeDefined tells loadIcon whether the requested size came from the page or from the
        // fallback bound.
        ImageIcon icon = BaseImageView.loadIcon(getImageUrl(), width,height, isSizeDefined);
        if (icon != null) {
            // Only axes with no explicit attribute take the icon's real size, so page-given sizes
            // win in getPreferredSpan.
            boolean heightDefined = getElement().getAttributes().isDefined(HTML.Attribute.HEIGHT);
            if (!heightDefined) {
                imageHeight = icon.getIconHeight();
            }

            boolean widthDefined = getElement().getAttributes().isDefined(HTML.Attribute.WIDTH);
            if (!widthDefined) {
                imageWidth = icon.getIconWidth();
            }
        }

        return icon;
	}
	
	/**
	 * @see javax.swing.text.View#createComponent
	 */
	@Override
	protected Component createComponent()
	{
		AttributeSet attrs = getElement().getAttributes();
		HTML.Tag tagName = (HTML.Tag)attrs.getAttribute(StyleConstants.NameAttribute);
		Object model = attrs.getAttribute(StyleConstants.ModelAttribute);

		// Every other element is left to FormView's own component.
		if((tagName == HTML.Tag.INPUT) && (((String)attrs.getAttribute(HTML.Attribute.TYPE)).equals("image"))) {
			// Read before any load starts, because loadImageIcon uses these as the requested size.
			imageWidth  = BaseImageView.getIntAttribute(getElement(), HTML.Attribute.WIDTH, -1);
			imageHeight = BaseImageView.getIntAttribute(getElement(), HTML.Attribute.HEIGHT, -1);

            try {
                URL url = getImageUrl();
	            if(url != null) {
					// Local images load synchronously, so the button has its icon from the start.
					if (HtmlViewKit.isLocalUrl(url)) {
						button = new JButton(loadImageIcon());
					} else {
						// Remote images start with an empty button so creating the view does not
						// wait on the network.
						button = new JButton();
						Runnable task = () -> {
							ImageIcon icon = loadImageIcon();
							if (icon != null) {
								// The load runs off the event thread, so the icon update and
								// relayout are posted back to it for Swing.
								SwingUtilities.invokeLater(() -> {
									button.setIcon(icon);
									refreshView();
								});
							}
                        };

						// Uses the owner's shared pool when it has one, otherwise a separate
						// thread.
						if (owner.threadPool != null) {
							owner.threadPool.invokeInBackground(task);
						} else {
							new Thread(task).start();
						}
					}
                }
            } catch(Throwable e) {
                UVCLogger.logException(e, null, true);
            }

			// Covers a missing src and a load that threw: the button then shows the src text.
			if ( button == null ) {
				button = new JButton((String)attrs.getAttribute(HTML.Attribute.SRC));
			}

			// Clicks are wired only when the element has a form model to submit through.
			if (model != null) {
				button.setModel((ButtonModel)model);
				button.addMouseListener(new ImageClickListener(this));
			}

			// Alignment 1 puts the button's bottom on the text baseline.
			button.setAlignmentY(1);

			return button;
		} else {
			return super.createComponent();
		}
	}
	
	/**
	 * Called after a late icon arrives so the new size is laid out and painted.
	 */
	protected void refreshView()
    {
        Document doc = getDocument();
        // Holds the document read lock while the size change propagates up the view tree, so the
        // document is not changed mid-layout.
        if (doc instanceof AbstractDocument)
            ((AbstractDocument)doc).readLock();
        preferenceChanged(null, true, true);
        if (doc instanceof AbstractDocument)
            ((AbstractDocument)doc).readUnlock();
        getContainer().repaint();
    }
	
	// Redeclared so ImageClickListener (same package) can submit the click
	@Override
	protected void imageSubmit(String imageData)
	{
		super.imageSubmit(imageData);
	}

	// package-private for use in ImageClickListener
	final String buildClickQuery(Point p)
	{
		// Example: a click at (12,34) gives xs "12" and ys "34".
		String unsafeQueryString = "" + p.x + ":" + p.y;
		int colon = unsafeQueryString.indexOf(':');
		String xs = unsafeQueryString.substring(0,colon);
		String ys = unsafeQueryString.substring(colon+1);
		String query;
		AttributeSet attrs = getElement().getAttributes();
		String name = (String)attrs.getAttribute(HTML.Attribute.NAME);
		// With name "go" the query is go.x=12&go.y=34, the name URL-encoded; with no name it is
		// x=12&y=34.
		if((name != null) && !name.equals("")) {
			name = URLEncoder.encode(name);
			query = "" + name + ".x=" + xs + "&" + name + ".y=" + ys;
		} else {
			query = "x=" + xs + "&y=" + ys;
		}

		return query;
	}
	
	/**
	 * @see javax.swing.text.View#getMaximumSpan
	 */
	@Override
	public float getMaximumSpan(int axis)
	{
		if (button == null)
			return super.getMaximumSpan(axis);

		// Maximum equals preferred on both axes, so layout never stretches the button beyond the
		// image size.
		switch (axis) {
			case View.X_AXIS: {
				super.getMaximumSpan(axis);
				return getPreferredSpan(axis);
			}
			case View.Y_AXIS: {
				super.getMaximumSpan(axis);
				return getPreferredSpan(axis);
			}
			default:
				return super.getMaximumSpan(axis);
		}
	}
	
	/**
	 * @see javax.swing.text.View#getPreferredSpan
	 */
	@Override
	public float getPreferredSpan(int axis)
	{
		if (button == null)
			return super.getPreferredSpan(axis);

		// Any failure, or a size still -1, falls back to FormView's span.
		try {
			if (axis == View.X_AXIS) {
				int width = imageWidth;
				if (width == -1) {
					width = BaseImageView.getIntAttribute(getElement(), HTML.Attribute.WIDTH, -1);
				}
				if (width != -1) {
					return width;
				}
			} else if (axis == View.Y_AXIS) {
				int height = imageHeight;
				if (height == -1) {
					height = BaseImageView.getIntAttribute(getElement(), HTML.Attribute.HEIGHT, -1);
				}
				if (height != -1) {
					return height;
				}
			}
		} catch(Throwable e) {

		}
		return super.getPreferredSpan(axis);
	}
}
