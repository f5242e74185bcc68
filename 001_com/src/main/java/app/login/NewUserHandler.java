/*
 * Supplies login callbacks for the new-user path. Instead of asking for a name, promptUserName
 * opens the sign-up page in the browser and shows a dialog with its address, then returns null so
 * no login name is produced. Other callbacks return fixed answers: null bytes, password and
 * settings, connected true, enabled and confirm false. showResult turns a status code into a
 * localized warning.
 */
package app.login;

import app.db.RecordSetPool;

import com.dorritix.services.BrowserInterface;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.PreferenceProperties;

import java.awt.Frame;
import java.net.URL;

import javax.swing.JOptionPane;

public class NewUserHandler implements ClientCallbacks {
	
	public NewUserHandler(RecordSetPool session, BrowserInterface browser, String newUserUrl, String label){
		this.session = session;
		this.browser = browser;
		this.newUserUrl = newUserUrl;
		this.label = label;
	}
	
	protected final String label;
	
	protected final BrowserInterface browser;
	protected final RecordSetPool session;
	protected final String newUserUrl;

	@Override
	public byte[] readBytes(String key) {
		
		return null;
	}

	@Override
	public BrowserInterface getBrowser() {
		return browser;
	}

	/**
	 * Browser failures are swallowed so the message dialog with the address still appears.
	 */
	@Override
	public String promptUserName(Frame frame) {
		try {
			browser.showDocument(new URL(newUserUrl), null);
		} catch (Throwable t) {
		}
		JOptionPane.showMessageDialog(frame, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "NewUserMessage")	+ "<font color=red>" + newUserUrl + "</font><br></html>",
				LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), JOptionPane.INFORMATION_MESSAGE);
		return null;
	}

	@Override
	public char[] getPasswordChars() {
		return null;
	}

	@Override
	public boolean isConnected() {
		
		// Reports connected for every call.
		return true;
	}

	@Override
	public boolean confirmWithOptions(Frame frame, String label, int id) {
		
		return false;
	}

	@Override
	public boolean isEnabled() {
		
		return false;
	}

	@Override
	public String selectSettings(Frame frame, PreferenceProperties prop, int fixedSelection) {
		
		return null;
	}

	@Override
	public void showResult(Frame frame, String loginName, int status) {
		// 1: name or password shorter than 5 characters, 2 and 3: no answer from the server, else refused
		String message;
		if (status == 1)
			message = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Login_Failed3");
		else if (status == 2 || status == 3)
			message = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Failed_to_receive_response_from_server_Retry");
		else
			message = LocaleUtils.getString("Resources/Messenger/LocaleInfo", "Incorrect_logon_name_or_password") + loginName;
		JOptionPane.showMessageDialog(frame, message, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), JOptionPane.WARNING_MESSAGE);
	}

	
}
