/*
 * Extends Swing's HTML editor kit to build custom views for HTML content, resolve image sources,
 * and send mouse and caret events to interactive image and collapsible blockquote views. install
 * attaches one ViewMouseHandler to the pane, and that handler calls back into the onMouse* and
 * onCaretMoved methods. Those methods find the view under the pointer with findViewAt and keep at
 * most one hoverView shown. create picks a view class for each tag, and while deferLoading is set
 * without fullLoad most block tags fall through to the default factory. resolveUrl maps cid:
 * references to attachment files, records parts that are still pending, flags sources that fail
 * isTrustedUrl in blockedExternal, and can queue ShowPanelTask to reveal viewPanel.
 */
package com.dorritix.h.html;

import com.dorritix.richtext.RichTextPane2;
import com.dorritix.services.ThreadPoolInterface;
import com.dorritix.utils.ArrayMap;
import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import app.attachments.FileAttachment;

public class CustomEditorKit extends HTMLEditorKit implements javax.swing.text.ViewFactory {

    /**
     * Zoom that copySettings applies to a kit built from another kit's settings.
     */
    public static final float DEFAULT_SCALE = 0.8f;
    /**
     * Images stored by key through registerImage; resetState empties it.
     */
    ArrayMap imageCache = new ArrayMap();
    JPanel viewPanel;
    JPanel containerPanel;
    protected JEditorPane editorPane;
    float zoom = 1;
    private boolean dialogMode = false;
    /**
     * When set and fullLoad is not, create returns default views for most tags and builds image
     * views through the deferred path.
     */
    protected boolean deferLoading = false;
    
    /**
     * Set by resolveUrl whenever a resolved source fails isTrustedUrl; only resetState clears it.
     */
    public boolean blockedExternal = false;
    /**
     * Makes create build every custom view even when deferLoading is set, and makes resolveUrl
     * return null for sources that fail isTrustedUrl.
     */
    public boolean fullLoad = false;
    /**
     * Set when a cid: source is seen while parts is null, or when the source matches a part's
     * owner.
     */
    public boolean cidReferenced = false;
    /**
     * Attachment parts matched by a cid: source whose file has no path yet, or that are finished
     * and expired; each part is added at most once.
     */
    public ArrayList pendingParts = new ArrayList(5);
    /**
     * Distinct content ids seen by resolveCidUrl, stored without the cid: prefix.
     */
    public ArrayList cidNames = new ArrayList(5);
    /**
     * When set, resolveUrl neither returns sources that fail isTrustedUrl nor schedules showing
     * the panel.
     */
    public boolean hidden = false;
    private ViewMouseHandler mouseHandler;
    /**
     * Attachments that resolveCidUrl searches by owner; null means no parts are known yet.
     */
    public FileAttachment[] parts;
    public boolean autoLoad = true;
    /**
     * Set by copySettings; makes create give images the LazyImageView variant with its flag true,
     * even without fullLoad.
     */
    public boolean copiedFrom = false;
    private static final int CARRIAGE_RETURN = 13;
    ThreadPoolInterface threadPool = null;
    private BaseImageView hoverView;
    /**
     * Stops more than one ShowPanelTask from being queued; the task clears this flag when it runs.
     */
    boolean scrollScheduled = false;
    static Image placeholderImage = null;

    public CustomEditorKit() {
        super();
        // One handler serves mouse, motion and caret events for the kit's lifetime, so deinstall
        // can remove the same instance it added.
        mouseHandler = new ViewMouseHandler(this);
    }

    @Override
    public void install(JEditorPane pane) {
        editorPane = pane;
        super.install(pane);

        // RichTextPane2 receives the handler through its own setters; any other pane gets it as
        // ordinary listeners.
        if (editorPane instanceof RichTextPane2) {
            ((RichTextPane2) editorPane).setMouseListener(mouseHandler);
            ((RichTextPane2) editorPane).setMouseMotionListener(mouseHandler);
        } else {
            editorPane.addMouseListener(mouseHandler);
            editorPane.addMouseMotionListener(mouseHandler);
        }

        editorPane.addCaretListener(mouseHandler);

        if (deferLoading) {
        }
    }

    /**
     * Detaches the handler added by install and drops the pane reference. After this,
     * isEditorEditable and the mouse handlers cannot run until install is called again.
     */
    public void deinstall(JEditorPane editorpane) {
        super.deinstall(editorpane);
        if (editorPane instanceof RichTextPane2) {
            ((RichTextPane2) editorPane).setMouseListener(null);
            ((RichTextPane2) editorPane).setMouseMotionListener(null);
        }

        editorPane.removeMouseListener(mouseHandler);
        editorPane.removeCaretListener(mouseHandler);
        editorPane.removeMouseMotionListener(mouseHandler);
        editorPane = null;
    }

