/*
 * Finds web and e-mail addresses in a Swing text pane's styled document, styles them as links, and
 * acts on them from clicks and a context menu. Every document change goes through
 * onDocumentChanged, which posts a ReplaceTask. That task runs linkifyDocument on the event
 * thread, which rebuilds the links list of LinkSpan ranges and applies linkStyle. The shared
 * updating flag makes the scan's own edits schedule no further scan. linkAt resolves a mouse point
 * to a scanned span or to an HTML anchor run, and it feeds the cursor and tooltip handling,
 * mouseClicked, the popup menu and actionPerformed.
 */
package com.dorritix.richtext;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.EmailInfoData;
import com.dorritix.text.TextEscaper;
import com.dorritix.richtext.html.HtmlUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * One instance serves one pane: the constructor registers it for the pane's mouse, motion and
 * property events and for its document's change events.
 */
public class EditorController implements ActionListener, MouseListener, MouseMotionListener, PropertyChangeListener, DocumentListener {

    private JTextPane textPane;
    /**
     * Static, so all controllers share one pair, built on first construction. A character counts
     * as a link wherever its attributes contain every entry of linkStyle.
     */
    private static MutableAttributeSet linkStyle, plainStyle;
    /**
     * Holds LinkSpan ranges in document offsets from the last scan. It is cleared at the start of
     * each scan and whenever the document becomes empty.
     */
    private ArrayList links = new ArrayList();
    private AbstractApplication application;
    /**
     * When false, document changes schedule no scan, but existing link styling and spans stay as
     * they are.
     */
    private boolean enabled = true;

    // the last entry, "@", marks e-mail addresses
    static final String[] linkPrefixes = {"HTTP://", "HTTPS://", "http://", "https://", "ftp://", "file://", "WWW.", "www.", "@"};
    /**
     * Both arrays run parallel to linkPrefixes by index, and only the "@" entry is true. Its match
     * is extended backward to the start of the address and ends at e-mail punctuation as well as
     * at plain delimiters.
     */
    static final boolean[] scanBackwardFlags = {false, false, false, false, false, false, false, false, true};
    static final boolean[] emailFlags = {false, false, false, false, false, false, false, false, true};

    private StyledDocument document;
    /**
     * Starts at construction time, so clicks in the first 500 ms after creation are ignored as
     * well.
     */
    private long lastClickTime = System.currentTimeMillis();
    /**
     * Lets mouseMoved restore the cursor only once, on the first move off a link, rather than on
     * every move.
     */
    private boolean hoveringLink = false;


    public EditorController(JTextPane pane, AbstractApplication application) {
        this.textPane = pane;
        this.application = application;

        pane.addMouseListener(this);
        pane.addMouseMotionListener(this);

        pane.addPropertyChangeListener(this);

        // The listener is attached to the document current at construction; propertyChange moves
        // it if the pane's document is later replaced.
        document = pane.getStyledDocument();
        document.addDocumentListener(this);

        initStyles();
    }


    public static AttributeSet getLinkStyle() {
        return linkStyle;
    }

    private static void initStyles() {
        // Guard so the shared styles are built only once, however many controllers are created.
        if (linkStyle != null) return;
        linkStyle = new SimpleAttributeSet();
        // The COMMENT marker is part of linkStyle, so ordinary blue underlined text does not
        // satisfy containsAttributes(linkStyle) and is not treated as a link.
        linkStyle.addAttribute(HTML.Attribute.COMMENT, "URLHandler");
        StyleConstants.setUnderline(linkStyle, true);
        StyleConstants.setForeground(linkStyle, Color.blue);

        plainStyle = new SimpleAttributeSet();
    }


    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    public boolean isEnabled() {
        return enabled;
    }


