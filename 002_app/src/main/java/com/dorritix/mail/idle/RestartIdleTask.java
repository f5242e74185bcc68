/*
 * Runnable that ends the current idle on the folder, pauses 200 ms, and asks the manager to start
 * idling again only when reIdle is set and idleEnabled is clear, then signals the callback so a
 * waiter can continue.
 */
package com.dorritix.mail.idle;

import com.dorritix.CompletionFlag;
import com.dorritix.mail.imap.MailFolder;
import com.dorritix.utils.UVCLogger;

class RestartIdleTask implements Runnable {
  final IdleMonitor manager;
  final MonitoredFolder folder;
  final boolean reIdle;
  final CompletionFlag callback;
  
  RestartIdleTask(IdleMonitor manager, MonitoredFolder folder, boolean reIdle, CompletionFlag callback) {
    this.manager = manager;
    this.folder = folder;
    this.reIdle = reIdle;
    this.callback = callback;
  }

  public void run() {
    try {
      if (folder.getFolder() != null) ((MailFolder)folder.getFolder()).endIdle();
      Thread.sleep(200);
    }
    catch(Throwable thr) {
      UVCLogger.logException(thr, null, true);
    }
    // if requested, launch the idle task again.
    if (reIdle && !folder.idleEnabled) {
      manager.startIdle(folder);
    }
    // Reached even if endIdle or the sleep threw, since those errors are only logged.
    callback.signal();
  }        
}
