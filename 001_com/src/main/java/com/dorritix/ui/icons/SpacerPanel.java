package com.dorritix.ui.icons;

import javax.swing.JPanel;

/**
 * An empty transparent panel that keeps room in a toolbar.
 */
public class SpacerPanel extends JPanel {

  public SpacerPanel() {
    super();
    // Not opaque, so the toolbar's own background shows through.
    setOpaque(false);
  }
}
