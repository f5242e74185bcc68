package com.dorritix.richtext;

import com.dorritix.ui.ActionRadioButton;

import javax.swing.Action;

/**
 * The 002 name of ui.ActionRadioButton.
 */
public class StyledRadioButton extends ActionRadioButton {

  public StyledRadioButton() {
    super();
  }

  public StyledRadioButton(Action action) {
    // The action goes unchanged to ActionRadioButton's constructor.
    super(action);
  }
}
