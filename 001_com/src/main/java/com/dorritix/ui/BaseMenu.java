package com.dorritix.ui;

import com.dorritix.richtext.LocalizedMenu2;

/**
 * The 001 name of richtext.LocalizedMenu2.
 */
public class BaseMenu extends LocalizedMenu2 {

  public BaseMenu() {
    super();
  }

  public BaseMenu(String text) {
    super(text);
  }

  public BaseMenu(String bundle, String textKey, String actionCommand, boolean mnemonicEnabled) {
    super(bundle, textKey, actionCommand, mnemonicEnabled);
  }
}
