/*
 * On the event thread, shows the clear button only while an entry is current, then repaints.
 */
package app.ui;

class StatusPanelUpdater implements Runnable {
    final StatusPanel panel;

    StatusPanelUpdater(StatusPanel panel) { this.panel = panel; }

    public void run() {
        panel.clearButton.setVisible(panel.currentEntry != null);
        panel.repaint();
    }
}
