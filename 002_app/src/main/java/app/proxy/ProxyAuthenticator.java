/*
 * Routes java.net authentication requests. Proxy requests go to the manager's proxyHandler when
 * one is set. Everything else, including proxy requests before a handler exists, goes to
 * defaultHandler. Each call first copies the request details into the chosen handler, whose
 * requestCredentials then runs.
 */
package app.proxy;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Passes proxy requests to the proxy handler and all others to the default handler.
 */
class ProxyAuthenticator extends Authenticator
{

  final ProxyManager manager;

  ProxyAuthenticator(ProxyManager manager) {
    this.manager = manager;
  }

  /**
   * @return
   */
  @Override
  protected PasswordAuthentication getPasswordAuthentication() {
    if (getRequestorType() == RequestorType.PROXY && manager.proxyHandler != null) {
      manager.proxyHandler.setRequestInfo(getRequestingHost(),  getRequestingSite(), getRequestingPort(), getRequestingProtocol(), getRequestingPrompt(), getRequestingScheme(), getRequestingURL(), true);
      return manager.proxyHandler.requestCredentials();

    } else {
      manager.defaultHandler.setRequestInfo(getRequestingHost(), getRequestingSite(), getRequestingPort(), getRequestingProtocol(), getRequestingPrompt(), getRequestingScheme(), getRequestingURL(), false);
      return  manager.defaultHandler.requestCredentials();
    }

  }
}
