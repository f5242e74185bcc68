/*
 * Starts a sync. For files, it calls prepareSync and then requests a sync using the manager's
 * rangeStart, rangeEnd and rangeFilter, which are read right after prepareSync. For notes, it
 * calls runSync. With both flags set, the file request is issued first.
 */
package com.dorritix;

class SyncStartTask implements Runnable {
    final boolean syncFiles;
    final boolean syncNotes;
    final WebDev owner;
    
    SyncStartTask(WebDev owner, boolean files, boolean notes) {
        this.owner = owner;
        syncFiles = files;
        syncNotes = notes;
    }
    
    public void run() {
        if (syncFiles) {
            owner.syncManager.prepareSync();
            owner.session.getSyncService().requestSync(owner.syncManager.rangeStart,
                    owner.syncManager.rangeEnd,
                    owner.syncManager.rangeFilter,
                    0, 16, 2);
        }
        if (syncNotes) {
            owner.syncManager.runSync();
        }
    }
}
