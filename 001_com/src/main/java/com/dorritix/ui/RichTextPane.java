/*
 * Extends JTextPane into an editor that turns plain, HTML or RTF input into HTML, styles it from a
 * base font and colour, and records whether the content is rich. applyStyle builds
 * styleAttributes, and addBodyRules and addParagraphRule turn those attributes into stylesheet
 * rules; addBodyRules adds nothing until a style has been applied. Pasting goes through
 * pasteClipboard, which wraps the system clipboard in a PasteTransferable. That wrapper calls back
 * into pasteNative, createTempImageFile, insertImage and filterPastedText. Printing builds a
 * separate FontRenderMetrics pane that gets the same style and a copy of the editor kit. Mouse
 * events reach an optional single listener before normal Swing handling.
 */
package com.dorritix.ui;

import com.dorritix.core.AbstractApplication;
import com.dorritix.border.ColorResource;
import com.dorritix.editor.html.HtmlViewKit;
import com.dorritix.editor.html.ListTableDocument;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.LookUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.Printable;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;

import javax.swing.ImageIcon;
import javax.swing.JTextPane;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.plaf.TextUI;
import javax.swing.plaf.basic.BasicTextPaneUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

public class RichTextPane extends JTextPane {
	/**
	 * When true, the pane is non-opaque with a zero-alpha white background, and setUI may swap in
	 * a BasicTextPaneUI.
	 */
	private boolean transparent = false;
	protected TextEditPopup documentWatcher;
	protected boolean plainTextOnly = false;
	protected LinkHighlighter applicationBridge;
	protected Font baseFont = null;
	protected Color baseColor = null;
	/**
	 * Rebuilt by applyStyle from baseFont and baseColor, and null until applyStyle runs; the
	 * stylesheet rule builders read their font size, family and colour from here.
	 */
	protected MutableAttributeSet styleAttributes;
	/**
	 * Set after HTML or RTF content is loaded or HTML is pasted. applyDocumentStyle resets it to
	 * false for any DefaultStyledDocument.
	 */
	protected boolean richContent = false;	
	/**
	 * Single listeners that see each event before the component's registered listeners; null means
	 * none.
	 */
	protected MouseMotionListener mouseMotionListener; 
	protected MouseListener mouseListener;
	
	public RichTextPane() {
		this(false);
	}

	public RichTextPane(boolean transparent) {
		this.setTransparent(transparent);
		// Makes the HTML views read CSS lengths in W3C units; createPrintable copies this property
		// onto the print pane.
		putClientProperty("JEditorPane.w3cLengthUnits", Boolean.TRUE);
	}

	public JToolTip createToolTip() {
		JToolTip toolTip = new CustomToolTip();
		toolTip.setComponent(this);
		return toolTip;
	}

	public void setMouseMotionListener(MouseMotionListener l) {
		mouseMotionListener = l;
	}
	
	public void setMouseListener(MouseListener l) {
		mouseListener = l;
	}
	
	/**
	 * Gives the event to mouseListener first; if that listener consumes it, the normal Swing
	 * processing, including registered listeners, is skipped.
	 */
	protected void processMouseEvent(MouseEvent e) {
		if (mouseListener != null)
			switch (e.getID()) {
			case MouseEvent.MOUSE_CLICKED: mouseListener.mouseClicked(e); break;
			case MouseEvent.MOUSE_PRESSED: mouseListener.mousePressed(e); break;
			case MouseEvent.MOUSE_RELEASED: mouseListener.mouseReleased(e); break;
			case MouseEvent.MOUSE_ENTERED: mouseListener.mouseEntered(e); break;
			case MouseEvent.MOUSE_EXITED: mouseListener.mouseExited(e); break;
			}
		if (!e.isConsumed()) {
			super.processMouseEvent(e);
		}
	}
	
