/*
 * Reconnects the global pool if it is disconnected and resets the cursor when connect returns
 * null. If already connected, it only calls the controller's reconnectNotify.
 */
package com.dorritix;

class ReconnectTask implements Runnable {

   final WebDevController controller;

   ReconnectTask(WebDevController controller) {
      this.controller = controller;
   }

   public void run() {
      if (controller.webDev.globalPool.isDisconnected()) {
         if (controller.webDev.globalPool.getConnection().connect(false) == null) {
            controller.webDev.setCursor(null);
         }
      } else {
         controller.reconnectNotify();
      }
   }
}
