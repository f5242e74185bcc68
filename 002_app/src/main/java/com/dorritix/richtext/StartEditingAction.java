/*
 * F2 action for EditableList: an unfocused list first commits any edit, stopping if that is
 * refused, and only takes focus; a focused list edits its anchor row with a null event, skipping
 * the click delay, and focuses the new editor.
 */
package com.dorritix.richtext;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.CellEditor;

class StartEditingAction extends AbstractAction {

    /** Initiate editing. */
    public void actionPerformed(ActionEvent e) {
        EditableList list = (EditableList) e.getSource();
        if (!list.hasFocus()) {
            CellEditor ed = list.getCellEditor();
            if (ed != null && !ed.stopCellEditing()) {
                return;
            }
            list.requestFocus();
            return;
        }
        // An anchor of -1 fails editCellAt's range check, so no editor appears.
        list.editCellAt(list.getSelectionModel().getAnchorSelectionIndex(),
                null);
        Component editorComp = list.getEditorComponent();
        if (editorComp != null) {
            editorComp.requestFocus();
        }
    }
}
