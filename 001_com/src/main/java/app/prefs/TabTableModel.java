/*
 * Table model over TabOrderPanel.rows with a read-only name column and an enabled checkbox column;
 * swapRows reorders rows for the Up and Down buttons.
 */
package app.prefs;

import com.dorritix.columns.model.ColumnInfo;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

class TabTableModel extends AbstractTableModel {

	final ColumnInfo[] columns;
	final TabOrderPanel panel;
	
	TabTableModel(final TabOrderPanel panel) {
    	super();
    	this.panel = panel;    	

		this.columns = new ColumnInfo[] {
				new ColumnInfo(null, this.panel.resources.getString("Name"), 100, SwingConstants.LEADING, true),
				new ColumnInfo(null, this.panel.resources.getString("Enable_Module"), 50, SwingConstants.CENTER, true)
		};
	}

	/**
	 * Swaps both list positions and order values and marks both rows changed. Example: A with
	 * order 3 at index 2 and B with order 5 at index 3 become B with order 3 at index 2 and A with
	 * order 5 at index 3.
	 */
	synchronized void swapRows(final int row1, final int row2) {
		TabRow newRow = (TabRow) this.panel.rows.get(row1);
		TabRow otherRow = (TabRow) this.panel.rows.get(row2);
		int temp = otherRow.order;
		otherRow.order = newRow.order;
		newRow.order = temp;
		newRow.changed = true;
		otherRow.changed = true;
		this.panel.rows.set(row2, newRow);
		this.panel.rows.set(row1, otherRow);
	}

	public int getRowCount() {
		return this.panel.rows.size();
	}

	public int getColumnCount() {
		return this.columns.length;
	}


	public String getColumnName(final int i) {
		return this.columns[i].toString();
	}

	/**
	 * Reports the class of row 0's value: ListItem for the name column and Boolean for the enabled
	 * column, which gives it a checkbox; with no rows getValueAt returns an empty string, so
	 * String.
	 */
	public Class getColumnClass(final int columnIndex) {
		return this.getValueAt(0, columnIndex).getClass();
	}

	public boolean isCellEditable(final int row, final int column) {
		if (column == 0) return false;
		
		int rowCount = this.getRowCount();
		if ((row < 0) || (row >= rowCount)) return false;
		// Rows whose moduleId is 6 cannot be toggled.
		return ((TabRow) this.panel.rows.get(row)).moduleId != 6;
	}

	public synchronized Object getValueAt(final int row, final int column) {
		int rowCount = this.getRowCount();
		if ((row < 0) || (row >= rowCount)) return "";

		TabRow rowObj = (TabRow) this.panel.rows.get(row);
		switch (column) {
		case 0:
			return rowObj.label;
		case 1:
			return ((rowObj.enabled) ? Boolean.TRUE : Boolean.FALSE);
		default:
			return "";
		}
	}

	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		TabRow row = (TabRow) this.panel.rows.get(rowIndex);
		// The row is marked changed for any column, but only column 1 stores the value.
		row.changed = true;
		switch (columnIndex) {
		case 1:
			row.enabled = (Boolean) aValue;
		}
	}

	String getTableName() {
		return "Folder Table";
	}



}
