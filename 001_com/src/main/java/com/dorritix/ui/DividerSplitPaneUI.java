package com.dorritix.ui;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * Custom UI for the split pane with the plain divider.
 *
 */
class DividerSplitPaneUI extends BasicSplitPaneUI {
    final ResizableSplitPane splitPane;
    DividerSplitPaneUI(ResizableSplitPane splitPane) {
        this.splitPane = splitPane;
    }

    @Override
    public BasicSplitPaneDivider createDefaultDivider() {
      // Passes the owning pane so the divider can read its settings.
      return (new SplitDivider(splitPane, this));
    }
}
