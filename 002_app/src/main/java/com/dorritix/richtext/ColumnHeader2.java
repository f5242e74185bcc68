package com.dorritix.richtext;

import com.dorritix.ui.CornerComponent;

/**
 * The 002 name of ui.CornerComponent.
 */
public class ColumnHeader2 extends CornerComponent {

  public ColumnHeader2(boolean raised, String bundle, String text) {
    // The arguments go unchanged, in the same order, to CornerComponent's constructor.
    super(raised, bundle, text);
  }
}
