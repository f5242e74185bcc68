/*
 * Builds and drives a Swing login form with several alternative cards: online sign-in, offline
 * sign-in, new-user registration, saved automatic sign-in, and a busy/progress view. The caller
 * constructs the panel and then calls populateForm, which creates every widget and fills the lists
 * from the preferences store. The caller then uses checkAutoSignin or a start-login call and
 * blocks in waitForLoginResult or waitForResult. Button presses come back through actionPerformed
 * and start background tasks on remoteConnection. Those tasks report back through the shared
 * fields loginResult, loginInProgress and loginMode, and through setProgress and setLoginMode.
 * Automatic sign-in keeps an encrypted password whose key is built from a per-user random sequence
 * number and the account name's hash.
 */
package app.login;

import app.chat.InteractiveConnection;
import app.chat.ServerConnector;
import app.chat.SessionInfo;
import app.crypto.Cipher2;
import app.db.RecordSetPool;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.ui.ActionRadioButton;
import com.dorritix.ui.ComboBase;
import com.dorritix.ui.IndicatorFactory;
import com.dorritix.ui.IndicatorStyle;
import com.dorritix.ui.LabelStyle;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.LocalizedButton;
import com.dorritix.ui.LocalizedCheckBox;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.StyledLabel;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.ui.TitledSeparatorPanel;
import com.dorritix.ui.combo.ComboSetup;
import com.dorritix.ui.layout.OverlayLayout;
import com.dorritix.ui.model.LoginAsItem;
import com.dorritix.columns.model.ListItemRenderer;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.ui.widgets.GradientPanel;
import com.dorritix.ui.widgets.ToolButton;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.PreferenceProperties;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Random;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import proxy.ProxySettingsDialog;
import resources.Messages;

/**
 * The panel listens to its own buttons. Every action built in populateForm passes this panel, and
 * each one is routed by its command string in actionPerformed.
 */
public class LoginPanel extends GradientPanel implements ActionListener {
	public static final int PANEL_NEW_USER = 0;
	public static final int PANEL_ONLINE = 1;
	public static final int PANEL_LOADING = 2;
	public static final int PANEL_ANIMATED = 5;
	/**
	 * These are loginResult codes. RESULT_RETRY keeps waitForLoginResult waiting during an
	 * automatic login and shows a proxy warning. Any other code except -1 and 5 is returned to the
	 * caller.
	 */
	public static final int RESULT_RETRY = 1000;
	public static final int RESULT_UPDATE_REQUIRED = 1001;
	/**
	 * This field holds one of the PANEL_ or MODE_ values. setLoginMode overwrites it when the form
	 * closes, and attemptAutoLogin sets it to PANEL_ONLINE on success.
	 */
	int loginMode = PANEL_LOADING;
	private final RecordSetPool remoteConnection;
	final InteractiveConnection session;
	final ClientCallbacks serverConfig;
	private LocalizedButton okButton;
	private JButton cancelButton;
	SwingUpdateTask onLoginDone;
	final PreferenceProperties preferences;
	private boolean initialized = false;
	private boolean showNewUserOnStart = false;
	boolean loginCancelled = false;
	private final String helpUrl;
	boolean sharedMode = false;
	final Frame parentFrame;
	/**
	 * -1 means no outcome yet. 5 is written by startLogin as a pending marker, and both wait
	 * methods keep polling while it is there. setLoginMode writes 0, or 1 as a fallback.
	 * Background tasks may write other codes.
	 */
	int loginResult = -1;
	String userName = null;
	InputField userSelector;
	private JComponent busyIndicator;
	/**
	 * The value is static, so every instance and the static isSharedComputer share the latest
	 * choice. It is forced true in shared mode and otherwise loaded from and saved to the
	 * Admin.SharedComputer preference.
	 */
	private static boolean sharedComputer = false;
	final ResourceBundle bundle;
	/**
	 * The MODE_ values reuse the PANEL_ numbers. MODE_OFFLINE (3) exists only here, so showPanel
	 * and setLoginMode accept either set.
	 */
	public static final int MODE_NEW_USER = 0;
	public static final int MODE_ONLINE = 1;
	public static final int MODE_LOADING = 2;
	public static final int MODE_OFFLINE = 3;
	public static final int MODE_ANIMATED = 5;
	/**
	 * This generator is created in the static block at the end of the class. It draws the sequence
	 * number that encryptAutoSignin mixes into the key.
	 */
	static Random random;
	boolean loginPending;
	/**
	 * doOnlineLogin and doOfflineLogin set this before handing off to a background task. While it
	 * is true, those two methods ignore repeated presses, setLoginMode refuses any mode other than
	 * PANEL_LOADING, and waitForLoginResult keeps polling.
	 */
	boolean loginInProgress;
	private ButtonGroup panelButtonGroup;
	private JPanel buttonPanel;
	private JPanel animatedContent;
	JCheckBox autoSigninCheckBox;
	private JButton autoSigninLink;
	private JPanel autoSigninPanel;
	private JComboBox companyCombo;
	private JLabel companyLabel;
	private JButton editCompanyButton;
	private JButton forgotPasswordButton;
	private JButton goButton;
	private JPanel animatedPanel;
	private JPanel loginCards;
	private JButton offlineButton;
	private JPanel offlineCardPanel;
	private JButton onlineButton;
	private JPanel onlineCardPanel;
	private JPanel mainPanel;
	JButton newUserButton;
	private JPanel newUserCenter;
	private JButton signinDifferentButton;
	private JPasswordField offlinePasswordField;
	JComboBox userNameCombo;
	JComboBox loginAsCombo;
	private JLabel loginAsLabel;
	private JPanel offlineSidePanel;
	private JPanel onlineSidePanel;
	private JPanel autoSigninContent;
	private JPanel autoSigninFiller;
	private JPanel newUserPanel;
	private JPanel newUserSouth;
	private JPanel progressPanel;
	JPasswordField passwordField;
	private JLabel passwordLabel;
	private JLabel offlinePasswordLabel;
	private JProgressBar progressBar;
	private JButton proxyButton;
	private JRadioButton newUserRadio;
	private JRadioButton existingUserRadio;
	private JCheckBox sharedComputerCheckBox;
	private JLabel statusLabel;
	private JComboBox serverCombo;
	private JLabel serverLabel;
	private JLabel userNameLabel;
	private JLabel offlineUserLabel;
	private JLabel autoSigninLabel;
	private TitledSeparatorPanel newUserTitle;
	private TitledSeparatorPanel loginTitle;
	private TitledSeparatorPanel mainTitle;

	public LoginPanel(Frame parentFrame, RecordSetPool remoteConnection, PreferenceProperties preferences, ClientCallbacks serverConfig, String helpUrl, boolean sharedMode) {
		// In shared mode the gradient ends in white instead of the look-and-feel "control" colour.
		// The animated card in initComponents uses the same choice with the colours reversed.
		super(Color.white, (sharedMode ? Color.white : UIManager.getColor("control")), 0, 70, false, true);
		bundle = Messages.getBundle("Resources/MainPackage/LocaleInfo");
		loginPending = false;
		loginInProgress = false;
		this.remoteConnection = remoteConnection;
		session = remoteConnection.getSession();
		this.preferences = preferences;
		this.serverConfig = serverConfig;
		this.parentFrame = parentFrame;
		this.helpUrl = helpUrl;
		this.sharedMode = sharedMode;
		// The OS account name is read once here. It is the preferences section for saved names,
		// the last login and the automatic sign-in sequence.
		userName = currentUserName();
	}

