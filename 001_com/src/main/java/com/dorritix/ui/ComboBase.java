package com.dorritix.ui;

import com.dorritix.richtext.FontSizeComboBox;

/**
 * The 001 name of richtext.FontSizeComboBox.
 */
public class ComboBase extends FontSizeComboBox {

  public ComboBase() {
    super();
  }

  public ComboBase(Object[] items) {
    super(items);
  }

  /**
   * The width is passed on unchanged to FontSizeComboBox.
   */
  public ComboBase(int width) {
    super(width);
  }
}
