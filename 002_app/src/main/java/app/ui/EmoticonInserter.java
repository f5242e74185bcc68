/*
 * Scans an editor document from a start offset and replaces typed emoticon codes with icons,
 * running on the event thread once EmoticonManager.insertEmoticons queues it. For the duration it
 * marks the manager busy and disables the target highlighter. With an HTML editor kit each code
 * becomes an IMG element whose src is the entry URL; otherwise the code text is reinserted with
 * the manager's shared emoticonStyle carrying the icon. Any Throwable ends the scan early, and the
 * cleanup after it still runs.
 */
package app.ui;

import com.dorritix.ui.LinkHighlighter;
import com.dorritix.ui.imaging.ImageUtils;
import com.dorritix.editor.ui.RepaintTimer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

class EmoticonInserter implements Runnable {
    final EmoticonManager manager;   // owner
    final LinkHighlighter target;
    final JEditorPane pane;
    final int offset;
    final boolean skipFirst;
    final boolean trimIcons;
    final int iconSize;
    final RepaintTimer callback;

    EmoticonInserter(EmoticonManager owner, LinkHighlighter target, JEditorPane pane, int offset, boolean skipFirst, boolean trimIcons, int iconSize, RepaintTimer callback) {
        super();
        manager = owner;
        this.target = target;
        this.pane = pane;
        this.offset = offset;
        this.skipFirst = skipFirst;
        this.trimIcons = trimIcons;
        this.iconSize = iconSize;
        this.callback = callback;
    }

    public void run() {
        manager.busy = true;
        boolean needRepaint = false;
        boolean wasEnabled = false;
        if (target != null) {
            wasEnabled = target.isEnabled();
            target.setEnabled(false);
        }
        StyledDocument document = (StyledDocument) pane.getDocument();
        try {
            int offsetStart = offset;
            // Backing up by maxCodeLength catches a code that began before offset: offset 5 with a
            // longest code of 3 starts at 2, and an offset below 3 starts at 0.
            if (skipFirst) {
                if (offset >= manager.maxCodeLength)
                    offsetStart -= manager.maxCodeLength;
                else
                    offsetStart = 0;
            }
            String documentContent = document.getText(0, document.getLength());
            // Within a window of maxCodeLength+1 characters, icon characters are removed once a
            // plain character has been seen (or at once from position 0); i-- rechecks the
            // position the next character slides into.
            if (skipFirst && trimIcons) {
                boolean emoticon = (offsetStart == 0);
                for (int i = offsetStart; i < (offsetStart + 1 + manager.maxCodeLength) && i < document.getLength(); i++) {
                    Icon icon = StyleConstants.getIcon(document.getCharacterElement(i).getAttributes());
                    if (!emoticon && icon == null) {
                        emoticon = true;
                        continue;
                    }
                    if (emoticon && icon != null) {
                        document.remove(i, 1);
                        i--;
                        continue;
                    }
                }
                documentContent = document.getText(0, document.getLength());
            }
            for (int so = 0; so < manager.entries.length; so++) {
                boolean doAppend = true;
                // Each code, original then lowercase, is searched repeatedly from index; when none
                // is left the next code starts again from offsetStart.
                for (int j = 0, index = offsetStart; j < manager.entries[so].codes.length; ) {
                    // Entries whose icon failed to load are skipped entirely.
                    if (manager.entries[so].icon == null) break;
                    String emoticonCode = manager.entries[so].codes[j];
                    int i = documentContent.indexOf(emoticonCode, index);
                    if (i == -1) {
                        j++;
                        if (index != offsetStart) index = offsetStart;
                        continue;
                    }
                    if (doAppend) {   // set the style icon once per entry
                        ImageIcon normalizedIcon = manager.entries[so].icon;
                        // Animated icons keep their own size, and an iconSize of 0 or less
                        // disables scaling.
                        if (iconSize > 0 && !manager.entries[so].animated) {
                            normalizedIcon = ImageUtils.scaleIcon(normalizedIcon, iconSize, iconSize, true);
                        }
                        StyleConstants.setIcon(manager.emoticonStyle, normalizedIcon);
                        doAppend = false;
                    }
                    if (pane.getEditorKit() instanceof HTMLEditorKit) {
                        document.remove(i, emoticonCode.length());
                        MutableAttributeSet attrs = new SimpleAttributeSet();
                        attrs.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMG);
                        attrs.addAttribute(HTML.Attribute.SRC, manager.entries[so].url);
                        document.insertString(i, " ", attrs);
                    } else {
                        // Text already carrying this entry's icon style is skipped, so a second
                        // pass over the same range does not replace it again.
                        if (!document.getCharacterElement(i).getAttributes().containsAttributes(manager.emoticonStyle)) {
                            String emoticonString = emoticonCode;
                            document.remove(i, emoticonCode.length());
                            // When the character before is an icon, a plain space is inserted
                            // first to keep the two icons apart, and i moves past it.
                            if (i > 0 && StyleConstants.getIcon(document.getCharacterElement(i - 1).getAttributes()) != null) {
                                document.insertString(i, " ", null);
                                i++;
                            }
                            document.insertString(i, emoticonString, manager.emoticonStyle);
                            if (manager.entries[so].animated) needRepaint = true;
                        }
                    }
                    // The document length changed, so searching resumes after the replacement on
                    // freshly read text.
                    index = i + 1;
                    documentContent = document.getText(0, document.getLength());
                }
            }
        } catch (Throwable ex) {
        }
        // Repaint is switched on when an animated icon was inserted and switched off only after a
        // whole-document pass (offset 0) that inserted none.
        if (callback != null) {
            if (needRepaint)
                callback.setRepaintEnabled(true);
            else if (offset == 0)
                callback.setRepaintEnabled(false);
        }
        // The highlighter is re-enabled only if it was enabled before.
        if (wasEnabled) target.setEnabled(true);
        manager.busy = false;
    }
}