    // returns whether or not reset happened
    public static boolean resetLinkOverCaret(JTextPane pane) {
        // Strips link styling from the whole link run at the caret and gives it the attributes of
        // the text before it. The caller relies on the boolean to know whether anything changed.
        try {
            int j = pane.getCaretPosition();
            // Examines the character just before the caret, which is the one most recently typed;
            // at offset 0 it examines offset 0 itself.
            int i = j > 0 ? j - 1 : j;

            StyledDocument document = pane.getStyledDocument();
            AttributeSet as = EditorController.getLinkStyle();

            if (!document.getCharacterElement(i).getAttributes().containsAttributes(as))
                return false;

            // Remove the attribute from the chars, including the char at the caret
            AttributeSet common = null;

            // Restore the style of the character before the link; at the start of a
            // paragraph, use the input attributes without the link style instead.

            MutableAttributeSet inp = pane.getInputAttributes();

            // Move back to the start of the link
            int i1 = i;

            // Walks left while characters carry the link style, so common ends holding the
            // attributes of the first non-link character met. Example: a link at 3..7 with the
            // caret at 8 gives i=7, and the loop stops at i1=2.
            while (i1 > 0 &&
                (common = document.getCharacterElement(i1).getAttributes()).containsAttributes(as))
                i1--;

            // Steps back onto the first link character (2 becomes 3 in the example); when the walk
            // reached 0, the range starts at 0.
            if (i1 > 0) i1++;

            // At the start of a paragraph there is no previous character style
            Element pars = document.getParagraphElement(i1);

            // Character attributes at a paragraph start would come from outside the paragraph, so
            // the input attributes are used instead.
            if (pars.getStartOffset() == i1)
                common = null;

            // Move forward to the end of the link
            int i2 = i + 1;

            // i2 ends as the exclusive end of the run, at either the first non-link character or
            // the document length; i1..i2 covers the whole link including the caret character.
            while (i2 < document.getLength() &&
                (document.getCharacterElement(i2).getAttributes()).containsAttributes(as))
                i2++;

            // Fallback: use the input attributes when they carry no link style; otherwise use a
            // copy with the link entries removed.
            if (common == null) {
                if (!inp.containsAttributes(as))
                    common = inp;
                else {
                    SimpleAttributeSet attrs = new SimpleAttributeSet(inp);
                    attrs.removeAttributes(as);

                    if (pane.getEditorKit() instanceof HTMLEditorKit) {
                        // For HTML editor kits the CSS colour and text-decoration entries are
                        // removed as well, so the restored text keeps neither the link colour nor
                        // the underline.
                        attrs.removeAttribute(CSS.Attribute.COLOR);
                        attrs.removeAttribute(CSS.Attribute.TEXT_DECORATION);
                    }
                    common = attrs;
                }
            }

            // replace=true makes the run carry exactly common, rather than merging it with what is
            // already there.
            document.setCharacterAttributes(i1, i2 - i1, common, true);
            return true;
        } catch (Throwable t) {
            // Any failure is logged and the method reports that no reset happened.
            UVCLogger.logException(t, "resetURLOverCaret: " + t, false);
        }
        return false;
    }


    /**
     * Makes the input attributes (applied to the next typed character) agree with the character
     * before the caret on whether it is link text.
     */
    private void updateInputAttributes() {
        AttributeSet as = EditorController.getLinkStyle();
        MutableAttributeSet input = textPane.getInputAttributes();

        // If the input attributes disagree with the character before the caret
        // on whether it is a link, sync them.
        boolean isLink = input.containsAttributes(as);
        int dot = textPane.getCaretPosition();
        if (dot > 0) dot--;
        Element el = textPane.getStyledDocument().getCharacterElement(dot);
        AttributeSet elAttrs = el.getAttributes();
        boolean elIsLink = elAttrs.containsAttributes(as);
        if (elIsLink ^ isLink) {
            if (elIsLink)
                input.addAttributes(as);
            else {
                // Removing input from itself empties it, so it ends up holding exactly the
                // attributes of the character before the caret.
                input.removeAttributes(input);
                input.addAttributes(elAttrs);
            }
            if (textPane instanceof RichTextPane) {
                // Simulate a caret change so the UI picks up the new attributes
                ((RichTextPane) textPane).caretUpdate(null);
            }
        }
    }


    /**
     * Returns true for characters that end a link: whitespace, quotes, angle brackets and
     * parentheses, plus , ; : [ ] when emailSpec is set.
     */
    static boolean isDelimiter(char ch, boolean emailSpec) {
        boolean b = ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' ||
                ch == '\"' || ch == '\'' || ch == '<' || ch == '>' || ch == '(' || ch == ')';
        if (!b && emailSpec)
            return ch == ',' || ch == ';' || ch == ':' || ch == '[' || ch == ']';
        return b;
    }


