/*
 * Text pane that shows HTML, RTF or plain text, always turning the content into HTML when
 * loadContent is used. It applies a base font and color as character attributes and as a CSS body
 * rule, lets optional mouse listeners see events before normal handling, builds print copies of
 * itself, and pastes through ClipboardPasteTask. loadContent installs the given kit, converts the
 * source, adds the body rule, sets the text, pads the body and then refreshes the style. The state
 * set by applyStyle (baseFont, fontScale, textColor, characterAttributes) is shared by
 * injectBodyStyle, refreshStyle and buildPrintable. In lightweight mode the pane is transparent,
 * and it may fall back to a basic UI.
 */
package com.dorritix.richtext;

import com.dorritix.core.AbstractApplication;
import com.dorritix.text.TextEscaper;
import com.dorritix.border.ColorRgba;
import com.dorritix.richtext.html.CustomEditorKit;
import com.dorritix.richtext.html.CustomStyledDocument;
import com.dorritix.richtext.html.HtmlUtils;
import com.dorritix.richtext.html.StyleAttributeReader;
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
import javax.swing.text.html.StyleSheet;
import javax.swing.text.rtf.RTFEditorKit;

public class RichTextPane2 extends JTextPane {
    /**
     * When true, updateUI makes the pane non-opaque with a fully transparent background, and setUI
     * swaps in BasicTextPaneUI under opaque text or skin looks.
     */
    private boolean lightweight;

    /**
     * Refreshed each time setDocument or setStyledDocument replaces the document.
     */
    protected StyleSheetRefresher documentWatcher;

    /**
     * Plain-text flag that paste() passes on to pasteFromClipboard.
     */
    protected boolean plainTextPaste;

    protected EditorController controller;

    /**
     * Zero means unset; refreshStyle then substitutes 1.1 or 1.2 depending on the look and
     * platform.
     */
    protected float fontScale;

    protected Font baseFont;

    protected Color textColor;

    /**
     * Null until applyStyle runs; injectBodyStyle adds font settings to the body rule only once it
     * is set.
     */
    protected MutableAttributeSet characterAttributes;

    /**
     * Set by the load methods and by ClipboardPasteTask after an HTML paste; refreshStyle clears
     * it for DefaultStyledDocument documents.
     */
    protected boolean richContent;

    protected MouseMotionListener mouseMotionListener;

    protected MouseListener mouseListener;
    /**
     * Time of the last logged paint failure, used to log at most once a minute.
     */
    private long lastPaintErrorTime;

    public RichTextPane2() {
        this(false);
    }

    public RichTextPane2(boolean lightweight) {
        plainTextPaste = false;

        fontScale = 0f;

        baseFont = null;
        textColor = null;

        richContent = false;

        lastPaintErrorTime = 0L;

        setLightweight(lightweight);
        // JEditorPane's w3c length-units property makes CSS lengths in HTML content follow w3c
        // units.
        putClientProperty("JEditorPane.w3cLengthUnits", Boolean.TRUE);
    }

    public JToolTip createToolTip() {
        RichTextToolTip tooltip = new RichTextToolTip();
        tooltip.setComponent(this);
        return tooltip;
    }

    public void setMouseMotionListener(MouseMotionListener l) {
        this.mouseMotionListener = l;
    }

    public void setMouseListener(MouseListener l) {
        this.mouseListener = l;
    }

    /**
     * The listener is called first for MOUSE_CLICKED (500), MOUSE_PRESSED (501), MOUSE_RELEASED
     * (502), MOUSE_ENTERED (504) and MOUSE_EXITED (505). If it consumes the event, Swing's own
     * handling, such as caret placement, is skipped.
     */
    protected void processMouseEvent(MouseEvent e) {
        if (mouseListener != null) {
            switch (e.getID()) {
                case 500:
                    mouseListener.mouseClicked(e);
                    break;
                case 501:
                    mouseListener.mousePressed(e);
                    break;
                case 502:
                    mouseListener.mouseReleased(e);
                    break;
                case 504:
                    mouseListener.mouseEntered(e);
                    break;
                case 505:
                    mouseListener.mouseExited(e);
            }
        }

        if (!e.isConsumed()) {
            super.processMouseEvent(e);
        }
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        if (mouseMotionListener != null) {
            // 506 is MOUSE_DRAGGED; every other motion event is passed on as a move.
            if (e.getID() == 506)
                mouseMotionListener.mouseDragged(e);
            else {
                mouseMotionListener.mouseMoved(e);
            }
        }

        if (!e.isConsumed()) {
            super.processMouseMotionEvent(e);
        }
    }

