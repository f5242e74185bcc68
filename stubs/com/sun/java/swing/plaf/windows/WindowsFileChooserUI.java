package com.sun.java.swing.plaf.windows;

import javax.swing.JFileChooser;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * Stand-in for the JDK's Windows look-and-feel file chooser UI (absent from Linux JDKs). The
 * project only tests it with instanceof, which is always false on Linux, where no chooser gets
 * this UI.
 */
public class WindowsFileChooserUI extends BasicFileChooserUI {

  /**
   * Builds the basic chooser, not the Windows layout of the JDK class.
   */
  public WindowsFileChooserUI(JFileChooser chooser) {
    super(chooser);
  }
}
