/*
 * Runnable that expunges deleted messages from a folder only while it is open; any Throwable is
 * caught and logged, so run() never throws.
 */
package com.dorritix.mail.idle;

import com.dorritix.utils.UVCLogger;

import javax.mail.Folder;

class ExpungeTask implements Runnable {
  final IdleMonitor manager;
  final Folder folder;
    
  ExpungeTask(IdleMonitor manager, Folder folder) {
    this.manager = manager;
    this.folder = folder;
  }

  public void run() {
    try {
      if (folder.isOpen()) folder.expunge();
    }
    catch(Throwable thr) {
      UVCLogger.logException(thr, "expungeInBackground failed.", true);
    }
  }        
}
