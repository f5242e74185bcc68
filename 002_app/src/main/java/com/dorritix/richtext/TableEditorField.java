package com.dorritix.richtext;

import java.awt.Insets;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Special MaskedTextField that passes on the mouse clicks, presses and releases it receives to the related table.
 */
public class TableEditorField extends MaskedTextField implements FocusListener {
	private JTable table;
	
	/**
	 * Constructor. Puts a visual margin of 1 pixel on all sides of the field and
	 * disables the select-all function upon setText().
	 * @param table The related table, which receives the mouse events.
	 */
	public TableEditorField(JTable table) {
		putClientProperty ("Quaqua.Component.visualMargin", new Insets (1, 1, 1, 1));
		putClientProperty ("WebDev.disableSelectAllOnSetText", true);

		this.table = table;
		addFocusListener(this);
	}

	/**
	 * Processes the mouse event received. If the related table is an EnhancedTable, the event is then
	 * moved to the table's coordinates and its clicks, presses and releases are passed on to the table.
	 */
	@Override
	public void processMouseEvent(MouseEvent e){
		// The field handles the event first. After that the same event object is changed and
		// handed to the table.
		super.processMouseEvent(e);

		if (table instanceof EnhancedTable) {
			int id = e.getID();
			
			e.setSource(table);
			// getLocationOnScreen throws if either component is not showing.
			Point locationOnScreen = this.getLocationOnScreen();
			Point tableLocation = table.getLocationOnScreen();
			
			// Moves the point into table coordinates. A field at (110, 40) over a table at (100,
			// 20) shifts it by (10, 20).
			e.translatePoint(locationOnScreen.x - tableLocation.x, locationOnScreen.y - tableLocation.y);
			
			switch (id) {
			case MouseEvent.MOUSE_CLICKED:
				((EnhancedTable)table).mouseClicked(e);
				break;
			case MouseEvent.MOUSE_PRESSED:
				((EnhancedTable)table).mousePressed(e);
				break;
			case MouseEvent.MOUSE_RELEASED:
				((EnhancedTable)table).mouseReleased(e);
				break;
			default:
			}
		}
   }

	/**
	 * Receiving focus from elsewhere, doesn't do anything.
	 */
	@Override
	public void focusGained(FocusEvent e) {
		
	}
	
	/**
	 * Losing focus to elsewhere; if this focuslost event was not temporary, the other component is not the table and the table is in editing mode, then stop the 
	 * celleditor in the table.
	 */
	@Override
	public void focusLost(FocusEvent e) {
		// Temporary losses, such as a window switch, and focus moving to the table itself leave
		// editing running.
		if (!e.isTemporary() && table.isEditing() && e.getOppositeComponent() != table)
			table.getCellEditor().stopCellEditing();
	}
}
