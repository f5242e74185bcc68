package com.dorritix.ui.widgets;

import java.awt.Color;

/**
 * Colours of a StatusCheckBox while it is switched on.
 */
public enum StatusColor {
  /**
   * Same RGB as ButtonColor.JUG_GREEN; the two enums are kept separately.
   */
  JUG_GREEN(new Color(0x5C, 0xB8, 0x5C));

  final Color color;

  StatusColor(Color color) {
    this.color = color;
  }
}
