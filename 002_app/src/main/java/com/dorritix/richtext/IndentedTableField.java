package com.dorritix.richtext;

import java.awt.ComponentOrientation;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Special LimitedTextField that passes on the mouse clicks, presses and releases it receives to the related table.
 */
public class IndentedTableField extends LimitedTextField implements FocusListener {
	private JTable table;

	/**
	 * The indentation, specifically to be used for this TextField.
	 */
	public int indent;

	/**
	 * Constructor. Puts a visual margin of 1 pixel on all sides of the field and
	 * disables the select-all function upon setText().
	 * @param table The related table, which receives the mouse events.
	 */
	public IndentedTableField(JTable table) {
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
		// The field handles the event first and then forwards it to the table in table
		// coordinates.
		super.processMouseEvent(e);

		if (table instanceof EnhancedTable) {
			int id = e.getID();
			
			e.setSource(table);
			Point locationOnScreen = this.getLocationOnScreen();
			Point tableLocation = table.getLocationOnScreen();
			
			// A field at (110, 40) over a table at (100, 20) shifts the point by (10, 20).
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
	 * Will reshape the bounds of the text field, according to the indentation value.
	 */
	@Override
	public void reshape(int x, int y, int width, int height) {
        // setBounds goes through reshape, so every bounds change is indented here.
        ComponentOrientation orientation = this.getComponentOrientation();
        
        // With indent 16, bounds (0, 0, 200, 20) become (16, 0, 184, 20).
        if (orientation.isLeftToRight())
            super.reshape(x + indent, y, width - indent, height);
        else
            super.reshape(x + 2, y, width - indent, height);
	}

	/**
	 * Receiving focus from elsewhere, doesn't do anything.
	 */
	public void focusGained(FocusEvent e) {
	}
	
	/**
	 * Losing focus to elsewhere; if this focuslost event was not temporary, the other component is not the table and the table is in editing mode, then stop the 
	 * celleditor in the table.
	 */
	public void focusLost(FocusEvent e) {
		// Editing stops only on a permanent loss to a component other than the table.
		// getCellEditor is assumed non-null while the table is editing.
		if (!e.isTemporary() && table.isEditing() && e.getOppositeComponent() != table)
			table.getCellEditor().stopCellEditing();
	}
}
