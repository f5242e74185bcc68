/*
 * A scroll pane around an editor that holds recipients as text and embedded components, sizing its
 * height to fit the text. Document inserts and removals and resizes of the pane each queue this
 * object on the event thread, and its run calls updateHeight. That method computes the height the
 * text needs, stores it in the cached preferred size and revalidates the surrounding layout. While
 * auto-resize is on, getPreferredSize returns that cached height, computing it once if it is still
 * zero and capping it at the maximum size.
 */
package app.contacts;

import com.dorritix.border.Borders;
import com.dorritix.ui.MouseWheelScrollPane;
import com.dorritix.ui.text.EditorPane;
import com.dorritix.utils.UVCLogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

public class RecipientTextPane extends MouseWheelScrollPane implements ComponentListener, Runnable, DocumentListener {

    private final EditorPane editor;
    private boolean narrow;
    private final Dimension cachedSize = new Dimension();
    private boolean autoResize = true;

    /**
     * hidden makes the editor read-only; empty selects a full border instead of the compact wheel
     * settings.
     */
    public RecipientTextPane(boolean hidden, boolean empty) {
        super(true);
        editor = new EditorPane();
        editor.setLineWrap(true);
        editor.setDragEnabled(true);
        editor.setHighlighter(new ComponentHighlighter());
        // Runs before the document listener is added at the end, because setEditable(true)
        // installs a new RecipientDocument and a listener on the replaced document would never
        // fire.
        setEditable(!hidden);
        setViewportView(editor);
        if (!empty) {
            applyWheelSettings();
        } else {
            Borders.installBorder(this, true, true, true, true, null, Borders.LAF_ALL);
        }
        editor.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // Tab and Shift+Tab move focus out of the editor instead of inserting a tab character.
        HashSet ftks = new HashSet(2);
        ftks.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
        HashSet ftks2 = new HashSet(2);
        ftks2.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK));
        editor.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, ftks);
        editor.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, ftks2);
        setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
        addComponentListener(this);
        editor.getDocument().addDocumentListener(this);
    }

    public final void applyWheelSettings() {
        editor.setCompact(true);
        setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
        setViewportBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * Each call with true installs a fresh document, dropping the current contents and any
     * listener attached to the old one. Editable panes may grow to 120 pixels tall, read-only ones
     * to 60.
     */
    public final void setEditable(boolean e) {
        this.editor.setEditable(e);
        if (e) {
            this.editor.prepareForEditing();
            this.editor.setDocument(new RecipientDocument());
        }
        this.setMaximumSize(new Dimension(10000, e ? 120 : 60));
    }

    public void setText(String text) {
        editor.setText(text);
    }

    public int getTextLength() {
        return editor.getDocument().getLength();
    }

    public void setAutoResize(boolean b) {
        this.autoResize = b;
        if (b) {
            updateHeight();
        }
    }

    public void appendComponent(Component component, String s) {
        // The component is set on the editor's input attributes, a copy travels with the inserted
        // string, and the attributes are then cleared so later typed text does not carry the
        // component. A failure is logged and the insert is abandoned.
        MutableAttributeSet mas = editor.getInputAttributes();
        StyleConstants.setComponent(mas, component);
        try {
            editor.getStyledDocument().insertString(editor.getStyledDocument().getLength(), s, mas.copyAttributes());
            mas.removeAttributes(mas);
        } catch (Throwable t) {
            UVCLogger.logException(t, null, true);
        }
    }

    public EditorPane getEditor() {
        return editor;
    }

    public int getLineCount() {
        Document doc = editor.getDocument();
        Element root = doc.getDefaultRootElement();
        // The root holds one element per paragraph; a last paragraph of length 1 holds only its
        // closing newline and is not counted, so "a\n" yields 1 rather than 2 and an empty
        // document yields 0.
        int lineCount = root.getElementCount();
        Element last = root.getElement(lineCount - 1);
        if (last.getEndOffset() - last.getStartOffset() == 1) {
            lineCount--;
        }
        return lineCount;
    }

    public int getTextHeight() {
        try {
            Document doc = editor.getDocument();
            int length = doc.getLength();
            // An empty document reports one line's font height plus one pixel.
            if (length == 0) {
                return getFontMetrics(editor.getFont()).getHeight() + 1;
            }
            // Otherwise the bottom edge of the last character's view rectangle is the text height;
            // if the mapping throws, the editor's current height is used.
            Rectangle rect = editor.getUI().modelToView(editor, length - 1);

            return rect.y + rect.height;
        } catch (Exception excep) {
        }
        return editor.getHeight();
    }

    @Override
    public Dimension getMinimumSize() {
        return this.getPreferredSize();
    }

    @Override
    public Dimension getPreferredSize() {
        if (!autoResize) {
            return super.getPreferredSize();
        }
        // Width is always reported as 0; only the height is computed.
        cachedSize.width = 0;
        // A zero height means nothing has been cached yet; after that, updateHeight keeps the
        // cached value current.
        if (cachedSize.height == 0) {
            cachedSize.height = getContentHeight() + getBorderHeight();
            if (cachedSize.height >= this.getMaximumSize().height) {
                cachedSize.height = this.getMaximumSize().height;
            }
        }
        return cachedSize;
    }

    private int getContentHeight() {
        Insets i = editor.getInsets();
        return getTextHeight() + i.top + i.bottom;
    }

    private int getBorderHeight() {
        Insets i = getInsets();
        Insets i2 = getViewport().getInsets();
        return i.top + i.bottom + i2.top + i2.bottom;
    }

    // Fits the pane's height to its text, limited by the maximum size
    public void updateHeight() {
        try {
            // Below 40 pixels wide the vertical scroll bar is switched off and narrow records it;
            // the next call while narrow switches it back to as-needed, even if the width is still
            // under 40.
            if ((getWidth() < 40) && !narrow) {
                narrow = true;
                setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_NEVER);
            } else if (narrow) {
                narrow = false;
                setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);
            }
            int prefHeight = getContentHeight() + getBorderHeight();
            int height = getHeight();
            int newHeight = height;
            int maxH = getMaximumSize().height;
            // With a maximum of 120, a pane 40 high needing 150 becomes 120 and one 100 high
            // needing 60 becomes 60. A pane already at the maximum that needs more is left
            // unchanged.
            if ((height <= prefHeight) && (height != maxH)) {
                newHeight = prefHeight;
                if (newHeight > maxH) {
                    newHeight = maxH;
                }
            } else if ((height > prefHeight) && (prefHeight != 0)) {
                newHeight = prefHeight;
            }
            if (newHeight != height) {
                // The new height is stored for getPreferredSize, then the layout is revalidated
                // from the root pane, or from the parent when there is no root pane.
                cachedSize.height = newHeight;

                this.invalidate();
                if (this.getRootPane() != null) {
                    getRootPane().validate();
                } else if (this.getParent() != null) {
                    getParent().validate();
                }
            }
        } catch (final Throwable t) {
            // On any failure the text is copied into a new plain styled document and auto-resize
            // is turned off, so later events no longer attempt resizing.
            UVCLogger.logException(t, "Exception in RecipientTextPane resize, resetting field in order to fix exception. ", true);
            try {
                String s = editor.getStyledDocument().getText(0, editor.getStyledDocument().getLength());
                editor.setDocument(new DefaultStyledDocument());
                setText(s);
                autoResize = false;
                this.invalidate();
                getRootPane().validate();
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void componentResized(ComponentEvent e) {
        if (autoResize) {
            // Deferred with invokeLater so the height is measured after the current event has been
            // processed.
            SwingUtilities.invokeLater(this);
        }
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        // Inserts and removals queue a height update; attribute-only changes are ignored.
        if (autoResize) {
            SwingUtilities.invokeLater(this);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        if (autoResize) {
            SwingUtilities.invokeLater(this);
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
    }

    @Override
    public void run() {
        updateHeight();
    }
}