    public Printable createPrintable() {
        return buildPrintable(null, null, true);
    }

    /**
     * Builds a separate read-only pane for printing. With a CustomEditorKit installed here, its
     * settings are copied into kit2, or into a new kit when kit2 is null. Otherwise kit2 is used
     * as given. A kit means reloading the text; with no kit, plain text is copied into a styled
     * kit, and any other content type shares this pane's document.
     */
    public Printable buildPrintable(CustomEditorKit kit2, String text,
                                    boolean noWrap) {
        CustomEditorKit kit = kit2;
        if ((getEditorKit() instanceof CustomEditorKit)) {
            if (kit == null) {
                kit = new CustomEditorKit();
            }
            kit.copySettingsFrom((CustomEditorKit) getEditorKit());
        }

        RichTextPane2 pane = new RichTextPane2();
        pane.setUI(new BasicTextPaneUI());
        pane.setEditable(false);
        pane.setDoubleBuffered(false);

        // The print copy uses the same font and color at 0.8 scale.
        pane.applyStyle(baseFont, 0.8F, textColor);

        if (getClientProperty("JEditorPane.w3cLengthUnits") != null) {
            pane.putClientProperty("JEditorPane.w3cLengthUnits", Boolean.TRUE);
        }

        String mergedText = text;
        if (mergedText == null) {
            mergedText = getText();
        }
        if (kit != null) {
            pane.setEditorKit(kit);

            if ((kit instanceof HTMLEditorKit)) {
                // The body rule must be added after the kit is set, because injectBodyStyle reads
                // the HTMLDocument style sheet of the current document.
                pane.injectBodyStyle(mergedText);
            }
            pane.setText(mergedText);
            pane.refreshStyle(pane.getDocument());
        } else if (getContentType().equals("text/plain")) {
            try {
                pane.setEditorKit(new StyledEditorKit());
                pane.getDocument().insertString(0, mergedText, null);
            } catch (Throwable ignore) {
            }
        } else {
            pane.setContentType(getContentType());
            pane.setDocument(getDocument());
        }

        return Utils.createPrintable(pane, noWrap, false);
    }

    /**
     * Line breaks of any style become '\n', and each line becomes a zero-top-margin paragraph. For
     * example, "a\r\nb  c" gives a paragraph with a and a paragraph with b&nbsp;&nbsp;c. Escaping
     * runs before the double-space replacement, so the entities added afterwards are not escaped.
     * A null or empty input becomes a single space.
     */
    public static String toHtmlParagraphs(String s2,
                                          boolean addHtmlAndBodyTag) {
        String s = s2;
        if ((s == null) || (s.length() == 0)) {
            s = " ";
        }
        String[] p = StringUtils.split(
                StringUtils.replace(
                        StringUtils.replace(
                                StringUtils.replace(s, "\r\n", "\n"),
                                "\n\r", "\n"),
                        "\r", "\n"), '\n');

        StringBuilder buf = new StringBuilder();
        if (addHtmlAndBodyTag) {
            buf.append("<html>\r\n<body>\r\n");
        }
        for (int i = 0; i < p.length; i++) {
            p[i] = TextEscaper.HTML_ESCAPER.escape(p[i]);
            p[i] = StringUtils.replace(p[i], "  ", "&nbsp;&nbsp;");
            buf.append("<p style=\"margin-top: 0\">").append(p[i])
                    .append("</p>\r\n");
        }
        if (addHtmlAndBodyTag) {
            buf.append("</body>\r\n</html>\r\n");
        }
        return buf.toString();
    }

