/*
 * Forwards every action event, such as a timer tick, to the history panel's refresh.
 */
package app.attachments;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HistoryRefreshListener implements ActionListener {
  final UploadHistoryPanel panel;

  HistoryRefreshListener(UploadHistoryPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent e) {
    panel.refresh();
  }
}
