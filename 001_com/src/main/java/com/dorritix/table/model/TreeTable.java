package com.dorritix.table.model;

import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.h.treetable.JideTreeTable;
import com.dorritix.h.treetable.TreeTableModel;

import javax.swing.table.TableColumnModel;

/**
 * The 001 name of h.treetable.JideTreeTable.
 */
public class TreeTable extends JideTreeTable {

  public TreeTable(TreeTableModel treeTableModel, boolean autoCreateColumns) {
    super(treeTableModel, autoCreateColumns);
  }

  /**
   * Shows the tree in the given column: the tree renderer and editor also serve the class the
   * model reports for that column (001 models report TreeColumnModel.class there).
   */
  public void setTreeColumn(int column) {
    // Registration is by class, so every column reporting this class also gets the tree renderer
    // and editor.
    Class columnClass = getModel().getColumnClass(column);
    setDefaultRenderer(columnClass, getDefaultRenderer(TreeTableModel.class));
    setDefaultEditor(columnClass, getDefaultEditor(TreeTableModel.class));
  }

  /**
   * Gives the table's columns the widths of the column descriptions.
   */
  public void setColumns(ColumnInfo[] columns) {
    TableColumnModel tcm = getColumnModel();
    // Stops at the shorter of the two; extra table columns keep their widths.
    for (int i = 0; i < tcm.getColumnCount() && i < columns.length; i++) {
      tcm.getColumn(i).setPreferredWidth(columns[i].width);
    }
  }
}
