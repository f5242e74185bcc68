package com.dorritix.ui.widgets;

import java.awt.Color;

/**
 * Colour schemes of a StyledToggleButton: the fill of the pressed (selected) button.
 */
public enum ButtonColor {
  /**
   * Same RGB as StatusColor.JUG_GREEN; the two enums are kept separately.
   */
  JUG_GREEN(new Color(0x5C, 0xB8, 0x5C));

  final Color color;

  ButtonColor(Color color) {
    this.color = color;
  }
}
