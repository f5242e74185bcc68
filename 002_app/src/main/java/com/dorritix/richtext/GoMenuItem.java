package com.dorritix.richtext;

import com.dorritix.ui.ActionRadioButtonMenuItem;

import javax.swing.Action;

/**
 * The 002 name of ui.ActionRadioButtonMenuItem.
 */
public class GoMenuItem extends ActionRadioButtonMenuItem {

  /**
   * Each constructor passes straight to the matching ActionRadioButtonMenuItem constructor.
   */
  public GoMenuItem() {
    super();
  }

  public GoMenuItem(String text) {
    super(text);
  }

  public GoMenuItem(Action action) {
    super(action);
  }
}
