/*
 * After retryLimit*2 sleeps of 500 ms (13 s by default), halts the VM unless retryLimit is 0;
 * SystemUtils.sleep returning false ends the thread without halting.
 */
package com.dorritix;

import com.dorritix.utils.SystemUtils;

class HaltWatchdogThread extends Thread {
   int retryLimit = 13;
   final WebDev webDev;

   HaltWatchdogThread(WebDev webdev) {
      this.webDev = webdev;
   }

   public void run() {
      for(int i = 0; i < this.retryLimit * 2; ++i) {
         if(!SystemUtils.sleep(500L)) {
            return;
         }
      }

      if(this.retryLimit != 0) {
         System.out.println("Halting VM after no response!");
         Runtime.getRuntime().halt(0);
      }

   }
}
