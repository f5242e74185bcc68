/*
 * Backs the category preferences table. loadCategories reads the user's categories once into
 * allCategories, then filters them by view type into visibleCategories, which is what the rows
 * show. Removing a row drops the entry from both lists and keeps saved entries in
 * deletedCategories; adding appends a code-0 entry to both lists. After an add, the first paint of
 * the new last row opens an editor on its description, so the new name is selected and ready to
 * type over.
 */
package app.prefs;

import app.attachments.LinkCategoryNoteQuery;
import com.dorritix.columns.model.CellStyle;
import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.columns.model.ListItem;
import com.dorritix.data.CategoryData.ViewType;
import com.dorritix.data.UserColorsAndSettingsData;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;
import resources.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The table model for categories
 */
class CategoryTableModel extends AbstractTableModel
{
	/**
	 * Builds the description, module type and color columns and two empty lists. allCategories
	 * stays null until loadCategories runs, so adding or removing rows needs that call first.
	 */
	CategoryTableModel(CategoryPanel aCategoryPanel)
	{
		owner = aCategoryPanel;
		columns = new ColumnInfo[]
						{
							  new ColumnInfo(null, owner.resources.getString("Category_Description"), 200, 10, true)
							, new ColumnInfo(null, owner.resources.getString("Module_Type"), 100, 10, true)
							, new ColumnInfo("Resources/MainPackage/LocaleInfo", "Color", 50, 0, true)
						};
		visibleCategories = new ArrayList();
		deletedCategories = new ArrayList();
	}

	/**
	 * Gets a category at a specific index 
	 * @param index the index of the category
	 * @return a category
	 */
	synchronized CategoryEntry getCategory(int index)
	{
		return (CategoryEntry)visibleCategories.get(index);
	}
	
	/**
	 * Remove a category at a specific index
	 * @param index the index
	 */
	synchronized void removeCategory(int index)
	{
		// Entries with code 0 exist only in memory, so only entries with a nonzero code go to
		// deletedCategories. Removing the entry from allCategories as well keeps a later refilter
		// from bringing the row back.
		final CategoryEntry category = (CategoryEntry)visibleCategories.get(index);
		if(category.code != 0)	// categories with code 0 were never saved
			deletedCategories.add(category);
		allCategories.remove(category);
		visibleCategories.remove(index);
		fireTableRowsDeleted(index, index);
	}

	/**
	 * Add a new category
	 */
	synchronized void addCategory()
	{
		CellStyle style = new CellStyle(null, null);
		style.visible = false;

		CategoryEntry newCat;
		// The new entry's index follows the last visible row's index, so last index 4 gives 5; an
		// empty view starts at 0.
		if(visibleCategories.size() > 0)
		{
			CategoryEntry lastCat = (CategoryEntry)visibleCategories.get(visibleCategories.size() - 1);
			newCat = new CategoryEntry(owner, new ListItem(owner.resources.getString("Default"), style, null),
										    0, owner.resources.getString("New_Category"), null, ViewType.ALL, lastCat.index + 1);
		}
		else
		{
			newCat = new CategoryEntry(owner, new ListItem(owner.resources.getString("Default"), style, null),
										    0, owner.resources.getString("New_Category"), null, ViewType.ALL, 0);
		}

		// Add to the list
		visibleCategories.add(newCat);
		allCategories.add(newCat);
		final int newRow = visibleCategories.size();

		// Set before the insert event so that the table's repaint of the new last row goes through
		// getValueAt and starts editing it. With 3 rows before the add, newRow is 4 and row 3 is
		// inserted, selected and scrolled into view.
		pendingFocus = true;
		fireTableRowsInserted(newRow - 1, newRow - 1);
		owner.table.setRowSelectionInterval(newRow - 1, newRow - 1);

		// Make sure new row is visible
		Rectangle cellRect = owner.table.getCellRect(newRow - 1, 0, false);
		if(cellRect != null)
			owner.table.scrollRectToVisible(cellRect);
	}
	// inherited from AbstractTableModel
	public int getRowCount()
	{
		return visibleCategories == null ? 0 : visibleCategories.size();
	}

	// inherited from AbstractTableModel
	public int getColumnCount()
	{
		return columns.length;
	}

	// inherited from AbstractTableModel
	public String getColumnName(int column)
	{
		return columns[column].toString();
	}

