/*
 * Runs the command held in the handler's pendingCommand. signout and sendim are matched ignoring
 * case, and any command that starts with open is passed on as a target.
 */
package com.dorritix;

class IpcCommandRunner implements Runnable {
   final IpcHandler handler;

   IpcCommandRunner(IpcHandler handler) {
      this.handler = handler;
   }

   public void run() {
      if("signout".equalsIgnoreCase(this.handler.pendingCommand)) {
         this.handler.webDev.signOut(false, false);
      } else if("sendim".equalsIgnoreCase(this.handler.pendingCommand)) {
         this.handler.webDev.instantMessenger.sendMessage(null, null, null, true);
      } else if(this.handler.pendingCommand.startsWith("open")) {
         // Skips the four letters of open plus one more character and lowercases the rest, so
         // "open Settings" yields "settings".
         String target = this.handler.pendingCommand.substring(5).toLowerCase();
         IpcHandler.handleCommand(this.handler.app, target);
      }

   }
}
