package com.dorritix.h.treetable;

import java.util.ArrayList;
import java.util.List;

/**
 * A group row of a tree table: a value shown in the tree column, the parent group and the child
 * rows (ParentNodes or ChildNodes).
 */
public class ParentNode {

  protected Object value;
  protected ParentNode parent;
  /**
   * Child rows in display order. getChild and indexOf work on positions in it, and getChildren
   * returns this list itself.
   */
  private final List children = new ArrayList();

  public ParentNode(Object value, ParentNode parent) {
    this.value = value;
    this.parent = parent;
  }

  public List getChildren() {
    return children;
  }

  public Object getChild(int index) {
    return children.get(index);
  }

  public int indexOf(Object child) {
    return children.indexOf(child);
  }

  public ParentNode getParentNode() {
    return parent;
  }

  public ParentNode getParent() {
    return parent;
  }

  /**
   * Names the group in a saved collapsed state (JideTreeTable.getCollapsedNodeKeys).
   */
  public String getKey() {
    // String.valueOf gives "null" for a null value, so all groups with a null value share one key.
    return String.valueOf(value);
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
