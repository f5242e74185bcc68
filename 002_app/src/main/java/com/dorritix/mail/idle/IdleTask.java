package com.dorritix.mail.idle;

import com.dorritix.mail.imap.MailFolder;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.util.HashMap;

import javax.mail.FolderClosedException;

/**
 * Idles on one monitored folder until it is no longer its account's active entry or idling fails,
 * then asks the manager to restart idling.
 */
class IdleTask implements Runnable {
  final IdleMonitor manager;
  final MonitoredFolder folder;
  final HashMap activeTasks;
  
  IdleTask(IdleMonitor manager, MonitoredFolder folder, HashMap activeTasks) {
    this.manager = manager;
    this.folder = folder;
    this.activeTasks = activeTasks;
  }

  public void run() {
    int warn = 1;
    int count = 0;
    
    // The first Idle is sent only while the account allows it; otherwise the loop below polls the
    // folder instead.
    if (folder.account.enabledForSend) try {
      folder.idling = true;
      folder.lastIdleSent = System.currentTimeMillis();
      
      ((MailFolder)folder.getFolder()).sendIdle();
    }
    catch(Throwable thr) {
      UVCLogger.logException(thr, null, true);
      // on a closed folder restart idling, otherwise stop using Idle for this account.
      if (thr instanceof FolderClosedException || thr instanceof IllegalStateException) {
        folder.idling = false;
        manager.restartIdle(folder, activeTasks, false);
        return;
      } else folder.account.enabledForSend = false;
    }
    
    while(true) {
      // Loop until the folder is dropped from the ACTIVE list or idling fails.
      synchronized (activeTasks) {
        // if the folder was dropped from the ACTIVE list, then stop idling it.
        if (activeTasks.get(folder.account) != folder) {
          return;
        }
      }
      
      if (folder.idleEnabled) {
        // wait in increments of 1 second while an active connection is in use
        if (SystemUtils.sleepQuietly(1000)) {
          // The warning threshold grows by 60 each time, so it logs after about 60 seconds, then
          // 120 seconds later, then 180 seconds later.
          if (count >= (60*warn)) {
            UVCLogger.log("Waiting on Active IMAP connection before calling Idle. " + folder.account.getAddress());
            count = 0;
            warn++;
          }
          count++;
          continue;
        }
        // When the sleep reports false, leave the loop so the task ends and idling is restarted.
        break;
      }
      
      // reset counter
      count = 0;
      
      if (folder.getFolder() != null) {
        if (folder.account.enabledForSend) {
          try {
            folder.lastIdleSent = System.currentTimeMillis();
            ((MailFolder)folder.getFolder()).sendIdle();
          }
          catch(Throwable thr) {
            // Errors other than a closed folder are only logged, and the loop sends Idle again.
            UVCLogger.logException(thr, null, true);
            // stop when the folder was closed.
            if (thr instanceof FolderClosedException || thr instanceof IllegalStateException) {
              break;
            }
          }
        } else {
          // poll the folder by getting the message count.
          try {
            // Without Idle, the folder is polled every 5 seconds, and any failure ends the task.
            folder.getFolder().getMessageCount();
            Thread.sleep(5000);
          }
          catch(Throwable thr) {
            UVCLogger.logException(thr, null, true);
            break;
          }
        }
      }
      else { // if folder is null
        break;
      }
    }
    // Cleared before the restart so the keep alive task stops treating this folder as idling.
    folder.idling = false;
    // Idle Task exits when Idle fails, so try to restart idling.
    manager.restartIdle(folder, activeTasks, false);
  }        
}
