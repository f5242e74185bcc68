/*
 * Guards a refresh so one caller holds it at a time, with release waking every waiter; a holder
 * busy for more than twice the timeout is treated as stuck.
 */
package com.dorritix;

import com.dorritix.utils.UVCLogger;

public final class RefreshWaitLock {
   private boolean busy = false;
   private int waiterCount = 0;
   private long busySince = 0L;

   public boolean isBusy() {
      return this.busy;
   }

   public synchronized void release() {
      this.busy = false;
      this.busySince = 0L;
      this.notifyAll();
   }

   // Waits up to the timeout for the current holder; a newer waiter makes older ones give up
   public synchronized boolean acquire(int timeout) {
      if (this.busy) {
         if (System.currentTimeMillis() - this.busySince > (long)(timeout * 2)) {
            UVCLogger.log(UVCLogger.SEVERE_LEVEL, "RefreshWaitObject busy for too long. Possible exception generated, resetting");
            this.busySince = System.currentTimeMillis();
            return true;
         }

         ++this.waiterCount;
         if (this.waiterCount > 1) {
            // Wakes one earlier waiter, which then sees this newer waiter still counted and
            // returns false.
            this.notify();
         }

         try {
            this.wait((long)timeout);
            --this.waiterCount;
         } catch (InterruptedException e) {
            --this.waiterCount;
            return false;
         }

         if (this.waiterCount > 0) {
            UVCLogger.logInfo("Refresh Skipped (Reentry)");
            return false;
         }
      }

      // Reached when not busy, or when the last waiter wakes, even if its wait timed out while
      // still busy.
      this.busySince = System.currentTimeMillis();
      this.busy = true;
      return true;
   }
}
