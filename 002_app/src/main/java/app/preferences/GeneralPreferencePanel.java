/*
 * Builds and runs the general settings page of a preferences dialog: browser command,
 * start-minimized options, local database toggle, close-window behavior, auto-start at logon,
 * default mail association controls, and a warning with a home-page link for older platform
 * builds. The constructor only stores its dependencies and reads the current auto-start state,
 * while initializeComponents builds every widget and then hides or fills each section according to
 * native support, host OS and the platform build number. doOk copies widget state back into the
 * UserSettings object, the remote property store and the native auto-start entry, and records
 * which groups changed in flags that isModified reports per page id. actionPerformed serves the
 * two association buttons and the home-page link.
 */
package app.preferences;

import NativeLib.NativeOSInterface;

import app.prefs.UserSettings;

import com.dorritix.core.AbstractApplication;
import com.dorritix.ui.widgets.ButtonStyle;
import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.LimitedTextField;
import com.dorritix.richtext.MaxLengthDocument;
import com.dorritix.richtext.SectionHeader;
import com.dorritix.richtext.StyledCheckBox;
import com.dorritix.richtext.StyledRadioButton;
import com.dorritix.ui.color.StyledButton;
import com.dorritix.module.AbstractPreferencePanel;
import com.dorritix.services.UserPreferenceDataInterface.StoreType;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.Utils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import resources.BundleRegistry;

/**
 * One instance is the listener for the association buttons and the home-page link; actionPerformed
 * tells them apart by event source or by action command.
 */
public class GeneralPreferencePanel extends AbstractPreferencePanel implements ActionListener {

	/**
	 * True only when native mode, native support, native auto-start support and a registered
	 * auto-start all hold; doOk rewrites it when the user toggles the auto-start check.
	 */
	public boolean autoStartEnabled = false;

	// private fields

	/** Set when the start minimized settings have changed. */
	private boolean startupChanged = false;

	/** Set when the browser command, local database or exit behavior settings have changed. */
	private boolean exitChanged = false;

	/**
	 * Returned by isModified for page id 0; no code in this class assigns it after its
	 * initializer.
	 */
	private boolean defaultModified = false;

	/** The settings we are applying to. */
	private UserSettings settings;

	/** Native encapsulation for windows. */
	private NativeOSInterface nativeOs;

	/** Reference to UVC's main application. Used to show the home page. */
	private AbstractApplication application;

	/** Build number of current platform. */
	private int osBuild;

	/** True if running with native support. */
	private boolean nativeMode;

	/**
	 * Parsed into a URL only when the home-page link is clicked, so a malformed value shows up
	 * then rather than at construction.
	 */
	private String homePageUrl;

	/** Resource bundle to use for localized strings. */
	private ResourceBundle strings = BundleRegistry.getBundle("Resources/LocaleInfo");

	//
	// ui fields
	//

	private SectionHeader webBrowserHeader;

	/**
	 * Groups the exit and minimize radios so that selecting one clears the other.
	 */
	private ButtonGroup buttonGroup;

	private JCheckBox autoStartCheck;

	private JLabel browserCommandLabel;

	/**
	 * Limited to 255 characters by the MaxLengthDocument set when the widgets are built.
	 */
	private JTextField browserCommandField;

	private JLabel associationNotice;

	private JCheckBox disableDatabaseCheck;

	private JRadioButton exitOnCloseRadio;

	private JRadioButton minimizeOnCloseRadio;

	/**
	 * Shown only while outOfDateLabel is visible, and given its listener only in that case.
	 */
	private JButton uvcHomeLink;

	private JButton makeDefaultButton;

	private JPanel contentPanel;

	private JButton setupAssociationsButton;

	private JCheckBox startMinimizedNormalCheck;

	private JCheckBox startMinimizedBootCheck;

	private JLabel outOfDateLabel;

	private SectionHeader defaultAppHeader;

	private SectionHeader signInHeader;

	private SectionHeader databaseHeader;

	private SectionHeader signOutHeader;