    // given an html string, remove the tags of anchors whose text matches their href,
    // keeping the anchor text.
    public static String stripMismatchedAnchors(String html) {
        // pos is the offset of the next anchor tag reported by HtmlUtils; -1 ends the loop.
        int pos = HtmlUtils.indexOfTag(html, 0, false, false, new HTML.Tag[]{HTML.Tag.A});
        while (pos != -1) {
            String left = HtmlUtils.getTagAt(html, pos);
            int pos2 = HtmlUtils.indexOfTag(html, pos + left.length(), true, false, new HTML.Tag[]{HTML.Tag.A});
            if (pos2 == -1) {
                // no matching end tag: return the string as it is so far.
                return html;
            }
            // between is the raw anchor content, lying between the end of the opening tag and the
            // start of the closing tag.
            String between = html.substring(pos + left.length(), pos2);

            boolean delete = false;
            if (left.indexOf(between) == -1 && TextEscaper.escaper.escape(left).indexOf(between) == -1) {
                int index;
                if ((index = left.indexOf("href")) != -1) {
                    String url = left.substring(index + 4, left.length() - 1).trim();
                    if (url.startsWith("="))
                        url = url.substring(1).trim();
                    if (url.startsWith("\""))
                        url = url.substring(1).trim();
                    if (url.endsWith("\""))
                        url = url.substring(0, url.length() - 1).trim();
                    url = url.replaceFirst("http://", "").replaceFirst("https://", "");
                    if (between.indexOf(url) != -1 || between.indexOf(TextEscaper.escaper.escape(url)) != -1)
                        delete = true;
                }
            } else {
                delete = true;
            }

            if (delete) {
                // delete the whole thing, but only the tags, not the contents.
                html = html.substring(0, pos) + between +
                        html.substring(pos2 + HtmlUtils.getTagAt(html, pos2).length());
                // Both tags are gone, so the kept text now starts at pos; the search resumes just
                // after it, avoiding a rescan of its content.
                pos += between.length(); // continue after the kept text
            } else
                pos = pos2;

            // When the anchor is kept, the search resumes from the position of its closing tag.
            pos = HtmlUtils.indexOfTag(html, pos, false, false, new HTML.Tag[]{HTML.Tag.A});
        }

        return html;
    }


    // gives link runs whose text appears in their href the attributes of the
    // preceding non-link text again
    public void fixMismatchedLinks() {
        // last holds the attributes of the most recent character outside any anchor; the very
        // first character is always taken, even when it is inside one.
        try {
            AttributeSet last = null;
            for (int i = 0; i < document.getLength(); i++) {
                AttributeSet as = document.getCharacterElement(i).getAttributes();
                AttributeSet tagAttr = (AttributeSet) as.getAttribute(HTML.Tag.A);

                String url = null;
                if (tagAttr != null)
                    url = (String) tagAttr.getAttribute(HTML.Attribute.HREF);

                if (last == null || url == null) {
                    last = as;
                    continue;
                }

                // now scan for the start and end of the link
                int j = i;
                int k = i + 1;

                // The same run scan as in resetLinkOverCaret, but here a character counts as link
                // text when it carries an HTML A attribute.
                while (j > 0 && document.getCharacterElement(j).getAttributes().getAttribute(HTML.Tag.A) != null)
                    j--;
                if (j > 0) j++;

                while (k < document.getLength() && document.getCharacterElement(k).getAttributes().getAttribute(HTML.Tag.A) != null)
                    k++;

                String text = document.getText(j, k - j);
                // When the whole visible run appears inside its href, the run's attributes are
                // replaced wholesale with last, which removes the anchor.
                if (url.indexOf(text) != -1) {
                    document.setCharacterAttributes(j, k - j, last, true);
                }
                // Skips past the run that was just handled.
                i = k;
            }
        } catch (Throwable t) {
            UVCLogger.logException(t, "resetURLOverCaret: " + t, false);
        }
    }

