/*
 * Builds a settings page for a preferences dialog covering the browser command, sign-in and
 * startup options, close behaviour, maximum heap and HiDPI, the local database, and default mail
 * associations. The base class calls initializeComponents to create the controls, hide those the
 * platform does not support, and load current values from UserPreferences, the native OS interface
 * and the UVC.ini file. doOk then writes changed values back and records what changed in two flags
 * that isModified reports. The ini text read at load time is kept in iniContents, and doOk edits
 * and rewrites that same text. actionPerformed handles the association, home-page and
 * reset-database buttons.
 */
package app.prefs;

import NativeLib.NativeOSInterface;

import app.contacts.UserPreferences;
import app.login.LoginPanel;
import app.db.RecordSetPool;

import com.dorritix.core.AbstractApplication;
import com.dorritix.ui.ActionRadioButton;
import com.dorritix.ui.FixedWidthTextField;
import com.dorritix.ui.LengthLimitedDocument;
import com.dorritix.ui.LocalizedCheckBox;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.TitledSeparatorPanel;
import com.dorritix.ui.ValueSlider;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.ui.widgets.ToolButton;
import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import resources.AppResources;

public class GeneralPreferencePanel extends AbstractPreferencePanel implements ActionListener {

	/**
	 * Bundle for most labels and dialog texts. A few strings are fetched through LocaleUtils
	 * instead.
	 */
	private final ResourceBundle localeResloader = AppResources.Messages.getBundle("Resources/LocaleInfo");
	private TitledSeparatorPanel defaultAppSection;
	private ButtonGroup exitModeGroup;
	private JLabel memoryLabel;
	private TitledSeparatorPanel displaySection;
	private JCheckBox hiDpiCheck;
	private TitledSeparatorPanel browserSection;
	private JLabel browserCommandLabel;
	private JTextField browserCommandField;
	private JRadioButton exitOnCloseRadio;
	private JRadioButton minimizeOnCloseRadio;
	private JButton setupAssociationsButton;
	private JPanel optionsPanel;
	private JLabel notDefaultMailLabel;
	private JButton makeDefaultButton;
	private JSlider memorySlider;
	private JCheckBox startMinimizedBootCheck;
	private JCheckBox startMinimizedNormalCheck;
	private JLabel outOfDateLabel;
	private JButton homePageLink;
	private JCheckBox autoRunCheck;
	private JCheckBox autoSignInCheck;
	private TitledSeparatorPanel signInSection;
	private TitledSeparatorPanel localDbSection;
	private JCheckBox disableDbCheck;
	private JButton resetDbButton;
	private TitledSeparatorPanel signOutSection;
	/**
	 * Used for the global record-set pool, the browser handler and the active frame for dialogs.
	 */
	final AbstractApplication application;
	/**
	 * True only when auto-start is supported, enabled in the native layer, and currently set in
	 * the OS. doOk updates it whenever it changes the OS setting.
	 */
	public boolean autoStartEnabled;
	/**
	 * Set by doOk when startup or close-behaviour options change, and reported by isModified(1).
	 * Nothing here clears it once it is set.
	 */
	private boolean startupChanged;
	/**
	 * Set by doOk when the browser command, local-database flag or auto sign-in changes, and
	 * reported by isModified(2). It is never reset in this class.
	 */
	private boolean localDbChanged;
	private final NativeOSInterface nativeOs;
	private final UserPreferences userSettings;
	/**
	 * Full text of UVC.ini, or null if it was never read. doOk compares against it, edits it in
	 * place, and writes it back, so a second doOk sees the already-updated text and does not
	 * rewrite the file.
	 */
	private String iniContents;
	/**
	 * Compared only against 720 (associations, out-of-date notice) and 260 (boot-start argument).
	 */
	private final int osVersion;
	private final boolean autoStartSupported;
	
	private final String homePageUrl;
	private final boolean disabledFlag;

