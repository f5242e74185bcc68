/*
 * Runs an offline login in two phases. run executes off the Swing thread: it finds the local
 * database for the code, reads that user's stored password and last logon date, deciphers the
 * password and compares it with the typed one. It then requires a current workgroup license row
 * whose ID matches an MD5 of its own fields, and on success starts an offline session. The result
 * is left in status for runSwingUpdate, which reads it on the Swing thread to record success or
 * show an error.
 */
package app.login;

import app.chat.MessageConnection;
import app.crypto.Cipher2;
import app.db.AbstractCachedResultSet;

import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * Offline login task, checks the credentials against the local database.
 */
class DatabaseLoginTask implements SwingUpdateTask {
	/**
	 * 0 when the license check passes, 4 when no database or connection is available, 5 for every
	 * other failure.
	 */
	private int status;
	final int code;
	final char[] password;
	final String userName;
	final LoginPanel loginDialog;
	
	/**
	 * Constructor
	 * @param code		Database code
	 * @param password	User entered password
	 * @param userName	User login name
	 */
	DatabaseLoginTask(LoginPanel loginDialog, int code, char[] password, String userName) {
		this.loginDialog = loginDialog;
		this.code = code;
		this.password = password;
		this.userName = userName;
		status = 0;
	}
	
	/** 
	 * Checks the credentials against the local database.  Status is applied to variable for Swing runnable.
	 */
	@Override
	public void run() {
		// Go do a validation against our database.
		AbstractLocalDatabaseManager database = loginDialog.session.getLocalDatabaseAt(code);
		if (database == null) {
			status = 4;
			return;
		}
		// Set only in the license branch, which already calls cleanup, so the tail of run neither
		// repeats cleanup nor sets status 5.
		boolean doCleanup = false;
		Connection conn = database.getConnection(null);
		if (conn == null) {
			status = 4;
			return;
		}
		try (Statement st = conn.createStatement()) {
			// Validate the DB
			ResultSet rs = st.executeQuery(
					"SELECT UserID, UserPassword, LastLogonDate FROM Users WHERE Code = " + code);
			if (rs.next()) {
				String userId = rs.getString(1);
				String userPassword = rs.getString(2);
				Date lastLogon = AbstractCachedResultSet.getDate(rs, 3);
				rs.close();
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.MONTH, -1);
				// Only a last logon within one month of now is accepted; run on 15 March, a logon
				// after 15 February passes. Older logons fall through to status 5.
				if (cal.getTime().before(lastLogon)) {
					Cipher2 xyz = new Cipher2();
					byte[] nameBytes;
					String cipherName;
					// Decipher the current password
					if (userPassword.charAt(0) == 'V') {
						String iUserName = userId;
						if (iUserName.length() < 8) {
							String loader = iUserName + "        ";
							iUserName = loader;
						}
						nameBytes = ("J" + iUserName.substring(1, 8)).getBytes("US-ASCII");
						cipherName =  userPassword.substring(2, userPassword.length());
					}
					else {
						nameBytes = "Test    ".getBytes("US-ASCII");
						cipherName = userPassword;
					}
					xyz.setKey(nameBytes);
			    	// The buffer is the input length plus 32; getPlainLength then reports how many
			    	// leading bytes hold the result.
			    	byte[] pwdCipher = new byte[cipherName.length() + 32];
					xyz.transform(cipherName.getBytes("US-ASCII"), pwdCipher, false);
					// Get the result as the buffer truncated to the new length
					int length = Cipher2.getPlainLength(pwdCipher);
					String credentials = new String(pwdCipher, 0, length, "UTF-8");
					
					// Look for a valid password / credentials
					if (new String(password).equals(credentials)) {
						// Credentials match, need to see if user should be allowed in
						ResultSet licenseRS = st.executeQuery("SELECT UserCode,CreatedDate,LastModifiedDate,WorkGroupCode,ExpiryDate,WorkGroupLicenseID FROM WorkGroupUsers WHERE WorkGroupCode IN ('GOLD1','CORP1') AND ExpiryDate > CURRENT_TIMESTAMP AND UserCode = " + code);
						// The row must carry a license ID equal to the MD5 hex of workgroup, user
						// code and the created, last-modified and expiry dates formatted in US
						// locale. Null dates become the epoch so formatting cannot fail.
						if (licenseRS.next()) {
							int tbUserCode = licenseRS.getInt(1);
							Date tbPurchaseDate = AbstractCachedResultSet.getDate(licenseRS, 2);
							Date tbExpiryDate = AbstractCachedResultSet.getDate(licenseRS, 3);
							String tbWorkGroup = licenseRS.getString(4);
							Date tbLicenseExpiry = AbstractCachedResultSet.getDate(licenseRS, 5);
							String tbLicenseID = licenseRS.getString(6);
							if (tbPurchaseDate == null)
								tbPurchaseDate = new Date(0);
							if (tbExpiryDate == null)
								tbExpiryDate = new Date(0);
							if (tbLicenseExpiry == null)
								tbLicenseExpiry = new Date(0);
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
							StringBuilder licenseKey = new StringBuilder(tbWorkGroup).append(tbUserCode).append(sdf.format(tbPurchaseDate)).append(sdf.format(tbExpiryDate)).append(sdf.format(tbLicenseExpiry));
							byte[] buf = licenseKey.toString().getBytes();
							licenseRS.close();
							if (tbLicenseID != null && tbLicenseID.equals(StringUtils.md5Hex(buf, null))) {
								// License is valid, so use licensed flag
								database.cleanup();
								doCleanup = true;
								loginDialog.loginMode  = 1;
								loginDialog.session.setServerIndex(code);
								loginDialog.session.setOffline(true);
								// The session receives the deciphered bytes converted with the
								// message connection's cipher key, not the typed characters.
								String iCredentials = StringUtils.bytesToChars(pwdCipher, 0, length, MessageConnection.getCipherKey());
								loginDialog.session.startSession(userName, iCredentials, true);
								if (loginDialog.onLoginDone != null)
									loginDialog.onLoginDone.run();
							}
						}
					}
				}
			}
		}
		catch (Throwable t) {
			// Any error, such as a null column or last logon date, is logged and leaves doCleanup
			// false, so run ends with status 5.
			UVCLogger.logException(t, null, true);
		}
		database.closeConnection(conn);
		if (!doCleanup) {
			status = 5;
			database.cleanup();			
		}
	}

	/**
	 * Runs any applicable update in the UI thread
	 */
	@Override
	public void runSwingUpdate() {
		// Reset before branching, so success and both failures clear it.
		loginDialog.loginInProgress = false;
		if (status == 0) {
			// If a call back is configured, notify it
			//
			if (loginDialog.onLoginDone != null) {
				loginDialog.onLoginDone.runSwingUpdate();
			}
			// Set only after the callback's Swing update has run.
			loginDialog.loginResult = 1;
			return;
		}
		// Revert the login stage, we failed.
		loginDialog.showPanel(LoginPanel.MODE_OFFLINE);
		if (status == 4) {
			// Display error message
			String messageBox = LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Login_Failed2");
			String title = LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Warning");
			JOptionPane.showMessageDialog(loginDialog, messageBox, title, JOptionPane.ERROR_MESSAGE);
		}
		else if (status == 5) {
			String messageBox = LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Login_Failed1");
			String title = LocaleUtils.getLocalizedString("Resources/MainPackage/LocaleInfo", "Warning");
			JOptionPane.showMessageDialog(loginDialog, messageBox, title, JOptionPane.ERROR_MESSAGE);
		}
	}
}
