/*
 * Holds the two credential handlers. The constructor installs a ProxyAuthenticator bound to this
 * instance as the JVM-wide default authenticator. init must run before
 * ProxyConfig.applyProxySettings can attach its handler, because getInstance returns null until
 * then.
 */
package app.proxy;

import com.dorritix.net.CredentialHandler;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.net.Authenticator;

/**
 * Installs the default authenticator and holds the credential handlers it uses.
 */
public class ProxyManager
{

  CredentialHandler proxyHandler;

  CredentialHandler defaultHandler;

  private static ProxyManager instance;

  public static void init() {
    instance = new ProxyManager();
  }

  public static ProxyManager getInstance() {
    return instance;
  }

  public ProxyManager() {
    // When xpStyleDisabled is set, neither a handler nor an authenticator is installed, and
    // defaultHandler stays null.
    if (SystemUtils.xpStyleDisabled)
      return;

    try {
      defaultHandler = new DefaultCredentialPrompt(this);
      Authenticator.setDefault(new ProxyAuthenticator(this));
    } catch (Throwable t) {
      UVCLogger.logException(t, null, true);
    }

  }

  public void setProxyHandler(CredentialHandler handler) {
    proxyHandler = handler;
  }

  public CredentialHandler getProxyHandler() {
    return proxyHandler;
  }

  public CredentialHandler getDefaultHandler() {
    return defaultHandler;
  }
}
