/*
 * Opens the shared history dialog, or brings it to the front if it is already showing, then
 * switches its view to downloads or uploads as chosen at construction.
 */
package app.attachments;

import com.dorritix.core.AbstractApplication;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows the upload/download history dialog and selects the requested view.
 */
class OpenHistoryListener implements ActionListener {
  private AbstractApplication application;
  private boolean selectDownloads;
  
  OpenHistoryListener(AbstractApplication application, boolean selectDownloads) {
    this.application = application;
    this.selectDownloads = selectDownloads;
  }
  
  public void actionPerformed(ActionEvent e) {
    UploadHistoryDialog dialog = UploadHistoryDialog.getInstance(application.getDesktopExtensions().getActiveFrame(), application);
    if (dialog.isShowing()) {
      dialog.toFront();
    }
    else {
      dialog.onOpen();
    } 
    // Runs after onOpen because onOpen creates historyPanel; a dialog already showing reuses its
    // existing panel.
    dialog.historyPanel.setViewType(selectDownloads);   
  }
}
