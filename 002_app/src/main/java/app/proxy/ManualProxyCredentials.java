/*
 * Supplies proxy credentials for the handler that ProxyConfig.applyProxySettings installs. In
 * manual mode (AutoDetectProxy "0") it returns stored SOCKS or HTTP/HTTPS credentials that
 * ProxyConfig decrypts, without prompting. Otherwise it uses the same cooldown-and-cache prompt
 * flow as DefaultCredentialPrompt. Here the cooldown timestamp and remember period are static
 * fields of ProxyConfig, which applyProxySettings resets on a non-temporary apply. The chosen
 * period is also written back into the current config.
 */
package app.proxy;

import com.dorritix.net.CredentialHandler;
import com.dorritix.utils.NumberUtils;

import java.net.PasswordAuthentication;

import javax.swing.JOptionPane;

/**
 * Supplies proxy credentials from the manual settings, or asks the user for them.
 */
class ManualProxyCredentials extends CredentialHandler
{

  private long lastPromptTime  = 0;

  private PasswordAuthentication cachedAuth = null;

  /**
   * @return
   */
  @Override
  public PasswordAuthentication requestCredentials() {
    // currentConfig is dereferenced directly, so applyProxySettings must have set it before any
    // request arrives, or this throws NullPointerException.
    if (ProxyConfig.currentConfig.getProperty("AutoDetectProxy", "1").equals("0")) {
      if ("SOCKS5".equalsIgnoreCase(getProtocol())) {

        String[] creds = ProxyConfig.decryptCredentials(ProxyConfig.currentConfig,  ProxyConfig.SOCKS_PREFIX);

        // Stored credentials are used only when decryption yields at least a user name and a
        // password. Any protocol other than SOCKS5, HTTP or HTTPS goes straight to the prompt
        // logic.
        if (creds != null && creds.length > 1)
          return new PasswordAuthentication(creds[0], creds[1].toCharArray());
      } else if ("HTTP".equalsIgnoreCase(getProtocol()) ||  "HTTPS".equalsIgnoreCase(getProtocol())) {
        String[] creds = ProxyConfig.decryptCredentials(ProxyConfig.currentConfig, ProxyConfig.HTTP_PREFIX);

        if (creds != null && creds.length > 1) {

          return new PasswordAuthentication(creds[0], creds[1].toCharArray());
        }
      }
    }

    // Do not ask again within 15 seconds of a cancelled prompt
    if (ProxyConfig.lastFailureTime != 0 && System.currentTimeMillis() - ProxyConfig.lastFailureTime < 15000) {
      return null;
    }

    if (ProxyConfig.rememberMinutes != 0 && System.currentTimeMillis() - lastPromptTime < ProxyConfig.rememberMinutes * 60000) {
      return cachedAuth;
    }

    ProxyAuthDialog dialog = new ProxyAuthDialog(JOptionPane.getRootFrame(), true);

    // The spinner starts at the stored ProxyRememberPwd value, or at 15 when the key is missing.
    dialog.fillCredentials(cachedAuth != null ? cachedAuth.getUserName() : "",  "", NumberUtils.parseIntOrDefault(ProxyConfig.currentConfig.getProperty("ProxyRememberPwd", "15"),  15));

    dialog.setVisible(true);

    if (dialog.isDismissible()) {
      ProxyConfig.lastFailureTime = 0;

      // Persisting the period means the next dialog opens with the value the user last picked.
      ProxyConfig.currentConfig.setProperty("ProxyRememberPwd",  Integer.toString(dialog.rememberMinutes));

      ProxyConfig.rememberMinutes = dialog.rememberMinutes;

      lastPromptTime = System.currentTimeMillis();

      cachedAuth = new PasswordAuthentication(dialog.userName, dialog.password);

      return cachedAuth;
    } else {

      ProxyConfig.lastFailureTime = System.currentTimeMillis();

      return null;
    }
  }
}
