/*
 * Online login attempt. run picks the account name, applies proxy settings, connects the session
 * and, for an automatic login, tries to sign in; runSwingUpdate then either shows the login form
 * or finishes the reconnect. Failures go into panel.status: 1000 for no connection or an
 * exception, 1001 when the server flags equal 666. The reconnecting flag carries the sign-in
 * outcome from run to runSwingUpdate.
 */
package app.login;

import app.chat.net.MessengerConnection;
import app.chat.net.ServerListConnection;
import app.chat.net.SslMode;
import app.proxy.ProxyConfig;

import com.dorritix.richtext.SwingTask;
import com.dorritix.utils.UVCLogger;

class LoginAttempt implements SwingTask
    {
    final boolean autoLogin;
    final LoginPanel panel;
    LoginAttempt(LoginPanel panel, boolean autoLogin)
        {
        this.panel=panel;
        this.autoLogin = autoLogin;
        }


    public void run()
       {
       MessengerConnection connection;
       String acctName;

       try
          {
          if (autoLogin)
             {
             // An automatic login without a stored token stops here; runSwingUpdate then shows the
             // login form because reconnecting was never set.
             if ((acctName = panel.getAutoSigninToken()) == null)
                return;

             panel.loginUserName(acctName);
             }
          else
             if (panel.session instanceof ServerListConnection && ((ServerListConnection)panel.session).getHostOverride() == null)
                panel.loginUserName(panel.preferences.getValue(panel.userName, "LastLoginName"));

          ProxyConfig.applyProxySettings(panel.preferences, false);

          // A configured proxy switches the class-wide sslMode to non-SSL servers, which affects
          // later connections as well.
          if (ProxyConfig.hasProxyType(panel.preferences))
             ServerListConnection.sslMode = SslMode.ForceNonSSLServers;

          connection = panel.session.connect(false);

          // A failed first connect is retried once, and only if applyProxySettings with true
          // returns true.
          if (connection == null && ProxyConfig.applyProxySettings(panel.preferences, true))
             connection =  panel.session.connect(false);

          if (connection == null)
             {
             panel.status = 1000;
             return;
             }

          if (connection.getServerFlags() == 666)
             {
             panel.status = 1001;
             return;
             }

          if (autoLogin)
             {
             if ((panel.attemptAutoLogin()))
                {
               panel.loginListener.run();
               panel.reconnecting = true;
                }
             }
          }
       catch (Throwable t)
          {
          UVCLogger.logException(t, null, true);
          panel.status = 1000;
          }
       }


    public void runSwingUpdate()
       {
       LoginFrame dialog;

       if (autoLogin)
          {
          if (!panel.reconnecting)
             {
             // With no main frame the method returns before the status reset at the end.
             if ((dialog = panel.getMainFrame()) == null)
                return;

             if (dialog.isVisible())
                panel.showCard(1);
             else
                {
                panel.setupLoginForm(false, null);
                dialog.setVisible(true);
                }
             }
          else
             {
             panel.loginListener.runSwingUpdate();
             panel.status = 1;
             }
          }

       // Status 5 is turned into -1 after every other branch.
       if (panel.status == 5)
          panel.status = -1;
       }
    }
