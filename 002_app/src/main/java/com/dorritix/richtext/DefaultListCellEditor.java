/*
 * Adapts DefaultCellEditor for EditableList: getListCellEditorComponent loads the value into the
 * delegate and returns the one shared editor component, while isCellEditable adds a clickable gate
 * that EditableList sets before each mouse-started edit.
 */
package com.dorritix.richtext;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

/**
 * Editor compatible with EditableList. Adapted from DefaultCellEditor to delay editing after a click on
 * selected item.
 * 
 */
public class DefaultListCellEditor extends DefaultCellEditor implements ListCellEditor {
    /**
     * Subclasses may set this so a text field editor accepts a mouse press with any click count.
     */
    protected boolean forceEdit = false;
    private boolean clickable = true;

    public DefaultListCellEditor(JCheckBox checkBox) {
        super(checkBox);
    }

    public DefaultListCellEditor(JComboBox comboBox) {
        super(comboBox);
    }

    public DefaultListCellEditor(JTextField textField) {
        super(textField);
    }

    /**
     * isSelected and index are ignored; every call returns the same editorComponent.
     */
    public Component getListCellEditorComponent(JList list, Object value,
            boolean isSelected, int index) {
        delegate.setValue(value);
        return editorComponent;
    }

    void setClickable(boolean b) {
        clickable = b;
    }

    /**
     * Text fields start on a mouse press only when clickable and either forceEdit or a single
     * click, so a double-click press (count 2) is refused; keyboard or null events always pass,
     * and other editors keep DefaultCellEditor's rule.
     */
    public boolean isCellEditable(EventObject e) {
        if (editorComponent instanceof JTextField == false) {
            return super.isCellEditable(e);
        }
        if (e instanceof MouseEvent) {
            return clickable && (forceEdit || ((MouseEvent) e).getClickCount() == 1);
        }
        return true;
    }

}
