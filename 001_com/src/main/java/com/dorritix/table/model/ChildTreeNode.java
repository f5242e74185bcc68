package com.dorritix.table.model;

import com.dorritix.h.treetable.ChildNode;

/**
 * The 001 name of h.treetable.ChildNode: a leaf row held by a CustomCellValue. Implementations
 * name the parent getter getParent or getCellValue, and the value getter getNodeObject or
 * getNodeValue; each pair stands for one accessor.
 */
public interface ChildTreeNode extends ChildNode {

  /**
   * Each accessor pair forwards in both directions, so an implementation must override one of each
   * pair, or the calls recurse without end.
   */
  @Override
  default CustomCellValue getParent() {
    return getCellValue();
  }

  default CustomCellValue getCellValue() {
    return getParent();
  }

  @Override
  default CustomCellValue getParentNode() {
    return getParent();
  }

  default CustomCellValue getParentValue() {
    return getParent();
  }

  default Object getNodeObject() {
    return getNodeValue();
  }

  @Override
  default Object getValue() {
    return getNodeObject();
  }
}
