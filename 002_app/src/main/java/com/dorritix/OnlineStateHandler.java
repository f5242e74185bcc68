/*
 * Switches between connected and offline work according to the online flag: run does the
 * connection work and runSwingUpdate updates the display.
 */
package com.dorritix;

import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.richtext.SwingTask;

class OnlineStateHandler implements SwingTask {

   final boolean online;
   final WebDevController controller;

   OnlineStateHandler(WebDevController controller, boolean online) {
      this.controller = controller;
      this.online = online;
   }

   public void run() {
      // A true flag goes offline, and only if the pool is still connected. Dirty tables are
      // synced, the controller and offline state are switched, and then connection.request(1,
      // false) is issued.
      if (online == true) {

         if (!controller.webDev.globalPool.isDisconnected()) {
            controller.webDev.globalPool.getDataSession().getTableManager().syncAllDirtyTables(true);
            controller.webDev.mainController.prepareForOfflineOnline(true);
            controller.webDev.offlineState.setOffline(true);
            controller.webDev.globalPool.getConnection().request(1, false);
         }

         controller.webDev.mainController.refreshScreen(RefreshType.NORMAL, null);
      } else {
         // A false flag reconnects only when the pool is disconnected; a null result from connect
         // resets the cursor.
         if (controller.webDev.globalPool.isDisconnected()) {
            controller.webDev.mainController.prepareForOfflineOnline(false);
            controller.webDev.offlineState.setOffline(false);

            if (controller.webDev.globalPool.getConnection().connect(false) == null) {
               controller.webDev.setCursor(null);
            }
         }
      }
   }

   public void runSwingUpdate() {
      controller.webDev.mainController.onWorkingOfflineOnline(online);
      controller.webDev.offlineState.updateOfflineDisplay(online);
      if (controller.webDev.statusTray != null) {
         // The tray receives the inverse of the flag.
         controller.webDev.statusTray.setOnline(!online);
      }
   }
}
