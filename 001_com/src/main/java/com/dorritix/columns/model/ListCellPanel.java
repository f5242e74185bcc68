package com.dorritix.columns.model;

import javax.swing.JPanel;

/**
 * Base panel of the list cell renderers that combine several components in one cell.
 * toolBarStyle cells draw no background of their own.
 */
public class ListCellPanel extends JPanel {

  protected final boolean toolBarStyle;

  public ListCellPanel(boolean opaque, boolean toolBarStyle) {
    super();
    this.toolBarStyle = toolBarStyle;
    setOpaque(opaque && !toolBarStyle);
  }
}