    /**
     * Reads the RTF into a styled document and writes it out with the given HTML kit. If reading
     * or writing throws, the exception is logged and the original source is returned.
     */
    public static String rtfToHtml(String source, HTMLEditorKit editorKit) {
        String result = source;
        DefaultStyledDocument doc = new DefaultStyledDocument();
        RTFEditorKit rtfkit = new RTFEditorKit();
        StringWriter writer = new StringWriter();
        try {
            rtfkit.read(new StringReader(source), doc, 0);
            editorKit.write(writer, doc, 0, doc.getLength());
            result = writer.toString();
            // Paragraph tags of class default, with any further attributes, become plain
            // zero-top-margin paragraphs.
            result = result.replaceAll("<p class=default[^>]*>",
                    "<p style=\"margin-top: 0\">");
        } catch (Throwable thr) {
            UVCLogger.logException(thr, thr.toString()
                    + " Exception in setRichText during converting from rtf to html",
                    false);
        }
        return result;
    }

    public void setHtmlText(String text) {
        setText(toHtmlParagraphs(text, true));
    }

    public void initController(AbstractApplication app) {
        controller = new EditorController(this, app);
    }

    public EditorController getController() {
        return controller;
    }

    public void setPlainTextPaste(boolean plainTextPaste) {
        this.plainTextPaste = plainTextPaste;
    }

    public void setDocumentWatcher(StyleSheetRefresher documentWatcher) {
        this.documentWatcher = documentWatcher;
    }

    public void initDocumentWatcher(boolean fix) {
        if (fix)
            documentWatcher = new StyleSheetRefresher(this, true);
    }

    public AttributeSet getBaseAttributes() {
        return characterAttributes;
    }

    /**
     * Stores the style inputs and rebuilds characterAttributes, using 12 pt Arial when font is
     * null. The attribute size is truncated while the pane font keeps the fraction: Arial 12 at
     * scale 1.2 stores 14 and sets a 14.4 pt font. Bold and italic are copied only from a non-null
     * font, and black is left out as a foreground. Alignment is ALIGN_LEFT (0) for left-to-right
     * locales and ALIGN_RIGHT (2) otherwise.
     */
    public void applyStyle(Font font, float fontScale, Color textColor) {
        this.fontScale = fontScale;
        this.baseFont = font;
        this.textColor = textColor;
        characterAttributes = new SimpleAttributeSet();

        Font font2 = font;

        if (font2 == null) {
            font2 = new Font("Arial", 0, 12);
        }
        StyleConstants.setFontFamily(characterAttributes, font2.getFamily());
        StyleConstants
                .setFontSize(characterAttributes, (int) (font2.getSize() * fontScale));

        Font scaledf = font2.deriveFont(0, font2.getSize() * fontScale);

        if (baseFont != null) {
            StyleConstants.setBold(characterAttributes, baseFont.isBold());
            StyleConstants.setItalic(characterAttributes, baseFont.isItalic());
        }
        if ((textColor != null) && (!Color.black.equals(textColor)))
            StyleConstants.setForeground(characterAttributes, textColor);
        if (LocaleUtils.getComponentOrientation().isLeftToRight())
            StyleConstants.setAlignment(characterAttributes, 0);
        else {
            StyleConstants.setAlignment(characterAttributes, 2);
        }

        setFont(scaledf);
    }


    /**
     * Builds a rule such as "body { font-size: 14px; font-family: Arial; }" from the base
     * attributes and adds it to the current HTMLDocument style sheet; nothing is added while the
     * base attributes are null. The cast requires an HTML document to be installed first.
     */
    public void injectBodyStyle(String text) {
        String cssDef = "";
        if (text == null)
            cssDef = "";
        cssDef = "body { ";
        if (getBaseAttributes() != null) {
            cssDef = cssDef
                    + "font-size: "
                    + StyleConstants.getFontSize(getBaseAttributes())
                    + "px; font-family: "
                    + StyleConstants.getFontFamily(getBaseAttributes())
                    + "; ";
        }
        cssDef = cssDef + "}";

        if (getBaseAttributes() != null) {
            StyleSheet css = ((HTMLDocument) getStyledDocument())
                    .getStyleSheet();
            css.addRule(cssDef);
        }
    }

