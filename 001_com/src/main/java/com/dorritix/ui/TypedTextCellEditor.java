/*
 * A text-field cell editor that turns the typed text into the column's class through that class's
 * String constructor. getTableCellEditorComponent resets the state and looks up the constructor,
 * so it must run before stopCellEditing. stopCellEditing then converts the text and stores the
 * result for getCellEditorValue. If conversion throws, the field gets a red border and editing
 * stays open. Columns of type Object, ListItem or CustomCellValue keep the raw text, and so does
 * any column when convertValues is off.
 */
package com.dorritix.ui;

import com.dorritix.columns.model.ListItem;
import com.dorritix.table.model.CustomCellValue;
import com.dorritix.utils.UVCLogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class TypedTextCellEditor extends DefaultCellEditor {
    protected boolean shouldSelect = true;
    protected boolean anyClickEdits = false;
    private boolean editable = true;
    private boolean convertValues = true;

    private final Class[] constructorArgTypes = new Class[] { String.class };
    private Constructor valueConstructor;
    /**
     * Holds the converted result. It is null when an edit starts and is set only by a successful
     * conversion.
     */
    private Object parsedValue;

    public TypedTextCellEditor(JTextField jtf)
    {

        // The defaults are: select the cell, start editing on a single click only, and convert
        // values.
        this(jtf,true, false, true);

    }

    public TypedTextCellEditor(JTextField jtf, boolean sel,
            boolean clickEdit, boolean convertVal)
    {

        super(jtf);
        shouldSelect = sel;
        anyClickEdits = clickEdit;
        convertValues = convertVal;

    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean sel, int row, int column)
    {

        // Resetting the value and the black border clears any red error border and old result left
        // by an earlier edit.
        parsedValue = null;
        ((JComponent) this.getComponent()).setBorder(new LineBorder(Color.black));

        try
        {

            valueConstructor = null;
            // For example, an Integer column yields the Integer(String) constructor, so the text
            // "42" becomes Integer 42.
            Class valueClass = table.getColumnClass(column);

            // look up a String constructor to convert the edited text into the column's type
            if (convertValues && valueClass != Object.class && valueClass != ListItem.class
                    && valueClass != CustomCellValue.class)
                valueConstructor = valueClass.getConstructor(constructorArgTypes);

        } catch (Throwable e)
        {

            // A failed lookup is only logged, and valueConstructor stays null.
            UVCLogger.logInfo("getTableCellEditorComponent failed to get constructor for value type.");

        }

        Component editorComp = super.getTableCellEditorComponent(table, value,
            sel, row, column);
        if (editorComp instanceof JTextField)
        {
            ((JTextField) editorComp).setFont(table.getFont());
        }
        return editorComp;

    }

    @Override
    public boolean stopCellEditing()
    {

        // The delegate of a text-field DefaultCellEditor returns the field's text.
        String editorVal = (String) super.getCellEditorValue();

        try
        {
            // Empty text is stored as "" only for String or unconverted columns. Other types leave
            // parsedValue as it was, normally null, so clearing an Integer cell yields null.
            if ("".equals(editorVal))
            {
                if (valueConstructor == null
                        || valueConstructor.getDeclaringClass() == String.class)
                    parsedValue = editorVal;

            } else if (valueConstructor != null)
            {
                // Text such as "abc" in an Integer column makes the constructor throw, which the
                // catch below handles.
                parsedValue = valueConstructor.newInstance(editorVal);
            } else
                parsedValue = editorVal;
        } catch (Throwable t)
        {
            ((JComponent) this.getComponent()).setBorder(new LineBorder(
                Color.red));
            // Returning false keeps the editor open so the user can correct the text.
            return false;
        }

        return super.stopCellEditing();
    }

    @Override
    public Object getCellEditorValue()
    {
        return parsedValue;
    }

    @Override
    public boolean shouldSelectCell(EventObject evtObj)
    {
        return shouldSelect;
    }

    public void setEditable(boolean s)
    {
        editable = s;
    }

    @Override
    public boolean isCellEditable(EventObject e)
    {

        if (e instanceof MouseEvent)
        {
            if (editable)
            {
                // Mouse editing needs editable set, and then either a single click or
                // anyClickEdits, which accepts any click count.
                return (anyClickEdits || ((MouseEvent) e).getClickCount() == 1);

            } else
                return false;
        } else
            return true;

    }

}
