package com.dorritix.h.treetable;

import javax.swing.tree.TreeModel;

/**
 * The model of a JideTreeTable: a tree whose nodes carry one value per column. The tree column
 * reports TreeTableModel.class as its column class.
 */
public interface TreeTableModel extends TreeModel {

  int getColumnCount();

  String getColumnName(int column);

  Class getColumnClass(int column);

  /**
   * Values are read by node and column, so the caller maps a table row to its node first.
   */
  Object getValueAt(Object node, int column);

  boolean isCellEditable(Object node, int column);

  void setValueAt(Object value, Object node, int column);

  /**
   * The nodes from the root down to node, with depth extra slots left free at the end.
   */
  Object[] getPathToRoot(Object node, int depth);
}
