package com.dorritix.ui.text;

import java.awt.Container;
import java.awt.Insets;

import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;

/**
 * The text pane of the recipient field (app.contacts.RecipientTextPane): a styled text pane whose
 * line wrapping can be switched, with a compact (margin-less) look, and whose caret follows every
 * document change once it is prepared for editing.
 */
public class EditorPane extends JTextPane {

    private boolean lineWrap = true;

    /**
     * With wrapping off, the pane is as wide as its longest line and the viewport scrolls sideways.
     */
    public void setLineWrap(boolean wrap) {
        lineWrap = wrap;
        // Revalidate so the viewport asks again whether the pane tracks its width.
        revalidate();
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        if (lineWrap) {
            return super.getScrollableTracksViewportWidth();
        }
        Container parent = getParent();
        // Tracks the viewport only while the longest line fits. Example: content 500 wide in a
        // 400-wide viewport gives false, so it scrolls sideways.
        return parent instanceof JViewport && getUI().getPreferredSize(this).width <= parent.getWidth();
    }

    /**
     * Compact drops the text margin, so the text lines up with the field's border.
     */
    public void setCompact(boolean compact) {
        // Compact means zero margin; otherwise the look-and-feel's text pane margin.
        Insets margin = compact ? new Insets(0, 0, 0, 0) : UIManager.getInsets("TextPane.margin");
        setMargin(margin);
    }

    /**
     * The caret moves with text inserted by the program too (recipients added from a list), so
     * the insertion point stays after the last recipient.
     */
    public void prepareForEditing() {
        Caret caret = getCaret();
        // Only DefaultCaret has an update policy; other carets are left as they are.
        if (caret instanceof DefaultCaret) {
            ((DefaultCaret) caret).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        }
    }
}
