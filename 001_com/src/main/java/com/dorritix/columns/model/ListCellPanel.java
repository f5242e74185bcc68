package com.dorritix.columns.model;

import com.dorritix.ui.OpaquePanel;

/**
 * Base panel of the list cell renderers that combine several components in one cell.
 * toolBarStyle cells draw no background of their own.
 */
public class ListCellPanel extends OpaquePanel {

  protected final boolean toolBarStyle;

  public ListCellPanel(boolean opaque, boolean toolBarStyle) {
    // A tool-bar style cell is never opaque, whatever opaque asks, so the background behind it
    // shows through.
    super(opaque && !toolBarStyle);
    this.toolBarStyle = toolBarStyle;
  }
}