    public void applyLinkAttributes() {
        // Raised so the attribute changes below schedule no new scan from onDocumentChanged.
        updating = true;

        for (Iterator it = links.iterator(); it.hasNext();) {
            LinkSpan span = (LinkSpan) it.next();
            int start = span.start;
            int end = span.end;

            try {// make this a link
                HTMLDocument hdoc = (HTMLDocument) document;
                Element e = hdoc.getCharacterElement(start);
                // if this is already a link, then skip it
                if (e != null && (AttributeSet) e.getAttributes().getAttribute(HTML.Tag.A) != null)
                    continue;

                String href = span.text;
                if (!emailFlags[span.kind]) {
                    if (href.indexOf("://") == -1)
                        href = "http://" + href;

                } else {
                    href = "mailto:" + href;
                }

                SimpleAttributeSet am = new SimpleAttributeSet();
                am.addAttribute(HTML.Attribute.HREF, href);
                SimpleAttributeSet as = new SimpleAttributeSet();
                as.addAttribute(HTML.Tag.A, am);
                // replace=false merges the A attribute into the run's existing styling.
                hdoc.setCharacterAttributes(start, end - start, as, false);

            } catch (Throwable t) {
                UVCLogger.logException(t, null, true);
            }
        }

        updating = false;
    }


