/*
 * Extends the Swing HTML editor kit to serve as its own view factory, mapping document elements to
 * custom views and resolving image sources. install and deinstall attach one EditorEventListener,
 * which routes presses, clicks, drags, releases and caret moves back here to activate, drag or
 * drop a single BaseImageView held in activeLink. While views are being created, resolveUrl
 * records per-content state in public flags and lists: whether external links appear, which cid
 * names were seen and which attachments are still pending. resetState clears that state and the
 * image cache before new content, and configure supplies the panels and options that create and
 * resolveUrl read.
 */
package com.dorritix.editor.html;

import app.attachments2.Attachment;
import com.dorritix.ui.RichTextPane;
import com.dorritix.h.html.CollapsibleBlockView;
import com.dorritix.services.ThreadPoolInterface;
import com.dorritix.ui.SwingHelper;
import com.dorritix.utils.ArrayMap;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class HtmlViewKit extends HTMLEditorKit implements javax.swing.text.ViewFactory {

	public static final float DEFAULT_SCALE = 0.8f;
	
	/**
	 * Maps image source strings to CachedImage entries added through putImage; resetState empties
	 * it.
	 */
	ArrayMap imageCache = new ArrayMap();
	private JPanel popupPanel;
	private JPanel rootPanel;
	protected JEditorPane editorPane;

	float fontScale = 1.f;

	private boolean indentQuotes = false;
	/**
	 * When set and the content is not RTF, create returns no custom view for most block tags, for
	 * INPUT and for images outside quotes, leaving them to the base factory.
	 */
	protected boolean displayOnly = false;

	public boolean hasExternalLinks = false; // html contains links to external references

	public boolean rtfContent = false;
	public boolean usesCidImages = false;
	/**
	 * Attachments named by a cid: source that have no usable local file yet; resolveCidUrl adds
	 * each one at most once.
	 */
	public ArrayList pendingCidImages = new ArrayList(5);
	/**
	 * Every content id seen in a cid: source, each stored once, whether or not a matching
	 * attachment exists.
	 */
	public ArrayList cidNames = new ArrayList(5);
	public boolean suppressImages = false;
	private EditorEventListener mouseHandler;
	public Attachment[] attachments;
	public boolean wrapLines = true;
	/**
	 * Set by copyFrom; in display-only mode it makes create give every image a lazy view and tells
	 * preformatted views that the kit is a copy.
	 */
	public boolean copied = false;

	private static final int DEFAULT_FONT_SIZE = 13;
	ThreadPoolInterface threadPool = null;

	private BaseImageView activeLink;

	/**
	 * Keeps more than one popup-show task from being queued before the pending one has run.
	 */
	private boolean showScheduled = false;

	static Image placeholderImage = null;

	public HtmlViewKit() {
		// Created once so that install and deinstall add and remove the same listener instance.
		mouseHandler = new EditorEventListener(this);
	}

	@Override
	public void install(JEditorPane pane) {
		// Kept for the event handlers, findViewAt and create, which all read it; deinstall sets it
		// back to null.
		this.editorPane = pane;
		super.install(pane);
		// A RichTextPane takes the handler through its own setters rather than the standard add
		// methods; caret events are registered the same way for both kinds of pane.
		if (editorPane instanceof RichTextPane){
			((RichTextPane)editorPane).setMouseListener((MouseListener)mouseHandler);
			((RichTextPane)editorPane).setMouseMotionListener((MouseMotionListener)mouseHandler);
		}
		else {
			editorPane.addMouseListener(mouseHandler);
			editorPane.addMouseMotionListener(mouseHandler);
		}
		editorPane.addCaretListener(mouseHandler);
		if (displayOnly) {
		}
	}

	@Override
	public void deinstall(JEditorPane c) {
		super.deinstall(c);
		// Nothing to remove if install never ran or the kit has already been deinstalled; removal
		// works on the stored pane, not on the argument.
		if (editorPane == null){
			return;
		}
		if (editorPane instanceof RichTextPane){
			((RichTextPane)editorPane).setMouseListener(null);
			((RichTextPane)editorPane).setMouseMotionListener(null);
		}
		editorPane.removeMouseListener(mouseHandler);
		editorPane.removeCaretListener(mouseHandler);
		editorPane.removeMouseMotionListener(mouseHandler);
		editorPane = null;
	}

	/**
	 * Clears the per-content flags, lists and cache; wrapLines, attachments, displayOnly, copied
	 * and fontScale keep their values.
	 */
	public void resetState() {
		hasExternalLinks = false;
		rtfContent = false;
		usesCidImages = false;
		suppressImages = false;
		pendingCidImages.clear();
		cidNames.clear();
		imageCache.clear();
	}

	public void onLoad() {
	}

	public void putImage(String src, CachedImage image) {
		imageCache.put(src, image);
	}

	public void configure(JPanel popupPanel, JPanel rootPanel, ThreadPoolInterface pool, boolean indentQuotes, boolean displayOnly) {
		this.popupPanel = popupPanel;
		this.rootPanel = rootPanel;
		this.threadPool = pool;
		this.indentQuotes = indentQuotes;
		this.displayOnly = displayOnly;
	}

	/**
	 * Takes over content and display settings but not the panels, indentQuotes, cid lists or
	 * cache, and resets fontScale to DEFAULT_SCALE whatever the source kit used.
	 */
	public void copyFrom(HtmlViewKit kit) {
		rtfContent = kit.rtfContent;
		wrapLines = kit.wrapLines;
		threadPool = kit.threadPool;
		suppressImages = kit.suppressImages;
		attachments = kit.attachments;
		displayOnly = kit.displayOnly;
		fontScale = DEFAULT_SCALE;
		copied = true;
	}

	boolean isEditable() {
		// Needs an installed pane; create checks editorPane before calling this.
		return editorPane.isEditable();
	}

	public void setFontScale(float fontScale) {
		this.fontScale = fontScale;
		// Example: a scale of 0.8 on a large-font setup ends up as 1.2.
		if (SwingHelper.isLargeFontScale())
			this.fontScale *= 1.5f;
	}

	JEditorPane getEditorPane() {
		return editorPane;
	}

	/**
	 * Create the default document on an EditorStyleSheet that includes
	 * the kit's style sheet, and set its base font size.
	 */
	@Override
	public Document createDefaultDocument() {
		// The kit's shared sheet is linked into a new EditorStyleSheet for each document, so the
		// rules added below go into the per-document sheet.
		StyleSheet styles = getStyleSheet();
		StyleSheet ss = new EditorStyleSheet(this);
		ss.addStyleSheet(styles);
		ListTableDocument doc = newDocument(ss);
		doc.setParser(getParser());
		// Loading runs asynchronously at priority 4, with the parser passing content on every 100
		// tokens.
		doc.setAsynchronousLoadPriority(4);
		doc.setTokenThreshold(100);
		doc.getStyleSheet().addRule("BASE_SIZE 18");
		doc.getStyleSheet().setBaseFontSize(3);
		// Keeps a charset meta tag in the markup from stopping setText with a
		// ChangedCharSetException.
		doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
		return doc;
	}

	/**
	 * Subclasses can override this to supply a different ListTableDocument for
	 * createDefaultDocument.
	 */
	protected ListTableDocument newDocument(StyleSheet ss) {
		return new ListTableDocument(ss);
	}

	@Override
	public void write(Writer writer, Document doc, int pos, int len)
			throws IOException, BadLocationException {
		if (doc instanceof HTMLDocument) {
			// HTML documents are written by HtmlTagWriter for the given range; any other document
			// goes to the base writer.
			HtmlTagWriter htmlWriter = new HtmlTagWriter(writer, (HTMLDocument) doc, pos, len);
			htmlWriter.write();
		} else {
			super.write(writer, doc, pos, len);
		}
	}

	/**
	 * Picks how to fill the editor: text with an RTF marker is set as RTF, text that is HTML by
	 * content type or by an html tag is cleaned and loaded through this kit, and anything else is
	 * inserted as plain text. Returns the editor's resulting plain text, or an empty string if
	 * reading it fails.
	 */
	public String loadContent(String text, String contentType, JTextPane editor) {
		if (text == null) return "";
		// Set for every non-null text, HTML included, which lets create build custom views even in
		// display-only mode.
		rtfContent = true;
		// The RTF type is set first, so the plain-text branch writes into the RTF document that
		// setContentType installs.
		editor.setContentType("text/rtf");
		if (text.contains("\\rtf")) editor.setText(text);
		else if (contentType.startsWith("text/html") || HtmlUtils.findTag(text, 0, false, false, new HTML.Tag[]{HTML.Tag.HTML}) != -1) {
			text = HtmlUtils.cleanHtml(text, false);
			editor.setEditorKit(this);
			editor.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
			editor.setText(text);
		} else {
			try {
				// Failures while replacing the text are ignored; the text read back below then
				// shows whatever the document holds.
				editor.getDocument().remove(0, editor.getDocument().getLength());
				editor.getDocument().insertString(0, text, null);
			} catch (Throwable x) {}
		}
		String s = "";
		try {
			s = editor.getDocument().getText(0, editor.getDocument().getLength());
		} catch (Throwable x) {}
		return s;
	}

	@Override
	public ViewFactory getViewFactory() {
		return this;
	}

	protected void onMouseMoved(MouseEvent e) {
	}

	protected void onMouseDragged(MouseEvent e) {
		// Drags go to the image view only while it is active; consuming a handled drag keeps later
		// listeners from acting on it.
		if (activeLink != null && activeLink.isActive()) {
			if (activeLink.handleDrag(e)) e.consume();
		}
	}

	public BaseImageView getActiveLink() {
		return activeLink;
	}

	/**
	 * Hit-tests from the root view, lets a collapsible block handle the click, then makes a
	 * clicked BaseImageView the only active link in an editable pane. Returns whether any view lay
	 * under the point.
	 */
	protected boolean onMouseClicked(MouseEvent e) {
		Shape[] box = new Shape[1];
		// skipCustom true turns off the toggle shortcut in findViewAt, so the search goes down to
		// the deepest matching view.
		View view = findViewAt(editorPane.getUI().getRootView(editorPane), e.getX(), e.getY(), box, true);
		if (view instanceof CollapsibleBlockView) {
			((CollapsibleBlockView) view).handleClick(e.getPoint(), box[0]);
		}
		if (view instanceof BaseImageView && isEditable()) {
			// Only one image view is active at a time, so the previous one is deactivated before
			// the switch.
			if (activeLink != null && activeLink != view) {
				activeLink.deactivate();
			}
			activeLink = (BaseImageView) view;
			activeLink.activate(e.getPoint(), box[0]);
		} else {
			// Also reached for an image view clicked in a read-only pane.
			if (activeLink != null && activeLink.isActive()) {
				activeLink.deactivate();
				activeLink = null;
			}
		}
		return view != null;
	}

	/**
	 * Drops the active link once the caret moves off it, unless the caret is inside the view or at
	 * its start offset; every path returns false.
	 */
	protected boolean onCaretUpdated(CaretEvent e) {
		if (activeLink == null || !isEditable() || activeLink.isCaretInside()) {
			return false;
		}
		if (activeLink.getStartOffset() == e.getDot()) {
			return false;
		}
		activeLink.deactivate();
		activeLink = null;
		return false;
	}

	protected boolean onMouseReleased(MouseEvent e) {
		// Returns true only when the release was handed to the active link in an editable pane.
		if (activeLink != null && isEditable()) {
			activeLink.handleRelease(e);
			return true;
		}
		return false;
	}

	protected boolean onMousePressed(MouseEvent e) {
		// A press on the active view updates its hover state with that view's allocation; a press
		// anywhere else deactivates it. Returns false in every case.
		if (activeLink != null && isEditable()) {
			Shape[] box = new Shape[1];
			if (findViewAt(editorPane.getUI().getRootView(editorPane), e.getX(), e.getY(), box,
					true) == activeLink) {
				activeLink.updateHover(e.getPoint(), box[0]);
			} else {
				activeLink.deactivate();
				activeLink = null;
			}
			return false;
		}
		return false;
	}

	/**
	 * Find the view at any given point.
	 *
	 * @param base  starting place in the view hierarchy
	 * @param x     mouse event x coordinate
	 * @param y     mouse event y coordinate
	 * @param box   the rectangle that should be used for the base along
	 *              with the x/y coord to find the view underneath the event;
	 *              then return the rectangle of where the view lies so that the
	 *              returned view is positioned properly
	 * @param skipCustom when false, a quote block containing the point is returned directly
	 * @return the view found at the x/y coordinate, or null
	 */
	protected View findViewAt(View base, float x, float y,
			Shape[] box, boolean skipCustom) {
		if (base == null) return null;
		// At the root, the search area is the pane's own bounds at origin minus its insets,
		// replacing any box the caller passed: a 400x300 pane with insets of 3 gives (3, 3, 394,
		// 294).
		if (base == editorPane.getUI().getRootView(editorPane)) {
			Rectangle bounds = editorPane.getBounds();
			bounds.x = 0;
			bounds.y = 0;
			Insets insets = editorPane.getInsets();
			bounds.x += insets.left;
			bounds.y += insets.top;
			bounds.width -= (insets.left + insets.right);
			bounds.height -= (insets.top + insets.bottom);
			box[0] = bounds;
		}
		int n = base.getViewIndex(x, y, box[0]);
		// No child holds the point: a collapsible or image view reached so far counts as the hit,
		// and any other view, plain text leaves included, gives null.
		if (n == -1) {
			if (base instanceof CollapsibleBlockView || base instanceof BaseImageView) {
				return base;
			}
			return null;
		}
		// box is narrowed to the child's allocation before recursing, so each level hit-tests
		// against its own bounds.
		box[0] = base.getChildAllocation(n, box[0]);
		View view = base.getView(n);
		if (!skipCustom) {
			// With skipCustom false, a hit on a collapsible block's toggle ends the descent at
			// that block.
			if (view instanceof CollapsibleBlockView && ((CollapsibleBlockView) view).hitToggle((int) x, (int) y, box[0].getBounds())) {
				return view;
			}
		}
		return findViewAt(view, x, y, box, skipCustom);
	}

	@Override
	public View create(Element elem) {

		// An explicit "$ename" attribute takes precedence over the element's tag.
		AttributeSet attribs = elem.getAttributes();
		Object ename = attribs.getAttribute("$ename");
		// Leaving elementName null skips the whole tag table, so such elements only reach the
		// content check and the base factory; any branch below that does not return also falls
		// through to those.
		Object elementName = ename != null ? null : attribs.getAttribute(StyleConstants.NameAttribute);
		if (elementName instanceof HTML.Tag) {
			HTML.Tag htmlTag = (HTML.Tag) elementName;
			if (htmlTag == HTML.Tag.CONTENT) return new ContentView(elem);
			else if (htmlTag == HTML.Tag.IMPLIED) {
				String ws = (String) attribs.getAttribute(CSS.Attribute.WHITE_SPACE);
				// Implied paragraphs with white-space pre get a preformatted view that is told
				// whether this kit is a copy.
				if (ws != null && ws.equals("pre")) {
					return new PreformattedView(elem, copied);
				}
				return new ParagraphView(elem, this);
			} else if (htmlTag == HTML.Tag.IMG) {
				// In display-only mode, images get lazy views only in copied kits or inside a
				// blockquote; otherwise the source is only resolved and the base factory builds
				// the view.
				if (displayOnly && !rtfContent) {
					if (copied) return new LazyImageView(this, elem, true);
					Element ancestor = elem.getParentElement();
					// Checks every ancestor up to the root, so a blockquote at any depth counts.
					while (ancestor != null) {
						AttributeSet attrs = ancestor.getAttributes();
						Object name = attrs.getAttribute(StyleConstants.NameAttribute);
						if (name instanceof HTML.Tag) {
							HTML.Tag htmlTag2 = (HTML.Tag) name;
							if (htmlTag2 == HTML.Tag.BLOCKQUOTE) return new LazyImageView(this, elem, true);
						}
						ancestor = ancestor.getParentElement();
					}
					String src = (String) attribs.getAttribute(HTML.Attribute.SRC);
					if (src != null) {
						// The returned URL is dropped; the call is made for the external-link, cid
						// and popup state it records in this kit.
						resolveUrl(((ListTableDocument) elem.getDocument()).getBase(), src);
					}
				} else return new LazyImageView(this, elem, false);
			} else if (htmlTag == HTML.Tag.INPUT) {
				if (displayOnly && !rtfContent) {
				} else return new ImageInputView(this, elem);
			} else if (htmlTag instanceof HTML.UnknownTag) {
				return new EmptyBlockView(elem);
			} else if (htmlTag == HTML.Tag.COMMENT) {
				return new EmptyBlockView(elem);
			} else if (htmlTag == HTML.Tag.BODY) {
				if (!displayOnly || rtfContent) {
					return new BodyView(elem, this);
				}
			} else if (htmlTag == HTML.Tag.HTML) {
				if (!displayOnly || rtfContent) {
					return new BlockView(elem, this, View.Y_AXIS);
				}
			} else if (htmlTag == HTML.Tag.LI || htmlTag == HTML.Tag.CENTER ||
					htmlTag == HTML.Tag.DL || htmlTag == HTML.Tag.DD ||
					htmlTag == HTML.Tag.DIV || htmlTag == HTML.Tag.PRE ||
					htmlTag == HTML.Tag.FORM) {
				if (!displayOnly || rtfContent) {
					return new BlockView(elem, this, View.Y_AXIS);
				}
			} else if (htmlTag == HTML.Tag.TABLE) {
				if (!displayOnly || rtfContent) {
					return new TableView(elem, this);
				}
			} else if (htmlTag == HTML.Tag.TITLE || htmlTag == HTML.Tag.META ||
					htmlTag == HTML.Tag.LINK || htmlTag == HTML.Tag.STYLE ||
					htmlTag == HTML.Tag.SCRIPT || htmlTag == HTML.Tag.AREA ||
					htmlTag == HTML.Tag.MAP || htmlTag == HTML.Tag.PARAM ||
					htmlTag == HTML.Tag.APPLET) {
				return new EmptyBlockView(elem);
			} else if (htmlTag == HTML.Tag.HR) {
				return new HorizontalRuleView(elem);
			} else if (htmlTag == HTML.Tag.BLOCKQUOTE) {
				// Quotes get a collapsible view only when indentQuotes is set and the class is not
				// exactly ident; the second argument is true only for an installed read-only pane.
				// Other quotes go to the base factory.
				if (indentQuotes && !attribs.containsAttribute(HTML.Attribute.CLASS, "ident"))
					return new CollapsibleBlockView(elem, editorPane != null && !isEditable(), true);
			} else if (htmlTag == HTML.Tag.P || htmlTag == HTML.Tag.H1 ||
					htmlTag == HTML.Tag.H2 || htmlTag == HTML.Tag.H3 ||
					htmlTag == HTML.Tag.H4 || htmlTag == HTML.Tag.H5 ||
					htmlTag == HTML.Tag.H6 || htmlTag == HTML.Tag.DT) {
				if (!displayOnly || rtfContent) {
					return new ParagraphView(elem, this);
				}
			} else if (htmlTag == HTML.Tag.MENU || htmlTag == HTML.Tag.DIR ||
					htmlTag == HTML.Tag.UL || htmlTag == HTML.Tag.OL) {
				// Lists get ListView in every mode, unlike the other block tags.
				return new ListView(elem, this);
			}
		}

		String nodeName = null;
		if (ename != null) {
			nodeName = (String) ename;
		} else {
			nodeName = elem.getName();
		}
		// An element whose $ename, or otherwise whose name, is content gets a MetaView.
		if (nodeName != null && nodeName.equals("content"))
			return new MetaView(elem);

		View view = super.getViewFactory().create(elem);
		if (copied && view instanceof BoxView) {

		}
		return view;
	}

	public static boolean isLocalUrl(URL url) {
		if (url == null) return true;
		if (isFileUrl(url)) return true;
		String protocol = url.getProtocol();
		if ("jar".equalsIgnoreCase(protocol) && url.getPath() != null) {
			String path = url.getPath();
			int n = path.lastIndexOf('!');
			String path2 = n == -1 ? path : path.substring(0, n);
			try {
				URL jarUrl = new URL(path2);
				return isLocalUrl(jarUrl);
			} catch (MalformedURLException e) {
			}
		}
		if ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol)) {
			String host = url.getHost();
			try {
				if (host == null || !(host.equals(SystemUtils.getLocalHostName(false)) || host.equals("127.0.0.1") ||
						host.equals(SystemUtils.getLocalHostAddress(false)))) {
					return false;
				}
			} catch (Throwable t) {
				// A lookup failure is logged and the URL is counted as external.
				UVCLogger.logException(t, null, true);
				return false;
			}
			return true;
		}
		return false;
	}

	public static boolean isFileUrl(URL url) {
		String protocol = url.getProtocol();
		String host = url.getHost();
		boolean hasHost = (host != null && !"".equals(host));
		if ("file".equalsIgnoreCase(protocol) && !hasHost)
			return true;
		return false;
	}

	/**
	 * Records the content id, then returns a file URL only when the first attachment with that id
	 * already has a local file that needs no further download. Otherwise it returns null, queuing
	 * a matching attachment once; for cid:part1 the id is part1.
	 */
	protected URL resolveCidUrl(String path) {
		if (!path.startsWith("cid:")) return null;
		String cid = path.substring(4);
		if (!cidNames.contains(cid)) {
			cidNames.add(cid);
		}
		if (attachments == null) {
			// With no attachments known yet, the image still counts as cid-based so it can be
			// resolved later.
			usesCidImages = true;
			return null;
		}
		for (Attachment attachment : attachments) {
			if (cid.equals(attachment.getContentId())) {
				usesCidImages = true;
				if (attachment.getLocalPath() == null) {
					if (!pendingCidImages.contains(attachment)) {
						pendingCidImages.add(attachment);
					}
					return null;
				} else if (!attachment.isResumable() && attachment.isRemote() && attachment.needsDownload()) {
					if (!pendingCidImages.contains(attachment)) {
						pendingCidImages.add(attachment);
					}
					return null;
				} else {
					try {
						return (new java.io.File(attachment.getLocalPath())).toURI().toURL();
					} catch (Throwable t) {
						// Only when building the file URL throws does the loop go on to later
						// attachments with the same id.
						UVCLogger.logException(t, null, true);
					}
				}
			}
		}
		return null;
	}

	// Resolves an image source, also in url(...) form, against the document base.
	public URL resolveUrl(URL base, String path) {
		try {
			// cid: entries refer to message attachments
			URL url = null;
			if (path == null) {
				return null;
			} else if (path.startsWith("url(")) path = path.substring(4, path.length() - 1);
			if (path.startsWith("cid:")) {
				url = resolveCidUrl(path);
			} else if (path.trim().length() == 0 || path.startsWith("uvcimage:") || path.startsWith("none")) {
				return null;
			} else {
				try {
					// An absolute source parses directly; a relative one throws here and is
					// resolved against base, so img/a.png against a base ending in /dir/page.html
					// gives /dir/img/a.png.
					url = new URL(path);
				} catch (Throwable t) {
					if (base != null) {
						try {
							url = new URL(base, path);
						} catch (Throwable t2) {
							System.out.println("Exception in checkExternalURL: " + t2.toString());
						}
					} else {
						System.out.println("Exception in checkExternalURL: " + t.toString());
					}
				}
			}
			// A cid source without a usable file stops here, before the local and external checks.
			if (url == null) return null;
			if (isLocalUrl(url)) {
				return url;
			}
			hasExternalLinks = true;
			if (!rtfContent && !suppressImages) {
				return url;
			}
			// Shows the hidden popup panel at most once per pending task; the task also
			// revalidates rootPanel, which configure sets together with popupPanel.
			if (!showScheduled && !suppressImages && popupPanel != null && !popupPanel.isVisible()) {
				showScheduled = true;
				SwingUtilities.invokeLater(() -> {
						popupPanel.setVisible(true);
						showScheduled = false;
						rootPanel.validate();
				});
			}
			return null;
		} catch (Throwable t) {
			// Any failure is logged and treated as having no URL.
			UVCLogger.logException(t, null, true);
		}
		return null;
	}
}
