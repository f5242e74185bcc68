package com.dorritix.mail.idle;

import proxy.ProxyAuthDialog;
import com.dorritix.utils.LocaleUtils;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.swing.JOptionPane;

/**
 * This class is used by JavaMail to retrieve user name and password
 * information by asking the user in a dialog.
 */
public class PasswordPromptAuthenticator extends Authenticator
{
  public PasswordPromptAuthenticator()
  {
    super();
  }

  /**
   * JavaMail calls this when it needs a login. An empty prompt falls back to the localized text.
   * The user name is prefilled and the password starts empty. Returning null gives JavaMail no
   * credentials.
   */
  public PasswordAuthentication getPasswordAuthentication()
  {
  	String prompt = getRequestingPrompt();

    if( prompt == null || prompt.length() == 0)
    {
    	prompt = LocaleUtils.getString( "Resources/Messenger/LocaleInfo", "Logon_Information");
    }

    ProxyAuthDialog promptDialog = new ProxyAuthDialog( JOptionPane.getRootFrame(), true);
    promptDialog.setPrompt( prompt, false);
    promptDialog.setCredentials( getDefaultUserName(), "", 0);

    promptDialog.show();

    if( promptDialog.isCancelable())
  	{
    	return new PasswordAuthentication( promptDialog.userName, new String( promptDialog.password));
  	}

    // Canceled
    return null;
  }
}
