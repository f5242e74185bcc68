package com.dorritix.ui.imaging;

import com.dorritix.editor.ui.IconLoader;

import javax.swing.ImageIcon;

/**
 * The 002 name of editor.ui.IconLoader.
 */
public final class IconRegistry {

  private IconRegistry() {
  }

  public static ImageIcon getIcon(String key) {
    // The key goes unchanged to IconLoader, which decides what a missing key gives.
    return IconLoader.getIcon(key);
  }
}
