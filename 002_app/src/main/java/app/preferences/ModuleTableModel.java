/*
 * A table model over the tabs panel's shared moduleRows list: column 0 shows each module's label,
 * and column 1 shows its enabled state as a Boolean. Edits and swaps change the ModuleRow objects
 * themselves and set their changed flag, which the save task reads.
 */
package app.preferences;

import com.dorritix.h.renderer.TableColumnInfo;

import javax.swing.table.AbstractTableModel;

class ModuleTableModel extends AbstractTableModel
{
  final TableColumnInfo[] columns;
  final TabsPreferencePanel owner;

  ModuleTableModel(TabsPreferencePanel tabs)
  {
    owner = tabs;

    columns = new TableColumnInfo[2];
    columns[0] = 
      new TableColumnInfo(null, owner.strings.getString("Name"), 100, 10, true);
    columns[1] =
      new TableColumnInfo(null, owner.strings.getString("Enable_Module"), 50, 0, true);
  }

  /**
   * Swaps two rows along with their position values and marks both changed, so that the new order
   * is saved.
   */
  synchronized void swapRows(int first, int last)
  {
    ModuleRow lastRow = 
      (ModuleRow)owner.moduleRows.get(last);
    ModuleRow firstRow = (ModuleRow)owner.moduleRows.get(first);
 
    int position = lastRow.position;
    lastRow.position = firstRow.position;
    firstRow.position = position;
 
    firstRow.changed = true;
    lastRow.changed = true;
 
    owner.moduleRows.set(last, firstRow);
    owner.moduleRows.set(first, lastRow);
  }

  public int getRowCount()
  {
    return owner.moduleRows.size();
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

  public boolean isCellEditable(int row, int col) {
    if (col == 0) {
      return false;
    }
    if ((row < 0) || (row >= getRowCount())) {
      return false;
    }
    ModuleRow moduleRow = (ModuleRow)owner.moduleRows.get(row);
    // The row whose moduleId is 6 keeps its enabled state fixed, and the label column is never
    // editable.
    if (moduleRow.moduleId == 6) {
      return false;
    }
    return true;
  }
  public synchronized Object getValueAt(int row, int col) {
    if (row < 0 || row >= getRowCount()) {
      return "";
    }
    ModuleRow moduleRow = (ModuleRow)owner.moduleRows.get(row);
    switch (col) {
    case 0: return moduleRow.label;
    case 1: return moduleRow.enabled ? Boolean.TRUE : Boolean.FALSE;
    }
    return "";
  }

  public void setValueAt(Object data, int row, int col)
  {
    ModuleRow moduleRow = (ModuleRow)owner.moduleRows.get(row);
 
    // The row is marked changed before the column is checked, so an edit in any column marks it;
    // only column 1 changes a value.
    moduleRow.changed = true;
    switch (col)
    {
    case 1:
      moduleRow.enabled = ((Boolean)data).booleanValue();
      break;
    }
  }

  String getTableTitle()
  {
    return "Folder Table";
  }
}