	public static String currentUserName() {
		String userName = null;
		try {
			// System.getProperty can throw a SecurityException under a security manager. In that
			// case, or when the property is missing, the fixed section name "AllUsers" is returned
			// instead.
			userName = System.getProperty("user.name");
		} catch (Throwable e) {
		}
		if (userName == null) {
			userName = "AllUsers";
		}
		return userName;
	}

	public static boolean isSharedComputer() {
		return sharedComputer;
	}

	public LoginFrame getParentDialog() {
		// This returns null when the panel is hosted by any other Frame. Callers check for null
		// before registering with the frame or disposing it.
		if (parentFrame instanceof LoginFrame) {
			return (LoginFrame) parentFrame;
		}
		return null;
	}

	public void populateForm(boolean gettingServers, LoginAsItem[] loginAsList) {
		// Every widget field is null until this call, so it must come first. Each later line in
		// this method, and methods such as showPanel or requestDefaultFocus, depend on it.
		initComponents();
		statusLabel.setOpaque(false);
		newUserRadio.setOpaque(false);
		existingUserRadio.setOpaque(false);
		newUserTitle.getTitleLabel().setForeground(Color.black);
		loginTitle.getTitleLabel().setForeground(Color.black);
		mainTitle.getTitleLabel().setForeground(Color.black);
		newUserTitle.setStyle(LabelStyle.TABHEADER);
		loginTitle.setStyle(LabelStyle.TABHEADER);
		mainTitle.setStyle(LabelStyle.TABHEADER);
		// Registration needs a connected server configuration, so the new-user link stays hidden
		// without one.
		if (serverConfig == null || !serverConfig.isConnected()) {
			newUserButton.setVisible(false);
		}
		// An empty or null list hides the "Login as" row, and loginAsCombo then stays empty. In
		// that case updateOnlineStatus sends the no-selection index of -1.
		if (loginAsList != null && loginAsList.length != 0) {
			loginAsCombo.setRenderer(new ListItemRenderer());
			for (LoginAsItem item : loginAsList) {
				loginAsCombo.addItem(item);
			}
		} else {
			loginAsLabel.setVisible(false);
			loginAsCombo.setVisible(false);
		}
		if (!gettingServers) {
			serverLabel.setVisible(false);
			serverCombo.setVisible(false);
		} else {
			// Item 0 is always "Any available", followed by one "name:id" entry per server. This
			// branch casts session to ServerConnector, so a caller passing true must supply such a
			// session.
			serverCombo.addItem("Any available");
			serverCombo.setBackground(Color.white);
			ComboSetup.apply(serverCombo);
			for (SessionInfo sessioninfo : ((ServerConnector) session).getServers()) {
				serverCombo.addItem(sessioninfo.getName() + ':' + sessioninfo.getId());
			}
		}
		// Companies are shown only when serverConfig is enabled. updateAutoSigninVisibility hides
		// the automatic sign-in option in exactly that case.
		if (serverConfig != null && serverConfig.isEnabled()) {
			loadCompanies();
		} else {
			companyCombo.setVisible(false);
			companyLabel.setVisible(false);
			editCompanyButton.setVisible(false);
		}
		initialized = true; // mark the form ready for incoming events

		String string;
		try {
			userSelector = new InputField(this, true);
		} catch (Throwable ex) {
		}
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 7;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.weightx = 0.4D;
		gridBagConstraints1.insets = new Insets(15, 10, 0, 10);
		// userSelector occupies cell (2,7) of the online card. initComponents leaves that cell
		// empty, with its label at (0,7).
		onlineCardPanel.add(userSelector.getComponent(), gridBagConstraints1);
		userNameLabel.setLabelFor(userSelector.getComponent());

		Color linkColor = Color.darkGray;
		newUserButton.setForeground(linkColor);
		forgotPasswordButton.setForeground(linkColor);
		proxyButton.setForeground(linkColor);
		editCompanyButton.setForeground(linkColor);
		offlineButton.setForeground(linkColor);
		offlineButton.setForeground(linkColor);
		// All of these shared actions point back to this panel, so every click arrives at
		// actionPerformed with the command named in the fourth argument.
		okButton = new LocalizedButton(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "Login", "OkAction", LoginPanel.this));

