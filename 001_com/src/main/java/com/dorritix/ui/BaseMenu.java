package com.dorritix.ui;

import com.dorritix.richtext.LocalizedMenuBase;

/**
 * The 001 name of richtext.LocalizedMenuBase.
 */
public class BaseMenu extends LocalizedMenuBase {

  public BaseMenu() {
    super();
  }

  public BaseMenu(String text) {
    super(text);
  }

  /**
   * All four arguments go to LocalizedMenuBase unchanged.
   */
  public BaseMenu(String bundle, String textKey, String actionCommand, boolean mnemonicEnabled) {
    super(bundle, textKey, actionCommand, mnemonicEnabled);
  }
}
