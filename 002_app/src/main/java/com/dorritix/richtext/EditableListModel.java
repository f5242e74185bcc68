package com.dorritix.richtext;

import javax.swing.ListModel;

/**
 * Extension of ListModel for editing list data elements. Called by EditableList editor methods.
 * 
 */
public interface EditableListModel extends ListModel {
    /**
     * Checked before any edit starts. False keeps the row read-only.
     */
    boolean isEditableAt(int index);

    /**
     * Receives the editor's value when editing stops at that index.
     */
    void setValueAt(Object value, int index);

}
