/*
 * Saves a FolderDetailDialog's folder and access lists on a worker thread, then updates the dialog
 * on the Swing thread. A save counts as successful if the folder save or the access-list save
 * succeeds. An exception leaves the dialog open.
 */
package app.prefs;

import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.ui.SwingUpdateTask;

class FolderSaveTask implements SwingUpdateTask {
   boolean saveSucceeded;

   boolean accessSaved;

   boolean isNew;

   boolean failed;

   final FolderDetailDialog dialog;

   FolderSaveTask(FolderDetailDialog dialog) {
      this.dialog = dialog;
      this.saveSucceeded = false;
      this.accessSaved = false;
      this.isNew = false;
      this.failed = false;
   }

   @Override
   public void run() {
      // Folder code 0 outside the inbox means the folder is new and must be created.
      this.isNew = this.dialog.folder.getFolderCode() == 0 && !this.dialog.fromInbox;

      try {
         this.saveSucceeded = this.dialog.saveFolder(this.isNew);
      } catch (Throwable e) {
         this.failed = true;
      }

      if(this.dialog.userAccessList != null || this.dialog.groupAccessList != null) {
         this.accessSaved = SharePermissionsPanel.saveToDatabase(this.dialog.globalPool, this.dialog.folder.getFolderCode(), this.dialog.fromInbox, this.dialog.userAccessList, this.dialog.groupAccessList);
         if(this.accessSaved) {
            this.saveSucceeded = true;
         }
      }

   }

   @Override
   public void runSwingUpdate() {
      this.dialog.setCursor(null);
      this.dialog.busyOverlay.setVisible(false);
      if(this.saveSucceeded) {
         if(this.isNew) {
            FolderDetailDialog.lastSavedFolder = this.dialog.folder;
         }

         this.dialog.userPreferences.clearGroupFolders();
         this.dialog.refreshScreen.refreshScreen(RefreshType.UPDATEPREFFOLDERS, null);
         this.dialog.userPreferences.notifyUserCacheRefresh();
      }

      // After a failure the dialog stays open, so the user can try again.
      if(!this.failed) {
         this.dialog.close();
      }

   }
}
