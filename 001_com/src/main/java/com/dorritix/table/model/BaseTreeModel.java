package com.dorritix.table.model;

import com.dorritix.h.treetable.AbstractTreeModel;

/**
 * The 001 name of h.treetable.AbstractTreeModel. 001 models name the path builder either
 * getPathToRoot or getChildren(node, depth); both stand for the same method.
 */
public abstract class BaseTreeModel extends AbstractTreeModel implements TreeColumnModel {

  public BaseTreeModel(Object root) {
    super(root);
  }

  /**
   * An override of getChildren changes this path too, because getPathToRoot always goes through
   * it.
   */
  @Override
  public Object[] getPathToRoot(Object node, int depth) {
    return getChildren(node, depth);
  }

  /**
   * Returns the inherited path builder's result, whatever a subclass does to getPathToRoot.
   */
  public Object[] getChildren(Object node, int depth) {
    return super.getPathToRoot(node, depth);
  }
}
