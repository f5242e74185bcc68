package com.dorritix.table.model;

import com.dorritix.h.treetable.TreeTableModel;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

/**
 * The table model of a tree table: one row per visible tree row, the cells from the
 * TreeTableModel. Expanding, collapsing or changing the tree refreshes the rows.
 */
public class TreeRowModel extends AbstractTableModel {

  protected final JTree tree;
  protected final TreeTableModel treeTableModel;

  public TreeRowModel(TreeTableModel treeTableModel, JTree tree) {
    this.tree = tree;
    this.treeTableModel = treeTableModel;

    // Expanding or collapsing shifts which node sits at each row index, so a full data change is
    // fired.
    tree.addTreeExpansionListener(new TreeExpansionListener() {
      public void treeExpanded(TreeExpansionEvent event) {
        fireTableDataChanged();
      }

      public void treeCollapsed(TreeExpansionEvent event) {
        fireTableDataChanged();
      }
    });

    treeTableModel.addTreeModelListener(new TreeModelListener() {
      public void treeNodesChanged(TreeModelEvent e) {
        delayedFireTableDataChanged();
      }

      public void treeNodesInserted(TreeModelEvent e) {
        delayedFireTableDataChanged();
      }

      public void treeNodesRemoved(TreeModelEvent e) {
        delayedFireTableDataChanged();
      }

      public void treeStructureChanged(TreeModelEvent e) {
        delayedFireTableDataChanged();
      }
    });
  }

  public int getColumnCount() {
    return treeTableModel.getColumnCount();
  }

  @Override
  public String getColumnName(int column) {
    return treeTableModel.getColumnName(column);
  }

  @Override
  public Class getColumnClass(int column) {
    return treeTableModel.getColumnClass(column);
  }

  public int getRowCount() {
    // Only visible tree rows count; rows under collapsed nodes are not table rows.
    return tree.getRowCount();
  }

  public Object getNodeAt(int row) {
    // An out-of-range row has no path and gives a null node, which is passed on to the
    // TreeTableModel as is.
    TreePath treePath = tree.getPathForRow(row);
    return treePath == null ? null : treePath.getLastPathComponent();
  }

  public Object getValueAt(int row, int column) {
    return treeTableModel.getValueAt(getNodeAt(row), column);
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return treeTableModel.isCellEditable(getNodeAt(row), column);
  }

  @Override
  public void setValueAt(Object value, int row, int column) {
    treeTableModel.setValueAt(value, getNodeAt(row), column);
  }

  /**
   * The tree updates its rows in its own listener, which may run after this one; the table
   * follows once the tree is done. The table drops its row selection on the refresh, so the
   * tree's selection (what the caller selected after changing the model) is set again.
   */
  protected void delayedFireTableDataChanged() {
    // Each model event queues its own refresh, so several events in one change give several
    // refreshes.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        TreePath[] selection = tree.getSelectionPaths();
        fireTableDataChanged();
        tree.setSelectionPaths(selection);
      }
    });
  }
}
