package app.attachments2;

import com.dorritix.core.AbstractApplication;
import com.dorritix.services.StatusBarInterface;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

/**
 * Each loop pass moves lastShownCount one step toward the real count of uploads and posts one
 * update. From 0 to 3 that is three BUSY posts, each showing 3.
 */
class UploadStatusTicker implements ActionListener {
    private int lastShownCount;
    private StatusBarHandler statusListener;
    final AbstractApplication application;

    UploadStatusTicker(AbstractApplication application) {
        this.application = application;
        lastShownCount = 0;
        statusListener = new StatusBarHandler(this.application, false);
    }

    public void actionPerformed(ActionEvent actionevent) {
        // Skipped while disconnected; the count catches up on the next tick after reconnecting.
        if (application.getGlobalPool().isDisconnected()) {
            return;
        }
        String statusText;
        for (int curCount = AttachmentSaver.countPending();
             lastShownCount != curCount; ) {
            statusText = StringUtils.replaceAll(
                    LocaleUtils.getString(
                            "Resources/LocaleInfo",
                            "UploadingFiles..."), "%i",
                    Integer.toString(curCount));
            // With exactly one active transfer, the text also names its file.
            if (curCount == 1) {
                statusText += " - ";
                synchronized (AttachmentSaver.transfers) {
                    for (Iterator iter = AttachmentSaver.transfers.iterator();
                         iter.hasNext(); ) {
                        TransferItem item = (TransferItem) iter.next();
                        if ((item.getState() == TransferItem.STATE_QUEUED) ||
                            (item.isActive())) {
                            statusText += item.attachment.getFileName();
                            break;
                        }
                    }
                }
            }
            if (curCount > lastShownCount) {
                lastShownCount++;
                application.getStatusBar()
                           .updateStatusBar(StatusBarInterface.ActionType.BUSYSTATUS, 3,
                        statusText, StatusBarInterface.Status.BUSY, statusListener);
            } else {
                lastShownCount--;
                // A pending failure notice is shown once per downward step, then cleared so it is
                // not repeated.
                if ((AttachmentSaver.failedEntry != null) &&
                        (AttachmentSaver.failedEntry.length() > 0)) {
                    application.getStatusBar()
                               .updateStatusBar(StatusBarInterface.ActionType.NOTIFYMESSAGE,
                            3,
                            LocaleUtils.getString("Resources/LocaleInfo",
                                "File_transfer_failed_Server1") + ' ' +
                            AttachmentSaver.failedEntry,
                            StatusBarInterface.Status.NOCHANGE, statusListener);
                    AttachmentSaver.failedEntry = null;
                }
                application.getStatusBar()
                           .updateStatusBar(StatusBarInterface.ActionType.BUSYSTATUS, 3,
                        statusText, StatusBarInterface.Status.CONNECTED, statusListener);
            }
        }
    }
}
