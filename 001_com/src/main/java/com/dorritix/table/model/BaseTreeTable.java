package com.dorritix.table.model;

import com.dorritix.h.treetable.TreeTableModel;

/**
 * The tree table base the folder tree of the preferences extends; another 001 name of
 * h.treetable.JideTreeTable.
 */
public class BaseTreeTable extends TreeTable {

  /**
   * Passes both arguments on unchanged; TreeTable adds the column setup.
   */
  public BaseTreeTable(TreeTableModel treeTableModel, boolean autoCreateColumns) {
    super(treeTableModel, autoCreateColumns);
  }
}
