package com.dorritix.ui.color;

import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.ui.widgets.ToolButton;

/**
 * The 002 name of ui.widgets.ToolButton.
 */
public class StyledButton extends ToolButton {

  public StyledButton() {
    super();
  }

  public StyledButton(ButtonStyle style, int iconSize) {
    // Style and icon size go unchanged to ToolButton's constructor.
    super(style, iconSize);
  }
}
