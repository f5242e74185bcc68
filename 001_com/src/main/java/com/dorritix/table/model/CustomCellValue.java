package com.dorritix.table.model;

import com.dorritix.columns.model.CellStyle;
import com.dorritix.h.treetable.ParentNode;

/**
 * The 001 name of h.treetable.ParentNode: a group row with an optional cell style for its
 * tree cell.
 */
public class CustomCellValue extends ParentNode {

  public CellStyle cellStyle;

  public CustomCellValue(Object value, CustomCellValue parent) {
    super(value, parent);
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