    /**
     * Raises the padding of the first body element under the root to at least the given pixels and
     * never lowers it; a left padding of 4 with 10 requested becomes 10px, while 12 stays.
     * Documents that are not CustomStyledDocument are left alone.
     */
    public void applyBodyPadding(int paddingLeft, int paddingTop) {
        if (!(getStyledDocument() instanceof CustomStyledDocument))
            return;
        CustomStyledDocument doc = (CustomStyledDocument) getStyledDocument();
        Element root = doc.getDefaultRootElement();

        for (int i = 0; i < root.getElementCount(); i++) {
            if (root.getElement(i).getAttributes()
                    .containsAttribute(StyleConstants.NameAttribute, HTML.Tag.BODY)) {
                int currentLeft = (int) StyleAttributeReader.getLengthValue(
                                CSS.Attribute.PADDING_LEFT,
                        root.getElement(i).getAttributes());
                if (currentLeft < paddingLeft) {
                    SimpleAttributeSet set = new SimpleAttributeSet();
                    doc.getStyleSheet().addCSSAttributeFromHTML(set, CSS.Attribute.PADDING_LEFT, paddingLeft + "px");
                    doc.setElementAttributes(root.getElement(i), set, false);
                }

                int currentTop = (int) StyleAttributeReader.getLengthValue(
                                CSS.Attribute.PADDING_TOP,
                        root.getElement(i).getAttributes());
                if (currentTop < paddingTop) {
                    SimpleAttributeSet set = new SimpleAttributeSet();
                    doc.getStyleSheet().addCSSAttributeFromHTML(set, CSS.Attribute.PADDING_TOP, paddingTop + "px");
                    doc.setElementAttributes(root.getElement(i), set, false);
                }

                break;
            }
        }

    }

    public void setRichContent(boolean richContent) {
        this.richContent = richContent;
    }

    public boolean isRichContent() {
        return richContent;
    }

    /**
     * For DefaultStyledDocument documents this reapplies the stored font and color, using a
     * default scale when none is set, and clears richContent. Callers that want the flag set must
     * assign it afterwards.
     */
    public void refreshStyle(Document doc) {
        if ((doc instanceof DefaultStyledDocument)) {
            float scale = fontScale;
            if (scale == 0f) {
                if ((LookUtils.isCompactLook()) || (SystemUtils.isCompactPlatform()))
                    scale = 1.1F;
                else
                    scale = 1.2F;
            }
            applyStyle(baseFont, scale, textColor);
            richContent = false;
        }
    }

    /**
     * Round-trips HTML through a throwaway pane whose kit is in cleanup mode and returns what that
     * pane writes back.
     */
    public static String normalizeHtml(String source) {
        RichTextPane2 p2 = new RichTextPane2();

        CustomEditorKit kit = new CustomEditorKit();
        kit.cleanupMode = true;
        p2.setEditorKit(kit);
        p2.setText(source);
        return p2.getText();
    }

