/*
 * Runnable queued by setupWindowLocation: it binds Escape on the tab pane's root, then lets the
 * panel know it is shown.
 */
package app.login;

class InstallCloseKeyTask
implements Runnable {
    final TabbedPanelWindow panel;

    InstallCloseKeyTask(TabbedPanelWindow tabbedPanelWindow) {
        this.panel = tabbedPanelWindow;
    }

    public void run() {
        TabbedPanelWindow.installEscapeClose(this.panel.tabs);
        this.panel.notifyShown();
    }
}
