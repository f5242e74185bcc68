/*
 * Logs in with a name and password, then acts on the outcome kept in the status field. run()
 * reconnects a ServerListConnection whose host override differs from the login name, waits, and
 * logs in. It retries once on status 2 or 3 after setting setForceNextServer. runSwingUpdate()
 * saves the name to preferences on status 0; for any other status it reports the code to
 * serverConfig and refocuses the password field.
 */
package app.login;

import app.chat.net.ServerListConnection;
import com.dorritix.richtext.SwingTask;
import com.dorritix.utils.UVCLogger;

class LoginTask implements SwingTask {

    final String loginName;
    final char[] password;
    /**
     * Result of the last attempt; the constructor's 1 is what runSwingUpdate sees if run() has not
     * stored a result.
     */
    private int status;
    final LoginPanel owner;

    LoginTask(LoginPanel panel, String loginName, char[] password) {
      owner = panel;
      this.loginName = loginName;
      this.password = password;
      status = 1;
    }

    public void run() {
        try {
          boolean retried = false;
          boolean cancelled = false;
          // Status 2 or 3 gets one retry after reconnecting
          do {
            cancelled = owner.session instanceof ServerListConnection && !loginName.equals(((ServerListConnection)owner.session).getHostOverride());
            if (cancelled) {
              owner.refreshStatus(false);
              LoginPanel.updateLoginName(owner, loginName);
              owner.connectInBackground(false);
            }
            owner.waitForResult(40);
            // No connection, or one that is not ready, counts as status 3 and so gets the same
            // single retry as a failed login.
            if ((owner.session.getConnection() == null) || !owner.session.getConnection().isReady()) {
              status = 3;
            }
            else {
              status = owner.session.getConnection().login(loginName, password, owner.closing ? 128 : 0);
            }
            // On the second 2 or 3 the loop breaks with that status; on the first, retried is set
            // and the connection restarted before the do-while tests again.
            if (status == 2 || status == 3) {
              if (retried)
                break;
              retried = true;
              owner.showStatus(owner.resources.getString("Retrying..."), -1);
              owner.refreshStatus(false);
              if (owner.session instanceof ServerListConnection) {
                ((ServerListConnection)owner.session).setForceNextServer(true);
              }
              owner.connectInBackground(false);
            }
          } while (status == 2 || status == 3);

          if (status == 0) {
            owner.authMode = 1;
            owner.session.setConnectionType(owner.session.getConnection().getSettings().connectionType);
            if (owner.serverCombo.getSelectedIndex() != -1) {
              owner.updateOnlineStatus();
            }

            if (owner.loginListener != null)
              owner.loginListener.run();
          }
        }
        catch (Throwable e) {
          UVCLogger.logException(e, null, true);
        }
    }

    public void runSwingUpdate() {
      if (status == 0) {
        boolean nameFound = false;
        for (int i = 0; i < owner.userNameInput.getItemCount(); i++) {
          if (loginName.compareToIgnoreCase(owner.userNameInput.getItemAt(i).toString()) == 0)
            {
              nameFound = true;
              break;
            }
        }

        if (!nameFound) {
          // An unknown name goes under the next index, so with two saved names this one is stored
          // as "Name2".
          owner.preferences.setValue(owner.userName, "Name" + owner.userNameInput.getItemCount(), loginName);
        }

        owner.preferences.setValue(owner.userName, "LastLoginName", loginName);
        if (owner.autoSigninCheck.isSelected())
          owner.preferences.setValue(owner.userName, "AutoSignin", loginName);
        else if (loginName.equals(owner.preferences.getValue(owner.userName, "AutoSignin"))) {
          owner.preferences.setValue(owner.userName, "AutoSignin", "");
        }

        if (owner.loginListener != null) {
          owner.loginListener.runSwingUpdate();
        }
        owner.status = 1;
        owner.loginInProgress = false;
      }
      else
      {
        owner.loginInProgress = false;
        if (owner.serverConfig != null) {
          owner.serverConfig.loginFailed(owner.owner, loginName, status);
        }
        if (owner.session.getConnection() != null) {
          owner.showCard(1);
          owner.session.getConnection().attachLoginPanel(owner);
        }
        owner.passwordField.requestFocus();
        owner.passwordField.selectAll();

        // Status 6 also calls finishLogin(0) after the failure handling.
        if (status == 6) {
          owner.finishLogin(0);
        }
      }
    }
}
