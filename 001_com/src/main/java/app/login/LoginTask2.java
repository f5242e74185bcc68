package app.login;

import app.chat.ServerConnector;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.UVCLogger;

/**
 * Runs one login off the Swing thread in run(), then applies the result in runSwingUpdate().
 * Status 0 means success and 1 is the starting value; any other value is handled as a failure.
 */
class LoginTask2 implements SwingUpdateTask {

    final String loginName;
    final char[] password;
    private int status;
    final LoginPanel owner;

    LoginTask2(LoginPanel panel, String loginName, char[] password) {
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
            // A ServerConnector whose server override differs from this login name is
            // reconnected for this name before waiting for the result.
            cancelled = owner.session instanceof ServerConnector && !loginName.equals(((ServerConnector)owner.session).getServerOverride());
            if (cancelled) {
              owner.doLogin(false);
              owner.applyServerOverride(loginName);
              owner.startLogin(false);
            }
            owner.waitForResult(40);
            // A missing or unready connection counts as status 3, so it gets the same single retry
            // as a status 2 from the server.
            if ((owner.session.getConnection() == null) || !owner.session.isConnected()) {
              status = 3;
            }
            else {
              // Flag 128 is passed only while the panel is closing.
              status = owner.session.getConnection().login(loginName, password, owner.loginCancelled ? 128 : 0);
            }
            if (status == 2 || status == 3) {
              if (retried)
                break;
              // Only one retry is allowed; a second 2 or 3 leaves the loop with that status.
              retried = true;
              owner.setProgress(owner.bundle.getString("Retrying..."), -1);
              owner.doLogin(false);
              if (owner.session instanceof ServerConnector) {
                ((ServerConnector)owner.session).setPreferBackup(true);
              }
              owner.startLogin(false);
            }
          } while (status == 2 || status == 3);

          if (status == 0) {
            owner.loginMode = 1;
            owner.session.setServerIndex(owner.session.getConnection().getServerInfo().serverCode);
            if (owner.loginAsCombo.getSelectedIndex() != -1) {
              owner.updateOnlineStatus();
            }

            if (owner.onLoginDone != null)
              owner.onLoginDone.run();
          }
        }
        catch (Throwable e) {
          // After a failure the status keeps the last value it reached, which runSwingUpdate then
          // acts on.
          UVCLogger.logException(e, null, true);
        }
    }

    public void runSwingUpdate() {
      if (status == 0) {
        boolean nameFound = false;
        for (int i = 0; i < owner.userSelector.getItemCount(); i++) {
          if (loginName.compareToIgnoreCase(owner.userSelector.getItemAt(i).toString()) == 0)
            {
              nameFound = true;
              break;
            }
        }

        if (!nameFound) {
          // The new key takes the current item count, e.g. three names in the list give "Name3".
          owner.preferences.setString(owner.userName, "Name" + owner.userSelector.getItemCount(), loginName);
        }

        owner.preferences.setString(owner.userName, "LastLoginName", loginName);
        // AutoSignin is cleared only when it currently holds this login name.
        if (owner.autoSigninCheckBox.isSelected())
          owner.preferences.setString(owner.userName, "AutoSignin", loginName);
        else if (loginName.equals(owner.preferences.getString(owner.userName, "AutoSignin"))) {
          owner.preferences.setString(owner.userName, "AutoSignin", "");
        }

        if (owner.onLoginDone != null) {
          owner.onLoginDone.runSwingUpdate();
        }
        owner.loginResult = 1;
        owner.loginInProgress = false;
      }
      else
      {
        owner.loginInProgress = false;
        if (owner.serverConfig != null) {
          owner.serverConfig.loginFailed(owner.parentFrame, loginName, status);
        }
        if (owner.session.getConnection() != null) {
          owner.showPanel(1);
        }
        owner.passwordField.requestFocus();
        owner.passwordField.selectAll();

        // Status 6 still calls setLoginMode(0) after the failure handling above.
        if (status == 6) {
          owner.setLoginMode(0);
        }
      }
    }
}
