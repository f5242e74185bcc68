package app.login;

import com.dorritix.ui.SwingUpdateTask;

import javax.swing.JOptionPane;

/**
 * Task that waits in the background, then prompts for and registers a new user.
 */
class NewUserTask implements SwingUpdateTask {
	final LoginPanel owner;
	
	NewUserTask(LoginPanel owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Runs off the Swing thread. The prompt only appears in runSwingUpdate after this wait
		// returns.
		owner.waitForResult(40);
	}

	@Override
	public void runSwingUpdate() {
		owner.setCursor(null);
		owner.newUserButton.setEnabled(true);
		// Null means the prompt was cancelled or sent to the web page. The form is then left
		// unchanged.
		String userName = owner.serverConfig.promptUserName(owner.parentFrame);
		if (userName != null) {
			// Set the user name and password
			owner.userSelector.setValue(userName);
			// The password is handed out only once, right after a confirmed prompt.
			owner.passwordField.setText(new String(owner.serverConfig.getPasswordChars()));
			JOptionPane.showMessageDialog(owner, owner.bundle.getString("New_user_registration_success"), owner.bundle.getString("Info"), JOptionPane.INFORMATION_MESSAGE);
			owner.onOkAction();
		}
	}
}
