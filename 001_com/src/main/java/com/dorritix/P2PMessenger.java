/*
 * Obtains a socket to a peer through a request and reply over the messenger. getP2PSocket sends a
 * command-250 control message with a random request id, then blocks until newMessage gets a
 * command-250 reply with that id, or the wait fails. Both sides meet in a synchronized map of
 * pending requests keyed by id, since the reply comes in on a thread other than the waiting one.
 * Server sockets, throttling and engine setup are stubs.
 */
package com.dorritix;

import com.dorritix.services.MessengerInterface;
import com.dorritix.services.MessengerMessageInterface;
import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.services.P2PSocketFactoryInterface;
import com.dorritix.services.P2PSocketInterface;
import com.dorritix.utils.ArrayMap;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.util.Collections;
import java.util.Map;
import java.security.SecureRandom;

class P2PMessenger implements MessengerInterface, P2PSocketFactoryInterface {
   private Map pendingRequests;
   final WebDev webDev;

   P2PMessenger(WebDev webdev) {
      this.webDev = webdev;
      this.pendingRequests = Collections.synchronizedMap(new ArrayMap());
   }

   public P2PSocketInterface getP2PServerSocket(String peerName, int userId, boolean flag, boolean extraFlag) {
      return null;
   }

   public P2PSocketInterface getP2PSocket(String peerName, int userId, boolean flag) {
      // The id is a decimal string from 0 to 999998.
      String requestId = Integer.toString((new SecureRandom()).nextInt(999999));
      PendingP2PRequest request = new PendingP2PRequest(this.webDev);
      this.pendingRequests.put(requestId, request);
      this.webDev.mainController.sendMessageCmd(userId, 250, MessengerModuleInterface.MessageFlags.CONTROLMESSAGE, MessengerModuleInterface.MessageStatus.DEFAULT, "", requestId, null, 0, true);
      // After a failed wait or with no stored reply, the entry is removed here, because newMessage
      // removes only entries it answers.
      if(!request.response.waitFor(45000) || request.reply == null) {
         this.pendingRequests.remove(requestId);
         return null;
      } else {
         String address = request.reply;
         int port = 0;
         int tabIndex = address.indexOf(9);
         if(tabIndex != -1) {
            port = NumberUtils.parseInt(address.substring(tabIndex + 1), 0);
         }

         int colonIndex = address.lastIndexOf(58);
         byte[] handshake = null;
         if(colonIndex != -1) {
            String handshakeText = address.substring(colonIndex + 1) + "\r\n" + peerName + '\t' + this.webDev.connection.getUserIDCode() + "\r\n";
            handshake = handshakeText.getBytes();
            address = address.substring("uvcPeer://".length(), colonIndex);
         }

         P2PSocketInterface socket = this.webDev.mainFrame.getP2PSocket(address, port, false);
         if(socket != null) {
            try {
               // If the handshake can't be sent, the socket is closed and null returned, so
               // callers never get a socket without it.
               socket.getOutputStream().write(handshake);
               socket.getOutputStream().flush();
            } catch (Throwable e) {
               UVCLogger.logException(e, null, true);

               try {
                  socket.close();
               } catch (Throwable ignored) {
                  ;
               }

               return null;
            }
         }

         return socket;
      }
   }

   public void handleWriteThrottle(Object source, int amount) {
   }

   public void handleReadThrottle(Object source, int amount) {
   }

   public boolean isP2PEngineInitialized() {
      return true;
   }

   public void initializeP2PEngine() {
   }

   public String getMyPeerID(String name) {
      return this.webDev.mainFrame.getMyPeerAddress(name);
   }

   public void newMessage(MessengerMessageInterface message, String text, byte[] data) {
      if(message.getCmd() == 250) {
         // Index 1 holds the reply and index 2 the request id; fewer than three parts are ignored,
         // and a reply for an unknown or expired id finds nothing to remove.
         String[] parts = StringUtils.split(text, '\r');
         if(parts == null || parts.length < 3) {
            return;
         }

         PendingP2PRequest request = (PendingP2PRequest)this.pendingRequests.remove(parts[2]);
         if(request != null) {
            request.reply = parts[1];
            request.response.signal();
         }
      }

   }

   public void newChatlineMessage(MessengerMessageInterface message, String text) {
   }

   public void newIMPresenceMessage(MessengerMessageInterface message, String text) {
   }

   public void reconnectNotify() {
   }

   public void onWorkingOfflineOnline(boolean offline) {
   }
}
