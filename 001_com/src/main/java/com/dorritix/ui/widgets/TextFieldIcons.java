package com.dorritix.ui.widgets;

import com.dorritix.ui.color.IconLayer;

import javax.swing.JTextField;

/**
 * The 001 name of ui.color.IconLayer.
 */
public class TextFieldIcons extends IconLayer {

  public TextFieldIcons(JTextField field) {
    super(field);
  }

  /**
   * The 001 name of insertIcon.
   */
  public void setIcon(ActionIcon icon, int slot, int index) {
    // Only delegates; the arguments go unchanged to insertIcon.
    insertIcon(icon, slot, index);
  }
}