    /**
     * The source is treated as HTML when the content type says so or when it contains an html tag,
     * as RTF when the type says so or it contains "\rtf", and otherwise as plain text turned into
     * paragraphs. Each branch installs editorKit first, so injectBodyStyle finds an HTML document.
     * Any failure is logged rather than thrown.
     */
    public void loadContent(String source, String contentType,
                            HTMLEditorKit editorKit) {
        try {
            String src = source;
            boolean rich = false;
            if (src == null) {
                src = "";
            }
            if (((contentType != null) && (contentType.startsWith("text/html")))
                    || (HtmlUtils.indexOfTag(src,
                    0, false, false, new HTML.Tag[]{HTML.Tag.HTML}) != -1)) {
                setEditorKit(editorKit);
                src = HtmlUtils.cleanHtml(src, isEditable());

                injectBodyStyle(src);
                // Editable panes get extra HTML preparation from EditorController before the text
                // is set.
                if (isEditable()) {
                    src = EditorController.prepareEditableHtml(src);
                }

                rich = true;
            } else if (((contentType != null) && (contentType
                    .startsWith("text/rtf")))
                    || (src.indexOf("\\rtf") != -1)) {
                setEditorKit(editorKit);
                src = rtfToHtml(src, editorKit);

                injectBodyStyle(src);

                rich = true;
            } else {
                setEditorKit(editorKit);
                src = toHtmlParagraphs(src, true);
                injectBodyStyle(src);
            }
            setText(src);
            applyBodyPadding(10, 10);
            refreshStyle(getDocument());
            // Assigned after refreshStyle, which would otherwise leave the flag cleared.
            richContent = rich;
        } catch (Throwable thr) {
            UVCLogger.logException(thr, "Exception in EDT", true);
        }
    }

    /**
     * Switches to RTF and loads raw RTF directly. It switches to HTML for content with an html tag
     * and otherwise replaces the whole document with the content as plain text. Null content
     * leaves the RTF kit installed and the flag false.
     */
    public void loadRtf(String content) {
        richContent = false;
        setContentType("text/rtf");
        if (content != null)
            if (content.indexOf("\\rtf") != -1) {
                setText(content);
                richContent = true;
            } else if (HtmlUtils.indexOfTag(
                    content, 0, false, false, new HTML.Tag[]{HTML.Tag.HTML}) != -1) {
                setContentType("text/html");

                // HTMLEditorKit's IgnoreCharsetDirective property stops a meta charset tag in the
                // HTML from interrupting the load; it is set before setText reads the HTML.
                getDocument().putProperty("IgnoreCharsetDirective",
                        Boolean.TRUE);

                String text = HtmlUtils.cleanHtml(content,
                        isEditable());

                injectBodyStyle(text);

                setText(text);
                applyBodyPadding(10, 10);
                richContent = true;
            } else
                try {
                    StyledDocument doc = getStyledDocument();
                    doc.remove(0, doc.getLength());
                    doc.insertString(getBodyStartOffset(), content, null);
                } catch (Throwable ignore) {
                }
    }

    public void setText(String text) {
        String value = text;

        super.setText(value);
    }

    /**
     * Offset where the body element starts in an HTML document; 0 without an HTML kit or when no
     * body element is found.
     */
    public int getBodyStartOffset() {
        if ((getEditorKit() instanceof HTMLEditorKit)) {
            HTMLDocument doc = (HTMLDocument) getDocument();
            Element bodyElement = doc
                    .getElement(doc.getDefaultRootElement(),
                            StyleConstants.NameAttribute, HTML.Tag.BODY);
            if (bodyElement != null)
                return bodyElement.getStartOffset();
        }
        return 0;
    }

    public void setDocument(Document doc) {
        super.setDocument(doc);
        if (documentWatcher != null)
            documentWatcher.refresh();
    }

    public void setStyledDocument(StyledDocument doc) {
        super.setStyledDocument(doc);
        if (documentWatcher != null)
            documentWatcher.refresh();
    }

    /**
     * Acts only on a change; switching lightweight on refreshes the UI, while switching it off
     * leaves the current opacity until the next updateUI.
     */
    public final void setLightweight(boolean l) {
        if (lightweight != l) {
            lightweight = l;
            if (l)
                updateUI();
        }
    }

    public void setUI(TextUI ui) {
        TextUI actualUi = ui;
        if ((lightweight)
                && ((LookUtils.isOpaqueTextLook()) || (LookUtils.isOpaqueSkinLook()))) {
            actualUi = new BasicTextPaneUI();
        }
        super.setUI(actualUi);
    }

    /**
     * Hook called by ClipboardPasteTask for HTML string flavors; here the text is returned
     * unchanged.
     */
    public String filterPastedText(String text, DataFlavor flavor,
                                   boolean pasteAsPlainText) {
        return text;
    }

