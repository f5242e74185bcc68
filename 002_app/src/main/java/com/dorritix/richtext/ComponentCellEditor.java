package com.dorritix.richtext;

import com.dorritix.h.renderer.SortableListItem;

import java.awt.Component;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * General celleditor which puts the given JComponent in the to-be-edited cell. The value returned is the object associated with the current handled row/column.
 */
public class ComponentCellEditor extends AbstractCellEditor implements TableCellEditor {
	/**
	 * Holds the value as passed in. Edits made in the component do not change it.
	 */
	protected Object value;
	
	JComponent component;
	
	private boolean allowStop = true;
		
	/**
	 * Constructor.
	 * 
	 * @param component the related component that will be selected and the cell populated with.
	 */
	public ComponentCellEditor(JComponent component, boolean allowStop) {
		this.component = component;
		
		this.allowStop  = allowStop;
	}

	/**
	 * Returns the value.
	 * 
	 * @see javax.swing.CellEditor#getCellEditorValue()
	 */
	public Object getCellEditorValue() {
		return value;
	}
	
	/**
	 * Stores the value and returns the component.
	 * 
	 * A JSlider gets the value as integer, set later on the event thread. A CalendarField gets the value
	 * if it is a Calendar, a Date or null; for a SortableListItem with text and a Date as sort key it gets that date,
	 * for any other SortableListItem it is cleared.
	 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
	 */
	public Component getTableCellEditorComponent(final JTable table, Object aValue, boolean isSelected, int row, int column) {
		this.value = aValue;
		
		if (component instanceof JSlider) {
			// aValue must be a non-null Number, otherwise this throws.
			final int value = ((Number)aValue).intValue();
			
			// The slider value is set on the event thread after the component is returned.
			SwingUtilities.invokeLater(new SliderValueRunnable(this, value));
		}else if (component instanceof CalendarField) {
			CalendarField calendarField = (CalendarField)component;
			
			// Values of any other type leave the field as it was.
			if (aValue == null || aValue instanceof Calendar)
				calendarField.setCalendar((Calendar)aValue);
			else if (aValue instanceof Date)
				calendarField.setDate((Date)aValue);
			else if (aValue instanceof SortableListItem) {
				// Needs non-empty text and a Date sort key. Otherwise the field is cleared.
				if (((SortableListItem)aValue).text.length() != 0 && ((SortableListItem)aValue).sortKey instanceof Date)
					calendarField.setDate((Date)(((SortableListItem)aValue).sortKey));
				else
					calendarField.setCalendar(null);
			}
		}
		
		return component;
	}

	/**
	 * Always allow selection of the cell.
	 * 
	 * @see javax.swing.CellEditor#shouldSelectCell(java.util.EventObject)
	 */
	public boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}
	
	/**
	 * Stops via the parent's stopCellEditing(), unless allowStop is
	 * false, in which case return false.
	 * 
	 * @see javax.swing.CellEditor#stopCellEditing()
	 */
	@Override
	public boolean stopCellEditing() {
		// When allowStop is false, listeners are not told and editing continues.
		if (!allowStop)
			return false;
		
		return super.stopCellEditing();
	}
	
}
