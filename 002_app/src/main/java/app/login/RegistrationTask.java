/*
 * New-user registration step: run waits on panel.waitForResult(40), then runSwingUpdate restores
 * the cursor and the new-user button and prompts for registration.
 */
package app.login;

import javax.swing.JOptionPane;

import com.dorritix.richtext.SwingTask;

class RegistrationTask implements SwingTask
   {
   final LoginPanel panel;

   RegistrationTask(LoginPanel panel)
      {
      this.panel=panel;
      }


   public void run()
      {
      panel.waitForResult(40);
      }


   public void runSwingUpdate()
      {
      String name;

      panel.setCursor(null);
      panel.newUserButton.setEnabled(true);

      if ((name = panel.serverConfig.promptUsername( panel.owner)) != null)
         {
         panel.userNameInput.setUserName(name);
         // getPassword is non-null here because promptUsername returns a name only after caching
         // the dialog's password; onOkPressed then logs in.
         panel.passwordField.setText(new String(panel.serverConfig.getPassword()));
         JOptionPane.showMessageDialog(panel, panel.resources.getString("New_user_registration_success"), 
            panel.resources.getString("Info"), JOptionPane.INFORMATION_MESSAGE);
         panel.onOkPressed();
         }
      }
    }
