package com.dorritix.mail.idle;

import com.dorritix.utils.LocaleUtils;
import app.proxy.ProxyAuthDialog;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.swing.JOptionPane;

/**
 *  provides an Authenticator that asks the user for a user name and password.
 */
public class LogonAuthenticator extends Authenticator {

  /**
   * Pop up a dialog box to collect information regarding the user name
   * and password.
   */
  public PasswordAuthentication getPasswordAuthentication() {
    PasswordAuthentication pa = null;
    String title = getRequestingPrompt();
    // An empty or missing prompt falls back to the localized logon title.
    if (title == null || title.length() == 0) {
      title = LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Logon_Information");
    }
    ProxyAuthDialog dlg = new ProxyAuthDialog(JOptionPane.getRootFrame(), true);
    dlg.setTitleAndRememberEnabled(title, false);
    // The password field starts empty and the remember option is turned off.
    dlg.fillCredentials(getDefaultUserName(), "", 0);
    dlg.show();

    // Otherwise null is returned, which gives JavaMail no credentials.
    if (dlg.isDismissible()) {
      pa = new PasswordAuthentication(dlg.userName, new String(dlg.password));
    }
    return pa;
  }
}
