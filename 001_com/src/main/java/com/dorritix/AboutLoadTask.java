/*
 * Fills the file store rows of AboutDialog in two steps. run reads the file store size and active
 * state from the user preferences into fields; runSwingUpdate then writes labels and button text
 * from those fields. run therefore has to finish before runSwingUpdate.
 */
package com.dorritix;

import app.contacts.UserPreferences;

import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

import java.text.DateFormat;

class AboutLoadTask implements SwingUpdateTask {
  private long fileStoreLimit;
  private boolean subscriptionActive;
  final boolean loadFileStore;
  final UserPreferences preferences;
  final AboutDialog dialog;
  
  AboutLoadTask(AboutDialog dialog, boolean loadFileStore, UserPreferences preferences) {
    super();
    this.dialog = dialog;
    this.loadFileStore = loadFileStore;
    this.preferences = preferences;
    this.fileStoreLimit = 0;
  }
  
  /**
   * Reads nothing when the user is signed out, so both fields keep their defaults of 0 and false.
   */
  public void run() {
    
    if (this.loadFileStore) {
      this.subscriptionActive = this.preferences.isLargeFileStore();
      this.fileStoreLimit = this.preferences.getFileStoreLimitOnServer();
    }
  }

  public void runSwingUpdate() {
    
      // A limit of 0, the default or a server value, leaves the "None" text in the type label.
      if (this.fileStoreLimit > 0)
        this.dialog.fileStoreTypeValue.setText(StringUtils.formatSize(this.fileStoreLimit, true));
      
      // Only an active subscription fills the dates, and each null date keeps its placeholder.
      if (this.subscriptionActive) {
        this.dialog.fileStoreStatusValue.setText(this.dialog.bundle.getString("Active"));
        if (this.preferences.fileStoreExpires != null)
          this.dialog.fileStoreExpiresValue.setText(LocaleUtils.getDateFormat(DateFormat.MEDIUM).format(this.preferences.fileStoreExpires));
        if (this.preferences.fileStoreMemberSince != null)
          this.dialog.fileStoreMemberSinceValue.setText(LocaleUtils.getDateFormat(DateFormat.MEDIUM).format(this.preferences.fileStoreMemberSince));
        this.dialog.fileStoreSubscribeButton.setText(this.dialog.bundle.getString("RenewSubscription"));
      }
      else {
        this.dialog.fileStoreSubscribeButton.setText(this.dialog.bundle.getString("Subscribe"));
      }
  }
}
