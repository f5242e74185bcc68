/*
 * Saves in the background through savePermissions and signals the CompletionFlag. If anything was
 * written, runSwingUpdate then refreshes the preference folders screen and updates the user
 * settings.
 */
package app.preferences;

import app.prefs.UserSettings;

import com.dorritix.CompletionFlag;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.richtext.SwingTask;

class PermissionSaveTask implements SwingTask {
	
	public void run() {
        // The dialog's recordId goes in as the objectId argument.
        this.refreshNeeded = FolderPermissionsDialog.savePermissions( this.dialog.globalPool, this.dialog.recordId,
            this.dialog.userMode, this.dialog.tableModel.rows, this.dialog.tableModel.deletedRows );
        // Signals only after the save returns, so a waiter does not go on before the writes are
        // done.
        this.done.signal();
    }

    public void runSwingUpdate() {
        if ( this.refreshNeeded ) {
            this.screenRefresher.refreshScreen( RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS, null );
            ((UserSettings) this.dialog.application.getUserPreferenceData()).update();
        }

    }

    boolean refreshNeeded;
    final CompletionFlag done;
    final RefreshScreenInterface screenRefresher;
    final FolderPermissionsDialog dialog;

    PermissionSaveTask( FolderPermissionsDialog dialog, CompletionFlag done, RefreshScreenInterface screenRefresher ) {
        this.dialog = dialog;
        this.done = done;
        this.screenRefresher = screenRefresher;
    }
}
