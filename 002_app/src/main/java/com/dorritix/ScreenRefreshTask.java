/*
 * After a user sync, refreshes the modules whose tables changed. Each flagged index in
 * changedTables maps to one module: 1 or 3 to module 6, 4 to 0, 6 to 2, 15 to 101, 8 to 4, 9 to 5,
 * and 10 to 10. Each refresh passes ACCOUNTMAINTENANCE with a null argument. Nothing runs when
 * hasChanges is false.
 */
package com.dorritix;

import static com.dorritix.core.RefreshScreenInterface.RefreshType.ACCOUNTMAINTENANCE;

import app.login.UserSyncTask;

class ScreenRefreshTask implements Runnable {
    final UserSyncTask pendingChanges;
    final WebDev owner;
    
    ScreenRefreshTask(WebDev owner, UserSyncTask changes) {
        this.owner = owner;
        pendingChanges = changes;
    }
    
    public void run() {
        if (pendingChanges.hasChanges()) {
            // Tables 1 and 3 share one module, so when both changed, module 6 is still refreshed
            // only once.
            if (pendingChanges.changedTables[1]
                    || pendingChanges.changedTables[3]) {
                owner.modules.getModule(6).
                        refreshScreen(ACCOUNTMAINTENANCE, null);
            }
            if (pendingChanges.changedTables[4]) {
                owner.modules.getModule(0).
                        refreshScreen(ACCOUNTMAINTENANCE, null);
                
            }
            if (pendingChanges.changedTables[6]) {
                owner.modules.getModule(2).
                        refreshScreen(ACCOUNTMAINTENANCE, null);
            }
            // Modules 101 and 10 are null-checked before use, whereas the other modules are called
            // without a check.
            if(pendingChanges.changedTables[15]) {
                if(owner.modules.getModule(101) != null) {
                    owner.modules.getModule(101).refreshScreen(ACCOUNTMAINTENANCE, null);
                }
            }
            if (pendingChanges.changedTables[8]) {
                owner.modules.getModule(4).
                        refreshScreen(ACCOUNTMAINTENANCE, null);
            }
            if (pendingChanges.changedTables[9]) {
                owner.modules.getModule(5).
                        refreshScreen(ACCOUNTMAINTENANCE, null);
            }
            if(pendingChanges.changedTables[10]) {
                if(owner.modules.getModule(10) != null) {
                    owner.modules.getModule(10).refreshScreen(ACCOUNTMAINTENANCE, null);
                }
            }
        }
    }
}
