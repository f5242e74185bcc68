package com.dorritix.mail.idle;

import com.dorritix.mail.imap.MailFolder;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.util.HashMap;

/**
 * Checks one idling folder every second. It ends Idle after the sync timeout and hands back to the
 * manager when idling stops or the wakeup interval passes.
 */
class KeepAliveTask implements Runnable {
  final IdleMonitor manager;
  final HashMap tasks;
  final MonitoredFolder folder;
  final int intervalMs;
  
  KeepAliveTask(IdleMonitor manager, HashMap tasks, MonitoredFolder folder, int intervalMs) {
    this.manager = manager;
    this.tasks = tasks;
    this.folder = folder;
    this.intervalMs = intervalMs;
  }

  public void run() {
    while(true) {
      synchronized (tasks) {
        // if another task replaced this folder, quit this thread.
        if (tasks.get(folder.account) != folder) {
          return;
        }
      }
      // sleep for incrments of 1 second.
      try {
        if (SystemUtils.sleepQuietly(1000)) {
          if (folder.getFolder() != null && folder.idling) { 
            // try running a keep alive command after the Timeout has expired.
            if (System.currentTimeMillis() - folder.lastIdleSent > (folder.account.syncTimeoutSeconds * 1000)) {
              folder.lastIdleSent = System.currentTimeMillis();
              ((MailFolder)folder.getFolder()).endIdle();
            }
            // trigger an Idle Wakeup once the interval has passed.
            if (intervalMs != 0 && !folder.idleEnabled && System.currentTimeMillis() - folder.lastIdleWakeupSent > intervalMs) {
              break;
            }
          }
          else {
            break;
          }
        }
        else {
          break;
        }
      }
      catch (Throwable thr) {
        // Errors are logged and the loop keeps checking.
        UVCLogger.logException(thr, null, true);
      }
    }
    // break out to here to Trigger Idle Wakeup.
    manager.restartIdle(folder, tasks, folder.idling);
  }        
}
