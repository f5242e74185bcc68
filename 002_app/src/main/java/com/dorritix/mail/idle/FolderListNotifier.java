/*
 * Runnable that passes every element of the list, in iteration order, to the manager's startIdle;
 * elements must be MonitoredFolder instances.
 */
package com.dorritix.mail.idle;

import java.util.ArrayList;
import java.util.Iterator;

class FolderListNotifier implements Runnable {
  final IdleMonitor manager;
  final ArrayList folders;

  FolderListNotifier(IdleMonitor  manager, ArrayList folders) {
    this.manager = manager;
    this.folders = folders;
  }

  public void run() {
    for(Iterator iter = folders.iterator(); iter.hasNext();) {
      manager.startIdle((MonitoredFolder)iter.next());
    }
  }
}
