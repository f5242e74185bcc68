package com.dorritix.h.treetable;

import com.dorritix.table.model.TreeRowModel;

/**
 * The 002 name of table.model.TreeRowModel, built on a JideTreeTable's tree.
 */
public class RowModel extends TreeRowModel {

  /**
   * Only the table's tree is passed on; the table itself is not kept here.
   */
  public RowModel(TreeTableModel treeTableModel, JideTreeTable table) {
    super(treeTableModel, table.getTree());
  }
}
