package com.dorritix.ui.layout;

import java.awt.GridLayout;

/**
 * Layout of a boxed toolbar: its items in a grid of the given rows and columns (0 = as many as
 * needed), each item filling its cell.
 */
public class ToolBarLayout extends GridLayout {

  public ToolBarLayout(int rows, int columns) {
    // GridLayout throws IllegalArgumentException when rows and columns are both 0.
    super(rows, columns);
  }
}