    public void paste() {
        pasteFromClipboard(plainTextPaste, false);
    }

    /**
     * asDefault or the native-clipboard setting selects the standard paste. Otherwise a selection
     * is deleted first and the task is queued with invokeLater, so it runs after the removal has
     * been processed. With no selection the task runs at once. The result is always true.
     */
    public boolean pasteFromClipboard(boolean pasteAsPlainText,
                                      boolean asDefault) {
        if ((asDefault) || (SystemUtils.nativeClipboard)) {
            super.paste();
            return true;
        }

        Transferable content = getToolkit().getSystemClipboard().getContents(
                this);

        ClipboardPasteTask task = new ClipboardPasteTask(this, content,
                pasteAsPlainText);

        int s = getSelectionStart();
        int e = getSelectionEnd();

        if (s != e) {
            try {
                getDocument().remove(s, e - s); } catch (Throwable ignore) {
            }
            SwingUtilities.invokeLater(task);
        } else {
            task.pasteClipboard();
        }

        return true;
    }

    public void updateUI() {
        super.updateUI();
        // Repeated after each UI change because installing a UI can reset opacity and background;
        // an alpha of 0 makes the white background transparent.
        setOpaque(!lightweight);
        if (lightweight)
            setBackground(new ColorRgba(255, 255, 255, 0));
    }

    /**
     * Paint exceptions are swallowed so a bad document does not break repaints, and each is logged
     * only when more than 60 seconds have passed since the last logged one.
     */
    public void paintComponent(Graphics g) {
        LafHelper.enableTextAntialiasConditional(g, false);
        try {
            super.paintComponent(g);
        } catch (Throwable thr) {
            if (System.currentTimeMillis() - lastPaintErrorTime > 60000L) {
                lastPaintErrorTime = System.currentTimeMillis();
                UVCLogger.logException(thr, null, true);
            }
        }
    }

    /**
     * Creates an img*.jpg temp file in the directory named by LafHelper.defaultIconName and
     * returns null if that fails; ClipboardPasteTask checks for null before writing the image.
     */
    protected File createTempImageFile() {
        File outFile = null;
        try {
            outFile = File.createTempFile("img", ".jpg", new File(
                    LafHelper.defaultIconName));
        } catch (Throwable thr) {
            UVCLogger.logException(thr, null, true);
        }
        return outFile;
    }

    public void insertImage(File file) {
        if ((getEditorKit() instanceof HTMLEditorKit)) {
            try {
                MutableAttributeSet attrib = new SimpleAttributeSet();
                attrib.addAttribute(StyleConstants.NameAttribute,
                        HTML.Tag.IMG);
                attrib.addAttribute(HTML.Attribute.SRC, "file:///"
                        + file.getAbsolutePath());
                ((HTMLDocument) getDocument()).insertString(getCaretPosition(),
                        " ", attrib);
            } catch (Throwable thr) {
                UVCLogger.logException(thr, null, true);
            }
        } else {
            ImageIcon imgIcon = new ImageIcon(file.getPath());
            int width = imgIcon.getIconWidth();
            int height = imgIcon.getIconHeight();

            if ((width <= 0) || (height <= 0)) {
                DialogUtils.showMessage(this, LocaleUtils.getString(
                                "Resources/MainPackage/LocaleInfo",
                                "Error_reading_image_file\n")
                        + file.getPath(), LocaleUtils.getString(
                        "Resources/MainPackage/LocaleInfo",
                        "Warning"), 2, true);

                return;
            }

            SimpleAttributeSet iconAttrib = new SimpleAttributeSet();
            StyleConstants.setIcon(iconAttrib, imgIcon);

            int pos = getCaretPosition();
            try {
                getDocument().insertString(pos, " ", iconAttrib); } catch (Throwable ignore) {
            }
        }
    }

    // Standard JTextPane paste, bypassing the filtering done in paste().
    void defaultPaste() {
        super.paste();
    }
}
