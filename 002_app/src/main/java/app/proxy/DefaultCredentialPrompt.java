/*
 * Prompts for credentials with a modal ProxyAuthDialog and caches the answer. requestCredentials
 * first refuses for 15 seconds after a cancelled prompt. It then returns the cached credentials
 * while the chosen remember period lasts, and only otherwise opens the dialog. The cooldown, cache
 * and period are instance fields, so each instance keeps its own.
 */
package app.proxy;

import com.dorritix.net.CredentialHandler;

import java.net.PasswordAuthentication;

import javax.swing.JOptionPane;

/**
 * Asks the user for credentials, remembering them for the chosen number of minutes.
 */
class DefaultCredentialPrompt extends CredentialHandler
{

  private long lastPromptTime  = 0;

  private PasswordAuthentication cachedAuth = null;

  private long lastFailureTime = 0;

  private int rememberMinutes = 0;

  final ProxyManager manager;

  DefaultCredentialPrompt(ProxyManager manager) {
    this.manager = manager;
  }

  /**
   * @return
   */
  @Override
  public PasswordAuthentication requestCredentials() {
    // Do not ask again within 15 seconds of a cancelled prompt
    if (lastFailureTime != 0 && System.currentTimeMillis() - lastFailureTime < 15000) {
      return null;
    }
    // A period of 0 turns the cache off, so every call after the cooldown prompts. With 15 minutes
    // the cached value is returned for 900000 ms after the last accepted prompt.
    if (rememberMinutes != 0 && System.currentTimeMillis() - lastPromptTime < rememberMinutes * 60000) {
      return cachedAuth;
    }

    ProxyAuthDialog dialog = new ProxyAuthDialog(JOptionPane.getRootFrame(), true);

    // Only the cached user name is prefilled, and the password field always starts empty.
    dialog.fillCredentials(cachedAuth != null ? cachedAuth.getUserName() : "", "", rememberMinutes);

    String realm = getPrompt();

    if (realm != null && realm.length() > 0) {
      dialog.setTitleAndRememberEnabled(realm, true);
    }

    dialog.setVisible(true);

    // A dialog that is not marked dismissible counts as cancelled: the cooldown timestamp is set
    // and null is returned.
    if (dialog.isDismissible()) {
      lastFailureTime = 0;

      rememberMinutes = dialog.rememberMinutes;

      lastPromptTime = System.currentTimeMillis();

      cachedAuth = new PasswordAuthentication(dialog.userName, dialog.password);

      return cachedAuth;
    } else {

      lastFailureTime = System.currentTimeMillis();

      return null;
    }
  }
}
