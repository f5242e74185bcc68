/*
 * Sends the registration request built by NewUserPanel and reports how it went. run, executed in
 * the background by the session pool, waits for the session's connection state to reach 2, runs
 * command 1027 with the request text and turns any reply into errorMessage; runSwingUpdate then
 * updates the UI. A null errorMessage after run means success and the dialog is closed; otherwise
 * the message is shown and the form stays open for another try.
 */
package app.login;

import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.SystemUtils;

import app.db.RemoteRecordSet;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

class RegistrationTask implements SwingUpdateTask {
   private String errorMessage;
   final StringBuilder requestData;
   final JComponent glassPane;
   final NewUserPanel panel;

   RegistrationTask(NewUserPanel newUserPanel, StringBuilder builder, JComponent glassPane) {
      this.panel = newUserPanel;
      this.requestData = builder;
      this.glassPane = glassPane;
   }

   @Override
   public void run() {
      int attemptCount = 0;

      // wait for the session to become ready, giving up after about 100 tries
      while (this.panel.session.getSession().getConnectionState() < 2) {
         // The counter is checked after each 100 ms sleep, so the wait ends when attemptCount
         // reaches 101, after 102 sleeps or roughly 10 seconds, or sooner if sleep returns false.
         if (!SystemUtils.sleep(100L) || attemptCount > 100) {
            this.errorMessage = this.panel.bundle.getString("Failed_to_receive_response_from_server");
            return;
         }

         ++attemptCount;
      }

      RemoteRecordSet req = (RemoteRecordSet) this.panel.session.getRecordSet();
      req.setShowWarningMessage(false);
      int n = req.executeCommandId(1027, this.requestData.toString());
      // A non-zero result is handled as a failure, with the details in the response text; zero
      // leaves errorMessage null, which means success.
      if (n != 0) {
         String ans = req.getResponseText();
         req.close();
         if (ans != null && ans.length() != 0) {
            // The message starts empty so the loop can append one line per row; from here
            // errorMessage is never null, so the dialog stays open.
            this.errorMessage = "";
            String[] rows = StringUtils.split(ans, '\r');

            // each row is "code-text"; codes 8 and 9 get localized messages
            for (String current : rows) {
               // 45 is the code of '-'. The text before the first '-' is parsed as a number, and 0
               // is used if it isn't one. For example "8-x" becomes the localized duplicate user
               // name line, while "3-x" is copied as it stands.
               int operatorPos = current.indexOf(45);
               if (operatorPos != -1) {
                  n = NumberUtils.parseIntOrDefault(current.substring(0, operatorPos), 0);
                  if (n == 8) {
                     this.errorMessage = this.errorMessage + this.panel.bundle.getString("The_User_Name_you_have_entered_already_exists") + '\n';
                  } else if (n == 9) {
                     this.errorMessage = this.errorMessage + this.panel.bundle.getString("The_UVC_Address_you_have_entered_already_exists") + '\n';
                  } else {
                     this.errorMessage = this.errorMessage + current + '\n';
                  }
               } else {
                  this.errorMessage = this.errorMessage + current + '\n';
               }
            }
         } else {
            this.errorMessage = this.panel.bundle.getString("Failed_to_receive_response_from_server");
         }
      } else {
         req.close();
      }

   }

   @Override
   public void runSwingUpdate() {
      // The overlay and cursor are reset on both outcomes before any message is shown.
      this.glassPane.setVisible(false);
      this.panel.setCursor(null);
      if (this.errorMessage != null) {
         JOptionPane.showMessageDialog(this.panel.dialog, this.errorMessage, this.panel.bundle.getString("Error"), JOptionPane.WARNING_MESSAGE);
      } else {
         // The dialog is made cancelable and then closed; the dialog's getters still return the
         // submitted name and password.
         this.panel.dialog.setCancelable(true);
         this.panel.dialog.close();
      }

   }
}
