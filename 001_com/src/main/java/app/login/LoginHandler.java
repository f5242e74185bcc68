package app.login;

import NativeLib.NativeOSInterface;

import app.db.RecordSetPool;
import com.dorritix.services.BrowserInterface;
import com.dorritix.utils.LocaleUtils;

import java.awt.Frame;
import java.net.URL;

import javax.swing.JOptionPane;

/**
 * Handler used when a login is performed.
 */
public class LoginHandler extends NewUserHandler {

	/**
	 * Saved reference to our OS interface.
	 */
	private final NativeOSInterface nativeOS;
	
	/**
	 * Password entered in the new user dialog, handed out once
	 */
	private char[] pendingPassword;
	
	/**
	 * Constructor 
	 * @param session		Active session, already instantiated
	 * @param browser		Browser interface reference
	 * @param baseUrl		Base server URL
	 * @param browserPage	Browser page
	 * @param nativeOS		Native OS interface
	 */
	public LoginHandler(RecordSetPool session, BrowserInterface browser, String baseUrl, String browserPage, NativeOSInterface nativeOS) {
		super(session, browser, baseUrl, browserPage);
		pendingPassword = null;
		this.nativeOS = nativeOS;
	}
	
	/**
	 * Reads the stored password bytes from the native OS interface
	 */
	@Override
	public byte[] readBytes(String pwdPageUrl) {
		return nativeOS.getPwd(pwdPageUrl);
	}
	
	/**
	 * Prompts the user for a User Name,
	 * @param parentFrame		Parent frame
	 * @return String with UserName, <b>null</b> if user cancelled the prompt.
	 */
	@Override
	public String promptUserName(Frame parentFrame) {
		// When bit 0x02 of the server session flags is clear, the registration page opens in the
		// browser. The method then returns null, so no login follows.
		if ((session.getServerSession().getFlags() & 0x02) == 0) {
			// Registration happens on the web page instead
			String iBrowseUrl = newUserUrl;
			// A failure to open the browser is ignored. The message below still shows the URL.
			try {
				browser.showDocument(new URL(iBrowseUrl), null);
			}
			catch (Throwable t) {
				;}
			// Show where to register
			JOptionPane.showMessageDialog(parentFrame,
					LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "NewUserMessage") + //$NON-NLS-1$ //$NON-NLS-2$
					"<font color=red>" + newUserUrl + "</font><br></html>", //$NON-NLS-1$
					LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Info"), //$NON-NLS-1$  //$NON-NLS-2$
					JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		// Prompt for a new user
		//
		NewUserDialog userDialog = new NewUserDialog(parentFrame, true, session, browser, label);
		userDialog.setVisible(true);
		if (userDialog.isConfirmed()) {
			// Kept until getPasswordChars collects it.
			pendingPassword = userDialog.getPassword();
			return userDialog.getUserName();
		}
		// Didn't take the user, we failed
		return null;
	}
	
	@Override
	public char[] getPasswordChars() {
		// Hands the password out once and clears it. A second call, or a call without a confirmed
		// dialog, returns null.
		char[] retval = pendingPassword;
		pendingPassword = null;
		return retval;
	}
	
	@Override
	public boolean isConnected() {
		return true;
	}
	
	@Override
	public boolean confirmWithOptions(Frame parent, String message, int options) {
		// Only option bit 0x80 shows the non-modal upgrade dialog and counts as confirmed. All
		// other options return false without asking.
		if ((options & 0x80) > 0) {
			new UpgradeDialog(parent, false, browser, "/HTMLPages/UpgradeGold/LicenseExpired", "", message).setVisible(true);
			return true;
		}
		return false;
	}
}
