package com.dorritix.border;

import java.awt.Color;

/**
 * The 002 name of SideLineBorder: one-pixel lines on the chosen sides.
 */
public class EdgeBorder extends SideLineBorder {

  /**
   * Each flag turns on the line of one side; explicitColor is handed to SideLineBorder.
   */
  public EdgeBorder(boolean renderTop, boolean renderLeft, boolean renderBottom, boolean renderRight,
      Color explicitColor) {
    super(renderTop, renderLeft, renderBottom, renderRight, explicitColor);
  }
}