    // scans the document for links and styles them; runs after a document change
    public void linkifyDocument(int changeOffset) {
        // Flags tracked for the undo handling at the end of the method: whether a span was found,
        // and whether undo was switched off for this pass.
        boolean addedLinks = false;
        boolean hadUndo = false;
        boolean temporaryUndoRedo = false;

        // remember whether nothing could be undone before the link edits
        if (textPane instanceof RichTextPane && !((RichTextPane) textPane).canUndo()) {
            // Records that the pane had nothing to undo before the pass. If the pass leaves
            // something undoable, the pass undoes it once at the end.
            hadUndo = true;
        }

        try {
            // The link-style reset at the caret runs first, so the run being typed is restyled
            // from scratch by this scan. Its result seeds anyToCompensateFor.
            MutableAttributeSet inp = EditorController.linkStyle;

            // reset the link style around the caret
            boolean anyToCompensateFor = resetLinkOverCaret(textPane);

            // the scan always starts at the beginning of the document
            int start_pos = 0;
            // start_pos is 0, so every scan clears the span list and resets the cursor and tooltip
            // before scanning the whole text.
            if (start_pos == 0) {
                links.clear();
                resetCursor();
            } else {
                for (int i = 0; i < links.size(); i++) {
                    LinkSpan span = (LinkSpan) links.get(i);
                    if (span.start >= start_pos) {
                        links.remove(i);
                        i--;
                    }
                }
            }

            // With start_pos 0, offsets in str equal document offsets.
            String str = textPane.getText(start_pos, document.getLength() - start_pos);
            for (int i = 0; i < EditorController.linkPrefixes.length; i++) {
                int pos = 0;

                // found one
                while ((pos = str.indexOf(EditorController.linkPrefixes[i], pos)) != -1) {
                    int insideEnd;

                    // skip embedded components and icons.
                    Object obj = StyleConstants.getComponent(document.getCharacterElement(pos).getAttributes());
                    // Positions occupied by an embedded component or an icon are skipped, so they
                    // never start a link.
                    if (obj == null)
                        obj = StyleConstants.getIcon(document.getCharacterElement(pos).getAttributes());
                    if (obj != null) {
                        pos++;
                        continue;
                    }

                    // an "@" at the start or after ':', '-' or '(' is not an address
                    if (EditorController.linkPrefixes[i].charAt(0) == '@') {
                        // Also rejects an "@" at the very start of the text, since there is no
                        // address before it.
                        if (pos == 0 || str.charAt(pos - 1) == ':' ||
                                str.charAt(pos - 1) == '-' || str.charAt(pos - 1) == '(') {
                            pos++;
                            continue;
                        }
                    }

                    int emailStartPos = pos;
                    if (EditorController.scanBackwardFlags[i]) {
                        while (emailStartPos >= 0 && !isDelimiter(str.charAt(emailStartPos), EditorController.emailFlags[i]))
                            emailStartPos--;
                        emailStartPos++; // now it's either beyond the end or it's past a delimiter
                    }


                    // scan forward to next delimiter
                    insideEnd = pos + 1;
                    // insideEnd becomes the exclusive end: the first delimiter after the match, or
                    // the text length.
                    for (; insideEnd < str.length(); insideEnd++)
                        if (isDelimiter(str.charAt(insideEnd), EditorController.emailFlags[i]))
                            break;

                    String linkText = str.substring(emailStartPos, insideEnd);

                    // drop a trailing period, e.g. at the end of a sentence.
                    if (linkText.endsWith(".")) {
                        insideEnd--;
                        linkText = str.substring(emailStartPos, insideEnd);
                    }

                    // an "@" match needs a period to count as an e-mail address.
                    if (EditorController.linkPrefixes[i].charAt(0) == '@' && linkText.indexOf('.') == -1) {
                        // An "@" match without a period in the address is skipped.
                        pos++;
                        continue;
                    }

                    // skip text that is already an HTML anchor.
                    if (document instanceof HTMLDocument) {
                        HTMLDocument hdoc = (HTMLDocument) document;
                        Element e = hdoc.getCharacterElement(start_pos + emailStartPos);
                        if (e != null && (AttributeSet) e.getAttributes().getAttribute(HTML.Tag.A) != null) {
                            pos++;
                            continue;
                        }
                    }

                    // if we are inside a span of text that is already a url, then skip it.
                    if (isInsideLink(emailStartPos + start_pos)) {
                        // The containment test includes each span's end, so a match starting right
                        // after an earlier span is also skipped.
                        pos++;
                        continue;
                    }

                    // we need to start a compound edit if we're in a real text editor
                    if (textPane instanceof RichTextPane && !temporaryUndoRedo) {
                        ((RichTextPane) textPane).setUndoEnabled(false);
                        // Undo is switched off once, just before the first edit of this pass.
                        temporaryUndoRedo = true;
                    }

                    // append a space at the end of the document so text typed after
                    // the link does not inherit the link style.
                    if (insideEnd == str.length()) {
                        int dot = textPane.getCaretPosition();
                        // The inserted space raises a document event, but updating is still true
                        // while this task runs, so no new scan is scheduled.
                        document.insertString(start_pos + insideEnd, " ", null);
                        textPane.setCaretPosition(dot);
                    }

                    // apply the link style if the change happened inside the link
                    // or the link is not styled yet.
                    if ((changeOffset >= emailStartPos && changeOffset <= insideEnd) ||
                            !document.getCharacterElement(insideEnd - 1).getAttributes().containsAttributes(EditorController.linkStyle)) {
                        // The link style is applied when the change offset falls within the link
                        // or when its last character is unstyled. replace=false merges it with the
                        // existing styling.
                        document.setCharacterAttributes(start_pos + emailStartPos, insideEnd - emailStartPos, inp, false);
                    }

                    // Scanned spans use the found text as both text and href, the prefix index as
                    // kind, and mailto=false.
                    LinkSpan link = new LinkSpan(this, start_pos + emailStartPos, start_pos + insideEnd, linkText, linkText, i, false);
                    links.add(link);
                    addedLinks = true;
                    // Forces updateInputAttributes, so a caret sitting right after a new link
                    // picks up its style.
                    anyToCompensateFor = true;

                    pos++;
                }
            }

            // make sure the caret has link attributes, if it was already in a link
            if (anyToCompensateFor && textPane.isEditable())
                updateInputAttributes();

        } catch (Throwable t) {
            // Any failure ends the scan. Spans found so far stay in the list, and the undo
            // handling below still runs.
            UVCLogger.logException(t, "replaceURL: " + t, false);
        }

        if (addedLinks) {
            // Uses LinkSpan.compareTo, which puts spans in descending order of start.
            Collections.sort(links);
        }

        if (textPane instanceof RichTextPane) {
            // Pairs with the setUndoEnabled(false) call made before the first edit of this pass.
            if (temporaryUndoRedo) {
                ((RichTextPane) textPane).setRedoEnabled(false);
            }

            // Only when the pane had nothing to undo before the pass and has something to undo
            // now.
            if (hadUndo && ((RichTextPane) textPane).canUndo())
                ((RichTextPane) textPane).undo();
        }
    }


    private boolean isInsideLink(int startLocationInLargerSegment) {
        for (Iterator it = links.iterator(); it.hasNext();) {
            LinkSpan span = (LinkSpan) it.next();
            // Both bounds are inclusive, so the offset just past a span's last character still
            // counts as inside it.
            if (startLocationInLargerSegment >= span.start & startLocationInLargerSegment <= span.end)
                return true;
        }
        return false;
    }


    ///////////


