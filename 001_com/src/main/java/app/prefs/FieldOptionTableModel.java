package app.prefs;

import app.contacts.Option;
import com.dorritix.columns.model.ColumnInfo;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The table model for field options
 */
class FieldOptionTableModel extends AbstractTableModel
{
	FieldOptionTableModel(CustomFieldDialog aDialog)
	{
		owner = aDialog;
		columns = new ColumnInfo[]
							{
								new ColumnInfo(null, owner.localeBundle.getString("Name"), 100, 10, true)
							};
		pendingFocus = false;

		options = new ArrayList();
	}

	/**
	 * Gets an option at a specific index 
	 * @param index the index of the option
	 * @return a option
	 */
	synchronized Option getOption(int index)
	{
		return (Option)options.get(index);
	}
	
	/**
	 * Swaps the position of two options
	 * @param index1 the first index
	 * @param index2 the second index
	 */
	synchronized void swapOptions(int index1, int index2)
	{
		Option obj2 = (Option)options.get(index2);
		Option obj1 = (Option)options.get(index1);
		options.set(index2, obj1);
		options.set(index1, obj2);
	}

	/**
	 * Remove a option at a specific index
	 * @param index the index
	 */
	synchronized void removeOption(int index)
	{
		options.remove(index);
		fireTableRowsDeleted(index, index);
	}

	/**
	 * Add a new option
	 */
	synchronized void addOption()
	{
		// A value of -1 marks an option that is not yet stored.
		Option newOption = new Option(-1, owner.localeBundle.getString("New_Field"));
		// Add to the list
		options.add(newOption);
		final int newRow = options.size();

		// The flag is set before the insert event, so the repaint of the new last row opens its
		// editor once, later, through invokeLater.
		pendingFocus = true;
		fireTableRowsInserted(newRow - 1, newRow - 1);
		// This has to follow the insert event, or the selection would point at a row the table
		// does not know about yet.
		owner.optionsTable.setRowSelectionInterval(newRow - 1, newRow - 1);

		// Make sure new row is visible
		Rectangle cellRect = owner.optionsTable.getCellRect(newRow - 1, 0, false);
		if(cellRect != null)
			owner.optionsTable.scrollRectToVisible(cellRect);
	}

	// inherited from AbstractTableModel
	public int getRowCount()
	{
		return options == null ? 0 : options.size();
	}

	// inherited from AbstractTableModel
	public int getColumnCount()
	{
		return 1;
	}

	// inherited from AbstractTableModel
	public String getColumnName(int column)
	{
		return columns[column].toString();
	}

	// inherited from AbstractTableModel
	public Class getColumnClass(int column)
	{
		// With an empty table, getValueAt returns "", so the column is reported as String.
		return getValueAt(0, column).getClass();
	}

	// inherited from AbstractTableModel
	public boolean isCellEditable(int row, int column)
	{
		return true;
	}

	// inherited from AbstractTableModel
	public synchronized Object getValueAt(int row, int column)
	{
		int count = getRowCount();

		if(row < 0 || row >= count)
			return "";

		if(row == count - 1 && pendingFocus)
		{
			pendingFocus = false;
			SwingUtilities.invokeLater(
					() ->
					{
						// The row is the count captured when the flag was read.
						owner.optionsTable.editCellAt(count - 1, 0);
						Component editor = owner.optionsTable.getEditorComponent();
						editor.requestFocus();
						if(editor instanceof JTextField)
							((JTextField)editor).selectAll();
					});
		}
		
		switch(column)
		{
			case 0:
			{
				return (options.get(row).toString());
			}
		}
		return "";
	}

	// inherited from AbstractTableModel
	public void setValueAt(Object value, int row, int column)
	{
		Option obj = (Option)options.get(row);
		switch(column)
		{
			case 0:
			{
				obj.label = value.toString();
				break;
			}
		}
	}

	synchronized int loadOptions()
	{
		// A field with no options leaves the list unchanged and returns 0. Otherwise the options
		// are appended and the method returns 1.
		if(owner.field.options == null)
		{
			return 0;
		}
		options.addAll(Arrays.asList(owner.field.options));
		return 1;
	}

	final ColumnInfo[] columns;
	final CustomFieldDialog owner;
	ArrayList options;
	private boolean pendingFocus;
}
