/*
 * Shows the wait cursor on the owner while it checks for updates, then clears the cursor with null
 * so the default applies.
 */
package com.dorritix;

import java.awt.Cursor;

/** Check for software update mode */
class UpdateCheckTask implements Runnable {
    final WebDev owner;
    
    UpdateCheckTask(WebDev owner) {
        this.owner = owner;
    }
    
    public void run() {
        owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        owner.updater.checkForUpdates( owner, false, false);
        owner.setCursor(null);
    }
}