	/**
	 * Only stores its arguments. The widgets are built later, in initializeComponents.
	 */
	public GeneralPreferencePanel(NativeOSInterface nos, String homePageUrl, int osVersion, boolean autoStartSupported, UserPreferences settings, AbstractApplication app) {
		autoStartEnabled = false;
		startupChanged = false;
		localDbChanged = false;
		disabledFlag = false;
		this.nativeOs = nos;
		this.homePageUrl = homePageUrl;
		this.osVersion = osVersion;
		this.autoStartSupported = autoStartSupported;
		userSettings = settings;
		application = app;
		if (autoStartSupported && nativeOs.isNativeEnabled() && nativeOs.isNativeAutoStart() && nativeOs.isAutoStart())
			autoStartEnabled = true;
	}

	/**
	 * Creates and lays out every control on one GridBagLayout. Rows follow gridy, not the order of
	 * the add calls. For example, the browser section is row 0 even though the auto-run box is
	 * added first. Empty rows such as 7, 9, 12, 16 and 19 have no components and so take no
	 * height. All fields it assigns are null until it runs.
	 */
	private void initializeOnShow() {
		exitModeGroup = new ButtonGroup();
		optionsPanel = new OpaquePanel();
		autoRunCheck = new LocalizedCheckBox();
		browserSection = new TitledSeparatorPanel();
		browserCommandLabel = new JLabel();
		browserCommandField = new FixedWidthTextField();
		signInSection = new TitledSeparatorPanel();
		startMinimizedBootCheck = new LocalizedCheckBox();
		startMinimizedNormalCheck = new LocalizedCheckBox();
		localDbSection = new TitledSeparatorPanel();
		disableDbCheck = new LocalizedCheckBox();
		signOutSection = new TitledSeparatorPanel();
		exitOnCloseRadio = new ActionRadioButton();
		minimizeOnCloseRadio = new ActionRadioButton();
		setupAssociationsButton = new JButton();
		defaultAppSection = new TitledSeparatorPanel();
		notDefaultMailLabel = new JLabel();
		makeDefaultButton = new JButton();
		outOfDateLabel = new JLabel();
		homePageLink = new ToolButton(ButtonStyle.NORMAL, 16);
		resetDbButton = new JButton();
		autoSignInCheck = new LocalizedCheckBox();
		displaySection = new TitledSeparatorPanel();
		hiDpiCheck = new LocalizedCheckBox();
		memoryLabel = new JLabel();
		// The ValueSlider constructor gets 200 under large font scaling and 150 otherwise.
		memorySlider = new ValueSlider((SwingHelper.isLargeFontScale()) ? 200 : 150);
		GridBagConstraints gridBagConstraints;
		setLayout(new BorderLayout());
		optionsPanel.setLayout(new GridBagLayout());
		autoRunCheck.setText(localeResloader.getString("Automatically_run_UVC_when_I_log_on_to_Windows"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		// The control takes the rest of its row.
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		// LINE_START keeps the control at the leading edge in both left-to-right and right-to-left
		// layouts.
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 20, 0, 0);
		optionsPanel.add(autoRunCheck, gridBagConstraints);
		browserSection.setTitle(localeResloader.getString("Web_Browser"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		// With weightx 1.0 the separator stretches across the panel.
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.insets = new Insets(15, 10, 0, 10);
		optionsPanel.add(browserSection, gridBagConstraints);
		browserCommandLabel.setLabelFor(browserCommandField);
		browserCommandLabel.setText(localeResloader.getString("Browser_Command"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 20, 0, 0);
		optionsPanel.add(browserCommandLabel, gridBagConstraints);
		browserCommandField.setColumns(20);
		// Limits the command to 255 characters.
		browserCommandField.setDocument(new LengthLimitedDocument(255, false));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 0, 10);
		optionsPanel.add(browserCommandField, gridBagConstraints);
		signInSection.setTitle(localeResloader.getString("Sign_In"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.insets = new Insets(15, 10, 0, 10);
		optionsPanel.add(signInSection, gridBagConstraints);
		startMinimizedBootCheck.setText(localeResloader.getString("StartMinimizedOnBoot"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 20, 0, 0);
		optionsPanel.add(startMinimizedBootCheck, gridBagConstraints);
		startMinimizedNormalCheck.setText(localeResloader.getString("StartMinimizedOnNormal"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 20, 0, 0);
		optionsPanel.add(startMinimizedNormalCheck, gridBagConstraints);
		localDbSection.setTitle(localeResloader.getString("Local_Database_and_Caching"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 17;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.insets = new Insets(15, 10, 0, 10);
		optionsPanel.add(localDbSection, gridBagConstraints);
		disableDbCheck.setText(localeResloader.getString("Disable_Local_Database"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 18;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 20, 0, 0);
		optionsPanel.add(disableDbCheck, gridBagConstraints);
		signOutSection.setTitle(localeResloader.getString("Sign_Out"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.insets = new Insets(15, 10, 0, 10);
		optionsPanel.add(signOutSection, gridBagConstraints);
		exitModeGroup.add(exitOnCloseRadio);
		exitOnCloseRadio.setText(localeResloader.getString("ExitOnWindowClose"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 20, 0, 0);
		optionsPanel.add(exitOnCloseRadio, gridBagConstraints);
		exitModeGroup.add(minimizeOnCloseRadio);
		minimizeOnCloseRadio.setText(localeResloader.getString("MinimizeToTrayOnWindowClose"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 20, 0, 0);
		optionsPanel.add(minimizeOnCloseRadio, gridBagConstraints);
		setupAssociationsButton.setText(localeResloader.getString("Setup_Default_Associations"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 22;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		optionsPanel.add(setupAssociationsButton, gridBagConstraints);
		defaultAppSection.setTitle(localeResloader.getString("Default_Application"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 20;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.insets = new Insets(15, 10, 0, 10);
		optionsPanel.add(defaultAppSection, gridBagConstraints);
		notDefaultMailLabel.setText(localeResloader.getString("UVCIsNotDefaultEmailClient"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 21;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 20, 0, 0);
		optionsPanel.add(notDefaultMailLabel, gridBagConstraints);
		makeDefaultButton.setText(localeResloader.getString("Make_Default"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 21;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		optionsPanel.add(makeDefaultButton, gridBagConstraints);
		// Placeholder text. initializeComponents replaces it whenever the label is shown.
		outOfDateLabel.setText("<Core uvc out of date>");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 23;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints.insets = new Insets(20, 10, 5, 10);
		optionsPanel.add(outOfDateLabel, gridBagConstraints);
		homePageLink.setForeground(Color.blue);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 24;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(0, 36, 0, 0);
		optionsPanel.add(homePageLink, gridBagConstraints);
		resetDbButton.setText(LocaleUtils.getString("Resources/LocaleInfo", "Reset_Local_Database"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 18;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 10, 0, 0);
		optionsPanel.add(resetDbButton, gridBagConstraints);
		autoSignInCheck.setText(LocaleUtils.getDefaultString("Enable_automatic_sign_in"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(5, 20, 0, 0);
		optionsPanel.add(autoSignInCheck, gridBagConstraints);
		displaySection.setTitle(localeResloader.getString("Display_and_Memory_Settings"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.insets = new Insets(15, 10, 0, 10);
		optionsPanel.add(displaySection, gridBagConstraints);
		hiDpiCheck.setText(localeResloader.getString("Use_HiDPI_Display"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 15;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		optionsPanel.add(hiDpiCheck, gridBagConstraints);
		memoryLabel.setText(localeResloader.getString("Maximum_Memory"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 14;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new Insets(10, 20, 0, 0);
		optionsPanel.add(memoryLabel, gridBagConstraints);
		// With a range of 128 to 256, 32-step minor ticks and snapping, the slider can only settle
		// on 128, 160, 192, 224 or 256.
		memorySlider.setMajorTickSpacing(64);
		memorySlider.setMaximum(256);
		memorySlider.setMinimum(128);
		memorySlider.setMinorTickSpacing(32);
		memorySlider.setPaintLabels(true);
		memorySlider.setPaintTicks(true);
		memorySlider.setSnapToTicks(true);
		memorySlider.setOpaque(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 14;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.insets = new Insets(10, 10, 0, 10);
		optionsPanel.add(memorySlider, gridBagConstraints);
		// At BorderLayout North, the grid keeps its preferred height instead of stretching to fill
		// the dialog.
		add(optionsPanel, "North");
	}

	/**
	 * Shows the default-application controls only when auto-start is supported, the OS is Vista or
	 * later, native association support exists, and osVersion is at least 720. Otherwise it hides
	 * all four controls. The label switches to the "is default" text and the button is disabled
	 * only when the app owns both .eml and mailto; if either is missing, the "not default" text
	 * from initializeOnShow stays. Called again after the make-default button is pressed.
	 */
	private void updateAssociationState() {
		if (autoStartSupported && SystemUtils.isWindowsVistaOrLater() && nativeOs.isNativeAssociation() && osVersion >= 720) {  
			if (nativeOs.isCurrentAppDefaultAssociation ("UVC", ".eml", false) &&
					nativeOs.isCurrentAppDefaultAssociation ("UVC", "mailto", true)) {
				notDefaultMailLabel.setText(
						LocaleUtils.getString("Resources/LocaleInfo", "UVCIsDefaultEmailClient"));
				makeDefaultButton.setEnabled(false);
			}
		} else {
			makeDefaultButton.setVisible(false);
			notDefaultMailLabel.setVisible(false);
			defaultAppSection.setVisible(false);
			setupAssociationsButton.setVisible(false);
		}
	}

	@Override
	protected void initializeComponents() {
		// Must run first, because every step below uses the controls it creates.
		initializeOnShow();
		updateAssociationState();

		// The browser command is hidden on macOS or when the native layer provides the browser. In
		// that case doOk keeps the stored command unchanged.
		if (SystemUtils.isMacOs() || (nativeOs.isNativeEnabled() && nativeOs.isNativeBrowser())) {
			browserCommandField.setVisible(false);
			browserCommandLabel.setVisible(false);
			browserSection.setVisible(false);
		} else {
			browserCommandField.setText(userSettings.browserCommand);
		}
		// The out-of-date notice and home-page link are shown only for supported auto-start on
		// Vista or later with osVersion below 720. The action listener is attached only in that
		// case.
		outOfDateLabel.setVisible(autoStartSupported && SystemUtils.isWindowsVistaOrLater() && osVersion < 720);
		homePageLink.setVisible(outOfDateLabel.isVisible());
		if (outOfDateLabel.isVisible()) {
			outOfDateLabel.setText("<html>" +LocaleUtils.getString("Resources/LocaleInfo", "UVCFullInstallRecommended") + "</html>");	   
			outOfDateLabel.setIcon(new ImageIcon(getClass().getResource("/Icons/Warn16.png")));
			outOfDateLabel.setIconTextGap(10);
			homePageLink.setText(LocaleUtils.getString("Resources/LocaleInfo", "UVC_Home_Page"));         
			homePageLink.setActionCommand("HomePageAction");
			homePageLink.addActionListener(this);
		}
		// Before Windows 7 the close-behaviour choice is hidden. doOk applies the same check, so
		// the hidden radio state is never saved.
		if (!SystemUtils.isWindows7OrLater()) {
			signOutSection.setVisible(false);
			exitOnCloseRadio.setVisible(false);
			minimizeOnCloseRadio.setVisible(false);
		}
		// The check box mirrors the OS auto-start state. doOk compares against the OS again rather
		// than against this initial value.
		if (autoStartSupported && nativeOs.isNativeEnabled() && nativeOs.isNativeAutoStart())
			autoRunCheck.setSelected(nativeOs.isAutoStart());
		else
			autoRunCheck.setVisible(false);
		// The auto sign-in box appears only when the stored auto sign-in name matches the current
		// server-session user, ignoring case. Otherwise it is disabled as well as hidden, and doOk
		// tests isEnabled so a hidden box never clears the setting.
		String signinName = LoginPanel.readAutoSigninName(userSettings.getPreferences());
		if (signinName != null && signinName.equalsIgnoreCase(((RecordSetPool) application.getGlobalPool()).getServerSession().getUserName())) {
			autoSignInCheck.setSelected(true);
		} else {
			autoSignInCheck.setEnabled(false);
			autoSignInCheck.setVisible(false);
		}

		startMinimizedBootCheck.setSelected(userSettings.startMinimizedOnBoot);
		startMinimizedNormalCheck.setSelected(userSettings.startMinimizedOnNormal);
		disableDbCheck.setSelected(userSettings.localDatabaseDisabled);
		// Reset is offered only while local caching is on and the pool is not working offline.
		resetDbButton.setEnabled(application.getGlobalPool().isLocalCachingEnabled() && !application.getGlobalPool()
				                                                                                   .isWorkingOffline());
		resetDbButton.setActionCommand("ResetLocalDatabaseMenuAction");
		resetDbButton.addActionListener(this);
		// A value for ExitOnWindowClose in the remote store overrides the local flag and is
		// removed once read. For example, a remote value of 1 selects exit. Any other present
		// value selects minimize. When no remote value exists, the local flag decides.
		boolean isExitOnClose = userSettings.exitOnWindowClose;
		if (userSettings.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE).getValue(null, "ExitOnWindowClose") 
				!= null) {
			isExitOnClose = userSettings.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE).getIntValue(null, "ExitOnWindowClose", 0) == 1;
			userSettings.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE).removeValue(null, "ExitOnWindowClose");
		}
		if (isExitOnClose)
			exitOnCloseRadio.setSelected(true);
		else
			minimizeOnCloseRadio.setSelected(true);
		hiDpiCheck.setToolTipText(LocaleUtils.getString("Resources/LocaleInfo", "HiDPITooltip"));
		// Off Windows the whole display section is hidden, because its settings live in the
		// Windows ini file.
		if (!SystemUtils.isWindowsOs()) {
			applyVisibility(true, true);
		} else {
			// UVC.ini is read whole, 1000 bytes at a time. An empty file makes read return -1,
			// the first write then throws, and the catch hides the whole display section.
			try (InputStream is = new FileInputStream(new File(Utils.getUvcDir(), "UVC.ini"))) {
				byte bytes[] = new byte[1000];
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				int read = is.read(bytes);
				do {
					buf.write(bytes, 0, read);
				} while ((read = is.read(bytes)) != -1);
				iniContents = new String(buf.toByteArray());
				// A size of 0 means no -Xmx option was found, so only the slider is hidden and
				// HiDPI stays available. A value above 256, such as 512, is clamped by the slider
				// to 256, which doOk allows for. A value from 1 to 127 leaves the slider as it was
				// built.
				int size = readHeapSize();
				if (size == 0)
					applyVisibility(true, false);
				else if (size >= 128)
					memorySlider.setValue(size);
				if (hasHiDpiFlag())
					hiDpiCheck.setSelected(true);
			} catch (Throwable th) {
				applyVisibility(true, true);
				// Any failure here, including a missing ini, hides both
				// memory and HiDPI controls, so nothing is offered that doOk could not write back.
				UVCLogger.logException(th, null, true);
			}
		}
		makeDefaultButton.addActionListener(this);
		setupAssociationsButton.addActionListener(this);
		// Matches left-to-right or right-to-left orientation to the dialog that hosts the panel.
		applyComponentOrientation(parentDialog.getComponentOrientation());
		validate();
	}

	/**
	 * Hides the memory row, the HiDPI box, or both. The section title is hidden only when both go,
	 * so a half-empty section keeps its heading.
	 */
	private void applyVisibility(boolean hideMemory, boolean hideHiDpi) {
		if (hideMemory) {
			memoryLabel.setVisible(false);
			memorySlider.setVisible(false);
		}
		if (hideHiDpi)
			hiDpiCheck.setVisible(false);
		if (hideHiDpi && hideMemory)
			displaySection.setVisible(false);
	}

	/**
	 * Detects HiDPI only by the exact option text with the value true.
	 */
	private boolean hasHiDpiFlag() {
		return iniContents != null && iniContents.contains("-Dsun.java2d.dpiaware=true");
	}

	// reads the digits following -Xmx in the ini contents
	private int readHeapSize() {
		if (iniContents == null)
			return 0;
		int index = iniContents.indexOf("-Xmx");
		if (index != -1)
			return NumberUtils.parseInt(iniContents.substring(index + 4, heapSizeEnd(index)), 192);
		else
			return 0;
	}

	/**
	 * Returns the first position after the run of digits that follows "-Xmx". With no digits it
	 * returns index + 4, giving an empty number.
	 */
	private int heapSizeEnd(int index) {
		int end = index + 4;
		while (end < iniContents.length() && Character.isDigit(iniContents.charAt(end)))
			end++;
		return end;
	}

	@Override
	public boolean doOk(boolean doApply) {
		if (!bInitialized)
			return true;
		// When the field is hidden, the stored command is used, so the comparison below finds no
		// change.
		String browserCmd = browserCommandField.isVisible() ? browserCommandField.getText() : userSettings.browserCommand;
		if (!browserCmd.equals(userSettings.browserCommand) || userSettings.localDatabaseDisabled != disableDbCheck.isSelected()) {
			localDbChanged = true;
			userSettings.browserCommand = browserCmd;
		}
		// The database flag is checked again here so that the new value is stored and
		// refreshLocalDatabase runs. The earlier block only set the change flag and the browser
		// command.
		if (userSettings.localDatabaseDisabled != disableDbCheck.isSelected()) {
			localDbChanged = true;
			userSettings.localDatabaseDisabled = disableDbCheck.isSelected();
			userSettings.refreshLocalDatabase();
		}
		boolean startMinimizedFlag = startMinimizedBootCheck.isSelected();
		boolean startMinimizedNormalFlag = startMinimizedNormalCheck.isSelected();
		if (startMinimizedFlag != userSettings.startMinimizedOnBoot || startMinimizedNormalFlag != userSettings.startMinimizedOnNormal) {
			startupChanged = true;
			userSettings.startMinimizedOnBoot = startMinimizedFlag;
			userSettings.startMinimizedOnNormal = startMinimizedNormalFlag;
		}
		boolean exitOnCloseFlag = exitOnCloseRadio.isSelected();
		if (SystemUtils.isWindows7OrLater() && exitOnCloseFlag != userSettings.exitOnWindowClose) {
			userSettings.exitOnWindowClose = exitOnCloseFlag;
			startupChanged = true;
		}
		if (autoSignInCheck.isEnabled() && !autoSignInCheck.isSelected()) {
			// Disabling auto sign-in stores an empty AutoSignin value under the current user's
			// name.
			userSettings.getPreferences().setValue(LoginPanel.currentUserName(), "AutoSignin", "");
			localDbChanged = true;
		}
		// Acts only when the check box differs from the OS's current auto-start state. Unchecking
		// passes an empty string to setAutoStart.
		if (autoStartSupported && nativeOs.isNativeEnabled() && nativeOs.isNativeAutoStart() && autoRunCheck.isSelected() != nativeOs.isAutoStart()) {
			String autoStartString = "";
			if (autoRunCheck.isSelected()) {
				String uvcDir;
				// The program directory comes from the WebDev.uvcexedir property, then the folder
				// of a UVC.exe in the working directory, then Utils.getUvcDir(). Forward slashes
				// are then turned into backslashes. Example: "C:/Apps/" becomes "C:\Apps\UVC.exe",
				// plus " -bootstart" when osVersion is at least 260.
				if (SystemUtils.isWindowsOs()) {
					uvcDir = System.getProperty("WebDev.uvcexedir");
					if (uvcDir == null && new File("UVC.exe").exists())
						uvcDir = (new File((new File("UVC.exe")).getAbsolutePath())).getParent() + File.separator;
					if (uvcDir == null)
						uvcDir = Utils.getUvcDir();
					uvcDir = StringUtils.replaceString(uvcDir, "/", "\\");
				} else {
					uvcDir = Utils.getUvcDir();
				}
				autoStartString = uvcDir + "UVC.exe";
				if (osVersion >= 260)
					autoStartString = autoStartString + " -bootstart"; 
			}
			autoStartEnabled = autoRunCheck.isSelected();
			nativeOs.setAutoStart(autoStartString);
		}

		int size = readHeapSize();
		// Parsed as (heap found and it differs) or (HiDPI differs). Math.min keeps an ini value of
		// 512, shown clamped as 256, from counting as a change. A HiDPI change alone rewrites the
		// file even when there is no -Xmx; the heap text is then left as is.
		if (size != 0 && Math.min(size, memorySlider.getMaximum()) != memorySlider.getValue() || hasHiDpiFlag() != hiDpiCheck.isSelected()) {
			int index = iniContents.indexOf("-Xmx");
			if (index != -1)
				iniContents = iniContents.substring(0, index + 4) + Integer.toString(memorySlider.getValue())
						                                + iniContents.substring(heapSizeEnd(index));
			// The HiDPI options are only switched where they already exist in the text. No missing
			// option is added.
			if (hiDpiCheck.isSelected()) {
				iniContents = iniContents.replace("-Dsun.java2d.dpiaware=false", "-Dsun.java2d.dpiaware=true");
				iniContents = iniContents.replace("-Dprism.allowhidpi=false", "-Dprism.allowhidpi=true");
			} else {
				iniContents = iniContents.replace("-Dsun.java2d.dpiaware=true", "-Dsun.java2d.dpiaware=false");
				iniContents = iniContents.replace("-Dprism.allowhidpi=true", "-Dprism.allowhidpi=false");
			}
			try (OutputStream os = new FileOutputStream(new File(Utils.getUvcDir(), "UVC.ini"))) {
				os.write(iniContents.getBytes("utf-8"));
			} catch (Throwable th) {
				UVCLogger.logException(th, null, true);
			}
			// The ini is read only at startup, so the user is told a restart is needed, and
			// RestartListener handles the answer.
			OptionDialogPane.showDialogOptions(application.getDesktopExtensions().getActiveFrame(),
					localeResloader.getString("LocaleSelectionRestartNeeded"),  
					LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 0, 
							                                3, 0, new RestartListener(this), false);
		}
		return true;
	}

	@Override
	public String getTitle() {
		return localeResloader.getString("General\\System_Settings"); 
	}

	@Override
	public boolean isModified(int type) {
		if (type == 1)
			return startupChanged;
		if (type == 2)
			return localDbChanged;
		if (type == 0) {
			return false;
		} else {
			return false;
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == setupAssociationsButton) {
			nativeOs.launchAssociationUI("UVC");
		} else if (evt.getSource() == makeDefaultButton) {
			// After setting the associations, it stores 0 under NOSHOW_CheckUVCDefaultEmail in the
			// local store and recomputes the label and button state.
			nativeOs.setAppAssociationAsDefaultAll("UVC");
			userSettings.getUserProperties(
					UserPreferenceDataInterface.StoreType.LOCALSTORE).setIntValue(
							null, "NOSHOW_CheckUVCDefaultEmail", 0);
			updateAssociationState();
		} else if (evt.getActionCommand() == "HomePageAction") {
			try {
				// A malformed URL or a browser failure is dropped without any message.
				URL url = new URL(homePageUrl);
				application.getBrowserHandler().showDocument(url, null);
			} catch (Throwable th) {
			}
		} else if (evt.getActionCommand() == "ResetLocalDatabaseMenuAction") {
			// The wait cursor covers the blocking reset call and is cleared right after it. The
			// result then picks the success or failure text.
			parentDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			boolean result = userSettings.resetLocalData(false);
			parentDialog.setCursor(null);
			OptionDialogPane.showDialogSimple(this, LocaleUtils.getString("Resources/LocaleInfo",
							                      (result ? "ResetDatabaseSucceeded" : "ResetDatabaseFailed")),
					LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), 1, 
							                false);
		}
	}
}
