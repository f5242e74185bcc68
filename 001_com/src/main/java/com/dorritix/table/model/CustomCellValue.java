package com.dorritix.table.model;

import com.dorritix.columns.model.CellStyle;
import com.dorritix.h.treetable.ParentNode;

import java.util.ArrayList;

import javax.swing.Icon;

/**
 * The 001 name of h.treetable.ParentNode: a group row with an optional cell style for its
 * tree cell.
 */
public class CustomCellValue extends ParentNode {

  public CellStyle cellStyle;

  /**
   * The text shown in the tree column; 001 callers rename a row by assigning it.
   */
  public String text;

  public CustomCellValue(Object value, CustomCellValue parent) {
    super(value, parent);
    // A null value gives the text "null", which getKey and toString then return.
    text = String.valueOf(value);
  }

  /**
   * The child rows (the list getChildren returns); 001 callers name it getSubItems or getChildNodes.
   */
  public ArrayList getSubItems() {
    return (ArrayList) getChildren();
  }

  public ArrayList getChildNodes() {
    return getSubItems();
  }

  /**
   * Moves the row under another group; the caller adds it to that group's children.
   */
  public void setParentNode(CustomCellValue parent) {
    // Only the parent link changes; neither the old nor the new group's child list is touched.
    this.parent = parent;
  }

  /**
   * True when node is this row's parent, grandparent or any group further up.
   */
  public boolean isDescendantOf(CustomCellValue node) {
    // Starts at the parent, so a row is never its own descendant; a null node gives false.
    for (CustomCellValue p = getParent(); p != null; p = p.getParent()) {
      if (p == node) {
        return true;
      }
    }
    return false;
  }

  public Icon getIcon() {
    return cellStyle == null ? null : cellStyle.getIcon();
  }

  @Override
  public String getKey() {
    return text;
  }

  @Override
  public String toString() {
    return text;
  }

  @Override
  public CustomCellValue getParent() {
    return (CustomCellValue) parent;
  }

  @Override
  public CustomCellValue getParentNode() {
    return (CustomCellValue) parent;
  }

  public CustomCellValue getParentValue() {
    return (CustomCellValue) parent;
  }
}