    // opens the link under the mouse on a left click.
    public void mouseClicked(MouseEvent e) {
        // ignore clicks within 500 ms of the last opened link
        if (System.currentTimeMillis() < lastClickTime + 500) return;

        // in editable panes a link needs Ctrl-click (Command-click on a Mac)
        if (!SwingUtilities.isLeftMouseButton(e)) return;
        // Non-editable panes open a link on any plain left click.
        if (textPane.isEditable()) {
            if (SystemUtils.isMac() && !e.isMetaDown())
                return;
            else if (!SystemUtils.isMac() && !e.isControlDown())
                return;
        }

        // find a corresponding link
        LinkSpan span = linkAt(e.getPoint());

        // The debounce timer restarts only when a link was actually opened.
        if (openLink(span))
            lastClickTime = System.currentTimeMillis();
    }


    /**
     * Returns false only for a null span. Otherwise it opens the link and returns true, even when
     * the browser call fails and its exception is discarded.
     */
    private boolean openLink(LinkSpan span) {
        if (span == null) return false;
        String linkText = span.text;
        boolean mailto = false;

        // mailto is tested first, so anchor spans (kind -1) never index emailFlags. Scanned "@"
        // spans count as e-mail, and anchor spans count as e-mail when their URL starts with
        // "mailto:".
        if (!span.mailto && EditorController.emailFlags[span.kind])
            mailto = true;
        if (span.mailto && linkText.startsWith("mailto:"))
            mailto = true;

        if (!mailto) {
            if (linkText.indexOf("://") == -1)
                linkText = "http://" + linkText;
            try {
                // The pane is passed only when the anchor's visible text differs from the URL,
                // ignoring case; scanned spans, whose href equals their text, pass null.
                application.getBrowserInterface().showDocument(new URL(linkText), span.href.equalsIgnoreCase(linkText) ? null : textPane);
            } catch (Throwable t) {
            }
        } else {
            if (!span.mailto)
                application.getBrowserInterface().sendMail(new EmailInfoData(0, 0, 0, 0, linkText, linkText, linkText), "", "", true, false);
            else {
                String subj = "";
                String addr = linkText.substring("mailto:".length());
                int q = addr.toLowerCase().indexOf("?subject=");
                if (q != -1) {
                    subj = addr.substring(q + "?subject=".length());
                    addr = addr.substring(0, q);
                }
                // For anchor spans, href holds the visible text, so it fills the name fields while
                // the parsed address fills the last field.
                application.getBrowserInterface().sendMail(new EmailInfoData(0, 0, 0, 0, span.href, span.href, addr), subj, "", true, false);
            }
        }

        return true;
    }


    private LinkSpan linkAt(Point p) {
        // Returns -1 when the point maps to no model position, and then no link is reported.
        int dot = textPane.viewToModel(p);
        if (dot == -1) return null;

        LinkSpan span = null;

        for (Iterator it = links.iterator(); it.hasNext();) {
            LinkSpan maybespan = (LinkSpan) it.next();
            // If several spans contain dot, the last one in list order wins.
            if (dot >= maybespan.start & dot <= maybespan.end)
                span = maybespan;
        }
        if (span == null) { // check for HTML link
            // Falls back to an HTML anchor run at dot. The span is built with the href as its text
            // and the visible text as its href, with kind -1 and mailto true.
            AttributeSet as = (AttributeSet) document.getCharacterElement(dot).getAttributes().getAttribute(HTML.Tag.A);
            if (as != null) {
                String url = (String) as.getAttribute(HTML.Attribute.HREF);
                String text = url;

                int start = dot;
                int end = dot + 1;

                while (start > 0 &&
                        document.getCharacterElement(start).getAttributes().getAttribute(HTML.Tag.A) != null)
                    start--;
                // Same run bounds as in resetLinkOverCaret: start lands on the first anchor
                // character and end is exclusive.
                if (start > 0) start++;

                while (end < document.getLength() &&
                        document.getCharacterElement(end).getAttributes().getAttribute(HTML.Tag.A) != null)
                    end++;

                try {
                    // If the text cannot be read, the span keeps the URL as its text.
                    text = document.getText(start, end - start);
                } catch (BadLocationException e1) {
                }

                span = new LinkSpan(this, start, end, url, text, -1, true);
            }
        }

        if (span == null)
            return null;

        // widen the hit box around the character under the mouse
        try {
            Rectangle rect = textPane.modelToView(dot);
            Rectangle def = rect;

            // The hit box is widened only for dot above 1; otherwise the character's own view
            // rectangle is used as it is.
            if (dot > 1) {
                Rectangle other = null;
                // When the mouse lies right of the character's left edge, the box runs from this
                // character to the next. Otherwise it runs from the previous character to this
                // one.
                if (rect.x <= p.x) {
                    // check the next character
                    other = textPane.modelToView(dot + 1);
                } else {
                    // check the previous character
                    other = def;
                    def = textPane.modelToView(dot - 1);
                }

                def.height += 1;

                // When the two characters sit on different lines, the box is 20 pixels wide.
                // Otherwise it reaches 5 pixels past the second character's x: for example, x
                // values of 100 and 108 give a width of 13.
                if (other.y != def.y) def.width = 20;
                else {
                    def.width = (other.x + 5) - def.x;
                }
            }

            // The span is returned only if the point falls inside the box, so empty space past the
            // end of a line does not count as a hit.
            if (def.contains(p))
                return span;
            else
                return null;

        } catch (Throwable BadLocationException) {
            // Any Throwable from the view mapping means no link.
            return null;
        }
    }


