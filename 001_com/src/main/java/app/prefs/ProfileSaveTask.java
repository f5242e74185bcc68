/*
 * Saves the public profile. run writes the four checkbox states through a remote procedure, stores
 * the photo if it changed, then signals the panel's wait flag. runSwingUpdate sends the handle and
 * names to the client, but only when the panel is marked modified.
 */
package app.prefs;

import app.attachments.BlobAttachmentQuery;

import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.ui.SwingUpdateTask;

class ProfileSaveTask implements SwingUpdateTask {
   final PublicProfilePanel panel;

   ProfileSaveTask(PublicProfilePanel panel) {
      this.panel = panel;
   }

   public void run() {
      // Parameters 0 to 3 follow the same name, handle, email and partial-name order in which
      // loadProfile reads the flags back.
      RemoteProcedureInterface s = this.panel.globalPool.getRemoteProcedure("GV_UpdateUVPublicProfile_510", 4, null);
      s.setParamValue(0, this.panel.nameCheckBox.isSelected());
      s.setParamValue(1, this.panel.handleCheckBox.isSelected());
      s.setParamValue(2, this.panel.emailCheckBox.isSelected());
      s.setParamValue(3, this.panel.partialNameCheckBox.isSelected());
      s.executeSql(2);
      s.close();
      if (this.panel.preparePhotoData()) {
         BlobAttachmentQuery.saveBlobAttachment(this.panel.globalPool, this.panel.photoAttachment);
      }

      // This is signalled after both writes, and doOk creates a fresh flag just before scheduling
      // this task.
      this.panel.saveWaitObj.signal();
   }

   public void runSwingUpdate() {
      if (this.panel.modified) {
         this.panel.client.sendMessage(this.panel.handleField.getText(), this.panel.userPrefs.firstName, this.panel.userPrefs.lastName, this.panel.allowSearch);
      }

   }
}