	/**
	 * Constructor.
	 * @param nativeMod the native object encapsulating windows OS bindings.
	 * @param txt_homeurl the home page url.
	 * @param _osBuild the build number of current platform.
	 * @param nativeMode true if running with native support.
	 * @param settings the settings object we are applying to.
	 * @param UVCApp the main application, used to show the home page.
	 */
	public GeneralPreferencePanel(NativeOSInterface nativeMod, String txt_homeurl, int _osBuild, boolean nativeMode,
			UserSettings settings, AbstractApplication UVCApp) {
		// No widgets exist yet after construction; initializeComponents creates them, so doOk
		// guards on bInitialized.
		super();

		this.nativeOs = nativeMod;
		this.homePageUrl = txt_homeurl;
		this.osBuild = _osBuild;
		this.nativeMode = nativeMode;
		this.settings = settings;
		this.application = UVCApp;

		// All four conditions must hold: for example an auto-start entry that is registered while
		// native auto-start support is off still leaves autoStartEnabled false.
		if (nativeMode && nativeMod.isNativeEnabled() && nativeMod.isNativeAutoStart() && nativeMod.isAutoStart()) {
			autoStartEnabled = true;
		}
	}

	/**
	 * Creates every widget and places it in a GridBagLayout; screen order follows the gridy
	 * values, not the order of the add calls, so autoStartCheck (row 3) sits under signInHeader
	 * (row 2) although it is added first, and unused rows such as 6, 7 and 9 take no space.
	 */
	private void initializeIfNeeded() {

		buttonGroup = new ButtonGroup();
		contentPanel = new LayoutPanel();
		autoStartCheck = new StyledCheckBox();
		webBrowserHeader = new SectionHeader();
		browserCommandLabel = new JLabel();
		browserCommandField = new LimitedTextField();
		signInHeader = new SectionHeader();
		startMinimizedBootCheck = new StyledCheckBox();
		startMinimizedNormalCheck = new StyledCheckBox();
		databaseHeader = new SectionHeader();
		disableDatabaseCheck = new StyledCheckBox();
		signOutHeader = new SectionHeader();
		exitOnCloseRadio = new StyledRadioButton();
		minimizeOnCloseRadio = new StyledRadioButton();
		setupAssociationsButton = new JButton();
		defaultAppHeader = new SectionHeader();
		associationNotice = new JLabel();
		makeDefaultButton = new JButton();
		outOfDateLabel = new JLabel();
		uvcHomeLink = new StyledButton(ButtonStyle.NORMAL, 16);

		setLayout(new java.awt.BorderLayout());

		contentPanel.setLayout(new java.awt.GridBagLayout());

		autoStartCheck.setText(strings.getString("Automatically_run_UVC_when_I_log_on_to_Windows"));
		java.awt.GridBagConstraints gridBagConstraints;
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		// REMAINDER lets the component span every remaining column of its row, so headers and
		// checks are not confined to column 0.
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 0);
		contentPanel.add(autoStartCheck, gridBagConstraints);

