package com.dorritix.ui;

import com.dorritix.richtext.EditableList;

/**
 * The 001 name of richtext.EditableList.
 */
public class ColumnJList extends EditableList {

  public ColumnJList() {
    super();
  }

  /**
   * Lets the rows be dragged (to other lists or out to the desktop).
   */
  public void setFixedColumns(boolean dragRows) {
    enableDrag(dragRows);
  }

  public void setTransparentMode(boolean transparent) {
    setTransparent(transparent);
  }

  /**
   * Ends a running edit and clears the drop marker, as a drag starts.
   */
  public void resetState() {
    if (isEditing()) {
      // Stopping, not cancelling, keeps the text typed so far.
      getCellEditor().stopCellEditing();
    }
    // -1 means no drop marker.
    setDropIndex(-1);
  }
}
