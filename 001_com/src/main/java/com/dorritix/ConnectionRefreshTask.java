/*
 * Sends a tab-separated status message through the messenger module, waits three seconds, and, if
 * a broadcast is loaded with at most one member, sets the view mode to that member count. Its
 * Swing step then refreshes the main controls and resets the cursor.
 */
package com.dorritix;

import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.SystemUtils;

import modules.broadcast.BroadcastSession;

class ConnectionRefreshTask implements SwingUpdateTask {
    ConnectionRefreshTask(ApplicationHandler applicationHandler) {
        this.handler = applicationHandler;
    }

    @Override
    public void run() {
        // The fields follow a leading 0 and are joined by tabs, so a user ID code of 42 and
        // session number 7 give 0, tab, 42, tab, 7.
        String message = "0\t" + Integer.toString(handler.webDev.connection.getUserIDCode()) + '\t' +
        Integer.toString(handler.webDev.connection.getSession().getSessionNumber());
        handler.getMessengerModule().sendMessageCmd(309370, 53, MessengerModuleInterface.MessageFlags.REALTIMESERVER,
            MessengerModuleInterface.MessageStatus.DEFAULT, "", message, null, 0, false);
        SystemUtils.sleep(3000);
        if (handler.webDev.mediaLoaded) {
            BroadcastSession content = (BroadcastSession) handler.webDev.mediaModule.getContent().getPanel();
            // A count of 0 or 1 goes straight to setViewMode, while larger sessions leave the view
            // unchanged.
            if (content.getMemberCount() <= 1) handler.setViewMode(content.getMemberCount());
        } 
    }

    @Override
    public void runSwingUpdate() {
        handler.webDev.mainController.refreshControls();
        handler.webDev.setCursor(null);
    }

    final ApplicationHandler handler;
}
