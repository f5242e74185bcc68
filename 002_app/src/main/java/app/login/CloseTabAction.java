/*
 * Swing action bound to a tabbed pane: a press first dismisses any open menu, and otherwise closes
 * the selected tab when that tab holds a TabbedPanelWindow.
 */
package app.login;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTabbedPane;
import javax.swing.MenuSelectionManager;

class CloseTabAction
extends AbstractAction {
    final JTabbedPane tabs;

    CloseTabAction(JTabbedPane tabs) {
        this.tabs = tabs;
    }

    public void actionPerformed(ActionEvent e) {
        // An open menu takes the press, so the tab stays open until a later press.
        if (MenuSelectionManager.defaultManager().getSelectedPath().length != 0) {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            return;
        }
        if (!(this.tabs.getSelectedComponent() instanceof TabbedPanelWindow)) {
            return;
        }
        ((TabbedPanelWindow)this.tabs.getSelectedComponent()).doClose(true);
    }
}