    //////////////////////


    public void mouseMoved(MouseEvent e) {
        // Sets the hand cursor and a tooltip while over a link, and restores both once the mouse
        // leaves it.
        boolean setAShape = false;
        LinkSpan span = linkAt(e.getPoint());
        // if we are in a link...
        if (span != null) {
            textPane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setAShape = true;
            hoveringLink = true;

            String clickMe;
            // The hint text comes from a localized resource, choosing the Command-click wording on
            // a Mac and the Ctrl-click wording elsewhere.
            if (!SystemUtils.isMac())
                clickMe = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "UseCtrlClickToFollowLink");
            else
                clickMe = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "UseCommandClickToFollowLink");

            // Anchor spans show their URL, since toString returns text. Scanned spans get only the
            // hint, and only in editable panes.
            if (span.mailto) {
                if (textPane.isEditable()) {
                    // the href comes from the document, so keep it from being read as HTML
                    String shown = span.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                    textPane.setToolTipText("<html><b>" + clickMe + "</b><br>" + shown + "</html>");
                } else
                    textPane.setToolTipText("<html>" + span.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</html>");
            } else {
                if (textPane.isEditable())
                    textPane.setToolTipText("<html><b>" + clickMe + "</b></html>");
            }
        }

        if (!setAShape && hoveringLink) {
            // Runs once, on the first move off a link.
            resetCursor();
            hoveringLink = false;
        }
    }


    private void resetCursor() {
        // Editable panes get the text cursor; others get null, which in Swing makes the pane use
        // its parent's cursor.
        textPane.setCursor(textPane.isEditable() ? Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR) : null);
        textPane.setToolTipText(null);
    }


    /**
     * Written by showPopup and read by actionPerformed when a menu item fires. The link stays the
     * one under the mouse when the menu opened.
     */
    private Point popupPoint = null;
    private LinkSpan popupLink = null;


    /**
     * Popup triggers arrive on press or on release depending on the platform, so both handlers
     * check for them.
     */
    public void mousePressed(MouseEvent mouseevent) {
        showPopup(mouseevent);
    }


    public void mouseReleased(MouseEvent mouseevent) {
        showPopup(mouseevent);
    }


    private void showPopup(MouseEvent mouseevent) {
        if (mouseevent.isPopupTrigger()) {
            boolean mailto = false;
            popupPoint = mouseevent.getPoint();
            popupLink = linkAt(mouseevent.getPoint());
            // No menu is shown away from a link.
            if (popupLink == null) return;
            // Same e-mail test as in openLink.
            if (!popupLink.mailto && EditorController.emailFlags[popupLink.kind])
                mailto = true;
            if (popupLink.mailto && popupLink.text.startsWith("mailto:"))
                mailto = true;
            ContextPopupMenu pupup = new ContextPopupMenu();

            if (!mailto) {
                // The command strings given here are the ones actionPerformed dispatches on, with
                // this controller as the listener.
                pupup.add(new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo", "Open_Link", "Open_Link", "OpenAction", this)));
            } else
                pupup.add(new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo", "New_Message", "New_Message", "OpenAction", this)));

            pupup.add(new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo", "Copy_Link", "Copy_Link", "CopyAction", this)));

            // The address-book and history items appear only for e-mail links and only when the
            // application provides the module.
            if (mailto && application.getAddressBookModule() != null) {
                pupup.add(new MenuSeparator());
                pupup.add(new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "Add_to_Address_Book...", "Add_to_Address_Book...", "AddEmailToAddressBookAction", this)));
            }

            if (mailto && application.getMessengerModule() != null) {
                pupup.add(new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/Messenger/LocaleInfo", "View_Message_History...", "HistoryAction", this), "..."));
            }

            pupup.applyComponentOrientation(textPane.getComponentOrientation());
            // The menu follows the pane's component orientation before it is shown at the mouse
            // point.
            LafHelper.showPopupSafely(pupup, mouseevent.getComponent(), mouseevent.getPoint());
        }
    }


    /**
     * Each command acts on popupLink, the link captured when the menu was opened.
     */
    public void actionPerformed(ActionEvent actionevent) {
        if (actionevent.getActionCommand() == "OpenAction") {
            openLink(popupLink);
        } else if (actionevent.getActionCommand() == "CopyAction") {
            // Copies the span's text: the found text for scanned links, or the URL for anchors.
            StringSelection stringselection = new StringSelection(popupLink.toString());
            textPane.getToolkit().getSystemClipboard().setContents(stringselection, null);
        } else if (actionevent.getActionCommand() == "AddEmailToAddressBookAction") {
            String subj = toAddress(popupLink.toString());
            // For anchor links, href is the visible text, so it fills the name fields beside the
            // bare address.
            application.getAddressBookModule().createContactFromEmail(0, new EmailInfoData(0, 0, 0, 0, popupLink.href, popupLink.href, subj), true);
        } else if (actionevent.getActionCommand() == "HistoryAction") {
            application.getMessengerModule().showMessageHistoryForRecipient(0, toAddress(popupLink.toString()));
        }
    }


    private String toAddress(String url) {
        if (url.startsWith("mailto:")) {
            url = url.substring("mailto:".length());
            int q = url.toLowerCase().indexOf("?subject=");
            if (q != -1) {
                url = url.substring(0, q);
            }
        }
        return url;
    }


    public void mouseEntered(MouseEvent mouseevent) {
    }


    public void mouseExited(MouseEvent mouseevent) {
    }


    public void mouseDragged(MouseEvent mouseevent) {
    }


    /**
     * Attribute-only changes also schedule a scan, subject to the same guards as inserts and
     * removals.
     */
    public void changedUpdate(DocumentEvent documentevent) {
        onDocumentChanged(documentevent);
    }


    public void insertUpdate(DocumentEvent documentevent) {
        onDocumentChanged(documentevent);
    }


    public void removeUpdate(DocumentEvent documentevent) {
        onDocumentChanged(documentevent);
    }


    /**
     * Set by scheduleLinkify and cleared by ReplaceTask after the scan; also set while
     * applyLinkAttributes runs. While it is true, document events are ignored, so at most one scan
     * is pending at a time.
     */
    boolean updating = false;


    /** on doc change, schedules a link scan unless one is pending, linking is
     * off or the pane can redo
     **/
    private void onDocumentChanged(DocumentEvent documentevent) {
        // don't do anything if we are updating or if we can redo
        if (updating || !enabled || textPane instanceof RichTextPane && ((RichTextPane) textPane).canRedo())
            return;

        // empty links list on an empty doc
        if (documentevent.getDocument().getLength() == 0) {
            // Nothing can be linked in an empty document, so the list is cleared without
            // scheduling a scan.
            links.clear();
            return;
        }

        scheduleLinkify(documentevent.getOffset());
    }


    public void scheduleLinkify(int offset) {
        // Set before posting, so changes arriving before the task runs schedule nothing. The
        // pending scan reads the whole document anyway.
        updating = true;
        SwingUtilities.invokeLater(new ReplaceTask(this, offset));
    }


    public boolean isUpdating() {
        return updating;
    }


    public void propertyChange(PropertyChangeEvent propertychangeevent) {
        // When the pane gets a new document, the listener moves from the old document to the new
        // one.
        if ("document".equals(propertychangeevent.getPropertyName())) {
            document.removeDocumentListener(this);

            document = textPane.getStyledDocument();
            document.addDocumentListener(this);
        }
    }


}