		webBrowserHeader.setTitle(strings.getString("Web_Browser"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(15, 10, 0, 10);
		contentPanel.add(webBrowserHeader, gridBagConstraints);

		browserCommandLabel.setLabelFor(browserCommandField);
		browserCommandLabel.setText(strings.getString("Browser_Command"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		// The label spans columns 0 and 1 and the text field takes column 2 of the same row 1,
		// keeping them side by side.
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 0);
		contentPanel.add(browserCommandLabel, gridBagConstraints);

		browserCommandField.setColumns(20);
		browserCommandField.setDocument(new MaxLengthDocument(255, false));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
		contentPanel.add(browserCommandField, gridBagConstraints);

		signInHeader.setTitle(strings.getString("Sign_In"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(15, 10, 0, 10);
		contentPanel.add(signInHeader, gridBagConstraints);

		startMinimizedBootCheck.setText(strings.getString("StartMinimizedOnBoot"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 20, 0, 0);
		contentPanel.add(startMinimizedBootCheck, gridBagConstraints);

		startMinimizedNormalCheck.setText(strings.getString("StartMinimizedOnNormal"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 20, 0, 0);
		contentPanel.add(startMinimizedNormalCheck, gridBagConstraints);

		// Visual order of sections by gridy: web browser (0–1), sign in (2–5), sign out (8–11),
		// local database (13, 15), default application (17–19), then the warning (20) and link
		// (21).
		databaseHeader.setTitle(strings.getString("Local_Database_and_Caching"));

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(15, 10, 0, 10);
		contentPanel.add(databaseHeader, gridBagConstraints);

		disableDatabaseCheck.setText(strings.getString("Disable_Local_Database"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 15;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 0);
		contentPanel.add(disableDatabaseCheck, gridBagConstraints);

		signOutHeader.setTitle(strings.getString("Sign_Out"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(15, 10, 0, 10);
		contentPanel.add(signOutHeader, gridBagConstraints);

		buttonGroup.add(exitOnCloseRadio);
		exitOnCloseRadio.setText(strings.getString("ExitOnWindowClose"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 20, 0, 0);
		contentPanel.add(exitOnCloseRadio, gridBagConstraints);

		buttonGroup.add(minimizeOnCloseRadio);
		minimizeOnCloseRadio.setText(strings.getString("MinimizeToTrayOnWindowClose"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(5, 20, 0, 0);
		contentPanel.add(minimizeOnCloseRadio, gridBagConstraints);

		setupAssociationsButton.setText(strings.getString("Setup_Default_Associations"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 19;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
		contentPanel.add(setupAssociationsButton, gridBagConstraints);

		defaultAppHeader.setTitle(strings.getString("Default_Application"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 17;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(15, 10, 0, 10);
		contentPanel.add(defaultAppHeader, gridBagConstraints);

		// Starts with the not-default message; updateAssociationState swaps it only when this
		// application holds both the .eml and mailto associations.
		associationNotice.setText(strings.getString("UVCIsNotDefaultEmailClient"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 18;
		gridBagConstraints.gridwidth = 2;
		// gridheight 2 lets the notice span rows 18 and 19, so it sits beside both the Make
		// Default button (row 18) and the setup button (row 19, column 2).
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(10, 20, 0, 0);
		contentPanel.add(associationNotice, gridBagConstraints);

		makeDefaultButton.setText(strings.getString("Make_Default"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 18;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 0);
		contentPanel.add(makeDefaultButton, gridBagConstraints);

		// Placeholder text; initializeComponents replaces it when the warning is shown and hides
		// the label otherwise.
		outOfDateLabel.setText("<Core uvc out of date>");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 20;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(20, 10, 5, 10);
		contentPanel.add(outOfDateLabel, gridBagConstraints);

		uvcHomeLink.setForeground(java.awt.Color.blue);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 21;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(0, 36, 0, 0);
		contentPanel.add(uvcHomeLink, gridBagConstraints);

		// Placed NORTH so the grid keeps its preferred height at the top of the page instead of
		// being stretched over the whole panel.
		add(contentPanel, BorderLayout.NORTH);
	}

	/**
	 * Association controls need native mode, Windows, native association support and build 720 or
	 * later; otherwise the whole default-application section is hidden. When both associations
	 * belong to this application the notice changes and Make Default is disabled; if either is
	 * missing, the notice and button keep whatever state they had.
	 */
	private void updateAssociationState() {

		if (nativeMode && SystemUtils.isWindows() && nativeOs.isNativeAssociation() && osBuild >= 720) {

			// The mailto check only runs when .eml is already associated, because of the &&
			// short-circuit.
			boolean isAssociated = nativeOs.isCurrentAppDefaultAssociation("UVC", ".eml", false);

			// if we're also the mailto handler, turn off the button.
			if (isAssociated && nativeOs.isCurrentAppDefaultAssociation("UVC", "mailto", true)) {
				associationNotice.setText(LocaleUtils.getString("Resources/LocaleInfo", "UVCIsDefaultEmailClient"));
				makeDefaultButton.setEnabled(false);
			}
		}

		else {
			makeDefaultButton.setVisible(false);
			associationNotice.setVisible(false);
			defaultAppHeader.setVisible(false);
			setupAssociationsButton.setVisible(false);
		}
	}

	/**
	 * Widgets must be built before updateAssociationState and the later steps, since each of them
	 * reads or changes those widgets.
	 */
	protected void initializeComponents() {
		initializeIfNeeded();
		updateAssociationState();

		// When the browser section is hidden, doOk keeps settings.browserCommand unchanged because
		// it reads the field only while it is visible.
		if (SystemUtils.usesSystemBrowser() || (nativeOs.isNativeEnabled() && nativeOs.isNativeBrowser())) {
			browserCommandField.setVisible(false);
			browserCommandLabel.setVisible(false);
			webBrowserHeader.setVisible(false);
		}

		else {
			browserCommandField.setText(settings.browserCommand);
		}

		// warn when the build is older than 720
		outOfDateLabel.setVisible(nativeMode && SystemUtils.isWindows() && osBuild < 720);

		// The warning uses the opposite build test to updateAssociationState: on native Windows
		// with build 700 the warning shows and the association section hides, while with build 720
		// the reverse happens.
		uvcHomeLink.setVisible(outOfDateLabel.isVisible());

		// Text, icon and link listener are set only when the warning is visible, so the link is
		// wired only in that case.
		if (outOfDateLabel.isVisible()) {

			// The html wrapper makes the JLabel render the message as HTML, which lets a long
			// message wrap.
			String downloadmsg = "<html>" + LocaleUtils.getString("Resources/LocaleInfo", "UVCFullInstallRecommended")
					+ "</html>";

			outOfDateLabel.setText(downloadmsg);
			outOfDateLabel.setIcon(new ImageIcon(getClass().getResource("/Icons/Warn16.png")));
			outOfDateLabel.setIconTextGap(10);

			uvcHomeLink.setText(LocaleUtils.getString("Resources/LocaleInfo", "UVC_Home_Page"));
			// This action command is what actionPerformed matches to open the home page.
			uvcHomeLink.setActionCommand("HomePageAction");
			uvcHomeLink.addActionListener(this);
		}

		// if not windows host
		if (!SystemUtils.isWindowsHost()) {
			// Close behavior applies only on Windows hosts; doOk likewise saves the exit setting
			// only there.
			signOutHeader.setVisible(false);
			exitOnCloseRadio.setVisible(false);
			minimizeOnCloseRadio.setVisible(false);
		}

		// Uses the same three native conditions as the constructor and doOk, so the check is
		// visible exactly when doOk can act on it.
		if (!nativeMode || !nativeOs.isNativeEnabled() || !nativeOs.isNativeAutoStart())
			autoStartCheck.setVisible(false);
		else
			autoStartCheck.setSelected(nativeOs.isAutoStart());

		// get the start of UVC when application starts value
		startMinimizedBootCheck.setSelected(settings.startMinimizedOnBoot);
		startMinimizedNormalCheck.setSelected(settings.startMinimizedOnNormal);

		// local database setting
		disableDatabaseCheck.setSelected(settings.localDatabaseDisabled);

		// exit behavior

		int exitType = settings.getUserProperties(StoreType.REMOTESTORE).getInt(null, "ExitOnWindowClose", 0);

		// The remote-store value defaults to 0; only 1 selects exit, and any other value, such as
		// 2, selects minimize.
		if (exitType == 1)
			exitOnCloseRadio.setSelected(true);
		else
			minimizeOnCloseRadio.setSelected(true);

		// Listeners are added each time this method runs; actionPerformed dispatches by source, so
		// the two buttons share it.
		makeDefaultButton.addActionListener(this);
		setupAssociationsButton.addActionListener(this);

		// Applied after all widgets are added, because applyComponentOrientation walks the current
		// child tree and would miss widgets added later.
		applyComponentOrientation(parentDialog.getComponentOrientation());
		validate();
	}

	/**
	 * Always returns true. Before the panel is initialized the widgets are null, so it returns at
	 * once without touching settings.
	 */
	public boolean doOk(boolean apply) {

		if (!bInitialized)
			return true;

		String txt_cmdline;

		// get browser line
		txt_cmdline = browserCommandField.isVisible() ? browserCommandField.getText() : settings.browserCommand;

		// if there's been a change
		if (!txt_cmdline.equals(settings.browserCommand) || settings.localDatabaseDisabled != disableDatabaseCheck.isSelected()) {
			// This branch also fires on a database toggle alone, rewriting browserCommand with its
			// unchanged value while setting exitChanged.
			exitChanged = true;
			settings.browserCommand = txt_cmdline;
		}

		// if there has been a change
		if (settings.localDatabaseDisabled != disableDatabaseCheck.isSelected()) {

			// set using setters
			exitChanged = true;
			// The new value is stored in settings before applyDatabaseSetting is called.
			settings.localDatabaseDisabled = disableDatabaseCheck.isSelected();
			settings.applyDatabaseSetting();
		}

		// check for startup changes
		boolean startedOnBoot = startMinimizedBootCheck.isSelected();
		boolean startedNormal = startMinimizedNormalCheck.isSelected();

		// Flags are compared with the stored values, so leaving both checks as loaded keeps
		// startupChanged as it was; once true it is never reset here.
		if (startedOnBoot != settings.startMinimizedOnBoot || startedNormal != settings.startMinimizedOnNormal) {
			startupChanged = true;
			settings.startMinimizedOnBoot = startedOnBoot;
			settings.startMinimizedOnNormal = startedNormal;
		}

		// handle exit behavior

		int exitOnClose = (exitOnCloseRadio.isSelected()) ? 1 : 0;
		// On non-Windows hosts the radios are hidden and their selection is never saved.
		if (SystemUtils.isWindowsHost()
				&& exitOnClose != settings.getUserProperties(StoreType.REMOTESTORE).getInt(null,
						"ExitOnWindowClose", 0)) {
			// Writes the same remote-store key that initializeComponents reads, as 1 for exit or 0
			// for minimize.
			settings.getUserProperties(StoreType.REMOTESTORE).setInt(null,
					"ExitOnWindowClose", exitOnClose);
			exitChanged = true;
		}

		// is update
		if (nativeMode && nativeOs.isNativeEnabled() && nativeOs.isNativeAutoStart()
				&& autoStartCheck.isSelected() != nativeOs.isAutoStart()) {

			// Stays empty when the user has cleared the check, so setAutoStart receives an empty
			// command in that case.
			String cmdLineStart = "";

			if (autoStartCheck.isSelected()) {
				// on windows, use the directory holding UVC.exe
				if (SystemUtils.usesBackslashPaths()) {

					// read the path, via the system property
					String strPath = System.getProperty("WebDev.uvcexedir");

					// if not set
					if (strPath == null) {
						// assume that uvc.exe is in the current working dir

						if ((new File("UVC.exe")).exists()) {

							// getAbsolutePath resolves the name against the working directory, and
							// getParent plus a separator yields the folder with a trailing
							// separator, ready for the executable name to be appended.
							File uvc = new File(new File("UVC.exe").getAbsolutePath());
							strPath = uvc.getParent() + File.separator;
						}
					}

					// if it still is null.
					if (strPath == null)
						strPath = Utils.getInstallDirectory();

					// Turns forward slashes into backslashes, for example an install directory of
					// C:/app/ becomes C:\app\ before the executable name is added.
					strPath = StringUtils.replaceAll(strPath, "/", "\\");

					// assign the cmdlinestart
					cmdLineStart = strPath;
				}
				// UNIX
				else {
					// The directory is joined directly with the executable name, so it must end
					// with a separator for the result to be a valid path.
					cmdLineStart = Utils.getInstallDirectory();
				}
				cmdLineStart += "UVC.exe";

				// if the os supports it. Add an parameter that actually tells the
				// ui we are being bootstarted.
				if (osBuild >= 260) {
					// With build 260 or later the command gains -bootstart; with build 250 it is
					// just the executable path.
					cmdLineStart += " -bootstart";
				}
			}

			// Updated from the check before the native call, so it follows the user's choice
			// whether or not the native registration succeeds.
			autoStartEnabled = autoStartCheck.isSelected();
			nativeOs.setAutoStart(cmdLineStart);
		}

		return true;
	}

	public String getTitle() {
		return strings.getString("General\\System_Settings");
	}

	/**
	 * Page id 1 reports startup changes, 2 reports browser, database or exit changes, 0 reports
	 * defaultModified, and any other id returns false.
	 */
	public boolean isModified(int pageId) {
		if (pageId == 1) {
			return startupChanged;
		}

		else if (pageId == 2) {
			return exitChanged;
		}

		else if (pageId == 0) {
			return defaultModified;
		}

		return false;
	}

	public void actionPerformed(ActionEvent ae) {
		// setup default associations button
		if (ae.getSource() == setupAssociationsButton)
			nativeOs.launchAssociationUI("UVC");

		else if (ae.getSource() == makeDefaultButton) {
			// After claiming all associations, the local-store reminder flag is reset to 0 and
			// updateAssociationState runs again so the notice and button reflect the new state.
			nativeOs.setAppAssociationAsDefaultAll("UVC");

			// reset the pref of letting the user know our mail protocol isn't
			// default
			settings.getUserProperties(StoreType.LOCALSTORE).setInt(null,
					"NOSHOW_CheckUVCDefaultEmail", 0);

			// refreshes the notice and the button
			updateAssociationState();
		}

		else if (ae.getActionCommand() == "HomePageAction") {
			// Any failure, including a malformed URL or an error from the browser interface, is
			// caught and ignored, so the click then does nothing.
			try {
				URL uvc = new URL(homePageUrl);
				application.getBrowserInterface().showDocument(uvc, null);

			} catch (Throwable t) {
			}
		}
	}

}
