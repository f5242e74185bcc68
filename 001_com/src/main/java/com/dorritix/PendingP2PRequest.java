/*
 * Holds the reply text and the flag signalled when it arrives.
 */
package com.dorritix;

class PendingP2PRequest {
   WaitableFlag response;
   String reply;
   final WebDev webDev;

   PendingP2PRequest(WebDev webdev) {
      this.webDev = webdev;
      this.response = new WaitableFlag();
   }
}
