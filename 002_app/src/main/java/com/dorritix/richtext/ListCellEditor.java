package com.dorritix.richtext;

import java.awt.Component;

import javax.swing.CellEditor;
import javax.swing.JList;

/**
 * Allows components other than JTable to use row-cell editors.
 * 
 */
public interface ListCellEditor extends CellEditor {
    /**
     * Sets an initial <code>value</code> for the editor and returns the component that edits it.
     * 
     * @param list
     *            the JList that is asking the editor to edit
     * @param value
     *            the value of the cell to be edited
     * @param isSelected
     *            true if the cell is selected
     * @param cellNbr
     *            the index of the cell containing the value
     * @return the component for editing
     */
    Component getListCellEditorComponent(JList list, Object value, boolean isSelected, int cellNbr);

}