    /**
     * Clears the per-document flags and collections so the kit can be reused for another document;
     * parts, zoom and the load settings are kept.
     */
    public void resetState() {
        blockedExternal = false;
        fullLoad = false;
        cidReferenced = false;
        hidden = false;
        pendingParts.clear();
        cidNames.clear();
        imageCache.clear();
    }

    public void onDocumentReady() {
    }

    public void registerImage(String key, ImageCacheEntry val) {
        imageCache.put(key, val);
    }

    /**
     * Supplies the panels that ShowPanelTask reveals, the thread pool, dialogMode (which lets
     * create make collapsible blockquotes), and deferLoading.
     */
    public void configure(javax.swing.JPanel viewPanel, javax.swing.JPanel containerPanel, ThreadPoolInterface threadPool, boolean dialogMode, boolean deferLoading) {
        this.viewPanel = viewPanel;
        this.containerPanel = containerPanel;
        this.threadPool = threadPool;
        this.dialogMode = dialogMode;
        this.deferLoading = deferLoading;
    }

    /**
     * Copies the load settings and parts from another kit, but sets zoom to DEFAULT_SCALE instead
     * of copying it, and marks this kit as copied.
     */
    public void copySettings(CustomEditorKit from) {
        fullLoad = from.fullLoad;
        autoLoad = from.autoLoad;
        threadPool = from.threadPool;
        hidden = from.hidden;
        parts = from.parts;
        deferLoading = from.deferLoading;
        zoom = DEFAULT_SCALE;
        copiedFrom = true;
    }

