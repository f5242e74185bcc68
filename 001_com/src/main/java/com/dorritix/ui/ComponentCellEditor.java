/*
 * A Swing table cell editor that shows one fixed JComponent for every cell and fills it from the
 * cell's value. The value it returns is the one it was given, unchanged. Sliders get the value as
 * an int. Components implementing TableEditorMouseHandler get a Calendar or Date, or the Date
 * inside a ListItem. Whether a mouse event starts editing depends on clickToEdit, and stopAllowed
 * decides whether stopping is permitted.
 */
package com.dorritix.ui;

import com.dorritix.columns.model.ListItem;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

public class ComponentCellEditor
    extends AbstractCellEditor
    implements TableCellEditor
{
    protected Object value;
    JComponent component;
    private boolean stopAllowed = true;
    private boolean clickToEdit = true;
    boolean editable = true;

    public ComponentCellEditor(JComponent comp, boolean isEditable, boolean allowStop)
    {

        component = comp;
        editable = isEditable;
        stopAllowed = allowStop;

    }

    public Object getCellEditorValue()
    {
        // This is the value passed in by the last getTableCellEditorComponent call; nothing is
        // read back from the component.
        return value;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {

        this.value = value;
        if (component instanceof JSlider) {
            // The value must be a Number; for example, 7.9 becomes 7, while a null or non-Number
            // value throws here.
            int ivalue = ((Number)value).intValue();
            // The slider is updated later on the event queue rather than during this call.
            SwingUtilities.invokeLater(() -> ((JSlider)component).setValue(ivalue));
        } else if (component instanceof TableEditorMouseHandler) {
            TableEditorMouseHandler teh = (TableEditorMouseHandler)component;
            // A null value passes the cast and goes to setCalendar, so an empty cell clears the
            // component.
            if (value == null || value instanceof Calendar) {
                teh.setCalendar((Calendar)value);
            } else if (value instanceof Date) {
                teh.setDate((Date)value);
            } else if (value instanceof ListItem) {

                // only a non-empty item holding a date sets the date; otherwise the date is cleared
                if (((ListItem)value).text.length() != 0 && ((ListItem)value).value instanceof Date) {
                    teh.setDate((Date)((ListItem)value).value);
                } else {
                    teh.setCalendar((Calendar)null);
                }

            }

        }

        return component;

    }

    public boolean shouldSelectCell(EventObject evtObj)
    {
        return true;
    }

    void setClickToEdit(boolean s)
    {
        clickToEdit = s;
    }

    public boolean isCellEditable(EventObject e)
    {

        if (e instanceof MouseEvent) {
            if (clickToEdit) {
                // Only a click count of exactly 1 starts editing, so the second event of a double
                // click (count 2) does not.
                return ((MouseEvent)e).getClickCount() == 1;
            } else
                return false;
        } else
            return true;

    }

    /**
     * Editing is stopped and listeners are notified only when stopAllowed is set; otherwise this
     * returns false and editing continues.
     */
    public boolean stopCellEditing()
    {
        if (!stopAllowed)
        {
            return false;
        }
        return super.stopCellEditing();
    }

}
