/*
 * Switches the connection according to its flag. With true it syncs dirty tables, prepares the
 * controller and modules, and disconnects an open connection, then refreshes the screen. With
 * false and a dropped connection it prepares them and reconnects. Its Swing step passes the same
 * flag to the controller, the modules and any message handler.
 */
package com.dorritix;

import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.ui.SwingUpdateTask;

class OnlineStateTask implements SwingUpdateTask {
    OnlineStateTask(ApplicationHandler applicationHandler, boolean flag) {
        this.handler = applicationHandler;
        online = flag;
    }

    @Override
    public void run() {
        if (online) {
            // Sync pending changes before dropping the connection
            if (!handler.webDev.connection.isDisconnected()) {
                handler.webDev.connection.getLocalManager().getTableManager().syncAllDirtyTables(true);
                handler.webDev.mainController.prepareForOfflineOnline(true);
                handler.webDev.unloadableModules.prepareForOfflineOnline(true);
                handler.webDev.connection.getSession().disconnect(1, false);
            }
            handler.webDev.mainController.refreshScreen(RefreshType.NORMAL, null);
        } else if (handler.webDev.connection.isDisconnected()) {
            handler.webDev.mainController.prepareForOfflineOnline(false);
            handler.webDev.unloadableModules.prepareForOfflineOnline(false);
            // The cursor is reset here only when the waiting reconnect returns no connection.
            if (handler.webDev.connection.getSession().getConnectionWithWait(false) == null)
                handler.webDev.setCursor(null);
        }
    }

    @Override
    public void runSwingUpdate() {
        handler.webDev.mainController.onWorkingOfflineOnline(online);
        handler.webDev.unloadableModules.onWorkingOfflineOnline(online);
        // messageHandler may be null, so it is notified only when set.
        if (handler.webDev.messageHandler != null)
            handler.webDev.messageHandler.onWorkingOfflineOnline(online);
    }

    final ApplicationHandler handler;
    final boolean online;
}