    boolean isEditorEditable() {
        return editorPane.isEditable();
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    JEditorPane getEditorPane() {
        return editorPane;
    }

    @Override
    public Document createDefaultDocument() {
        // The new ExtendedStyleSheet is layered over the kit's shared sheet, so rules added to
        // this document go into its own sheet and not the shared one.
        StyleSheet styles = getStyleSheet();
        StyleSheet ss = new ExtendedStyleSheet(this);

        ss.addStyleSheet(styles);

        CustomStyledDocument doc = createHtmlDocument(ss);
        doc.setParser(getParser());
        // Loading priority 4 and a token threshold of 100 make asynchronous loads push content
        // into the document every 100 tokens.
        doc.setAsynchronousLoadPriority(4);
        doc.setTokenThreshold(100);

        doc.getStyleSheet().addRule("BASE_SIZE 18");
        StyleSheet sheet = doc.getStyleSheet();
        // Base size 3 is the middle of HTML's 1 to 7 font size range.
        sheet.setBaseFontSize(3);
        // Ignoring the charset directive keeps a META charset tag from interrupting the read.
        doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        return doc;
    }

    /**
     * Subclasses can override this to supply another CustomStyledDocument type;
     * createDefaultDocument configures whatever is returned.
     */
    protected CustomStyledDocument createHtmlDocument(StyleSheet styles) {
        return new CustomStyledDocument(styles);
    }

    /**
     * HTML documents are written through CompactHtmlWriter for the range from pos to pos plus len;
     * any other document type uses the superclass writer.
     */
    public void write(Writer w, Document doc, int pos, int len) throws IOException, BadLocationException {
        if (doc instanceof HTMLDocument) {
            CompactHtmlWriter writer = new CompactHtmlWriter(w, (HTMLDocument) doc, pos, len);
            writer.write();
        } else {
            super.write(w, doc, pos, len);
        }
    }

    @Override
    public javax.swing.text.ViewFactory getViewFactory() {
        // The kit acts as its own view factory, so create below decides the view for every
        // element.
        return this;
    }

    /**
     * Override this method to provide custom mouse listening for views
     */
    protected void onMouseMoved(MouseEvent e) {
    }

    protected void onMouseDragged(MouseEvent e) {
        // Drags go to the hover view only while it is active. The event is consumed when the view
        // handles it, so listeners that check isConsumed skip it.
        if ((hoverView != null) && hoverView.isActive()) {
            if (hoverView.handleDrag(e)) {
                e.consume();
            }

        }
    }

    public BaseImageView getHoverView() {
        return hoverView;
    }

    /**
     * Finds the innermost view under the click, starting from the pane's root view. A collapsible
     * blockquote receives the click together with its allocation. In an editable pane, an image
     * view becomes the single hoverView and any other one is hidden; a click anywhere else hides
     * an active hover view. Returns whether any view was found.
     */
    protected boolean onMouseClicked(MouseEvent e) {

        // A one-element array lets findViewAt pass back the allocation of the view it hits.
        Shape shape[] = new Shape[1];
        View v = findViewAt(editorPane.getUI().getRootView(editorPane), e.getX(), e.getY(), shape, true);

        if (v instanceof CollapsibleBlockView) {
            ((CollapsibleBlockView) v).handleClick(e.getPoint(), shape[0]);
        }

        if ((v instanceof BaseImageView) && isEditorEditable()) {
            if ((hoverView != null) && (hoverView != v)) {
                hoverView.hide();
            }
            hoverView = (BaseImageView) v;
            hoverView.show(e.getPoint(), shape[0]);

        } else {
            if ((hoverView != null) && hoverView.isActive()) {
                hoverView.hide();
                hoverView = null;
            }
        }
        return (v != null) ? true : false;

    }

    protected boolean onCaretMoved(CaretEvent E) {
        // In an editable pane, an unlocked hover view is hidden once the caret moves away from the
        // view's start offset.
        if ((hoverView != null) && isEditorEditable() && !hoverView.isLocked()) {
            if (hoverView.getStartOffset() != E.getDot()) {
                hoverView.hide();
                hoverView = null;
            } else {
                return false;
            }
        }
        return false;
    }

    protected boolean onMouseReleased(MouseEvent e) {
        // In an editable pane the release always goes to the hover view, even if the pointer ends
        // outside it, so a press, drag and release gesture can finish.
        if ((hoverView != null) && isEditorEditable()) {
            hoverView.handleRelease(e);
            return true;
        }

        return false;

    }

    protected boolean onMousePressed(MouseEvent e) {
        if ((hoverView != null) && isEditorEditable()) {

            Shape shape[] = new Shape[1];
            View v = findViewAt(editorPane.getUI().getRootView(editorPane), e.getX(), e.getY(), shape, true);

            // A press on the current hover view starts a gesture there and is consumed; a press
            // anywhere else hides the view and clears it.
            if (v == hoverView) {
                hoverView.handlePress(e.getPoint(), shape[0]);
                e.consume();
            } else {
                hoverView.hide();
                hoverView = null;
            }

            return false;
        }

        return false;

    }

    /**
     * Descends recursively from v, narrowing shape[0] to each child's allocation. The root's
     * allocation is the pane's bounds at origin 0,0 minus its insets; a 400x300 pane with 5-pixel
     * insets gives a 390x290 rectangle at 5,5. When no child contains the point, v is returned
     * only if it is a collapsible or image view; otherwise the result is null.
     */
    protected View findViewAt(View v, float x, float y, Shape shape[], boolean ignoreCollapse) {
        if (v == null) {
            return null;
        }
        if (v == editorPane.getUI().getRootView(editorPane)) {
            Rectangle r = editorPane.getBounds();
            r.x = 0;
            r.y = 0;
            Insets i = editorPane.getInsets();
            r.x += i.left;
            r.y += i.top;
            r.width -= i.left + i.right;
            r.height -= i.top + i.bottom;
            shape[0] = r;
        }

        int viewAtIndex = v.getViewIndex(x, y, shape[0]);

        if (viewAtIndex == -1) {
            if ((v instanceof CollapsibleBlockView) || (v instanceof BaseImageView)) {
                return v;
            }
            return null;
        }

        shape[0] = v.getChildAllocation(viewAtIndex, shape[0]);
        View ret = v.getView(viewAtIndex);

        // Unless ignoreCollapse is set, a collapsible block whose toggle is hit stops the descent
        // there.
        if (!ignoreCollapse && (ret instanceof CollapsibleBlockView)
                && ((CollapsibleBlockView) ret).hitToggle((int) x, (int) y, shape[0].getBounds())) {
            return ret;
        }

        return findViewAt(ret, x, y, shape, ignoreCollapse);
    }

    @Override
    public View create(Element elem) {
        Object o = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
        if (o instanceof HTML.Tag) {
            HTML.Tag kind = (HTML.Tag) o;
            if (kind == HTML.Tag.IMG) {
                // When nothing is deferred, an image gets LazyImageView with the flag false.
                // Otherwise copied kits, and images inside a BLOCKQUOTE ancestor, get it with the
                // flag true.
                if (!deferLoading || fullLoad) {
                    return new LazyImageView(this, elem, false);
                }

                if (copiedFrom) {
                    return new LazyImageView(this, elem, true);
                }

                // Walks up every ancestor, so an image inside a quote is matched at any nesting
                // depth.
                Element e = elem.getParentElement();
                while (e != null) {
                    o = e.getAttributes().getAttribute(StyleConstants.NameAttribute);
                    if (o instanceof HTML.Tag) {
                        if (o == HTML.Tag.BLOCKQUOTE) {
                            return new LazyImageView(this, elem, true);
                        }
                    }
                    e = e.getParentElement();
                }

                // Other deferred images get the default image view. Their source still goes
                // through resolveUrl so that cidNames, pendingParts, cidReferenced and
                // blockedExternal reflect it.
                String src = (String) (elem.getAttributes().getAttribute(HTML.Attribute.SRC));

                if (src != null) {
                    URL base = ((CustomStyledDocument) elem.getDocument()).getBase();
                    resolveUrl(base, src);
                }

            } else if (kind == HTML.Tag.INPUT) {
                if (!deferLoading || fullLoad) {
                    return new ImageInputFormView(this, elem);
                }
            } else if (kind instanceof HTML.UnknownTag) {
                return new HiddenView(elem);
            } else if (kind == HTML.Tag.COMMENT) {
                return new HiddenView(elem);
            } else if (kind == HTML.Tag.BODY) {
                if (!deferLoading || fullLoad) {
                    return new BodyView(elem, this);
                }
            } else if (kind == HTML.Tag.HTML) {
                if (!deferLoading || fullLoad) {
                    return new RootView(elem, this, javax.swing.text.View.Y_AXIS);
                }
            } else if (kind == HTML.Tag.LI || kind == HTML.Tag.CENTER || kind == HTML.Tag.DL || kind == HTML.Tag.DD || kind == HTML.Tag.DIV || kind == HTML.Tag.PRE || kind == HTML.Tag.FORM) {
                if (!deferLoading || fullLoad) {
                    return new RootView(elem, this, javax.swing.text.View.Y_AXIS);
                }
            } else if (kind == HTML.Tag.TABLE) {
                if (!deferLoading || fullLoad) {
                    return new TableView(elem, this);
                }
            } else if (kind == HTML.Tag.TITLE || kind == HTML.Tag.META || kind == HTML.Tag.LINK || kind == HTML.Tag.STYLE || kind == HTML.Tag.SCRIPT || kind == HTML.Tag.AREA || kind == HTML.Tag.MAP || kind == HTML.Tag.PARAM || kind == HTML.Tag.APPLET) {
                return new HiddenView(elem);
            } else if (kind == HTML.Tag.HR) {
                return new RuleView(elem);
            } else if ((kind == HTML.Tag.BLOCKQUOTE) && dialogMode) {
                // In dialog mode, a blockquote without the class ident becomes collapsible; its
                // first flag is true only when the pane is known and read-only.
                if (!elem.getAttributes().containsAttribute(HTML.Attribute.CLASS, "ident")) {
                    return new CollapsibleBlockView(elem, ((editorPane != null) && !isEditorEditable()), true);
                }
            }
        }

        View v = super.getViewFactory().create(elem);
        if (copiedFrom) {
            if (v instanceof BoxView) {
            }
        }
        return v;
    }

    /**
     * Returns true for null, for file URLs without a host, for jar URLs whose inner URL passes the
     * same test, and for http or https URLs that name this machine by host name, local address or
     * 127.0.0.1. For jar:file:/a/b.jar!/img.png, the path file:/a/b.jar is tested again and
     * passes. An inner path that does not parse, or any other protocol, gives false.
     */
    public static boolean isTrustedUrl(URL url) {
        if (url == null) {
            return true;
        }
        if (isLocalFile(url)) {
            return true;
        }

        String protocol = url.getProtocol();
        if (("jar".equalsIgnoreCase(protocol)) && (url.getPath() != null)) {
            String jarpath = url.getPath();
            int offset = jarpath.lastIndexOf((int) '!');
            String filepath = (offset == -1) ? jarpath : jarpath.substring(0, offset);
            try {
                return isTrustedUrl(new URL(filepath));
            } catch (MalformedURLException e0) {
            }
        }

        if (("http".equalsIgnoreCase(protocol)) || ("https".equalsIgnoreCase(protocol))) {
            String hostname = url.getHost();
            try {
                if ((hostname != null) && (hostname.equals(Utils.getLocalHostName(false))
                        || hostname.equals("127.0.0.1")
                        || hostname.equals(Utils.getLocalHostAddress(false)))) {
                    return true;
                }
            } catch (Throwable t) {
                // A failure while looking up the local names is logged, and the URL is rejected.
                UVCLogger.logException(t, null, true);
            }
        }
        return false;
    }

    /**
     * Check if a URL corresponds to a local file resource.
     */
    public static boolean isLocalFile(URL url) {
        String protocol = url.getProtocol();
        String host = url.getHost();
        boolean hasHost = (host != null) && !"".equals(host);
        if ("file".equalsIgnoreCase(protocol) && !hasHost) {
            return true;
        }

        return false;
    }


    

    /**
     * Maps a cid: source to a file URL for the part whose owner equals the id after the prefix;
     * for example, cid:logo1 matches the owner logo1. Returns null when the input is not a cid:
     * source, when parts is null, when no part matches, or when the matched part has no path yet
     * or is finished and expired with option bit 0x10 set. In those last two cases the part is
     * queued in pendingParts.
     */
    protected URL resolveCidUrl(String srcOrig) {
        if (!srcOrig.startsWith("cid:")) {
            return null;
        }

        String src = srcOrig.substring(4);

        // The id is recorded before parts is checked, so ids are kept even when no attachments are
        // known.
        if (!cidNames.contains(src)) {
            cidNames.add(src);
        }

        if (parts == null) {
            cidReferenced = true;
            return null;
        }
        for (int i = 0; i < parts.length; i++) {
            String pOwn = parts[i].getOwner();
            if ((pOwn != null) && (src.equals(pOwn))) {
                cidReferenced = true;
                String pPath = parts[i].getPath();
                if (pPath == null) {
                    //not loaded
                    if (!pendingParts.contains(parts[i])) {
                        pendingParts.add(parts[i]);
                    }
                    
                    return null;
                }
                if (((parts[i].getOptions() & 0x10) > 0)) {
                    if (parts[i].isFinished() && parts[i].isExpired()) {
                        if (!pendingParts.contains(parts[i])) {
                            pendingParts.add(parts[i]);
                        }
                        return null;
                    }
                }
                try {
                    return (new File(pPath)).toURI().toURL();
                } catch (Throwable t) {
                    UVCLogger.logException(t, null, true);
                }
            }
        }
        return null;
    }

    /**
     * Turns a src value or a CSS url(...) value into a URL. Empty values, and values starting with
     * uvcimage: or none, give null. A URL that passes isTrustedUrl is returned. Any other URL sets
     * blockedExternal and is still returned unless fullLoad or hidden is set; with fullLoad set
     * and hidden clear, null is returned instead. Any failure is logged and gives null.
     */
    public URL resolveUrl(URL base, String urlcan) {

        try {
            if (urlcan == null) {
                return null;
            }
            if (urlcan.startsWith("url(")) {
                // For example, url(cid:abc) becomes cid:abc: four characters are dropped from the
                // front and the closing parenthesis from the end.
                urlcan = urlcan.substring(4, urlcan.length() - 1);
            }
            URL url = null;
            if (urlcan.startsWith("cid:")) {
                url = resolveCidUrl(urlcan);
            } else {
                if ((urlcan.trim().length()) == 0 || (urlcan.startsWith("uvcimage:")) || (urlcan.startsWith("none"))) {
                    return null;
                }
                try {
                    url = new URL(urlcan);
                } catch (Throwable t) {
                    if (base != null) {
                        try {
                            url = new URL(base, urlcan);
                        } catch (Throwable t2) {
                            System.out.println("Exception in checkExternalURL: " + t2.toString());
                        }
                    } else {
                        System.out.println("Exception in checkExternalURL: " + t.toString());
                    }
                }
            }

            if (url == null) {
                return null;
            }
            if (isTrustedUrl(url)) {
                return url;
            }
            blockedExternal = true;
            if (!fullLoad && !hidden) {
                return url;
            }
            // Queues at most one ShowPanelTask on the event thread, and only when viewPanel is
            // configured but not visible.
            if (!scrollScheduled && !hidden && viewPanel != null && !viewPanel.isVisible()) {
                scrollScheduled = true;
                SwingUtilities.invokeLater(new ShowPanelTask(this));
            }
            return null;
        } catch (Throwable t) {
            UVCLogger.logException(t, null, true);
            return null;
        }
    }
}
