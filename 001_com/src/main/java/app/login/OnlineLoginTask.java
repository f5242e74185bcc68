/*
 * Logs in with a name and password and then applies the result to the login form, passing the
 * outcome from run() to runSwingUpdate() through the state field. run() reconnects to the server
 * named by the login name when needed, waits for the connection and calls login. A result of 2 or
 * 3 gets one retry, made with the backup preference set. runSwingUpdate() saves the name to
 * preferences on 0; for any other result it reports the code and returns focus to the password
 * field.
 */
package app.login;

import app.chat.ServerConnector;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.UVCLogger;

class OnlineLoginTask implements SwingUpdateTask {
    final String name;
    final char[] password;
    /**
     * Result code of the last attempt; starts at 1, so runSwingUpdate takes its failure branch if
     * it reads the state before run() has stored a result.
     */
    private int state;
    final LoginPanel form;

    OnlineLoginTask(LoginPanel loginPanel, String name, char[] password) {
        this.form = loginPanel;
        this.name = name;
        this.password = password;
        this.state = 1;
    }

    @Override // com.dorritix.ui.SwingUpdateTask
    public void run() {
        try {
            int tries = 0;
            while (true) {
                if (this.form.session instanceof ServerConnector) {
                    // Without direct connect, a session whose server override differs from the
                    // login name is reconnected to that server before each attempt, including the
                    // retry.
                    if (!ServerConnector.useDirectConnect && !this.name.equals(((ServerConnector) this.form.session).getServerOverride())) {
                        this.form.disconnectSession(false);
                        this.form.applyServerOverride(this.name);
                        this.form.startLogin(false);
                    }
                }
                this.form.waitForResult(40);
                // A missing or disconnected connection counts as result 3, so it gets the same
                // single retry as a failed login; flag 128 is sent only while loginCancelled is
                // set.
                if (this.form.session.getConnection() != null) {
                    if (this.form.session.getConnection().isConnected()) {
                        this.state = this.form.session.getConnection().login(this.name, this.password, this.form.loginCancelled ? 128 : 0);
                    } else {
                        this.state = 3;
                    }
                } else {
                    this.state = 3;
                }
                // Leaves the loop unless the first attempt returned 2 or 3; once tries is 1 a
                // second 2 or 3 stands, so login is tried at most twice.
                if ((this.state != 2 && this.state != 3) || tries != 0) {
                    break;
                }
                tries++;
                this.form.setProgress(this.form.bundle.getString("Retrying..."), -1);
                this.form.disconnectSession(false);
                if (this.form.session instanceof ServerConnector) {
                    ((ServerConnector) this.form.session).setPreferBackup(true);
                }
                this.form.startLogin(false);
            }
            if (this.state == 0) {
                this.form.loginMode = 1;
                // The connected server's code is stored in the session, and online status is
                // refreshed only when a login-as entry is selected.
                this.form.session.setServerIndex(this.form.session.getConnection().getServerInfo().serverCode);
                if (this.form.loginAsCombo.getSelectedIndex() != -1) {
                    this.form.updateOnlineStatus();
                }
                if (this.form.onLoginDone != null) {
                    this.form.onLoginDone.run();
                }
            }
        } catch (Throwable e) {
            UVCLogger.logException(e, null, true);
        }
    }

    @Override // com.dorritix.ui.SwingUpdateTask
    public void runSwingUpdate() {
        if (this.state == 0) {
            // Saved names are compared case-insensitively; an unknown name goes under the next
            // index, e.g. with three entries it is stored as "Name3".
            boolean found = false;
            int i = 0;
            while (true) {
                if (i >= this.form.userSelector.getItemCount()) {
                    break;
                } else if (this.name.compareToIgnoreCase(this.form.userSelector.getItemAt(i).toString()) == 0) {
                    found = true;
                    break;
                } else {
                    i++;
                }
            }
            if (!found) {
                this.form.preferences.setString(this.form.userName, "Name" + this.form.userSelector.getItemCount(), this.name);
            }
            this.form.preferences.setString(this.form.userName, "LastLoginName", this.name);
            if (this.form.autoSigninCheckBox.isSelected()) {
                this.form.preferences.setString(this.form.userName, "AutoSignin", this.name);
            } else if (this.name.equals(this.form.preferences.getValue(this.form.userName, "AutoSignin"))) {
                this.form.preferences.setString(this.form.userName, "AutoSignin", "");
            }
            if (this.form.onLoginDone != null) {
                this.form.onLoginDone.runSwingUpdate();
            }
            this.form.loginResult = 1;
            this.form.loginInProgress = false;
            return;
        }
        // The code is passed to serverConfig, the online panel is shown again if a connection
        // exists, and the password is selected for re-entry; result 6 also resets the login mode
        // to 0.
        this.form.loginInProgress = false;
        if (this.form.serverConfig != null) {
            this.form.serverConfig.showResult(this.form.parentFrame, this.name, this.state);
        }
        if (this.form.session.getConnection() != null) {
            this.form.showPanel(LoginPanel.PANEL_ONLINE);
            this.form.session.getConnection().setComponent(this.form);
        }
        this.form.passwordField.requestFocus();
        this.form.passwordField.selectAll();
        if (this.state == 6) {
            this.form.setLoginMode(0);
        }
    }
}
