/*
 * Watches permanent focus changes while an EditableList is editing with terminateEditOnFocusLost
 * set. It walks from the new focus owner up through its parents: reaching the list keeps the edit,
 * while reaching the list's own top-level window commits it, or cancels it if the commit is
 * refused.
 */
package com.dorritix.richtext;

import java.applet.Applet;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

class FocusLostListener implements PropertyChangeListener {
    KeyboardFocusManager focusManager;
    final EditableList owner;

    public FocusLostListener(EditableList editableList, KeyboardFocusManager fmgr) {
        owner = editableList;
        focusManager = fmgr;
    }

    public void propertyChange(PropertyChangeEvent e) {
        if (!owner.isEditing() || owner.getClientProperty("terminateEditOnFocusLost") != Boolean.TRUE) {
            return;
        }

        // With no focus owner, or focus in another window, the walk ends without touching the
        // edit; e.g. focus moving to a field in the same frame reaches that frame and ends
        // editing, whereas focus in a separate dialog reaches the dialog and editing continues.
        Component c = focusManager.getPermanentFocusOwner();
        while (c != null) {
            if (c == owner) {
                // focus remains inside the list
                return;
            } else if ((c instanceof Window)
                    || (c instanceof Applet && c.getParent() == null)) {
                if (c == SwingUtilities.getRoot(owner)) {
                    if (!owner.getCellEditor().stopCellEditing()) {
                        owner.getCellEditor().cancelCellEditing();
                    }
                }
                break;
            }
            c = c.getParent();
        }
    }

}
