/*
 * Loads the public profile in two steps. First, run fetches the stored visibility flags and photo
 * through the panel's loadProfile, unless the pool is offline, and tags the photo record with the
 * user's ID. Then runSwingUpdate copies those values into the checkboxes and photo view and clears
 * the wait cursor. runSwingUpdate reads fields that run fills, so run must finish first.
 */
package app.prefs;

import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import javax.swing.ImageIcon;

class ProfileLoadTask implements SwingUpdateTask {
   final PublicProfilePanel panel;

   ProfileLoadTask(PublicProfilePanel panel) {
      this.panel = panel;
   }

   public void run() {
      if (!this.panel.globalPool.isWorkingOffline()) {
         this.panel.loadProfile(false);
      }

      // This replaces any tableRefCode that loadProfile read from the attachment row, and 15
      // matches the value loadProfile passes to the attachment query.
      this.panel.photoAttachment.tableRef = 15;
      this.panel.photoAttachment.tableRefCode = this.panel.globalPool.getUserIDCode();
      this.panel.photoAttachment.userCode = this.panel.globalPool.getUserIDCode();
   }

   public void runSwingUpdate() {
      if (this.panel.globalPool.isWorkingOffline()) {
         OptionDialogPane.showDialogSimple(this.panel, LocaleUtils.getString("Resources/LocaleInfo", "ModuleNotAvailableOffline"), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 1, false);
         this.panel.handleField.setEnabled(false);
      }

      // When offline no load ran, so the flags keep their default false and all four boxes are
      // cleared, overriding the true defaults set in initializeOnShow.
      this.panel.nameCheckBox.setSelected(this.panel.showName);
      this.panel.handleCheckBox.setSelected(this.panel.showHandle);
      this.panel.emailCheckBox.setSelected(this.panel.showEmail);
      this.panel.partialNameCheckBox.setSelected(this.panel.showPartialName);
      if (this.panel.photoAttachment.code != 0L && this.panel.photoAttachment.objectData != null) {
         try {
            ImageIcon photoIcon = new ImageIcon(this.panel.photoAttachment.objectData);
            this.panel.photoPanel.setImage(photoIcon.getImage());
         } catch (Throwable ex) {
            UVCLogger.logException(ex, null, true);
         }
      }

      this.panel.parentDialog.setCursor(null);
   }
}
