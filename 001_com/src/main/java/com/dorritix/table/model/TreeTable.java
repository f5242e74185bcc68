package com.dorritix.table.model;

import com.dorritix.h.treetable.JideTreeTable;
import com.dorritix.h.treetable.TreeTableModel;

/**
 * The 001 name of h.treetable.JideTreeTable.
 */
public class TreeTable extends JideTreeTable {

  public TreeTable(TreeTableModel treeTableModel, boolean autoCreateColumns) {
    super(treeTableModel, autoCreateColumns);
  }
}
