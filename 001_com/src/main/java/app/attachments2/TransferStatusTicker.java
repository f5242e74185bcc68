/*
 * Runs on the shared one-second ticker and keeps the status bar in step with the number of active
 * downloads. It does nothing while disconnected and stops the ticker once both the previous and
 * the current count are zero.
 */
package app.attachments2;

import com.dorritix.core.AbstractApplication;
import com.dorritix.services.StatusBarInterface;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

final class TransferStatusTicker implements ActionListener
{
  private final StatusBarHandler statusHandler;
  private int lastCount;
  final AbstractApplication application;

  TransferStatusTicker(AbstractApplication application)
  {
    this.application = application;
    this.lastCount = 0;
    this.statusHandler = new StatusBarHandler(this.application, true);
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    if (this.application.getGlobalPool().isDisconnected())
      return;
    int i = FileTransferManager.countActive();
    // A fall to zero still produces one update, and the ticker stops only on the next tick when
    // both counts are 0.
    if ((this.lastCount == i) && (i == 0)) {
      FileTransferManager.actionTicker.stop();
      return;
    }
    // Moves lastCount one step per update toward the current count. Example: from 3 to 1 gives two
    // updates with CONNECTED status, and from 0 to 2 gives two with BUSY status.
    while (this.lastCount != i)
    {
      String statusText = StringUtils.replaceString(LocaleUtils.getString("Resources/LocaleInfo", "DownloadingFiles..."), "%i", Integer.toString(i));

      // With exactly one download, the first active item's file name is appended to the text.
      if (i == 1) {
        statusText = statusText + " - ";
        synchronized (FileTransferManager.activeTransfers) {
          for (TransferItem item : (LinkedList<TransferItem>) FileTransferManager.activeTransfers) {
            if (item.isActive()) {
              statusText = statusText + item.attachment.getFileName();
              break;
            }
          }
        }
      }
      if (i > this.lastCount) {
        this.lastCount += 1;
        this.application.getStatusBar().updateStatusBar(StatusBarInterface.ActionType.BUSYSTATUS, 3, statusText, StatusBarInterface.Status.BUSY, this.statusHandler);
      }
      else
      {
        this.lastCount -= 1;
        this.application.getStatusBar().updateStatusBar(StatusBarInterface.ActionType.BUSYSTATUS, 3, statusText, StatusBarInterface.Status.CONNECTED, this.statusHandler);
      }
    }
  }
}
