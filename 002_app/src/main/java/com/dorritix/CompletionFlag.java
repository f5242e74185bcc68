/*
 * Flag that one thread sets with signal() while another blocks in awaitSignal() for up to a
 * timeout. awaitSignal returns true at once if the flag is already set. Otherwise it returns the
 * flag after waking or timing out, and returns false if interrupted.
 */
package com.dorritix;

import com.dorritix.utils.UVCLogger;

public final class CompletionFlag {        
        private boolean signaled = false;

        public CompletionFlag() {}

        /**
         * Writes the flag without locking and without waking waiters.
         */
        public void setSignaled(boolean b) {
            signaled = b;
        }
        
        public boolean isSignaled() {
            return signaled;
        }

        public synchronized void signal() {
            signaled = true;
            notifyAll();
        }

        public synchronized boolean awaitSignal(int timeout) {
            if (signaled) return true;
            try {
                // The timeout is in milliseconds; 0 waits until notified.
                wait(timeout);
            } catch (InterruptedException ex) {
                UVCLogger.logAtLevel(UVCLogger.LEVEL_WARNING, "doWait timed out...");
                return false;
            }
            return signaled;
        }
    }
