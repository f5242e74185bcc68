/*
 * Raises the broadcasting flag and then sends the session's broadcast command. If the session is
 * private but the current media view is multicast, the user is told first and the session is
 * switched to public.
 */
package com.dorritix;

import com.dorritix.richtext.DialogUtils;
import com.dorritix.utils.LocaleUtils;

import javax.swing.JOptionPane;

import media.broadcast.BroadcastSession;

class MulticastPrivacyCheck implements Runnable {

   final BroadcastSession session;
   final WebDevController controller;

   MulticastPrivacyCheck(WebDevController controller, BroadcastSession session) {
      this.controller = controller;
      this.session = session;
   }

   public void run() {
      controller.webDev.broadcasting = true;
      if (session.isPrivate() && controller.webDev.mediaModule.getMediaView().isMulticast()) {
         DialogUtils.showMessage(controller.getActiveFrame(),
                 LocaleUtils.getString("Resources/LocaleInfo", "Broadcast_can't_be_private_since_it_is_multicast..."),
                 LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), JOptionPane.INFORMATION_MESSAGE, false);
         session.setPrivate(false);
      }

      // Sent after that adjustment, so the command reflects the updated privacy setting.
      controller.sendBroadcastCommand(session.getBroadcastCommand(), true);
   }
}
