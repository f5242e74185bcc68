/*
 * Text area in which Tab moves focus on instead of inserting a tab character, with custom tooltips
 * and an undo helper reinstalled whenever its document is replaced.
 */
package com.dorritix.ui;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.HashSet;

import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.text.Document;

public class TabFocusTextArea extends JTextArea {
    private final TextEditPopup inputHelper = new TextEditPopup(this, true);

    public TabFocusTextArea() {
        // Tab moves focus forward instead of inserting a tab character
        HashSet forwardKeys = new HashSet(2);
        // This replaces the whole forward set, so only plain Tab with no modifiers moves focus
        // forward. The backward keys are left unchanged.
        forwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
        this.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeys);
    }

    @Override
    public JToolTip createToolTip() {
        CustomToolTip c = new CustomToolTip();
        c.setComponent(this);
        return c;
    }

    @Override
    public void setDocument(Document doc) {
        super.setDocument(doc);
        // This is null on the call made from the JTextArea constructor, which runs before this
        // field is initialized.
        if(this.inputHelper != null) {
            this.inputHelper.installUndoManager();
        }

    }
}
