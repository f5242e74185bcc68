package com.dorritix.ui;

import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;

/**
 * The tabbed pane of the module views: tabs along the top, and no frame of its own around the
 * content, so the tab row reads as a line over the module panel.
 */
public class LineTabbedPane extends JTabbedPane {

  public LineTabbedPane() {
    super(TOP);
  }

  @Override
  public void updateUI() {
    super.updateUI();
    // Set after super.updateUI, which installs the look-and-feel border; a theme switch would
    // otherwise bring the frame back.
    setBorder(BorderFactory.createEmptyBorder());
  }
}