	// inherited from AbstractTableModel
	public Class getColumnClass(int column)
	{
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

		// One-shot hook for addCategory: the flag is cleared here and the edit is deferred with
		// invokeLater so it runs after the current paint, on the description column wherever the
		// view has moved it.
		if(row == count - 1 && pendingFocus)
		{
			pendingFocus = false;
			SwingUtilities.invokeLater(
					() ->
					{
						owner.table.editCellAt(count - 1, owner.table.convertColumnIndexToView(0));
						Component editor = owner.table.getEditorComponent();
						editor.requestFocus();
						if(editor instanceof JTextField)
							((JTextField)editor).selectAll();
					});
		}
		
		CategoryEntry category = (CategoryEntry)visibleCategories.get(row);
		switch(column)
		{
			case 0:
			{
				return (category.toString());
			}

			case 1:
			{
				if(category.viewType == ViewType.ALL)
					return LocaleUtils.getString("Resources/LocaleInfo", "All");
				// Other view types map to the ModuleNameText names by ordinal minus one, so
				// ordinal 2 shows the second name; an ordinal beyond the array falls through to an
				// empty string.
				if(category.viewType.ordinal() <= Messages.getStringArray("ModuleNameText").length)
					return Messages.getStringArray("ModuleNameText")[category.viewType.ordinal() - 1];
				break;
			}

			case 2:
			{
				return (category.label);
			}
		}
		return "";
	}

	// inherited from AbstractTableModel
	public void setValueAt(Object value, int row, int column)
	{
		CategoryEntry category = (CategoryEntry)visibleCategories.get(row);
		category.modified = true;

		switch(column)
		{
			case 0:
			{
				category.name = value.toString();
				if(category.name.length() > 100)
					category.name = category.name.substring(0, 100);
				break;
			}

			case 1:
			{
				// The passed value is ignored here: the view type comes from the owner's editor
				// combo, whose index is taken as a ViewType ordinal, and nothing changes when no
				// item is selected.
				if(owner.editorCombo.getSelectedIndex() != -1)
					category.viewType = ViewType.values()[owner.editorCombo.getSelectedIndex()];
				break;
			}

			case 2:
			{
				Color fg = ((ListItem)value).getForeground();
				category.label.style.foreground = fg;
				// A null color means the default: the label then shows the Default text, while a
				// chosen color shows an empty label painted in that color.
				category.label.text = fg == null ? (owner.resources.getString("Default")) : "";
				category.color = fg;
				break;
			}
		}
	}
	
	String getCaption()
	{
		return "Category Table";
	}

	int loadCategories(ViewType viewType)
	{
		// The query runs only on the first call; later calls only refilter the cached entries, so
		// a fresh read from the database needs allCategories set back to null.
		if(allCategories == null)
		{
			allCategories = new ArrayList();
			ResultSetInterface result = new LinkCategoryNoteQuery(1, 1, owner.application.getGlobalPool().getUserIDCode(), owner.application).getResult();
			if(result != null)
			{
				while(result.moveNext())
				{
					try
					{
						int catID = result.getLong(0);
						String catName = result.getStringNoNull(1);
						String catColor = result.getStringNoNull(2);
						int viewTypeDB = result.getLong(3);

						// Rows with code 0 or a stored view type of 1000 or more are skipped; a
						// row that throws is logged and skipped without ending the loop.
						if(catID != 0 && viewTypeDB < 1000)
						{
							Color color = UserColorsAndSettingsData.getColor(catColor, false);
							CellStyle style = new CellStyle(color, null);
							style.visible = false;
							allCategories.add(new CategoryEntry(owner, new ListItem(color == null ? (owner.resources.getString("Default")) : "",
																								 style, null),
																				 catID, catName, color, ViewType.getViewTypeFromDb(viewTypeDB), 0));
						}
					}
					catch(Throwable exc)
					{
						UVCLogger.logException(exc, "SelectCategory: " + exc, false);
					}
				}
				result.close();
			}
		}

		// The filtered list is built outside the lock and swapped in under it, so synchronized
		// readers see either the whole old list or the whole new one. The method always returns 1.
		ArrayList newVisibleCategories = new ArrayList(allCategories.size());
		for(CategoryEntry c : (ArrayList<CategoryEntry>)allCategories)
		{
			if(viewType == ViewType.ALL || c.viewType == viewType)
				newVisibleCategories.add(c);
		}
		synchronized (this)
		{
			visibleCategories = newVisibleCategories;
		}
		return 1;
	}

	final ColumnInfo[] columns;
	final CategoryPanel owner;
	ArrayList allCategories;
	ArrayList visibleCategories;
	ArrayList deletedCategories;
	private boolean pendingFocus;
}
