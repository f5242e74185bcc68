/*
 * Escape-key action for EditableList that discards the current edit through removeEditor without
 * writing the value back; it reports itself enabled only while the owning list is editing.
 */
package com.dorritix.richtext;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CancelEditAction extends AbstractAction {

    final EditableList owner;

    CancelEditAction(EditableList aThis) {
        owner = aThis;
    }

    /** Invoked when the user presses escape. */
    public void actionPerformed(ActionEvent e) {
        EditableList list = (EditableList) e.getSource();
        list.removeEditor();
    }

    /** Only do when editing. */
    public boolean isEnabled() {
        return owner.isEditing();
    }
}
