/*
 * Applies one queued status change to WebDev's offline banner, status bar and tray icon, with the
 * fields fixed at construction choosing what happens. ONLINESTATUS updates the connection display,
 * NOTIFYMESSAGE shows a notification with the code, message and listener, and BUSYSTATUS either
 * sets or clears the busy indicator or only updates its text. Any other action type does nothing.
 */
package com.dorritix;

import static com.dorritix.services.StatusBarInterface.ActionType.BUSYSTATUS;
import static com.dorritix.services.StatusBarInterface.ActionType.NOTIFYMESSAGE;
import static com.dorritix.services.StatusBarInterface.ActionType.ONLINESTATUS;
import static com.dorritix.services.StatusBarInterface.Status.BUSY;
import static com.dorritix.services.StatusBarInterface.Status.CONNECTED;
import static com.dorritix.services.StatusBarInterface.Status.DISCONNECTED;
import static com.dorritix.services.StatusBarInterface.Status.NOCHANGE;
import static com.dorritix.services.StatusBarInterface.Status.SIGNEDOUT;

import com.dorritix.services.StatusBarInterface.ActionType;
import com.dorritix.services.StatusBarInterface.Status;

import java.awt.event.ActionListener;

class StatusUpdateTask implements Runnable {
    final ActionType actionType;
    final Status status;
    final int messageCode;
    final String message;
    final ActionListener listener;
    final WebDev owner;
    
    StatusUpdateTask(WebDev owner, ActionType type, Status status, int msgCode, String msg, ActionListener actList) {
        this.owner = owner;
        actionType = type;
        this.status = status;
        messageCode = msgCode;
        message = msg;
        listener = actList;
    }
    
    public void run() {
        // The banner and the disconnected flag follow whether the status is DISCONNECTED. The tray
        // state becomes 5 for DISCONNECTED, 6 for BUSY and 4 for SIGNEDOUT. CONNECTED leaves the
        // tray alone and refreshes the main view. setStatus is called last, for every status.
        if (actionType == ONLINESTATUS) {
            // The banner may be null, and its visibility is changed only when it differs from the
            // wanted state.
            if(owner.offlineBanner != null)
                if(owner.offlineBanner.isVisible() != (status == DISCONNECTED))
                    owner.offlineBanner.setVisible(status == DISCONNECTED);
            owner.statusBar.getStatusPanel().setDisconnected(status == DISCONNECTED);
            if(status == CONNECTED) {
                owner.mainView.refreshStatus();
            } else if(status == DISCONNECTED) {
                owner.trayIcon.setIconState(5);
            } else if(status == BUSY) {
                owner.trayIcon.setIconState(6);
            } else if(status == SIGNEDOUT) {
                owner.trayIcon.setIconState(4);
            }
            owner.statusBar.setStatus(status);
        } else if (actionType == NOTIFYMESSAGE) {
            owner.statusBar.getStatusPanel().showNotification(messageCode, message, 0, listener);
        } else if (actionType == BUSYSTATUS) {
            // NOCHANGE changes only the message text. Any other status calls setBusy, with busy
            // true only for BUSY; for example, CONNECTED clears the busy state.
            if (status == NOCHANGE)
                owner.statusBar.getStatusPanel().updateMessage(messageCode, message);
            else owner.statusBar.getStatusPanel().setBusy(messageCode,
                    status == BUSY, message, listener);
        }
    }
}