		cancelButton = new LocalizedButton(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "Cancel", "CancelAction", LoginPanel.this));
		offlineButton.setAction(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "LoginOffline", "LoginOfflineAction", LoginPanel.this));
		onlineButton.setAction(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "LoginOnline", "LoginOnlineAction", LoginPanel.this));
		autoSigninLink.setAction(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "Click_here_to_signin_as", "AutoSigninAction", LoginPanel.this));
		signinDifferentButton.setAction(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "Signin_with_a_different_account", "NormalSigninAction", LoginPanel.this));
		sharedComputerCheckBox.setActionCommand("SharedComputerAction");
		sharedComputerCheckBox.addActionListener(LoginPanel.this);
		newUserButton.setAction(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "New_User_click_here", "NewAction", LoginPanel.this));
		forgotPasswordButton.setAction(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "Forgot_Password_click_here", "ForgotPwdAction", LoginPanel.this));
		goButton.setAction(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "Go_>", "GoAction", LoginPanel.this));
		proxyButton.setAction(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo", "Proxy", "ProxyAction", LoginPanel.this));
		editCompanyButton.setActionCommand("EditAccountAction");
		editCompanyButton.addActionListener(LoginPanel.this);
		// Both buttons get the Cancel button's preferred size, so OK and Cancel match. Outside
		// macOS the size gains 15 pixels of width and 2 of height, and Cancel comes second instead
		// of first.
		Dimension size = cancelButton.getPreferredSize();
		if (SystemUtils.isMacOs()) {
			buttonPanel.add(cancelButton);
			buttonPanel.add(okButton);
		} else {
			buttonPanel.add(okButton);
			buttonPanel.add(cancelButton);
			size.width += 15;
			size.height += 2;
		}

		cancelButton.setPreferredSize(size);
		okButton.setPreferredSize(size);
		if (sharedMode) {
			proxyButton.setVisible(false);
		}

		// Older builds stored names under "AutoUserLogin"; move them to the current user's section
		for (int nameindex = 0;; ++nameindex) {
			// Indexes are read as Name0, Name1, and so on. The loop stops at the first index with
			// neither a legacy nor a current entry, so a gap such as missing Name1 hides Name2 and
			// later entries.
			string = preferences.getString("AutoUserLogin", "Name" + nameindex);
			if (string != null) {
				preferences.remove("AutoUserLogin.Name" + nameindex);
				preferences.setString(userName, "Name" + nameindex, string);
			} else {
				string = preferences.getString(userName, "Name" + nameindex);
				if (string == null) {
					break;
				}
			}

			// Each saved online name goes into userSelector. A non-empty OfflineName with the same
			// index also lists that name for offline sign-in.
			userSelector.addItem(string);
			String offlineName = preferences.getString(userName, "OfflineName" + nameindex);
			if (offlineName != null && offlineName.length() > 0) {
				userNameCombo.addItem(offlineName);
			}
		}

		// The last login name preselects both the online and the offline selector. setSelectedItem
		// on the offline combo has no visible effect if that name is not among its items.
		string = preferences.getString(userName, "LastLoginName");
		if (string != null) {
			userSelector.setValue(string);
			userNameCombo.setSelectedItem(string);
		}

		// Shared mode always treats the machine as shared and hides the checkbox, so the user
		// cannot clear it.
		if (sharedMode) {
			sharedComputer = true;
			sharedComputerCheckBox.setVisible(false);
		} else {
			sharedComputer = preferences.getInt("Admin", "SharedComputer", 0) == 1;
		}
		sharedComputerCheckBox.setSelected(sharedComputer);
		// With no offline names saved, offline sign-in cannot be chosen at all.
		if (userNameCombo.getItemCount() == 0) {
			offlineButton.setVisible(false);
		}
		updateAutoSigninVisibility();
		// The spinner is added over the animated card through an OverlayLayout that wraps the
		// BorderLayout set in initComponents. The cast holds only because initComponents ran
		// first. The spinner stays hidden until showPanel(MODE_LOADING).
		busyIndicator = IndicatorFactory.createIndicator(IndicatorStyle.ROTATINGBARSNOCAPTUREEVENTS, false);
		busyIndicator.setBounds(0, 0, 30, 30);
		busyIndicator.setVisible(false);
		animatedContent.setLayout(new OverlayLayout((BorderLayout) animatedContent.getLayout()));
		animatedContent.add(busyIndicator, "overlay", 0);
		// The panel registers with its LoginFrame only once the form is complete.
		LoginFrame parentDialog = getParentDialog();
		if (parentDialog != null) {
			parentDialog.setLoginPanel(this);
		}
	}

	private void loadCompanies() {
		// Item 0 is the "Add New Company" entry, and companies follow in the order Company1.ID,
		// Company2.ID, and so on. The first missing ID ends the list.
		int i = 1;
		companyCombo.removeAllItems();
		companyCombo.addItem("Add New Company");
		while (true) {
			String company = preferences.getString("Company" + i, "ID");
			if (company == null) {
				break;
			}
			companyCombo.addItem(company);
			++i;
		}
		// The last chosen index is restored only when at least one company exists, with 1 as the
		// default. The stored index is not checked against the item count.
		if (companyCombo.getItemCount() > 1) {
			companyCombo.setSelectedIndex(preferences.getInt("Company", "LastSelectedIndex", 1));
		}

	}

	private void updateAutoSigninVisibility() {
		// Automatic sign-in is not offered without a server configuration, on a computer marked
		// shared, or when company settings are enabled. Hiding the option also unchecks it, so a
		// hidden box is never left selected.
		if (serverConfig == null || sharedComputerCheckBox.isSelected() || serverConfig.isEnabled()) {
			autoSigninCheckBox.setSelected(false);
			autoSigninCheckBox.setVisible(false);
		} else {
			autoSigninCheckBox.setVisible(true);
		}

	}

	void applyServerOverride(String name) {
		// The override is forwarded only for a ServerConnector session and ignored otherwise.
		// Callers pass null before an ordinary login, and the new-user flow passes "".
		if (session instanceof ServerConnector) {
			((ServerConnector) session).setServerOverride(name);
		}

	}

	public void showPanel(int index) {
		// Top-level cards are "MainPanel", "AnimatedPanel", "NewUserPanel" and "AutoSigninPanel".
		// Inside MainPanel, loginCards switches between "onlinecard" and "offlinecard". An index
		// not handled below changes nothing.
		CardLayout cards = (CardLayout) getLayout();
		CardLayout layout;
		if (index == PANEL_NEW_USER) {
			cards.show(this, "NewUserPanel");
			goButton.requestFocus();
		} else if (index == PANEL_ONLINE) {
			busyIndicator.setVisible(false);
			cards.show(this, "MainPanel");
			layout = (CardLayout) loginCards.getLayout();
			layout.show(loginCards, "onlinecard");
			// If a user name is already filled in, focus goes to the password field, otherwise to
			// the name input.
			if (userSelector.getValue() != null && userSelector.getValue().toString().length() != 0) {
				passwordField.requestFocus();
			} else {
				userSelector.requestFocusOnInput();
			}
		} else if (index == MODE_OFFLINE) {
			busyIndicator.setVisible(false);
			cards.show(this, "MainPanel");
			layout = (CardLayout) loginCards.getLayout();
			layout.show(loginCards, "offlinecard");
			offlinePasswordField.requestFocus();
			// Choosing offline sign-in also drops the server session, off the UI thread.
			disconnectSession(true);
		} else if (index == MODE_ANIMATED) {
			busyIndicator.setVisible(false);
			cards.show(this, "AnimatedPanel");
		} else if (index == MODE_LOADING) {
			busyIndicator.setVisible(true);
			cards.show(this, "AnimatedPanel");
		}

	}

	public int getSelectedCompanyIndex() {
		return companyCombo.getSelectedIndex();
	}

	/**
	 * Both paths make the same disconnect(1, true) call. With true it runs through
	 * remoteConnection's background executor and this method returns at once. With false the
	 * caller waits for the disconnect to finish.
	 */
	public void disconnectSession(final boolean inBackground) {
		if (inBackground) {
			remoteConnection.invokeInBackground(() -> {
				session.disconnect(1, true);
			});
		} else {
			session.disconnect(1, true);
		}

	}

	public void setLoginCallback(SwingUpdateTask callback) {
		onLoginDone = callback;
	}

	public void showNewUserPanel() {
		// The flag makes requestDefaultFocus put focus on the Go button rather than the login
		// fields.
		showNewUserOnStart = true;
		showPanel(LoginPanel.PANEL_NEW_USER);
	}

	public void cancelLogin() {
		// Only the flag is set here. Nothing in this class stops a running login on account of it.
		loginCancelled = true;
	}

	public void setProgress(final String statusText, final int progress) {
		// Calls made before populateForm finishes are dropped, since the label and bar do not
		// exist yet.
		if (!initialized) {
			return;
		}

		// A null text keeps the current status, and -1 keeps the current bar value. This lets
		// callers change just one of the two.
		final Runnable updater = () -> {
			if (statusText != null) {
				statusLabel.setText(statusText);
			}

			if (progress != -1) {
				progressBar.setValue(progress);
			}

		};
		// Background login tasks can call this directly, because off the event thread the update
		// is queued with invokeLater.
		if (EventQueue.isDispatchThread()) {
			updater.run();
		} else {
			SwingUtilities.invokeLater(updater);
		}

	}

	public int getLoginMode() {
		return loginMode;
	}

	/**
	 * Completes the progress the login window shows while the main window is set up.
	 */
	public void finish(boolean done) {
		// finish(false) passes null and -1, which leaves the label and bar unchanged. Only
		// finish(true) fills the bar to 100.
		setProgress(null, done ? 100 : -1);
	}

	public void checkAutoSignin() {
		// Without a saved automatic sign-in, an ordinary background login starts at once.
		// Otherwise the account name is shown, and the user chooses between AutoSigninAction and
		// NormalSigninAction.
		String autoSignin = readAutoSigninName(preferences);
		if (autoSignin == null) {
			showPanel(LoginPanel.PANEL_ONLINE);
			applyServerOverride(null);
			startLogin(false);
		} else {
			autoSigninLabel.setText(autoSignin);
			CardLayout cards = (CardLayout) getLayout();
			busyIndicator.setVisible(false);
			cards.show(this, "AutoSigninPanel");
		}

	}

	public static String readAutoSigninName(PreferenceProperties preferences_) {
		String userName = currentUserName();
		String autoSignin = preferences_.getString(userName, "AutoSignin");
		// An empty stored name is treated the same as no name.
		return autoSignin != null && autoSignin.length() != 0 ? autoSignin : null;
	}

	public boolean attemptAutoLogin() {
		String autoSignin = readAutoSigninName(preferences);
		if (autoSignin == null) {
			return false;
		}
		// The encrypted password is kept by serverConfig under the account name, apart from the
		// preferences store.
		byte[] storedKey = serverConfig.readBytes(autoSignin);
		if (storedKey == null) {
			return false;
		}
		// This reads the sequence that encryptAutoSignin stored in the same OS-user section. If it
		// is missing, 0 is used, which gives a different key from the one used to encrypt.
		int sequence = preferences.getInt(userName, "Sequence", 0);
		Cipher2 cipher = new Cipher2();
		// The output gets 32 bytes of headroom over the input. Cipher2.unpaddedLength then finds
		// how many of the decrypted bytes are the real text.
		byte[] outBuf = new byte[storedKey.length + 32];

		try {
			byte[] ex = buildAutoSigninKey(autoSignin, sequence);
			cipher.initDecrypt(ex);
			cipher.decrypt(storedKey, outBuf, storedKey.length);
			int len = Cipher2.unpaddedLength(outBuf);
			String password = new String(outBuf, 0, len, "US-ASCII");
			int x;
			// encryptAutoSignin always adds a "V1" prefix. Text with it is sent without the prefix
			// and with the flag true, while text without it is sent whole with false.
			if (password.startsWith("V1")) {
				x = session.getConnection().loginHashed(autoSignin, password.substring(2), true, 0);
			} else {
				x = session.getConnection().loginHashed(autoSignin, password, false, 0);
			}

			if (x != 0) {
				return false;
			}
			// Any non-zero login code above returns false before this line. On success the session
			// takes the server code that the connection reports.
			session.setServerIndex(session.getConnection().getServerInfo().serverCode);
		} catch (Throwable x) {
			UVCLogger.logException(x, "attemptAutoLogin: " + x, false);
			return false;
		}
		// Every failure path returns false without changing loginMode, and any thrown error is
		// logged first.
		loginMode = PANEL_ONLINE;
		return true;
	}

	public static byte[] encryptAutoSignin(String autoSignin, String password, PreferenceProperties preferences_) {
		// This method writes nothing unless autoSignin already equals the stored AutoSignin name
		// for this OS user. The caller must save that name first and store the returned bytes
		// itself; attemptAutoLogin reads them back through serverConfig.readBytes.
		String MAGIC = "V1";

		String userName = currentUserName();
		if (!autoSignin.equals(preferences_.getString(userName, "AutoSignin"))) {
			return null;
		}
		password = MAGIC + password;
		// The result of nextInt(10000) is 0 to 9999, at most 0x270F, so the 4-hex-digit sequence
		// part of the key never overflows.
		int sequence = random.nextInt(10000);
		Cipher2 cipher = new Cipher2();
		byte[] wipBuf;
		try {
			wipBuf = password.getBytes("US-ASCII");
		} catch (Throwable x) {
			wipBuf = password.getBytes();
		}
		// The buffer has 32 bytes of slack for cipher padding, and only the len bytes that encrypt
		// reports are copied out.
		byte[] outBuf = new byte[wipBuf.length + 32];
		byte[] key = buildAutoSigninKey(autoSignin, sequence);
		cipher.initEncrypt(key);
		int len = cipher.encrypt(wipBuf, outBuf, wipBuf.length);

		byte[] final_ = new byte[len];
		System.arraycopy(outBuf, 0, final_, 0, len);
		// The sequence is saved only after encryption succeeds. attemptAutoLogin needs this same
		// number to rebuild the key.
		preferences_.setInt(userName, "Sequence", sequence);
		return final_;
	}

	// Key text: sequence as 4 hex digits followed by the name's hash as 4 hex digits
	private static byte[] buildAutoSigninKey(String autoSignin, int sequence) {
		// For example, sequence 42 gives "2A", which is padded to "002A". A name whose hashCode
		// ends in 0x001F then adds "1F", padded at index 4 to give "002A001F".
		StringBuilder builder = new StringBuilder();
		builder.append(Integer.toHexString(sequence & 0xffff).toUpperCase());

		// Masking with 0xffff limits each part to at most four hex digits, so padding only ever
		// adds zeros. It never trims.
		while (builder.length() < 4) {
			builder.insert(0, "0");
		}

		builder.append(Integer.toHexString(autoSignin.hashCode() & 0xffff).toUpperCase());

		// The zeros go in at index 4, between the two parts, so they pad the hash part and leave
		// the sequence part untouched.
		while (builder.length() < 8) {
			builder.insert(4, "0");
		}

		// Both parts are hex digits, so the default-charset fallback gives the same bytes as
		// US-ASCII.
		try {
			return builder.toString().getBytes("US-ASCII");
		} catch (Throwable e) {
			return builder.toString().getBytes();
		}
	}

	public boolean isLoginPending() {
		return loginPending;
	}

	public void startLogin(final boolean autoLogin) {
		// Setting the pending marker before the task is queued means a caller already polling
		// waitForResult or waitForLoginResult sees 5 and keeps waiting.
		loginResult = 5;
		loginPending = false;
		remoteConnection.invokeInBackground(new LoginTask(this, autoLogin));
	}

	private void checkProxyReset() {
		// This runs only when the connection state is 1 and a SOCKS proxy is enabled. The proxy
		// setting is then switched off and saved, the user is told, and the whole process exits
		// with status 0.
		if (session.getConnectionState() == 1 && preferences.getProperty("SOCKS.EnableProxy", "0").equals("1")) {
			preferences.setProperty("SOCKS.EnableProxy", "0");
			preferences.saveFile();
			JOptionPane.showMessageDialog(this, "UVC will have to restart due to invalid SOCKS proxy settings", bundle.getString("Error"), JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

	}

	public int waitForResult(int timeout) {
		// The timeout counts seconds, checked every 100 ms. For example, timeout 3 allows up to 30
		// checks. The loop stops early once loginResult is no longer 5, or if SystemUtils.sleep
		// returns false, and the current code is returned either way.
		for (int i = 0; i < timeout * 10; ++i) {
			if (loginResult != 5 || !SystemUtils.sleep(100L)) {
				break;
			}
		}

		return loginResult;
	}

	public int waitForLoginResult(boolean autoLogin) {
		ProxyWarning proxyWarning = null;

		try {
			// The loop polls every 150 ms with no time limit. It ends only on a returned result, a
			// false from SystemUtils.sleep, or an exception, which is logged before the current
			// loginResult is returned.
			while (SystemUtils.sleep(150L)) {
				// The loop keeps waiting while there is no result, a login is pending, or a
				// foreground login task is still running.
				if (loginResult == -1 || loginResult == 5 || loginInProgress) {
					continue;
				}

				if (autoLogin && loginResult == RESULT_RETRY) {
					// A new warning is opened only if none has been shown or the previous one has
					// closed, so repeated retry results do not stack dialogs.
					if (proxyWarning == null || !proxyWarning.isOpen()) {
						if (!newUserCenter.isShowing()) {
							showPanel(LoginPanel.PANEL_ONLINE);
						}

						// The online card is brought forward first unless the registration card is
						// visible. checkProxyReset may then end the process before the warning
						// appears.
						checkProxyReset();
						proxyWarning = new ProxyWarning(this);
						proxyWarning.show();
					}
					continue;
				}

				return loginResult;
			}
		} catch (Throwable e) {
			UVCLogger.logException(e, null, true);
		}

		return loginResult;
	}

	private void initComponents() {
		// Each component is created first, then laid out. The top-level cards are added to this
		// panel's CardLayout under the names that showPanel uses.
		panelButtonGroup = new ButtonGroup();
		mainPanel = new OpaquePanel();
		mainTitle = new TitledSeparatorPanel();
		loginCards = new OpaquePanel(false);
		onlineCardPanel = new OpaquePanel();
		userNameLabel = new StyledLabel();
		passwordLabel = new StyledLabel();
		passwordField = new JPasswordField();
		offlineButton = new ToolButton(ButtonStyle.SMALL, 16);
		newUserButton = new ToolButton(ButtonStyle.SMALL, 16);
		forgotPasswordButton = new ToolButton(ButtonStyle.SMALL, 16);
		serverLabel = new StyledLabel();
		serverCombo = new ComboBase();
		proxyButton = new ToolButton(ButtonStyle.SMALL, 16);
		sharedComputerCheckBox = new LocalizedCheckBox();
		autoSigninCheckBox = new LocalizedCheckBox();
		onlineSidePanel = new OpaquePanel();
		loginAsLabel = new StyledLabel();
		loginAsCombo = new ComboBase();
		companyLabel = new StyledLabel();
		companyCombo = new ComboBase();
		editCompanyButton = new ToolButton(ButtonStyle.SMALL, 16);
		offlineCardPanel = new OpaquePanel();
		offlineUserLabel = new StyledLabel();
		userNameCombo = new JComboBox<String>();
		offlinePasswordLabel = new StyledLabel();
		offlinePasswordField = new JPasswordField();
		onlineButton = new ToolButton(ButtonStyle.SMALL, 16);
		offlineSidePanel = new OpaquePanel();
		buttonPanel = new OpaquePanel();
		animatedContent = new OpaquePanel();
		progressPanel = new OpaquePanel();
		statusLabel = new StyledLabel(LabelStyle.NORMAL);
		progressBar = new SafeProgressBar(this);
		// The progress card's gradient runs in the opposite direction from this panel's, starting
		// with the colour chosen in the constructor.
		animatedPanel = new GradientPanel(sharedMode ? Color.white : UIManager.getColor("control"), Color.white, 0, 60, false, true);
		newUserCenter = new OpaquePanel();
		newUserPanel = new OpaquePanel();
		newUserRadio = new ActionRadioButton();
		existingUserRadio = new ActionRadioButton();
		newUserSouth = new OpaquePanel();
		goButton = new LocalizedButton();
		newUserTitle = new TitledSeparatorPanel();
		autoSigninPanel = new OpaquePanel();
		loginTitle = new TitledSeparatorPanel();
		autoSigninContent = new OpaquePanel();
		autoSigninLink = new ToolButton(ButtonStyle.NORMAL, 16);
		autoSigninLabel = new StyledLabel(LabelStyle.MEDIUMHEADER);
		signinDifferentButton = new ToolButton(ButtonStyle.NORMAL, 16);
		autoSigninFiller = new OpaquePanel();
		setBackground(Color.white);
		setLayout(new CardLayout());
		mainPanel.setLayout(new BorderLayout());
		mainTitle.setBorder(BorderFactory.createEmptyBorder(25, 20, 0, 20));
		mainTitle.setTitle(bundle.getString("UVC_Login"));
		mainPanel.add(mainTitle, "North");
		loginCards.setLayout(new CardLayout());
		onlineCardPanel.setLayout(new GridBagLayout());
		userNameLabel.setText(bundle.getString("User_Name:"));
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		// Online card rows are 1 to 3 for links, 5 for the company, 7 for the user name, 8 for the
		// password, 9 for login-as and proxy, 11 for the server, 12 for shared computer and 13 for
		// automatic sign-in. Column 4 holds the side panel. New widgets need a free cell.
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 7;
		gridBagConstraints1.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints1.weightx = 0.3D;
		gridBagConstraints1.insets = new Insets(15, 35, 0, 0);
		onlineCardPanel.add(userNameLabel, gridBagConstraints1);
		passwordLabel.setLabelFor(passwordField);
		passwordLabel.setText(bundle.getString("Password:"));
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 8;
		gridBagConstraints2.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints2.insets = new Insets(10, 35, 0, 0);
		onlineCardPanel.add(passwordLabel, gridBagConstraints2);
		passwordField.setColumns(1);
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 2;
		gridBagConstraints3.gridy = 8;
		gridBagConstraints3.gridwidth = 2;
		gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints3.insets = new Insets(10, 10, 0, 10);
		onlineCardPanel.add(passwordField, gridBagConstraints3);
		offlineButton.setText(bundle.getString("LoginOffline"));
		offlineButton.setDefaultCapable(false);
		offlineButton.setFocusable(false);
		offlineButton.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 2;
		gridBagConstraints5.gridy = 1;
		gridBagConstraints5.gridwidth = 2;
		gridBagConstraints5.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints5.insets = new Insets(10, 5, 0, 10);
		onlineCardPanel.add(offlineButton, gridBagConstraints5);
		newUserButton.setText(bundle.getString("New_User_click_here"));
		newUserButton.setDefaultCapable(false);
		newUserButton.setFocusable(false);
		newUserButton.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 2;
		gridBagConstraints6.gridy = 2;
		gridBagConstraints6.gridwidth = 2;
		gridBagConstraints6.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints6.insets = new Insets(0, 5, 0, 10);
		onlineCardPanel.add(newUserButton, gridBagConstraints6);
		forgotPasswordButton.setText(bundle.getString("Forgot_Password_click_here"));
		forgotPasswordButton.setDefaultCapable(false);
		forgotPasswordButton.setFocusable(false);
		forgotPasswordButton.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.gridx = 2;
		gridBagConstraints9.gridy = 3;
		gridBagConstraints9.gridwidth = 2;
		gridBagConstraints9.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints9.insets = new Insets(0, 5, 0, 10);
		onlineCardPanel.add(forgotPasswordButton, gridBagConstraints9);
		serverLabel.setLabelFor(serverCombo);
		serverLabel.setText(bundle.getString("UVC_Server:"));
		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.gridx = 0;
		gridBagConstraints10.gridy = 11;
		gridBagConstraints10.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints10.insets = new Insets(10, 35, 0, 0);
		onlineCardPanel.add(serverLabel, gridBagConstraints10);
		serverCombo.setEditable(true);
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 2;
		gridBagConstraints11.gridy = 11;
		gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints11.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints11.weightx = 0.4D;
		gridBagConstraints11.insets = new Insets(10, 10, 0, 0);
		onlineCardPanel.add(serverCombo, gridBagConstraints11);
		proxyButton.setText(bundle.getString("Proxy"));
		proxyButton.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
		gridBagConstraints15.gridx = 3;
		gridBagConstraints15.gridy = 9;
		gridBagConstraints15.gridheight = 2;
		gridBagConstraints15.anchor = GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints15.insets = new Insets(10, 5, 0, 10);
		onlineCardPanel.add(proxyButton, gridBagConstraints15);
		sharedComputerCheckBox.setText(bundle.getString("This_is_a_shared_computer._Don't_save_any_local_data"));
		GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
		gridBagConstraints16.gridx = 2;
		gridBagConstraints16.gridy = 12;
		gridBagConstraints16.gridwidth = 2;
		gridBagConstraints16.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints16.insets = new Insets(20, 10, 0, 10);
		onlineCardPanel.add(sharedComputerCheckBox, gridBagConstraints16);

		autoSigninCheckBox.setText(bundle.getString("Enable_automatic_sign_in"));
		GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
		gridBagConstraints17.gridx = 2;
		gridBagConstraints17.gridy = 13;
		gridBagConstraints17.gridwidth = 2;
		gridBagConstraints17.anchor = GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints17.insets = new Insets(5, 10, 0, 10);
		onlineCardPanel.add(autoSigninCheckBox, gridBagConstraints17);
		onlineSidePanel.setLayout(new BorderLayout());
		GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
		gridBagConstraints18.gridx = 4;
		gridBagConstraints18.gridy = 1;
		gridBagConstraints18.gridheight = GridBagConstraints.REMAINDER;
		gridBagConstraints18.insets = new Insets(0, 0, 0, 20);
		onlineCardPanel.add(onlineSidePanel, gridBagConstraints18);
		loginAsLabel.setLabelFor(loginAsCombo);
		loginAsLabel.setText(bundle.getString("Login_as:"));
		GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
		gridBagConstraints20.gridx = 0;
		gridBagConstraints20.gridy = 9;
		gridBagConstraints20.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints20.insets = new Insets(10, 35, 0, 0);
		onlineCardPanel.add(loginAsLabel, gridBagConstraints20);
		GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
		gridBagConstraints21.gridx = 2;
		gridBagConstraints21.gridy = 9;
		gridBagConstraints21.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints21.weightx = 0.4D;
		gridBagConstraints21.insets = new Insets(10, 10, 0, 0);
		onlineCardPanel.add(loginAsCombo, gridBagConstraints21);
		companyLabel.setLabelFor(companyCombo);
		companyLabel.setText("Company:");
		GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
		gridBagConstraints22.gridx = 0;
		gridBagConstraints22.gridy = 5;
		gridBagConstraints22.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints22.insets = new Insets(10, 35, 0, 0);
		onlineCardPanel.add(companyLabel, gridBagConstraints22);
		GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
		gridBagConstraints23.gridx = 2;
		gridBagConstraints23.gridy = 5;
		gridBagConstraints23.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints23.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints23.weightx = 0.4D;
		gridBagConstraints23.insets = new Insets(10, 10, 0, 0);
		onlineCardPanel.add(companyCombo, gridBagConstraints23);
		editCompanyButton.setText("Add/Edit");
		editCompanyButton.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
		gridBagConstraints24.gridx = 3;
		gridBagConstraints24.gridy = 5;
		gridBagConstraints24.gridheight = 2;
		gridBagConstraints24.anchor = GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints24.insets = new Insets(10, 5, 0, 10);
		onlineCardPanel.add(editCompanyButton, gridBagConstraints24);
		// loginCards starts on the first card added, "onlinecard", until showPanel switches it.
		loginCards.add(onlineCardPanel, "onlinecard");
		offlineCardPanel.setLayout(new GridBagLayout());
		offlineUserLabel.setLabelFor(userNameCombo);
		offlineUserLabel.setText(bundle.getString("User_Name:"));
		GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
		gridBagConstraints26.gridx = 0;
		gridBagConstraints26.gridy = 4;
		gridBagConstraints26.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints26.weightx = 0.3D;
		gridBagConstraints26.insets = new Insets(15, 35, 0, 0);
		offlineCardPanel.add(offlineUserLabel, gridBagConstraints26);
		GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
		gridBagConstraints27.gridx = 2;
		gridBagConstraints27.gridy = 4;
		gridBagConstraints27.gridwidth = 2;
		gridBagConstraints27.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints27.weightx = 0.4D;
		gridBagConstraints27.insets = new Insets(15, 10, 0, 10);
		offlineCardPanel.add(userNameCombo, gridBagConstraints27);
		offlinePasswordLabel.setLabelFor(offlinePasswordField);
		offlinePasswordLabel.setText(bundle.getString("Password:"));
		GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
		gridBagConstraints28.gridx = 0;
		gridBagConstraints28.gridy = 6;
		gridBagConstraints28.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints28.insets = new Insets(10, 35, 20, 0);
		offlineCardPanel.add(offlinePasswordLabel, gridBagConstraints28);
		offlinePasswordField.setColumns(1);
		GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
		gridBagConstraints29.gridx = 2;
		gridBagConstraints29.gridy = 6;
		gridBagConstraints29.gridwidth = 2;
		gridBagConstraints29.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints29.insets = new Insets(10, 10, 20, 10);
		offlineCardPanel.add(offlinePasswordField, gridBagConstraints29);
		onlineButton.setText(bundle.getString("LoginOnline"));
		onlineButton.setDefaultCapable(false);
		onlineButton.setFocusable(false);
		onlineButton.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
		gridBagConstraints30.gridx = 2;
		gridBagConstraints30.gridy = 1;
		gridBagConstraints30.gridwidth = 2;
		gridBagConstraints30.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints30.insets = new Insets(10, 5, 0, 10);
		offlineCardPanel.add(onlineButton, gridBagConstraints30);
		offlineSidePanel.setLayout(new BorderLayout());
		GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
		gridBagConstraints31.gridx = 4;
		gridBagConstraints31.gridy = 1;
		gridBagConstraints31.gridheight = GridBagConstraints.REMAINDER;
		gridBagConstraints31.insets = new Insets(0, 0, 0, 20);
		offlineCardPanel.add(offlineSidePanel, gridBagConstraints31);
		loginCards.add(offlineCardPanel, "offlinecard");
		mainPanel.add(loginCards, "Center");
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(20, 15, 5, 15));
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 8, 10));
		mainPanel.add(buttonPanel, "South");
		// "MainPanel" is the first card added, so this panel shows it by default until showPanel
		// picks another.
		add(mainPanel, "MainPanel");
		animatedContent.setLayout(new BorderLayout());
		progressPanel.setLayout(new GridBagLayout());
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gridBagConstraints35 = new GridBagConstraints();
		gridBagConstraints35.gridx = 0;
		gridBagConstraints35.gridy = 0;
		gridBagConstraints35.insets = new Insets(45, 0, 10, 0);
		progressPanel.add(statusLabel, gridBagConstraints35);
		progressBar.setPreferredSize(new Dimension(50, 8));
		GridBagConstraints gridBagConstraints36 = new GridBagConstraints();
		gridBagConstraints36.gridx = 0;
		gridBagConstraints36.gridy = 1;
		gridBagConstraints36.insets = new Insets(0, 0, 10, 0);
		progressPanel.add(progressBar, gridBagConstraints36);
		animatedContent.add(progressPanel, "North");
		animatedPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		animatedPanel.setLayout(new BorderLayout());
		animatedContent.add(animatedPanel, "Center");
		// The status label and progress bar sit above the animated area. populateForm later lays
		// the busy spinner over this same container.
		add(animatedContent, "AnimatedPanel");
		newUserCenter.setLayout(new BorderLayout());
		newUserPanel.setLayout(new GridBagLayout());
		panelButtonGroup.add(newUserRadio);
		newUserRadio.setSelected(true);
		newUserRadio.setText(bundle.getString("New_user?_Sign_up_for_a_new_user_name_and_password"));
		GridBagConstraints gridBagConstraints37 = new GridBagConstraints();
		gridBagConstraints37.gridx = 0;
		gridBagConstraints37.gridy = 2;
		gridBagConstraints37.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints37.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints37.weightx = 1.0D;
		gridBagConstraints37.insets = new Insets(25, 20, 0, 10);
		newUserPanel.add(newUserRadio, gridBagConstraints37);
		panelButtonGroup.add(existingUserRadio);
		existingUserRadio.setText(bundle.getString("I_already_have_a_user_name._Take_me_to_the_login_screen"));
		GridBagConstraints gridBagConstraints38 = new GridBagConstraints();
		gridBagConstraints38.gridx = 0;
		gridBagConstraints38.gridy = 3;
		gridBagConstraints38.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints38.anchor = GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints38.weighty = 1.0D;
		gridBagConstraints38.insets = new Insets(5, 20, 40, 10);
		newUserPanel.add(existingUserRadio, gridBagConstraints38);
		newUserCenter.add(newUserPanel, "Center");
		newUserSouth.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		goButton.setText(bundle.getString("Go_>"));
		newUserSouth.add(goButton);
		newUserCenter.add(newUserSouth, "South");

		newUserTitle.setBorder(BorderFactory.createEmptyBorder(25, 20, 0, 10));
		newUserTitle.setTitle(bundle.getString("UVC_Registration"));
		newUserCenter.add(newUserTitle, "North");
		// The new-user radio starts selected, so pressing Go without changing anything opens
		// registration.
		add(newUserCenter, "NewUserPanel");
		autoSigninPanel.setLayout(new BorderLayout());

		loginTitle.setBorder(BorderFactory.createEmptyBorder(25, 20, 0, 10));
		loginTitle.setTitle(bundle.getString("UVC_Login"));
		autoSigninPanel.add(loginTitle, "North");
		autoSigninContent.setLayout(new GridBagLayout());

		autoSigninLink.setText(bundle.getString("Click_here_to_signin_as"));
		GridBagConstraints gridBagConstraints39 = new GridBagConstraints();
		gridBagConstraints39.gridx = 1;
		gridBagConstraints39.gridy = 1;
		gridBagConstraints39.gridwidth = 2;
		gridBagConstraints39.anchor = GridBagConstraints.WEST;
		gridBagConstraints39.insets = new Insets(50, 30, 0, 0);
		autoSigninContent.add(autoSigninLink, gridBagConstraints39);
		autoSigninLabel.setText(" ");
		GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
		gridBagConstraints41.gridx = 3;
		gridBagConstraints41.gridy = 1;
		gridBagConstraints41.anchor = GridBagConstraints.WEST;
		gridBagConstraints41.insets = new Insets(50, 0, 0, 0);
		autoSigninContent.add(autoSigninLabel, gridBagConstraints41);
		signinDifferentButton.setText(bundle.getString("Signin_with_a_different_account"));
		GridBagConstraints gridBagConstraints42 = new GridBagConstraints();
		gridBagConstraints42.gridx = 1;
		gridBagConstraints42.gridy = 2;
		gridBagConstraints42.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints42.anchor = GridBagConstraints.WEST;
		gridBagConstraints42.weightx = 1.0D;
		gridBagConstraints42.insets = new Insets(10, 30, 30, 0);
		autoSigninContent.add(signinDifferentButton, gridBagConstraints42);
		GridBagConstraints gridBagConstraints43 = new GridBagConstraints();
		gridBagConstraints43.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints43.weighty = 1.0D;
		autoSigninContent.add(autoSigninFiller, gridBagConstraints43);
		autoSigninPanel.add(autoSigninContent, "Center");
		// The automatic sign-in card shows the saved account name in autoSigninLabel, which
		// checkAutoSignin fills. Its single space keeps the row height until then.
		add(autoSigninPanel, "AutoSigninPanel");
	}

	@Override
	public boolean requestDefaultFocus() {
		// OK becomes the root pane's default button, so Enter runs OkAction on whichever card is
		// showing. okButton and userSelector exist only after populateForm.
		getRootPane().setDefaultButton(okButton);
		if (showNewUserOnStart) {
			goButton.requestFocus();
		} else if (userSelector.getValue() != null && userSelector.getValue().toString().length() != 0) {
			passwordField.requestFocus();
		} else {
			userSelector.requestFocusOnInput();
		}
		return true;
	}

	private void onGoAction() {
		// Registration opens only when the new-user radio is selected. In both cases the online
		// login card follows, so the existing-user choice simply goes to login.
		if (newUserRadio.isSelected()) {
			openNewUserPage();
		}

		showPanel(LoginPanel.PANEL_ONLINE);
	}

	private void openForgotPasswordPage(ActionEvent e) {
		try {
			// helpUrl is opened through serverConfig's browser. A malformed URL or a null
			// serverConfig is caught, and the click then does nothing.
			serverConfig.getBrowser().showDocument(new URL(helpUrl), null);
		} catch (Throwable ex) {
		}
	}

	private void openNewUserPage() {
		// Without a connected server configuration the click is ignored. Otherwise the wait cursor
		// and the disabled link stay in place; nothing in this class restores them.
		if (serverConfig != null && serverConfig.isConnected()) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			newUserButton.setEnabled(false);
			// When there is no connection and no login is already pending (loginResult not 5), a
			// login is started with the "" override before the new-user task is queued on the same
			// background executor.
			if (session.getConnection() == null && loginResult != 5) {
				applyServerOverride("");
				startLogin(false);
			}

			remoteConnection.invokeInBackground(new NewUserTask(this));
		}
	}

	final void onOkAction() {
		// On the registration card OK acts as Go. On the main card the visible inner card decides
		// between online and offline sign-in. On any other card nothing happens.
		if (!mainPanel.isShowing() && newUserCenter.isShowing()) {
			onGoAction();
		} else {
			if (onlineCardPanel.isShowing()) {
				doOnlineLogin();
			} else if (offlineCardPanel.isShowing()) {
				doOfflineLogin();
			}

		}
	}

	private void doOfflineLogin() {
		// This does nothing without a server configuration, during a running login, or with no
		// name selected. The local password holds the selected name's text and is passed as the
		// task's last argument.
		if (serverConfig != null && !loginInProgress && userNameCombo.getSelectedItem() != null) {
			String password = userNameCombo.getSelectedItem().toString();
			char[] passwordchars = offlinePasswordField.getPassword();
			// A password under 5 characters only shows a warning, and the form stays as it was.
			if (passwordchars.length < 5) {
				JOptionPane.showMessageDialog(this, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Login_Failed3"), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), JOptionPane.ERROR_MESSAGE);
			} else {
				// The value is read with a null section and the name itself as the key, with 0
				// when it is absent, and passed to the task.
				int lastindex = preferences.getInt(null, userNameCombo.getSelectedItem().toString(), 0);
				setProgress(bundle.getString("Logging_in..."), -1);
				showPanel(MODE_LOADING);
				loginInProgress = true;
				// loginInProgress is set before the task is queued, so a second OK press is
				// ignored until the task clears it.
				remoteConnection.invokeInBackground(new DatabaseLoginTask(this, lastindex, passwordchars, password));
			}
		}
	}

	private void doOnlineLogin() {
		// A second press while a login runs is ignored. Otherwise the flag is set first, then the
		// busy card is shown.
		if (!loginInProgress && userSelector.getValue() != null) {
			loginInProgress = true;
			setProgress(bundle.getString("Logging_in..."), -1);
			showPanel(MODE_LOADING);
			// The shared-computer choice is saved into the static field and preferences before the
			// login task starts.
			sharedComputer = sharedComputerCheckBox.isSelected();
			preferences.setInt("Admin", "SharedComputer", sharedComputer ? 1 : 0);
			String username = userSelector.getValue().toString();
			char[] password = passwordField.getPassword();
			remoteConnection.invokeInBackground(new OnlineLoginTask(this, username, password));
		}
	}

	final void updateOnlineStatus() {
		// The procedure gets two parameters: 0 and the login-as index plus 55. For example, index
		// 0 sends 55 and index 2 sends 57, while no selection (-1) sends 54. The call is sent
		// without waiting and then closed.
		RemoteProcedureInterface sp = remoteConnection.getRemoteProcedure("GV_UpdateOnlineStatus_731", 2, null);
		sp.setParamValue(0, (short) 0);
		sp.setParamValue(1, loginAsCombo.getSelectedIndex() + 55);
		sp.executeSqlNoWait(2);
		sp.close();
	}

	private void onCancelAction(ActionEvent e) {
		// Cancel and window closing both use PANEL_NEW_USER (0), the mode that disconnects the
		// session in setLoginMode.
		setLoginMode(PANEL_NEW_USER);
	}

	private void onWindowClosing(WindowEvent e) {
		setLoginMode(PANEL_NEW_USER);
	}

	public void setLoginMode(int mode) {
		// Before populateForm finishes, mode changes are ignored.
		if (!initialized) {
			return;
		}
		// While a login task runs, only PANEL_LOADING gets through. A cancel during a login is
		// therefore ignored.
		if (mode != LoginPanel.PANEL_LOADING && loginInProgress) {
			return;
		}

		// a disconnect already under way keeps the window; the one a cancel starts below does not
		boolean disconnecting = session.isDisconnecting();
		// Mode 0 starts a background disconnect and clears the server override. Because
		// disconnecting was read before this, the window still closes.
		if (mode == 0) {
			disconnectSession(true);
			applyServerOverride(null);
		}

		// loginMode is always updated. The steps below are skipped only when a disconnect was
		// already under way.
		loginMode = mode;
		if (!disconnecting) {
			final LoginFrame parent = getParentDialog();
			if (parent != null) {
				parent.dispose();
			}

			// Any mode other than MODE_ONLINE records 0. For MODE_ONLINE an existing code is kept,
			// and -1 becomes 1 at the end.
			if (loginMode != MODE_ONLINE) {
				loginResult = 0;
			}

			// The callback runs for every mode except MODE_LOADING, first through run and then
			// through runSwingUpdate.
			if (mode != MODE_LOADING && onLoginDone != null) {
				onLoginDone.run();
				onLoginDone.runSwingUpdate();
			}

			if (loginResult == -1) {
				loginResult = 1;
			}
		}
	}

	final boolean showProxyDialog() {
		// The dialog is modal, so setVisible returns only after the user closes it.
		ProxySettingsDialog settings = new ProxySettingsDialog(parentFrame, true, preferences);
		settings.setVisible(true);
		if (settings.isConfirmed()) {
			// The new proxy settings are written to disk only when the computer is not marked
			// shared. Otherwise they last only in memory.
			if (!sharedComputerCheckBox.isSelected()) {
				preferences.saveFile();
			}

			// On confirm the session is disconnected synchronously and the override is cleared, so
			// the next login uses the new proxy settings. The return value tells the caller
			// whether the user confirmed.
			disconnectSession(false);
			applyServerOverride(null);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands come from the shared actions and the two listeners added in populateForm.
		// Unknown commands fall into the long else-if chain and do nothing.
		String action = e.getActionCommand();
		if (action == "OkAction") {
			onOkAction();
		} else if (action == "CancelAction") {
			onCancelAction(e);
		} else if (action == "AutoSigninAction") {
			showPanel(MODE_LOADING);
			startLogin(true);
		} else if (action != "NormalSigninAction" && action != "LoginOnlineAction") {
			if (action == "LoginOfflineAction") {
				showPanel(MODE_OFFLINE);
			} else if (action == "NewAction") {
				openNewUserPage();
			} else if (action == "ForgotPwdAction") {
				openForgotPasswordPage(e);
			} else if (action == "GoAction") {
				onGoAction();
			} else if (action == "ProxyAction") {
				showProxyDialog();
			} else if (action == "EditAccountAction") {
				int index = companyCombo.getSelectedIndex();
				// Index 0 is "Add New Company", so it is turned into the next free number. For
				// example, with two companies the combo holds 3 items, which selects Company3. The
				// list is then reloaded to show changes.
				if (index == 0) {
					index = companyCombo.getItemCount();
				}

				serverConfig.selectSettings(parentFrame, preferences, index);
				loadCompanies();
			} else if (action == "SharedComputerAction") {
				updateAutoSigninVisibility();
			}

		} else {
			showPanel(MODE_ONLINE);
			applyServerOverride(null);
			startLogin(false);
		}
	}

	static {
		// This runs when the class loads, so random is set before any static or instance call can
		// use it in encryptAutoSignin.
		random = new Random();
	}
}
