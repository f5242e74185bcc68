/*
 * Handles the Escape key bound by TabWindow. An open menu is only dismissed; otherwise a selected
 * TabWindow is force-closed, and any other selected component is left alone.
 */
package app.login;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTabbedPane;
import javax.swing.MenuSelectionManager;

class CloseTabAction extends AbstractAction {
  /**
   * Not final, because TabWindow.installCloseAction reassigns it when it reuses an already
   * registered action.
   */
  JTabbedPane tabbedPane;
  final TabWindow window;

  CloseTabAction(TabWindow window, JTabbedPane tabbedPane) {
    this.window = window;
    this.tabbedPane = tabbedPane;
  }

  public void actionPerformed(ActionEvent event) {
    if (MenuSelectionManager.defaultManager().getSelectedPath().length != 0) {
      MenuSelectionManager.defaultManager().clearSelectedPath();
    } else if (!(this.tabbedPane.getSelectedComponent() instanceof TabWindow)) {
    } else {
      ((TabWindow)this.tabbedPane.getSelectedComponent()).doClose(true);
    }
  }
}
