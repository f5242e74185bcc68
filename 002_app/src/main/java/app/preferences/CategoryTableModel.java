/*
 * Backs the category table in the preferences panel. loadCategories reads every category once into
 * dbCategories, then fills categories with those matching a view type; the table reads and edits
 * only categories. addCategory appends to both lists, and removeCategory moves a row to
 * deletedCategories. Each edit sets a row's modified flag, which CategorySaveTask reads to decide
 * what to store.
 */
package app.preferences;

import app.fileattachments.UserDataQuery;

import com.dorritix.data.CategoryData;
import com.dorritix.data.UserColorsAndSettingsData;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.h.renderer.ItemStyle;
import com.dorritix.h.renderer.SortableListItem;
import com.dorritix.h.renderer.TableColumnInfo;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import resources.BundleRegistry;

class CategoryTableModel extends AbstractTableModel
{
  final TableColumnInfo[] columns;
  /**
   * Cache of all categories read from storage; it stays null until the first loadCategories call,
   * and only that call queries.
   */
  ArrayList dbCategories;
  /**
   * The rows shown, a subset of dbCategories chosen by view type; loadCategories replaces the
   * whole list.
   */
  ArrayList categories;
  ArrayList deletedCategories;
  /**
   * Set by addCategory and cleared by getValueAt once the new last row is read, so the editor is
   * started only once.
   */
  private boolean pendingSelect;
  final CategoryPreferencePanel owner;

  CategoryTableModel(CategoryPreferencePanel cat)
  {
    owner = cat;

    columns = new TableColumnInfo[3];
    columns[0] = 
      new TableColumnInfo(null, owner.resourceBundle.getString("Category_Description"), 200, 10, true);
    columns[1] =
      new TableColumnInfo(null, owner.resourceBundle.getString("Module_Type"), 100, 10, true);
    columns[2] = 
      new TableColumnInfo("Resources/MainPackage/LocaleInfo", "Color", 50, 0, true);

    pendingSelect = false;
    categories = new ArrayList();
    deletedCategories = new ArrayList();
  }

  synchronized CategoryItem getCategory(int row)
  {
    return (CategoryItem)categories.get(row);
  }

  synchronized void removeCategory(int row)
  {
    // The item is kept so that CategorySaveTask can delete it from storage later.
    deletedCategories.add(categories.get(row));
    categories.remove(row);
 
    fireTableRowsDeleted(row, row);
  }

  synchronized void addCategory()
  {
    ItemStyle itemStyle = new ItemStyle(null, null);
    itemStyle.enabled = false;
    // The new row's index is one past the last row's, so a last index of 5 gives 6; an empty table
    // starts at 0.
    if (categories.size() > 0) {
      CategoryItem item = (CategoryItem)categories
        .get(categories.size() - 1);
      categories.add(new CategoryItem(owner, new SortableListItem(owner.resourceBundle
        .getString("Default"), itemStyle, null), 
        0, 
        owner.resourceBundle.getString("New_Category"), 
        null, 
        CategoryData.ViewType.ALL, 
        item.index + 1));
    } else {
      categories.add(new CategoryItem(owner, new SortableListItem(owner.resourceBundle
        .getString("Default"), itemStyle, null), 
        0, 
        owner.resourceBundle
        .getString("New_Category"), 
        null, 
        CategoryData.ViewType.ALL, 
        0));
    }
    int rows = categories.size();
    // Adding the row to the cache too keeps it when the view type filter is applied again.
    if (dbCategories != null)
      dbCategories.add(categories.get(rows - 1));
    pendingSelect = true;

    fireTableRowsInserted(rows - 1, rows - 1);
    // The new row is selected and scrolled into view; getValueAt starts its editor once the row is
    // read.
    owner.categoryTable.setRowSelectionInterval(rows - 1, rows - 1);

    Rectangle rect = 
      owner.categoryTable
      .getCellRect(rows - 1, 0, false);
    if (rect != null)
      owner.categoryTable.scrollRectToVisible(rect);
  }

  synchronized void swapRows(int first, int last)
  {
    CategoryItem lastRow = (CategoryItem)categories.get(last);
    CategoryItem firstRow = (CategoryItem)categories.get(first);

    // Only the two index values and the two list slots trade places; both rows are marked modified
    // so that the new order is saved.
    int rowIndex = lastRow.index;
    lastRow.index = firstRow.index;
    firstRow.index = rowIndex;

    firstRow.modified = true;
    lastRow.modified = true;

    categories.set(last, firstRow);
    categories.set(first, lastRow);
  }

  public int getRowCount()
  {
    return categories == null ? 0 : categories.size();
  }

  public int getColumnCount()
  {
    return columns.length;
  }

  public String getColumnName(int col)
  {
    return columns[col].toString();
  }

  public Class getColumnClass(int c)
  {
    return getValueAt(0, c).getClass();
  }

