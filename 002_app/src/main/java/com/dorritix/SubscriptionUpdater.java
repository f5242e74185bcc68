/*
 * Reads subscription state from a UserSettings account in run and shows it on the dialog's
 * file-store fields in runSwingUpdate, so run must finish first for the results to appear. When
 * checkServer is false nothing is read, which leaves subscribed false and the limit at 0.
 */
package com.dorritix;

import app.prefs.UserSettings;

import com.dorritix.richtext.SwingTask;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.Utils;

class SubscriptionUpdater implements SwingTask {
   private long fileStoreLimit;
   private boolean subscribed;
   final boolean checkServer;
   final UserSettings account;
   final AboutDialog dialog;

   SubscriptionUpdater(AboutDialog dialog, boolean checkServer, UserSettings account) {
      this.dialog = dialog;
      this.checkServer = checkServer;
      this.account = account;
      this.fileStoreLimit = 0L;
   }

   public void run() {
      if(this.checkServer) {
         this.subscribed = this.account.isSubscribed();
         this.fileStoreLimit = this.account.getFileStoreLimitOnServer();
      }

   }

   public void runSwingUpdate() {
      // A limit of 0, the default, leaves the type field untouched.
      if(this.fileStoreLimit > 0L) {
         this.dialog.fileStoreTypeValue.setText(Utils.formatByteSize(this.fileStoreLimit, true));
      }

      // Unsubscribed accounts only get the Subscribe label. The renew and member-since fields are
      // written only for subscribers whose dates are set.
      if(this.subscribed) {
         this.dialog.fileStoreStatusValue.setText(this.dialog.resources.getString("Active"));
         if(this.account.renewDate != null) {
            this.dialog.renewExpiresValue.setText(LocaleUtils.getSafeDateFormat(2).format(this.account.renewDate));
         }

         if(this.account.memberSinceDate != null) {
            this.dialog.fileStoreMemberSinceValue.setText(LocaleUtils.getSafeDateFormat(2).format(this.account.memberSinceDate));
         }

         this.dialog.fileStoreSubscribeButton.setText(this.dialog.resources.getString("RenewSubscription"));
      } else {
         this.dialog.fileStoreSubscribeButton.setText(this.dialog.resources.getString("Subscribe"));
      }

   }
}
