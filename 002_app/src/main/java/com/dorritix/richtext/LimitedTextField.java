package com.dorritix.richtext;

import com.dorritix.ui.FixedWidthTextField;

/**
 * The 002 name of ui.FixedWidthTextField.
 */
public class LimitedTextField extends FixedWidthTextField {

  public LimitedTextField() {
    super();
  }

  public LimitedTextField(int fixedWidth) {
    // fixedWidth goes unchanged to FixedWidthTextField; the no-argument form keeps its default.
    super(fixedWidth);
  }
}