  public boolean isCellEditable(int row, int col)
  {
    return true;
  }

  public synchronized Object getValueAt(int row, int col)
  {
    int rows = getRowCount();
 
    // A row out of range yields an empty string instead of an exception.
    if ((row < 0) || (row >= rows)) {
      return "";
    }
 
    // a freshly added last row starts editing once it is painted
    if ((row == rows - 1) && (pendingSelect == true)) {
      pendingSelect = false;
      // EditCellTask is given the row count, not the row, and subtracts one: with 4 rows it edits
      // row 3. invokeLater runs it after the current event has been handled.
      SwingUtilities.invokeLater(new EditCellTask(this, rows));
    }
 
    CategoryItem item = (CategoryItem)categories.get(row);
    switch (col)
    {
    case 0:
      return item.toString();
    case 1:
      if (item.viewType == CategoryData.ViewType.ALL) {
        return LocaleUtils.getString("Resources/LocaleInfo", "All");
      }
      // A view type other than ALL maps to ModuleNameText by its ordinal minus one, so ordinal 2
      // reads element 1; an ordinal past the array's length falls through to an empty string.
      if (item.viewType.ordinal() <= ((String[])BundleRegistry.get("ModuleNameText")).length) {
        return ((String[])BundleRegistry.get("ModuleNameText"))[(item.viewType.ordinal() - 1)];
      }
      break;
    case 2:
      return item.colorCell;
    }
    return "";
  }

  public void setValueAt(Object data, int row, int col)
  {
    CategoryItem item = (CategoryItem)categories.get(row);
 
    // Any edit marks the row for saving, even one that leaves the value the same.
    item.modified = true;
    switch (col)
    {
    case 0:
      item.name = data.toString();
      // A name is cut to 50 characters, so a 60-character entry keeps its first 50.
      if (item.name.length() > 50) {
        item.name = item.name.substring(0, 50);
      }
      break;
    case 1:
      // The value comes from the combo editor's selected index, used as a ViewType ordinal, rather
      // than from data; with no selection the type stays as it was.
      if (owner.categoryComboEditor.getSelectedIndex() != -1) {
        item.viewType = CategoryData.ViewType.values()[owner.categoryComboEditor.getSelectedIndex()];
      }
      break;
    case 2:
      Color c = ((SortableListItem)data).getForegroundColor();
      item.colorCell.style.foreground = c;
      // A null color means the default and shows the localized Default text; a set color shows as
      // an empty cell painted in that foreground.
      item.colorCell.text = (c == null ? owner.resourceBundle
        .getString("Default") : "");
      item.color = c;
    }
  }

  String getTableTitle()
  {
    return "Category Table";
  }

  int loadCategories(CategoryData.ViewType viewType)
  {
    if (dbCategories == null) {
      dbCategories = new ArrayList();
 
      UserDataQuery categoryTypeQuery = 
        new UserDataQuery(3, 1, owner.application);
      ResultSetInterface categoryRecords = categoryTypeQuery.getResultSet();
      if (categoryRecords != null) {
        while (categoryRecords.moveNext()) {
          try {
            long id = categoryRecords.getLong(0);
            String categoryName = categoryRecords
              .getStringNoNull(1);
            String colorString = categoryRecords
              .getStringNoNull(2);
            long viewTypeId = categoryRecords.getLong(3);
            // Rows with id 0, or with a view type id of 1000 or more, are left out.
            if ((id == 0L) || (viewTypeId >= 1000L))
              continue;
            Color color = 
              UserColorsAndSettingsData.getColor(colorString, false);
            ItemStyle itemStyle = new ItemStyle(color, null);
            itemStyle.enabled = false;

            dbCategories.add(new CategoryItem(
              owner, 
              new SortableListItem(
              color == null ? 
              owner.resourceBundle
              .getString("Default") : 
              "", itemStyle, null), 
              (int)id, 
              categoryName, 
              color, 
              CategoryData.ViewType.getViewTypeFromDb(viewTypeId), 
              0));
          }
          catch (Throwable e)
          {
            // A bad row is logged and skipped, and the rows after it still load; every loaded row
            // starts with index 0.
            UVCLogger.logException(e, "SelectCategory: " + e, false);
          }
        }

        categoryRecords.close();
      }
    }
 
    // Filtering runs on every call, so switching the view type needs no new query; ALL keeps every
    // cached row.
    ArrayList selectedCategories = 
      new ArrayList(dbCategories.size());

    Iterator it = dbCategories.iterator();
    while (it.hasNext()) {
      CategoryItem cat = (CategoryItem)it.next();
      if ((viewType == CategoryData.ViewType.ALL) || (cat.viewType == viewType))
      {
        selectedCategories.add(cat);
      }
    }

    // The list is built first and only then swapped in under the model's lock, which the
    // synchronized readers share; the method always returns 1.
    synchronized (this) {
      categories = selectedCategories;
    }
 
    return 1;
  }
}