	/**
	 * Every motion event that is not a drag is reported as a move, and consuming it skips the
	 * default handling.
	 */
	protected void processMouseMotionEvent(MouseEvent e) {
		if (mouseMotionListener != null) {
			if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
				mouseMotionListener.mouseDragged(e);
			} else {
				mouseMotionListener.mouseMoved(e);
			}
		}
		if (!e.isConsumed()) {
			super.processMouseMotionEvent(e);
		}
	}

	public Printable getPrintable() {
		return createPrintable(null, null, true);
	}

	/**
	 * Builds an offscreen, non-editable pane for printing. With an HtmlViewKit, its settings are
	 * copied into baseViewp or a new kit, and the markup (customMarkup if given, else getText())
	 * is reloaded with body rules. A given baseViewp is still used without copying when this
	 * pane's kit is another type. A text/plain pane gets a StyledEditorKit with the raw text. In
	 * every other case the print pane shares this pane's document.
	 */
	public Printable createPrintable(HtmlViewKit baseViewp, String customMarkup, boolean plainAsHtml) {
		HtmlViewKit baseView = baseViewp;
		if (getEditorKit() instanceof HtmlViewKit) {
			if (baseView == null)
				baseView = new HtmlViewKit();
			baseView.copyFrom((HtmlViewKit)getEditorKit());
		}	
		FontRenderMetrics printPane = new FontRenderMetrics();
		printPane.setUI(new BasicTextPaneUI());
		printPane.setEditable(false);
		printPane.setDoubleBuffered(false);
		// Same base font and colour as the screen, so the body rules built for printing match what
		// is shown.
		printPane.applyStyle(baseFont, baseColor);
		if (getClientProperty("JEditorPane.w3cLengthUnits") != null)
			printPane.putClientProperty("JEditorPane.w3cLengthUnits", Boolean.TRUE);
		String textToPrint = (customMarkup != null) ? customMarkup : getText();

		if (baseView != null) {
			printPane.setEditorKit(baseView);
			if (baseView instanceof HTMLEditorKit)	// if it's HTML, make sure that it's marked up correctly
				printPane.addBodyRules(textToPrint);
			printPane.setText(textToPrint);
			printPane.applyDocumentStyle(printPane.getDocument());
		} else if (getContentType().equals("text/plain")) {
			try {
				printPane.setEditorKit(new StyledEditorKit());
				printPane.getDocument().insertString(0, textToPrint, null);
			} catch (Throwable t) {}
		} else {
			printPane.setContentType(getContentType());
			printPane.setDocument(getDocument());
		}
		
		return Utils.getPrintable(printPane, plainAsHtml, false);
	}

	/**
	 * Turns plain text into HTML with one zero-top-margin paragraph per line. Null or empty input
	 * becomes a single space. With fullHtml, a head is added whose stylesheet uses the font's size
	 * and family, or 10px Arial when there is no font.
	 */
	public static String toStyledHtml(String plain, Font baseFont, boolean fullHtml) {
		if (plain == null || plain.length() == 0) plain = " ";
		// "\r\n" and "\n\r" are replaced before a lone "\r", so a Windows line break becomes one
		// newline rather than two empty paragraphs.
		plain = StringUtils.replaceString(plain, "\r\n", "\n");
		plain = StringUtils.replaceString(plain, "\n\r", "\n");
		plain = StringUtils.replaceString(plain, "\r", "\n");
		
		String[] pLines = StringUtils.split(plain, '\n');
		StringBuilder html = new StringBuilder();
		
		if (fullHtml) {
			html.append("<html>\n<head>\n\n");
			html.append("<style type=\"text/css\">\n<!--\n");
			html.append("body { font-size: ").append((baseFont != null) ? baseFont.getSize() : 10).append("px; ");
			html.append("font-family: ").append((baseFont != null) ? baseFont.getFamily() : "Arial").append(" }\n");
			html.append("p { ").append((baseFont != null) ? baseFont.getSize() : 10).append("px; ");
			html.append("font-family: ").append((baseFont != null) ? baseFont.getFamily() : "Arial").append(" }\n");
			html.append("-->\n</style>\n");
			html.append("</head>\n<body>\n");
		}
		
		for (String l : pLines) {
			// Each pair of spaces becomes two non-breaking spaces, so indentation survives HTML
			// whitespace collapsing. Four spaces keep all four; three spaces give two &nbsp; plus
			// one plain space.
			String escaped = StringUtils.replaceString(com.dorritix.net.HtmlEscaper.INSTANCE.escapeHtml(l), "  ", "&nbsp;&nbsp;");
			html.append("<p style=\"margin-top: 0\">").append(escaped).append("</p>\n");
		}
		
		if (fullHtml) {
			html.append("</body>\n</html>\n");
		}
		
		return html.toString();
	}

	/**
	 * Reads the RTF into a temporary styled document and writes it out with the given HTML kit,
	 * then replaces the kit's default paragraph class with a zero top margin. If reading or
	 * writing throws, the error is logged and the original RTF text is returned.
	 */
	public static String rtfToHtml(String text, HTMLEditorKit htmlEditor) {
		DefaultStyledDocument rtfDocument = new DefaultStyledDocument();
		RTFEditorKit rtfKit = new RTFEditorKit();
		StringWriter cs = new StringWriter();
		try {
			rtfKit.read(new StringReader(text), rtfDocument, 0);
			htmlEditor.write(cs, rtfDocument, 0, rtfDocument.getLength());
			text = cs.toString();
			text = text.replaceAll("<p class=default[^>]*>", "<p style=\"margin-top: 0\">");
		} catch (Throwable t) {
			UVCLogger.logException(t, t.toString() + " Exception in setRichText during converting from rtf to html", false);
		}
		return text;
	}

	public void setPlainText(String text) {
		setText(toStyledHtml(text, getCurrentFont(), true));
	}

	public Font getCurrentFont() {
		return (baseFont != null) ? baseFont : getFont();
	}

	public void setApplication(AbstractApplication app) {
		applicationBridge = new LinkHighlighter(this, app);
	}

	public LinkHighlighter getApplicationBridge() {
		return applicationBridge;
	}
	
	public void setPlainTextOnly(boolean plainOnly) {
		plainTextOnly = plainOnly;
	}
	
	public void setDocumentWatcher(TextEditPopup watcher) {
		documentWatcher = watcher;
	}
	
	/**
	 * Passing false leaves any existing watcher in place.
	 */
	public void enableDocumentWatcher(boolean enable) {
		if (enable)
			documentWatcher = new TextEditPopup(this, true);
	}
	
	public AttributeSet getStyleAttributes() {
		return styleAttributes;
	}
	
	/**
	 * Stores the base font and colour and rebuilds styleAttributes from them. A null font falls
	 * back to 12pt plain Arial for family, size and the component font, but bold and italic are
	 * only copied from a real font. Black is not stored as a foreground, and alignment follows the
	 * locale's orientation.
	 */
	public void applyStyle(Font font, Color color) {
		this.baseFont = font;
		this.baseColor = color;
		styleAttributes = new SimpleAttributeSet();
		if (font == null)
			font = new Font("Arial", Font.PLAIN, 12);
		StyleConstants.setFontFamily(styleAttributes, font.getFamily());
		StyleConstants.setFontSize(styleAttributes, font.getSize());
		if (baseFont != null) {
			StyleConstants.setBold(styleAttributes, baseFont.isBold());
			StyleConstants.setItalic(styleAttributes, baseFont.isItalic());
		}
		if (baseColor != null && !Color.black.equals(baseColor))
			StyleConstants.setForeground(styleAttributes, color);
		if (LocaleUtils.getOrientation().isLeftToRight()) {
			StyleConstants.setAlignment(styleAttributes, StyleConstants.ALIGN_LEFT);
		} else {
			StyleConstants.setAlignment(styleAttributes, StyleConstants.ALIGN_RIGHT);
		}
		
		setFont(font);
	}
	
	/**
	 * Needs an HTMLDocument and a prior applyStyle; adds a p rule using the style's size and
	 * family.
	 */
	public void addParagraphRule() {
		final String rule = "p { " +
			  "font-size: " + StyleConstants.getFontSize(getStyleAttributes()) +
			  "px; font-family: " + StyleConstants.getFontFamily(getStyleAttributes()) + "; } ";
		((HTMLDocument)getStyledDocument()).getStyleSheet().addRule(rule);
	}
	
	/**
	 * Adds body, p and uvcDefLi rules built from styleAttributes to the current HTMLDocument's
	 * stylesheet.
	 */
	public void addBodyRules(String html) {
		if (html == null)
			html = "";
		
		StringBuilder rule = new StringBuilder("body { ");
		
		if (getStyleAttributes() != null) {
			rule.append("font-size: ").append(StyleConstants.getFontSize(getStyleAttributes())).append("px; font-family: ").append(StyleConstants.getFontFamily(getStyleAttributes()));
			rule.append(" } ");
			rule.append("p { ").append("font-size: ").append(StyleConstants.getFontSize(getStyleAttributes())).append("px; font-family: ").append(StyleConstants.getFontFamily(getStyleAttributes()));
			rule.append(" } ");

			rule.append(".uvcDefLi { ").append("font-size: ").append(StyleConstants.getFontSize(getStyleAttributes())).append("px; font-family: ").append(StyleConstants.getFontFamily(getStyleAttributes()));
			rule.append("; margin-top: 2.0; margin-bottom: 2.0");
			if (baseColor != null)
				rule.append("; color: #").append(Integer.toHexString(StyleConstants.getForeground(getStyleAttributes()).getRGB()).substring(2));
			rule.append(" } ");
			
			((HTMLDocument)getStyledDocument()).getStyleSheet().addRule(rule.toString());
		}
	}
	
	/**
	 * Raises the body's left and top CSS padding to at least the given pixel values and never
	 * lowers a larger one. With left 10, a padding-left of 4px becomes 10px while 15px stays. Only
	 * ListTableDocument documents are changed, and only the first BODY child of the root.
	 */
	public void applyBodyPadding(int left, int top) {
		if (!(getStyledDocument() instanceof ListTableDocument))
			return;
		
		ListTableDocument doc = (ListTableDocument) getStyledDocument();
		
		Element root = doc.getDefaultRootElement();
		for (int i = 0; i < root.getElementCount(); i++)
			if (root.getElement(i).getAttributes().containsAttribute(StyleConstants.NameAttribute, HTML.Tag.BODY)) {	
				if ((int)com.dorritix.editor.html.CssAttributes.getPixelValue(CSS.Attribute.PADDING_LEFT,
						root.getElement(i).getAttributes()) < left)
				{
					SimpleAttributeSet attributes = new SimpleAttributeSet();
					doc.getStyleSheet().addCSSAttributeFromHTML(attributes, CSS.Attribute.PADDING_LEFT, left + "px");
					doc.setElementAttributes(root.getElement(i), attributes, false);
				}
				if ((int)com.dorritix.editor.html.CssAttributes.getPixelValue(CSS.Attribute.PADDING_TOP,
						root.getElement(i).getAttributes()) < top)
				{
					SimpleAttributeSet attributes = new SimpleAttributeSet();
					doc.getStyleSheet().addCSSAttributeFromHTML(attributes, CSS.Attribute.PADDING_TOP, top + "px");
					doc.setElementAttributes(root.getElement(i), attributes, false);
				}
				break;
			}
	}

	public void setRichContent(boolean richContent) {
		this.richContent = richContent;
	}
	
	/**
	 * Returns whether this pane holds rich (HTML or RTF) content.
	 */
	public boolean isRichContent() {
		return richContent;
	}
	
	/**
	 * HTMLDocument is a DefaultStyledDocument, so HTML documents also re-apply the base style and
	 * clear richContent here. Callers must set richContent after this call.
	 */
	public void applyDocumentStyle(Document doc) {
		if (doc instanceof DefaultStyledDocument) {
			applyStyle(baseFont, baseColor);
			richContent = false;
		}
	}
	
	/**
	 * Uses a throwaway pane with an HtmlViewKit that has rtfContent set, so this pane's document
	 * and kit are not touched.
	 */
	public static String htmlToPlainText(String html) {
		RichTextPane tmpEditor = new RichTextPane();
		com.dorritix.editor.html.HtmlViewKit kit = new com.dorritix.editor.html.HtmlViewKit();
		kit.rtfContent = true;
		tmpEditor.setEditorKit(kit);
		tmpEditor.setText(html);
		return tmpEditor.getText();
	}
	
	/**
	 * Loads text through the given HTML kit by one of three paths. The HTML path runs when
	 * contentType starts with text/html or the text contains an html tag. The RTF path runs when
	 * the type is text/rtf or the text contains \rtf. Everything else is treated as plain text.
	 * Every path ends as HTML, editable panes get their anchors unwrapped, and errors are logged
	 * instead of thrown.
	 */
	public void setContentWithType(String text, String contentType, HTMLEditorKit editorKit) {
		try {
			if (text == null)
				text = "";
			boolean rich = false;
			setEditorKit(editorKit);
			if (contentType != null && contentType.startsWith("text/html") || 
					com.dorritix.editor.html.HtmlUtils.findTag(text, 0, false, false, new HTML.Tag[]{HTML.Tag.HTML}) != -1) {
				String html = com.dorritix.editor.html.HtmlUtils.cleanHtml(text, isEditable());
				if (isEditable())
					html = LinkHighlighter.unwrapAnchors(html);
				rich = true;
				text = html;
			} else if (contentType != null && contentType.startsWith("text/rtf") || text.contains("\\rtf")) {
				text = rtfToHtml(text, editorKit);
				rich = true;
			} else {
				text = toStyledHtml(text, getCurrentFont(), true);
			}
			// Body rules go in before setText. Padding is set as element attributes, so it must
			// come after setText, which replaces the elements.
			addBodyRules(text);
			setText(text);
			if (isEditable() && getStyleAttributes() != null)
				addParagraphRule();
			applyBodyPadding(10, 10);
			applyDocumentStyle(getDocument());
			// Assigned last because applyDocumentStyle has just cleared it for the HTML document.
			richContent = rich;
		} catch (Throwable t) {
			UVCLogger.logException(t, "Exception in EDT", true);
		}
	}

	/**
	 * Switches the pane to RTF. RTF text is loaded as it is; HTML switches the pane to text/html
	 * and loads cleaned markup; other text is inserted unstyled. With null text, only the content
	 * type and a false richContent are set.
	 */
	public void setMixedContent(String text) {
		richContent = false;
		setContentType("text/rtf");
		if (text != null) {
			if (text.contains("\\rtf")) {
				setText(text);
				richContent = true;
			} else if (com.dorritix.editor.html.HtmlUtils.findTag(text, 0, false, false, new HTML.Tag[]{HTML.Tag.HTML}) != -1) {
				setContentType("text/html");
				// Set before setText so a charset meta tag in the markup does not make the HTML
				// reader stop the load.
				getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
				String html = com.dorritix.editor.html.HtmlUtils.cleanHtml(text, isEditable());
				addBodyRules(html);
				setText(html);
				applyBodyPadding(10, 10);
				richContent = true;
			} else {
				try {
					StyledDocument doc = getStyledDocument();
					doc.remove(0, doc.getLength());
					doc.insertString(getBodyStartOffset(), text, null);
				} catch (Throwable t) {}
			}
		}
	}
	
	public void setText(String t) {
		super.setText(t);
	}
	
	/**
	 * Start offset of the BODY element in an HTML document. It is 0 for other kits or when there
	 * is no body, and callers use it as the insertion point for text and blank paragraphs.
	 */
	public int getBodyStartOffset() {
		int bodyStart = 0;
		if (getEditorKit() instanceof HTMLEditorKit) {
			HTMLDocument doc = (HTMLDocument)getDocument();
			Element rootChild = doc.getElement(doc.getDefaultRootElement(), StyleConstants.NameAttribute, HTML.Tag.BODY);
			if (rootChild != null)
				bodyStart = rootChild.getStartOffset();
		}
		return bodyStart;
	}
	
	/**
	 * Each document swap reinstalls the watcher's undo manager, so undo tracks the new document.
	 */
	public void setDocument(Document doc) {
		super.setDocument(doc);
		if (documentWatcher != null)
			documentWatcher.installUndoManager();
	}
	
	public void setStyledDocument(StyledDocument doc) {
		super.setStyledDocument(doc);
		if (documentWatcher != null)
			documentWatcher.installUndoManager();
	}
	
	/**
	 * Only a change to true calls updateUI; a change to false takes effect at the next UI update.
	 */
	public final void setTransparent(boolean transparent) {
		if (this.transparent != transparent) {
			this.transparent = transparent;
			if (transparent)
				updateUI();
		}
	}

    /**
     * Transparent panes under look-and-feels with opaque text or editor UIs get a BasicTextPaneUI
     * instead.
     */
    public void setUI(TextUI ui) {
    	if (transparent && (LookUtils.isOpaqueTextLook() || LookUtils.isOpaqueEditorLook()))
    		ui = new BasicTextPaneUI();
    	
    	super.setUI(ui);
    }

	/**
	 * Returns the pasted HTML unchanged. PasteTransferable passes containsBullets as true when the
	 * HTML has exactly one <li>, or has several while the caret is in a list, and uses the
	 * returned string as the transfer data.
	 */
	public String filterPastedText(String text, DataFlavor clipFlavor,
			boolean containsBullets)
	{
		return text;
	}
	
	/**
	 * Inside a list or table, HTML flavors are always hidden from the paste; elsewhere
	 * plainTextOnly decides.
	 */
	public void paste() { 
		if (com.dorritix.editor.html.HtmlUtils.isInList(getStyledDocument(), getCaretPosition()) ||
			com.dorritix.editor.html.HtmlUtils.isInTable(getStyledDocument(), getCaretPosition()))
			pasteClipboard(true, false);
		else
			pasteClipboard(plainTextOnly, false);
	}
	
	static Method pasteMethod;
	static boolean reflectionChecked = false;
	private long lastErrorTime = 0;

	/**
	 * Unless exec is set or SystemUtils.restricted is true, wraps the clipboard in a
	 * PasteTransferable. With a selection, the selected text is removed first and the paste is
	 * deferred to the event queue; otherwise it runs at once. The fallback is the plain Swing
	 * paste, and the result is always true.
	 */
	public boolean pasteClipboard(boolean plainOnly, boolean exec) {
		
		if (!exec && !SystemUtils.restricted) {
            Transferable contents = getToolkit().getSystemClipboard().getContents(this);
            PasteTransferable pastedClipboard = new PasteTransferable(this, contents, plainOnly);
            int selectionStart = getSelectionStart();
            int selectionEnd = getSelectionEnd();
            if (selectionStart != selectionEnd) {
            	try {
            		getDocument().remove(selectionStart, selectionEnd-selectionStart);
            	} catch (Throwable t) {}
            	SwingUtilities.invokeLater(pastedClipboard);
            } else pastedClipboard.pasteIntoEditor();
            return true;
		}
		
		pasteNative();

		return true;
	}
	
	void pasteNative() {
		super.paste();
	}

    /**
     * Re-applies opacity after each look-and-feel change, and gives transparent panes a zero-alpha
     * white background.
     */
    public void updateUI() {
		super.updateUI();
		setOpaque(!transparent);
		if (transparent)
			setBackground(new ColorResource(255, 255, 255, 0));
    }

    /**
     * Failures in super.paintComponent are caught rather than propagated, and logged at most once
     * per 60000 ms.
     */
    public void paintComponent(Graphics g) {
    	SwingHelper.applyTextAntialias(g, false);
    	try {
    		super.paintComponent(g);
    	} catch (Throwable e) {
    		if (System.currentTimeMillis() - lastErrorTime > 60000) {
    			lastErrorTime = System.currentTimeMillis();
    			UVCLogger.logException(e, null, true);
    		}
    	}
    }

	/**
	 * Creates an img*.jpg temp file in the directory named by SwingHelper.localeTag. It returns
	 * null after logging on failure, and PasteTransferable checks for null before saving.
	 */
	protected File createTempImageFile() {
		try {
			return File.createTempFile("img", ".jpg", new File(SwingHelper.localeTag));
		} catch (Throwable t)  {
			UVCLogger.logException(t, null, true);
		}
		return null;
	}

	public void insertImage(File img) {
		if (getEditorKit() instanceof HTMLEditorKit) {
	    	try {
	    		MutableAttributeSet as = new SimpleAttributeSet();	        		
	    		as.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMG);
	    		as.addAttribute(HTML.Attribute.SRC, "file:///"+img.getAbsolutePath());
	    		((HTMLDocument)getDocument()).insertString(getCaretPosition(), " ", as);
	    	} catch (Throwable t)  {
	    		UVCLogger.logException(t, null, true);
	    	}
		} else {	// plain text content of the present document
			ImageIcon icon = new ImageIcon(img.getPath());
			int width = icon.getIconWidth();
			int height = icon.getIconHeight();
			if (width <= 0 || height <= 0) {
				OptionDialogPane.showDialogSimple(this, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error_reading_image_file\n")+img.getPath(),
						LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), 2, true);
				return;
			}
			
			SimpleAttributeSet	as = new SimpleAttributeSet();
			StyleConstants.setIcon(as, icon);
			int pos = getCaretPosition();
			try {
				getDocument().insertString(pos, " ", as);
			} catch (Throwable t) {}
		}
	}
}
