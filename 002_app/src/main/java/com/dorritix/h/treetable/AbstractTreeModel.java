package com.dorritix.h.treetable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base of the tree table models: the tree is made of ParentNodes (groups) and other objects
 * (leaves); subclasses give the columns and the cell values.
 */
public abstract class AbstractTreeModel implements TreeTableModel {

  protected Object root;
  protected EventListenerList listenerList = new EventListenerList();

  public AbstractTreeModel(Object root) {
    this.root = root;
  }

  public Object getRoot() {
    return root;
  }

  public Object getChild(Object parent, int index) {
    // The parent must be a ParentNode, or this throws a ClassCastException; getChildCount and
    // getIndexOfChild give 0 and -1 instead.
    return ((ParentNode) parent).getChild(index);
  }

  public int getChildCount(Object parent) {
    return parent instanceof ParentNode ? ((ParentNode) parent).getChildren().size() : 0;
  }

  public int getIndexOfChild(Object parent, Object child) {
    return parent instanceof ParentNode ? ((ParentNode) parent).indexOf(child) : -1;
  }

  /**
   * A leaf is decided by type, so an empty ParentNode still shows as a group.
   */
  public boolean isLeaf(Object node) {
    return !(node instanceof ParentNode);
  }

  public void valueForPathChanged(TreePath path, Object newValue) {
  }

  public void addTreeModelListener(TreeModelListener l) {
    listenerList.add(TreeModelListener.class, l);
  }

  public void removeTreeModelListener(TreeModelListener l) {
    listenerList.remove(TreeModelListener.class, l);
  }

  public void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices,
      Object[] children) {
    Object[] listeners = listenerList.getListenerList();
    TreeModelEvent e = null;
    // The list holds class and listener pairs; walking back from the last pair notifies the
    // last-added listener first. One event is built, only if a listener exists, and shared.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == TreeModelListener.class) {
        if (e == null) {
          e = new TreeModelEvent(source, path, childIndices, children);
        }
        ((TreeModelListener) listeners[i + 1]).treeStructureChanged(e);
      }
    }
  }

  public Class getColumnClass(int column) {
    return column == 0 ? TreeTableModel.class : Object.class;
  }

  public Object getValueAt(Object node, int column) {
    return getCellValue(node, column);
  }

  /**
   * The value of a cell; the tree column shows the node itself.
   */
  public Object getCellValue(Object node, int column) {
    // Columns other than the tree column show null unless a subclass overrides this.
    return column == 0 ? node : null;
  }

  /**
   * Only the tree column is editable (so that clicks reach the tree).
   */
  public boolean isCellEditable(Object node, int column) {
    return getColumnClass(column) == TreeTableModel.class;
  }

  public void setValueAt(Object value, Object node, int column) {
  }

  public boolean isTreeColumn(Object node, int column) {
    return getColumnClass(column) == TreeTableModel.class;
  }

  /**
   * Hook called with a new value before it is compared with the cell's value.
   */
  public void beforeCompare(Object value, Object node, int column) {
  }

  /**
   * depth counts the nodes already placed below node. The array is sized at the root and filled
   * from the end. Example: root, group, leaf from depth 0 gives Object[3] holding root, group,
   * leaf; a null node at depth 0 gives null.
   */
  public Object[] getPathToRoot(Object node, int depth) {
    if (node == null) {
      return depth == 0 ? null : new Object[depth];
    }
    depth++;
    ParentNode parent = node instanceof ParentNode ? ((ParentNode) node).getParentNode()
        : node instanceof ChildNode ? ((ChildNode) node).getParentNode() : null;
    Object[] path = getPathToRoot(parent, depth);
    path[path.length - depth] = node;
    return path;
  }
}
