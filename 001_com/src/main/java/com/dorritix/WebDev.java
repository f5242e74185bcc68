/*
 * Builds and runs the desktop client's main window. The constructor runs initialize on the
 * starting thread, which parses startup arguments, loads local preferences, clears old temp files
 * on even runs, wires the session, preferences and main handler together and picks a platform tray
 * indicator. It interleaves that setup with repeated synchronous runs of one startup runnable on
 * the event thread, while module and media classes load through their own URL class loaders.
 * Modules come up in three ordered phases, and showMainWindow repeats the same phases to rebuild
 * content after a sign-out unloaded it. showLayout and updateLookAndFeel build the view and
 * install the look, and the listener methods carry menu, tray and status events onto the event
 * thread. signOut, signInStatusUpdate and showMainWindow share one lock.
 */
package com.dorritix;

import NativeLib.NativeOSInterface;
import NativeLib.NativeOSListener;
import NativeLib.NativeOSStub;
import NativeLib.Win32.DesktopIndicator;

import Polls.PollInterface;

import app.contacts.UserPreferences;
import app.attachments2.AttachmentSaver;
import app.attachments2.FileAttachmentUtils;
import app.attachments2.FileTransferManager;
import app.attachments2.HistoryDialog;

import com.strixcode.j7goodies.AppUserModelId;
import com.strixcode.j7goodies.DestinationList;
import com.strixcode.j7goodies.JumpList;
import com.strixcode.j7goodies.ProgressState;
import com.strixcode.j7goodies.TaskbarButton;
import com.strixcode.j7goodies.ThumbnailToolBar;
import com.dorritix.UnloadableModules.UnloadableMediaModuleInterface;
import com.dorritix.UnloadableModules.UnloadableModulesInterface;
import com.dorritix.border.Borders;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.data.CategoryData;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.frame.DualViewPanel;
import com.dorritix.frame.ModuleFrameManager;
import com.dorritix.frame.ModuleHostView;
import com.dorritix.frame.TabToolbarPanel;
import com.dorritix.frame.TabbedModuleView;
import com.dorritix.frame.ToolbarModuleView;
import com.dorritix.module.PluggableModuleInterface;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.plaf.UVCPopupFactory;
import com.dorritix.plaf.deepblue.DeepBlueTheme;
import com.dorritix.autoupdate.PluginEntry;
import com.dorritix.services.StatusBarInterface;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.services.WindowInterface;
import com.dorritix.swingext.SwingPluggableExtensions;
import com.dorritix.ui.ActionMenuItem;
import com.dorritix.ui.BaseWindow;
import com.dorritix.ui.LabelStyle;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.LocalizedCheckBox;
import com.dorritix.ui.ModuleMenu;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.ui.PaddedButton;
import com.dorritix.ui.SheetDialog;
import com.dorritix.ui.StyledLabel;
import com.dorritix.ui.SwingHelper;
import com.dorritix.table2.BaseDialog;
import com.dorritix.table2.DialogButtonType;
import com.dorritix.editor.ui.IconLoader;
import com.dorritix.ui.icons.SpacerPanel;
import com.dorritix.utils.EventQueueWithWD;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.LookUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.PreferenceProperties;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.TimeSpan;
import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import app.followup.FollowUpPanel;

import app.login.AccountUsageDialog;
import app.login.ChangePasswordDialog;
import app.login.ConnectionStatusPanel;
import app.login.InfoBarPanel;
import app.login.InviteFriendDialog;
import app.login.LoginFrame;
import app.login.LoginHandler;
import app.login.LoginPanel;
import app.login.OptionsPanel;
import app.login.PanelWindow;
import app.login.PreferencesDialog;
import app.login.PrintDialog;
import app.login.TabWindow;
import app.login.TipDialog;
import app.chat.ByteCodec;
import app.chat.InteractiveConnection;
import app.localdb.LocalDatabaseManager;
import app.chat.SessionInfo;
import app.db.StatusReportLog;
import gui.startup.StartupHelper;
import app.ui.EmoticonManager;
import app.ui.EmoticonProperties;
import app.ui.ExtensionFilter;
import app.calendar.FadeEdgePanel;
import app.ui.NotificationPopup;
import app.ui.AudioPlayer;


import app.plugin.host.PluginHost;

import messenger.MainController;
import messenger.mail.ExportDialog;
import messenger.mail.ImportDialog;
import messenger.mail.InboxModule;

import app.prefs.CategoryPanel;
import app.prefs.GeneralPreferencePanel;
import prefs.MessengerPreferencePanel;
import app.prefs.MyDayOptionsPanel;
import app.prefs.NotifyPreferencePanel;
import app.prefs.PluginPanel;
import app.prefs.PublicProfilePanel;
import app.prefs.SoundPreferencePanel;
import app.prefs.SyncPreferencePanel;
import app.prefs.TabOrderPanel;

import resources.Messages;

import app.core.BasicServiceProvider;
import app.core.ServiceLocator;
import app.core.ThemeDescriptor;
import app.core.UrlEntry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

/**
 * Application frame for UVC desktop client.
 */
public final class WebDev extends BaseWindow implements NativeOSListener, StatusBarInterface, ActionListener
{
	// static random number generator
	public static Random random = new Random();

	/**
	 * Monitor taken by showMainWindow, signInStatusUpdate and signOut, so module reloading, login
	 * form creation and the sign-out sequence cannot interleave; signOut calls signInStatusUpdate
	 * and hideOrMinimize while holding it, which works because Java monitors are reentrant.
	 */
	private final Object lock = new Object();

	/**
	 * Session object built in initialize from the loaded session table; sign-in checks, server
	 * messages and every remote procedure in this class go through it.
	 */
	StatusReportLog connection;
	/**
	 * Main handler built right after the session and registered back on it with setSession; its
	 * thread pool runs the background work started here.
	 */
	ApplicationHandler mainFrame;
	MainController mainController;
	/**
	 * Created with the window itself; setupMainController later registers it with the main handler
	 * as a session message listener.
	 */
	P2PMessenger messageHandler = new P2PMessenger(this);
	UserPreferences preferences;
	/**
	 * Read by signOut: the media module content is reset only when this is set and no shutdown is
	 * running.
	 */
	boolean mediaLoaded = false;
	String loadedLanguage;
	/**
	 * Compared with the media module's current data in savePreferences; the data file is written
	 * when this is null or the bytes differ.
	 */
	byte[] lastSavedData;
	/**
	 * Gate for the media data save in savePreferences; while false the media module is not queried
	 * at all.
	 */
	boolean mediaDirty = false;
	/**
	 * View installed as the content pane by showLayout; hideOrMinimize(true) resets and nulls it,
	 * which is why showMainWindow reattaches a view only when one is still set.
	 */
	ModuleHostView currentView;
	/**
	 * Poll ids already handed to the event thread by checkPendingPolls, stored as Integers so a
	 * poll returned again by a later query is not shown twice in this run.
	 */
	private ArrayList shownPollIds = new ArrayList(5);
	/**
	 * Tray and native OS bridge chosen per platform in initialize and replaced by a stub if the
	 * native one fails; the constructor's error path checks it for null because the failure may
	 * come before it exists.
	 */
	NativeOSInterface desktopIndicator = null;

	// default and native look and feels
	LookAndFeel defaultLookAndFeel;
	/**
	 * Preinstantiated Windows look; when set, applySystemLookAndFeel and applyLookAndFeel install
	 * this object instead of loading the class by name.
	 */
	LookAndFeel windowsLookAndFeel;

	/**
	 * Compared with preferences.lookAndFeelClass in applyLookAndFeel; both deep blue names install
	 * the defaultLookAndFeel object.
	 */
	static final String DEEP_BLUE_LAF_CLASS = "com.dorritix.plaf.deepblue.DeepBlueLookAndFeel";
	static final String DEEP_BLUE_LAF2_CLASS = "com.dorritix.plaf.deepblue.DeepBlueLookAndFeel2";
	/**
	 * The Windows name is also compared with the platform's system look in applySystemLookAndFeel.
	 */
	static final String WINDOWS_LAF_CLASS = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
	static final String WINDOWS_CLASSIC_LAF_CLASS = "com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel";

	// metal theme used with the metal look and feel
	MetalTheme metalTheme;

	// default MetalTheme
	private MetalTheme defaultTheme = new DeepBlueTheme();

	// info bar panel
	InfoBarPanel statusBar;

	// connection status panel
	ConnectionStatusPanel connectionStatusPanel;

	// theme properties
	ThemeDescriptor currentTheme;

	// module setup phases
	static final int PHASE_CREATE = 0;
	/**
	 * Order matters: the load phase looks up the inbox module registered in the create phase, and
	 * the restore phase applies the theme to modules that must already exist.
	 */
	static final int PHASE_LOAD = 1;
	static final int PHASE_RESTORE = 2;

	private int startupPhase = PHASE_CREATE;

	// interface to module classes
	UnloadableModulesInterface unloadableModules;

	// classloading information
	private ClassLoader moduleClassLoader;
	/**
	 * Media module loaded once through its own class loader; loadModuleClasses creates it only
	 * while this is null, so it survives the module reloads in showMainWindow.
	 */
	UnloadableMediaModuleInterface mediaModule;
	ClassLoader mediaClassLoader;
	/**
	 * Class path for the module class loader: the DEFAULT tag in standalone mode, otherwise an
	 * empty array so the module class resolves through the parent loader.
	 */
	private URL[] moduleUrls;
	/**
	 * Same for the media module, from the MEDIA tag.
	 */
	URL[] mediaUrls;

	// for the ui event watchdog
	private EventQueueWithWD eventQueue;

	// shutdown hook
	private SignOutThread shutdownHook;

	// watchdog thread started on exit
	HaltWatchdogThread keepAliveThread = new HaltWatchdogThread(this);

	// daily cleanup task
	MaintenanceTask resetTask;

	// module types
	public final static int TYPE_ADDRESS_BOOK = 0;
	/**
	 * Module type codes passed to PluginEntry, getModule, activate and deactivate; the values have
	 * gaps, so they work as keys, not array indexes.
	 */
	public final static int TYPE_TASK = 2;
	public final static int TYPE_CALENDAR = 4;
	public final static int TYPE_NOTE = 5;
	public final static int TYPE_INBOX = 6;
	public final static int TYPE_DASHBOARD = 7;
	public final static int TYPE_TICKET = 8;
	public final static int TYPE_POST = 10;
	/**
	 * Project codes start at 101; the default module list in setupModules does not include
	 * projects or posts, so showAccountMaintenance null-checks both before refreshing.
	 */
	public final static int TYPE_PROJECT = 101;
	public final static int TYPE_PROJECT_ITEM = 102;
	public final static int TYPE_PROJECT_RESOURCE = 103;
	public final static int TYPE_PROJECT_REPORT = 104;

	// content panel
	FadeEdgePanel contentPanel;

	// temp and user data dir paths
	String tempDir;
	/**
	 * Set from Utils.getIniDir; file names are appended to it by plain concatenation, as in the
	 * theme and media data paths.
	 */
	String userDataDir;

	// true while the main window is hidden
	boolean hiddenToTray = true;

	// launcher
	UVCLauncher launcher;

	// startup arguments
	private String[] startupArgs;

	// true if started from boot
	boolean bootStart = false;

	// true to force sign in
	boolean forceSignIn = false;

	// launcher version
	int launcherVersion = 0;

	// uvc.exe version
	int uvcExeVersion = 0;

	// default menu bar UI
	private Object /* ComponentUI */ defaultMenuBarUi;

	// main menu items
	MainMenuBuilder panels;

	// dashboard
	FollowUpPanel dashboardModel;

	// login controller
	LoginPanel loginController;

	// true if currently signing in again
	boolean reconnecting = false;

	// info dialog shown on minimize or sign out
	private SheetDialog popupNotification;

	// mini dashboard window
	Window myDayWindow;

	// local preferences object
	PreferenceProperties localPreferences = new PreferenceProperties();

	// system-wide preferences
	PreferenceProperties systemPreferences;

	// emoticon encoder
	EmoticonManager emoticonEncoder;

	// dynamic application properties
	WebDevConfig appConfig;

	// true if NativeSwing was opened on startup
	boolean nativeSwingReady = false;

	// true if main window maximized
	boolean windowMaximized = false;

	// taskbar interface
	TaskbarButton taskbarButton;

	// win7 jumplist
	private JumpList jumpList;

	// layout milestone
	boolean firstLayout = true;

	// interprocess communication handler
	private IpcHandler eventRouter;

	// startup open item
	String openItem;

	// ticket module
	private PluginEntry ticketModule;

	// true if first theme load
	private boolean firstThemeLoad = true;

	// retry look and feel install when opening preferences
	private boolean lookAndFeelRetry = true;

	// milestone
	private boolean menuCommandSeen = false;

	/**
	 * Constructor. Use this to start the app in standalone mode.
	 */
	public WebDev()
	{
		// Delegates with no launcher and no arguments, so initialize skips the launcher class
		// loader setup and version check.
		this(null, null);
	}

	/**
	 * Constructor. Use this to start the app from UVC launcher.
	 *
	 * @param launcher		pointer to the launcher.
	 */
	public WebDev(UVCLauncher launcher)
	{
		// Delegates with null arguments, so no command-line flags are parsed.
		this(launcher, null);
	}

	/**
	 * Constructor. Use this to start the app from UVC launcher.
	 *
	 * @param launcher		pointer to the launcher.
	 * @param startupArgs   pointer to startup arguments.
	 */
	public WebDev(UVCLauncher launcher, String[] startupArgs)
	{
		// optionally preinitialize NativeSwing on Mac OS X
		Class nativeSwingClass = null;
		// Only on macOS and only when the WebDev.initNativeSwingOnStartup property exists; SWT and
		// NativeSwing are reached by reflection so this class loads without them, and any failure
		// just leaves nativeSwingReady false.
		if(SystemUtils.isMacOs() && System.getProperty("WebDev.initNativeSwingOnStartup") != null)
			try
			{
				// set app name for SWT
				Class swtClass = getClass().getClassLoader().loadClass("org.eclipse.swt.widgets.Display");
				// setAppName is a static method, invoked with a null target before
				// NativeInterface.open.
				Method method = swtClass.getMethod("setAppName", new Class[] { String.class });
				method.invoke(null, new Object[] { "UVC" });

				// initialize NativeSwing
				nativeSwingClass = getClass().getClassLoader().loadClass("chrriis.dj.nativeswing.swtimpl.NativeInterface");
				// Only open runs here; runEventPump waits until the end of the constructor, after
				// initialize has finished.
				method = nativeSwingClass.getMethod("open");
				method.invoke(null);

				// success if we got here
		    	nativeSwingReady = true;
			}
			catch(Throwable throwable)
			{
				// A failure is only printed and startup continues without NativeSwing.
				System.out.println("NativeSwing not available." + throwable.toString());
			}

    	// These static hooks must be set before initialize, since everything built there loads
    	// localized text; both message class loaders start as this class's loader until
    	// loadModuleClasses switches the active one to the module loader.
    	try
		{
	    	LocaleUtils.messagesProvider = new Messages();
	    	Messages.baseClassLoader = getClass().getClassLoader();
	    	Messages.activeClassLoader = getClass().getClassLoader();
	    	LocalDatabaseManager.localDatabaseClass = LocalDatabaseManager.class;
	    	this.startupArgs = startupArgs;
	    	this.launcher = launcher;
			initialize();
		}
		catch(Throwable throwable)
		{
			// Any failure in initialize ends the process: the exception is logged, the tray icon
			// removed if it was created, the error reported, then System.exit(0).
			UVCLogger.logException(throwable, null, true);

			// remove systray indicator
			if(desktopIndicator != null)
				desktopIndicator.cleanup();

			// Launchers at version 702 or above receive the exception through handleError; older
			// launchers and standalone runs get a modal error dialog instead.
			if(launcher != null && launcher.getVersion() >= 702)
				launcher.handleError(throwable);
			else
				OptionDialogPane.showMessageDialog(this, "An error occured while initializing UVC. Please contact us at support@mail.example so we can resolve the problem.", "Error", OptionDialogPane.ERROR_MESSAGE);

			// The exit status is 0 even on this error path.
			System.exit(0);
		}

		// scale on large font
		if(SwingHelper.isLargeFontScale())
			CategoryData.SmallIconHeight = 20;

		// preinitialize GraphicsDevice
		if(SystemUtils.isWindowsOs() && localPreferences.getInt(null, "BypassDisplayGetConfig", 0) == 0)
		{
			// Only on Windows, and unless BypassDisplayGetConfig is non-zero in the local
			// preferences: after a one second pause each screen device's configurations are
			// queried and the time taken per device is logged.
			SystemUtils.sleep(1000L);

			// query the configurations of each screen device and log the time taken
			for(GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices())
			{
				long startTime = System.currentTimeMillis();
				device.getConfigurations();
				UVCLogger.logInfo("GraphicsEnvironment.getConfigurations finished in: " + (System.currentTimeMillis() - startTime) + " milliseconds");
			}
		}

		// run the NativeSwing event pump
		if(nativeSwingReady && nativeSwingClass != null)
		{
			// Runs only when NativeSwing was opened above and its class was found; a failure is
			// logged as info and does not stop the app.
			try
			{
				Method method = nativeSwingClass.getMethod("runEventPump");
				method.invoke(null);
			}
			catch(Throwable throwable)
			{
				UVCLogger.logInfo(throwable.toString());
			}
		}
	}

	/**
	 * Initializes the application window.
	 */
	private void initialize() throws Exception
	{
		// With a launcher, its main class loader becomes the shared main loader and this thread's
		// context loader, and the MP3 reader and converter providers are registered from it;
		// failures here are logged and startup continues.
		if(launcher != null)
		{
			try
			{
				ClassLoaders.mainLoader = launcher.getMainClassLoader();

				// put classloader for main thread
				Thread.currentThread().setContextClassLoader(launcher.getMainClassLoader());

				// register mp3 support
				AudioPlayer.registerReader("javazoom.spi.mpeg.sampled.file.MpegAudioFileReader", launcher.getMainClassLoader());
				AudioPlayer.registerConverter("javazoom.spi.mpeg.sampled.convert.MpegFormatConversionProvider", launcher.getMainClassLoader());
			}
			catch(Throwable throwable)
			{
				UVCLogger.logException(throwable, "Failed to setContextClassLoader to main thread", true);
			}

			// check version
			launcherVersion = launcher.getVersion();
			// launcherVersion gates later features: checkDefaultEmail needs 720, updateJumpList
			// needs 660, and the general preference panel receives it.
			UVCLogger.logInfo("UVCLauncher Version: " + launcherVersion);

			// Below launcher version 320 the user is asked whether to continue; any answer but Yes
			// exits the process.
			if(launcher.getVersion() < 320)
				if((OptionDialogPane.showConfirmDialog(this, LocaleUtils.getLocalizedText("Resources/LocaleInfo", "InvalidUVCLauncherVersionWarning"), LocaleUtils.getLocalizedText("Resources/MainPackage/LocaleInfo", "Error"), OptionDialogPane.YES_NO_OPTION) != OptionDialogPane.YES_OPTION))
				{
					System.exit(0);
					return;
				}
		}

		try
		{
			System.out.println("User Language: " + System.getProperty("user.language"));

			// parse commandline arguments
			if(startupArgs != null)
				for(int index=0; index<startupArgs.length; index++)
					if(startupArgs[index].equals("-bootstart"))
						bootStart = true;
					else if(startupArgs[index].equals("-thumbdrive"))
						System.setProperty("WebDev.thumbdrive", "1");
					else if(startupArgs[index].equals("-exedir"))
						System.setProperty("WebDev.uvcexedir", startupArgs[index+1]);
					else if(startupArgs[index].equals("-userdir"))
					{
						// -userdir sets three properties from the following argument: the user
						// dir, the native library path, and a non-admin marker.
						System.setProperty("WebDev.uvcdir", startupArgs[index+1]);
						System.setProperty("WebDev.NativeLibPath", startupArgs[index+1]);
						System.setProperty("WebDev.WindowsNonAdmin", "True");
					}
					else if(startupArgs[index].equals("-userappdir"))
						System.setProperty("WebDev.inidir", startupArgs[index+1]);
					else if(startupArgs[index].equals("-uvcexeversion"))
					{
						// A value that is not an integer gives 0; 0 also disables the jump list
						// tasks, which need at least 660.
						uvcExeVersion = NumberUtils.parseIntOrDefault(startupArgs[index+1], 0);
						System.setProperty("WebDev.uvcexeversion", startupArgs[index+1]);
						UVCLogger.logInfo("UVCExe Version: " + uvcExeVersion);
					}
					else if(startupArgs[index].startsWith("-open "))
						openItem = startupArgs[index].substring(6);

			// look for UVC.app version
			if(SystemUtils.isMacOs() && uvcExeVersion == 0)
				if(System.getProperty("WebDev.uvcexeversion") != null)
				{
					// On macOS the exe version may instead come from a system property; it is read
					// only when no -uvcexeversion argument gave a nonzero value.
					uvcExeVersion = NumberUtils.parseIntOrDefault(System.getProperty("WebDev.uvcexeversion"), 0);
					UVCLogger.logInfo("UVC.app Version: " + uvcExeVersion);
				}

			// get temp dir from system properties
			tempDir = System.getProperty("java.io.tmpdir");
			// A trailing separator is added when missing so names can be appended directly: "/tmp"
			// becomes "/tmp/", "/tmp/" stays; the result is also published as WebDev.tmpdir.
			if(tempDir != null && tempDir.charAt(tempDir.length() - 1) != File.separatorChar)
				tempDir = tempDir + File.separatorChar;
			UVCLogger.logInfo("Temp Dir: " + tempDir);
			System.setProperty("WebDev.tmpdir", tempDir);

			// set http agent and reduce drag threshold
			System.setProperty("http.agent", "UVC");
			System.setProperty("awt.dnd.drag.threshold", "6");
		}
		catch(Throwable throwable)
		{
			// Errors in argument parsing or temp dir setup are logged and startup keeps whatever
			// was set before the failure.
			UVCLogger.logException(throwable, null, true);
		}

        // initialize webdev config object
		appConfig = new WebDevConfig();
        // loadConfig returns the session table used to build the session below; a null result ends
        // the process without a message.
        SessionInfo[][] sessions = appConfig.loadConfig();
        if(sessions == null)
        {
        	System.exit(0);
        	return;
        }

    	// set user data directory
    	userDataDir = Utils.getIniDir();

      	// file to load and save static preferences from
		try
		{
			// Preferences live in the user data directory; if the file is missing there but exists
			// in the program directory it is copied over first. The native library expansion
			// shares this catch, so a failure here does not stop startup.
			File preferencesFile = new File(userDataDir, "UVCPrefs.properties");

			// copy existing properties file to new location
			if(!preferencesFile.exists())
				if(new File(Utils.getUvcDir(), "UVCPrefs.properties").exists())
					FileUtils.copyFile(new File(Utils.getUvcDir(), "UVCPrefs.properties"), preferencesFile);

			// load values
			localPreferences.loadFile(preferencesFile);

			appConfig.expandNativeLibraries();
		}
		catch(Throwable throwable)
		{
			UVCLogger.logException(throwable, null, true);
		}

		if(!appConfig.standalone)
		{
		}

		// log run count
		int runCount = localPreferences.getInt("System", "RunCount", 0);
		// RunCount is incremented and written back before the cleanup check, so each launch
		// counts: a stored 3 becomes 4, which is even, and the cleanup below runs.
		localPreferences.setProperty("System.RunCount", Integer.toString(++runCount));

		// clean up temp files every second run
		if(runCount % 2 == 0 && tempDir != null)
		{
	    	File file = new File(tempDir);
	    	try
	    	{
		    	if(file.exists())
		    	{
		    		// Files selected by the ExtensionFilter are then split by name: a "uvc-" or
		    		// "J7GB" prefix is deleted at once, anything else only when its version date
		    		// is more than 7 days before now.
		    		File[] files = file.listFiles(new ExtensionFilter("uvc;J7GB", 0));
		    		Date endDate = Calendar.getInstance().getTime();
		    		int j7gbCount = 0;
		    		int mapiCount = 0;
		    		int uvcCount = 0;

		    		for(File currentFile : files)
		    		{
		    			if(currentFile.getName().startsWith("uvc-"))
		    			{
		    				currentFile.delete();
		    				uvcCount++;
		    			}
		    			else if(currentFile.getName().startsWith("J7GB"))
		    			{
		    				currentFile.delete();
		    				j7gbCount++;
		    			}
		    			else if(TimeSpan.getDaysBetween(FileAttachmentUtils.getFileVersionDate(currentFile), endDate) > 7)
		    			{
		    				// Example: a remaining match dated 10 days ago is deleted and counted
		    				// in mapiCount; one dated 3 days ago is kept.
		    				currentFile.delete();
		    				mapiCount++;
		    			}
		    		}

					UVCLogger.logInfo("Deleting " + j7gbCount + " J7GB*, " + uvcCount + " uvc-*, " + mapiCount + " uvc* (MAPI) temporary files...");
		    	}
		    }
			catch(Throwable throwable)
			{
				UVCLogger.logException(throwable, null, true);
			}
		}

		// initialize j7goodies
		if(SystemUtils.isWindows7OrLater())
		{
			// Only on Windows 7 or later: the taskbar library is given its licence path in the
			// program directory and the process gets its app user model id, before any taskbar
			// button or jump list is created.
			System.setProperty("j7goodies.license.path", Utils.getUvcDir() + "J7Goodies.lic");
			AppUserModelId.setCurrentProcessId("ExampleVendor.App.Full");
		}

		// create session object
		connection = new StatusReportLog(sessions, 4, 8, this);

    	// create local user preferences object
    	preferences = new UserPreferences();

        // set up main components
    	mainFrame = new ApplicationHandler(this, connection, preferences, appConfig);
		// Session and main handler refer to each other: the handler is built with the session,
		// registered back on it, and only then are preferences initialized with both.
		connection.setSession(mainFrame);

		// initialize preferences
		preferences.init(connection, localPreferences, userDataDir, mainFrame);
		preferences.calendarBaseUrl = appConfig.publicCalendarsBaseUrlPath;

		// set up emoticon encoder
		emoticonEncoder = new EmoticonManager(mainFrame.getBrowserHandler());

		// get menu panel
		panels = new MainMenuBuilder(this, mainFrame, preferences);

		// Attachment helpers are started with the main handler before the modules load; canExit
		// later asks AttachmentSaver for pending transfers.
		AttachmentSaver.initialize(mainFrame);
		FileTransferManager.startTicker(mainFrame);

    	// set send buffer size
    	ByteCodec.forceSendBufferSize = localPreferences.getInt(null, "ForceSendBufferSize", 0);

        // set up interprocess communication
        eventRouter = new IpcHandler(this, mainFrame);

    	// set server address
		connection.getSession().setServer("secure2.server.example", 443, true);

		// The native indicator is picked per OS; if its native part fails to load, a NativeOSStub
		// keeps desktopIndicator non-null for the calls that follow.
		try
		{
			if(SystemUtils.isWindowsOs())
				desktopIndicator = new DesktopIndicator(this);
			else if(SystemUtils.isMacOs())
				desktopIndicator = new NativeLib.OSX.DesktopIndicator(this);
			else
				desktopIndicator = new NativeLib.Linux.DesktopIndicator(this);
		}
		catch(Throwable throwable)
		{
			UVCLogger.logException(throwable, null, true);
			desktopIndicator = new NativeOSStub();
		}

    	// load default icon theme
		IconLoader.load(getClass().getResource("/Themes/BasicIconTheme.properties"), getClass());

		// startup progress step run on the event thread
		StartupSequence startup = new StartupSequence(this);

		// The same StartupSequence runnable is run several times below, each time synchronously on
		// the event thread between setup steps on this thread; invokeAndWait blocks until each run
		// completes, so the steps stay in order.
		SwingUtilities.invokeAndWait(startup);
		// The indicator is initialized only after the first event-thread run has completed.
		desktopIndicator.initialize(this, 0);

		// shutdown hook for standard exit
		Runtime.getRuntime().addShutdownHook(shutdownHook = new SignOutThread(this));

		// JDKSpecial is loaded by name and optional: a missing class is logged without a dialog
		// and SystemUtils gets no special interface. The trace window follows EnableTraceWindow in
		// the local preferences.
		try
		{
			JDKSpecialInterface jdksi = (JDKSpecialInterface)getClass().getClassLoader().loadClass("com.dorritix.JDKSpecial").newInstance();
			jdksi.initialize(this, true);
			SystemUtils.setSpecialInterface(jdksi);

        	jdksi.setDebugTraceWindowEnabled((localPreferences.getInt(null, "EnableTraceWindow", 0) != 0));
		}
		catch(Throwable throwable)
		{
			UVCLogger.logException(throwable, "WebDev.loadClass JDKSpecial: " + throwable, false);
		}

		try
		{
			// Loaded by name and instantiated with the instance discarded, so all its work happens
			// in construction; a missing class is only logged.
			getClass().getClassLoader().loadClass("com.dorritix.DisplayChangeHandler").newInstance();
		}
		catch(Throwable throwable)
		{
			UVCLogger.logException(throwable, "WebDev.loadClass DisplayChangeHandler: " + throwable, false);
		}

		StartupHelper.init();

		// The pause after this run is 4 seconds for a -bootstart launch and 100 ms otherwise.
		SwingUtilities.invokeAndWait(startup);

		// wait longer on boot start
		if(bootStart)
			Thread.sleep(4000L);
		else
			Thread.sleep(100L);

		SwingUtilities.invokeAndWait(startup);

		// get classloader urls for module classes
		if(appConfig.standalone)
		{
			// Standalone mode reads both class paths from config tags; otherwise both are empty,
			// so the class loaders made in loadModuleClasses resolve everything through their
			// parent.
			moduleUrls = appConfig.getUrlsForTag("DEFAULT");
			mediaUrls = appConfig.getUrlsForTag("MEDIA");
		}
		else
		{
			mediaUrls = moduleUrls = new URL[0];
		}

		// first load classes
		loadModuleClasses();

		SwingUtilities.invokeAndWait(startup);
		Thread.sleep(50L);
		SwingUtilities.invokeAndWait(startup);

		// configure service provider for themes
		ServiceLocator.setProvider(new BasicServiceProvider());

		// mode 1 means continue; it is replaced by the login result only when a forced sign-in or
		// a reconnect is pending. RESULT_UPDATE_REQUIRED starts an update check and startup then
		// goes on, while any other value but 1 removes the tray icon and exits.
		int mode = 1;

		// wait for sign in result if requested
		if(forceSignIn || reconnecting)
			mode = loginController.waitForLoginResult(true);

		// check for updates
		if(mode == LoginPanel.RESULT_UPDATE_REQUIRED)
			mainFrame.getAutoUpdateHandler().checkForUpdates(this, true, false);
		else if(mode != 1)
		{
			desktopIndicator.cleanup();
			System.exit(0);
			return;
		}

		// Login mode 1 is the only case that announces the client to the server, loads themes and
		// waits for the main controller; other modes go straight to the final startup run.
		if(loginController.getLoginMode() == 1)
		{
			// time connection
	    	long startTime = System.currentTimeMillis();

			SwingUtilities.invokeAndWait(startup);

			// Online, client info is sent and the session marked connected; offline, a user status
			// is sent and the controller is told it works offline.
			if(!connection.isWorkingOffline())
			{
				// announce our online status
		    	connection.getServerSession().sendClientInfo(preferences.userEmail, preferences.firstName, preferences.lastName, 0, 80, 1);

		    	connection.getSession().markConnectedFlag();
			}
			else
			{
		    	connection.getServerSession().sendUserStatus(preferences.userEmail, preferences.firstName, preferences.lastName, 0, 16);
		    	mainController.onWorkingOfflineOnline(true);
			}

			// themeName must come from selectedTheme before loadThemes, which matches entries
			// against it to pick the theme it returns.
			preferences.themeName = preferences.selectedTheme;

			// load user theme info and populate theme list, returns current theme
			currentTheme = loadThemes();

			Thread.sleep(300L);
			SwingUtilities.invokeAndWait(startup);
			Thread.sleep(300L);
			SwingUtilities.invokeAndWait(startup);
			Thread.sleep(300L);
			SwingUtilities.invokeAndWait(startup);

			// wait until the main controller is ready or 30 seconds
	    	long currentTime = System.currentTimeMillis();

	    	// Polls every 500 ms until the controller is ready or 30 seconds have passed since
	    	// startTime, which was taken before the announcement, so the 900 ms of pauses above
	    	// count toward the limit.
	    	while((currentTime - startTime < 30000L) && !mainController.isReady())
	    	{
	    		Thread.sleep(500L);
	    		currentTime = System.currentTimeMillis();
	    	}

	    	// The macOS preferences menu is enabled only after this wait; signOut disables it
	    	// again.
	    	if(panels.macSpecial != null)
	    		panels.macSpecial.setPreferencesMenuEnabled(true);
		}

		// show ready state
		startup.step = 100;
		// The last run happens with step forced to 100, whatever step the earlier runs reached.
		SwingUtilities.invokeAndWait(startup);

		// add to watchdog
		if(eventQueue != null)
			eventQueue.startWatchdog(connection.getGlobalScheduledThreadPoolExecutor(), 1000L, new SlowEventLogAction(this), false);
	}

	/**
	 * Sets the system look and feel.
	 */
	final void applySystemLookAndFeel()
	{
		try
		{
			// When the platform's system look is the Windows look and a preinstantiated one
			// exists, that object is installed; otherwise the class name is loaded. Any failure is
			// swallowed and the previous look stays.
			String className = UIManager.getSystemLookAndFeelClassName();

			if(className.equals(WINDOWS_LAF_CLASS) && windowsLookAndFeel != null)
				UIManager.setLookAndFeel(windowsLookAndFeel);
			else
				UIManager.setLookAndFeel(className);

			// store default menu bar UI
			if(LookUtils.isCustomLook())
				defaultMenuBarUi = UIManager.getDefaults().get("MenuBarUI");

			// custom defaults
			installUiDefaults();
		}
		catch(Throwable throwable)
		{
			// ignore
		}
	}

    /**
     * Gets the UnloadableModules instance connected to this client.
     * @return	pointer to the modules interface.
     */
    UnloadableModulesInterface getUnloadableModules()
    {
    	return unloadableModules;
    }

	// sets up the unloadable modules in phases
	void setupModules(int phase)
	{
		// The create phase registers seven default modules at positions 0 to 6 and loads the media
		// module; the ticket entry is kept in a field so the load phase can set its active state
		// from the user's ticket permission.
		if(phase == PHASE_CREATE)
		{
			// set up default modules
			ArrayList moduleItems = new ArrayList();
			moduleItems.add(new PluginEntry("Inbox", TYPE_INBOX, 0));
			moduleItems.add(new PluginEntry("AddressBook", TYPE_ADDRESS_BOOK, 1));
			moduleItems.add(new PluginEntry("Task", TYPE_TASK, 2));
			moduleItems.add(new PluginEntry("Calendar", TYPE_CALENDAR, 3));
			moduleItems.add(new PluginEntry("Note", TYPE_NOTE, 4));
			moduleItems.add(new PluginEntry("Dashboard", TYPE_DASHBOARD, 5));
			moduleItems.add(ticketModule = new PluginEntry("Ticket", TYPE_TICKET, 6));

			ticketModule.setSelected(true);

			// add modules to interface
			unloadableModules.addModules((PluginEntry[])moduleItems.toArray(new PluginEntry[moduleItems.size()]));

			// initialize media module
			mediaModule.load(this, connection, appConfig.mediaPack);
		}
		else if(phase == PHASE_LOAD)
		{
			// reflect module authorization
			ticketModule.setActive(preferences.ticketEnabled);

			// Plugin availability is refreshed from the preferences first, then the modules listed
			// in appConfig.allFiles are removed.
			appConfig.refreshPluginAvailability(preferences);
			unloadableModules.removeModules(appConfig.allFiles);

			// connect inbox module and main controller
			InboxModule inbox = (InboxModule)unloadableModules.getModule(TYPE_INBOX);
			// Inbox module and main controller get references to each other; unloadModules later
			// clears the controller's side with setInboxModule(null).
			mainController.setInboxModule(inbox);
			inbox.setMainController(mainController);

			preferences.applyModuleUserData(unloadableModules.getModules());
		}
		else
		{
			// Any phase other than create or load restores: currentTheme is applied (the basic
			// theme when it is null), then the user's default module is selected.
			applyTheme(currentTheme, false);

	    	unloadableModules.setDefaultModule(preferences.defaultModuleCode);
		}
	}

	// sets up the MainController
	void setupMainController(int phase)
	{
		// Phase 0 only constructs the controller; any other phase initializes it, registers the
		// main handler and the messenger as session message listeners and starts the info bar.
		if(phase == 0)
			mainController = new MainController(this, connection, mainFrame);
		else
		{
			mainController.initialize();

			// set up handlers to receive session messages
			ArrayList listeners = new ArrayList();
			listeners.add(mainFrame);
			listeners.add(messageHandler);
			connection.getServerSession().setMessengerList(listeners);

	    	// start InfoBar with home page
			statusBar.start(this, "http://www.server.example/WebDev/InfoBar/InfoBar.properties", appConfig.homePagePath);
		}
	}

	/**
	 * Completes the layout: menus, default layout, locale and look and feel.
	 */
	final void finishLayout()
	{
		// Panels from the main controller are appended to the menu builder's extra entries before
		// setupMenus runs, so the menus include them.
		Iterator iterator = mainController.getPanels().iterator();
		while(iterator.hasNext())
			panels.extraEntries.add((JComponent)iterator.next());

		// load panel
		addMenuPanel();
		// The second argument is true only when the native indicator is enabled and has a native
		// tray.
		panels.setupMenus(1, (desktopIndicator.isNativeEnabled() && desktopIndicator.isNativeSystray()));

		// The stored look class and default layout mode become the active values before the first
		// showLayout.
		preferences.lookAndFeelClass = preferences.storedLookAndFeelClass;
		preferences.layoutMode = preferences.defaultLayoutMode;

		// show default layout
		showLayout(preferences.layoutMode, null, true);

		// switch locale if a supported one is set
		if(preferences.localeCode != null && preferences.localeCode.length() > 0 && LocaleUtils.isSupportedLocale(preferences.localeCode))
		{
			// When the stored locale code is supported, a Locale built from it is passed on, the
			// locale-changed flag is raised and the modules disposed; updateLookAndFeel then runs
			// with the flag set, and it is cleared afterwards.
			com.dlsc.djt.I.a(new Locale(preferences.localeCode));
			LocaleUtils.localeChanged = true;
			unloadableModules.dispose();
		}

		// update look
		updateLookAndFeel();
		LocaleUtils.localeChanged = false;
	}

	// adds the "I want to..." menu panel
	private void addMenuPanel()
	{
		// A titled label panel goes first, then the controller and modules add their panels below
		// it with a 10 pixel spacer under large font scaling and 5 otherwise; validate lays out
		// the new children.
		JPanel panel = new OpaquePanel();
		StyledLabel label = new StyledLabel(LabelStyle.SMALLTITLEBOLD);
		label.setLocalizedText("Resources/LocaleInfo", "I_want_to...");
		panel.add(label);
		contentPanel.add(panel);

		// button spacer
		int size = (SwingHelper.isLargeFontScale()) ? 10 : 5;

		mainController.addPanel(contentPanel, size);
		unloadableModules.addPanel(contentPanel, size);
		contentPanel.validate();
	}

	/**
	 * Returns the main application frame.
	 */
	public ApplicationHandler getMainFrame()
	{
		return mainFrame;
	}

	// if true then the media module is unloaded with the other modules
	private boolean isModuleUnloadNeeded()
	{
		// Returns false, so unloadModules keeps the media module and its class loader when the
		// other modules are unloaded.
		return false;
	}

	/**
	 * Hides or minimizes the main window, optionally clearing module state and view.
	 */
	private void hideOrMinimize(boolean clear)
	{
		// hiddenToTray is set first, so onWindowRestored and savePreferences see the window as
		// hidden while unloading runs.
		hiddenToTray = true;

		if(clear)
		{
			// A clearing hide drops the current view, so a later showMainWindow rebuilds the
			// modules without reattaching an old view.
			if(currentView != null)
				currentView.reset();

			currentView = null;
		}

		// With clear false, unloadModules only shows the plugin host window.
		unloadModules(clear);

		// hide or minimize
		if(clear)
		{
			// Clear: the emptied frame is laid out and repainted, then hidden. Not clear: Windows
			// 7 and later only iconify, keeping the taskbar button; Windows before Vista iconify
			// and then hide; other systems just hide.
			validate();
			repaint();
			setVisible(false);
		}
		else if(SystemUtils.isWindows7OrLater())
			setState(Frame.ICONIFIED);
		else
		{
			if(SystemUtils.isWindowsOs() && !SystemUtils.isWindowsVistaOrLater())
				setState(Frame.ICONIFIED);
			setVisible(false);
		}
	}

	// unloads the UVC modules if clear is true
	private void unloadModules(boolean clear)
	{
		// The plugin host window is shown with this frame whether or not clear is set.
		PluginHost pluginHost = mediaModule.getContent();

		if(pluginHost != null)
			pluginHost.showWindow(this);

		if(clear)
		{
			// Modules are unloaded and the dashboard model released, then the inbox link and
			// content panel are cleared and the module and class loader references dropped;
			// showMainWindow tests unloadableModules for null to know it must reload.
			unloadableModules.unload();

			if(dashboardModel != null)
				dashboardModel.release();
			dashboardModel = null;

			// unload media module if required
			if(isModuleUnloadNeeded())
			{
				mainController.setPluginHost(null);

				mediaModule.unload();
				mediaModule = null;
				mediaClassLoader = null;
			}

			mainController.setInboxModule(null);
			contentPanel.removeAll();

			// remove unloadable modules
			unloadableModules = null;
			moduleClassLoader = null;
		}
	}

	// loads the module classes
	final void loadModuleClasses()
	{
		try
		{
		   	// Each call creates a fresh URLClassLoader over moduleUrls, parented to this class's
		   	// loader, and loads the modules class by name through it; the active message loader
		   	// then switches to it so module texts are found.
		   	moduleClassLoader = new URLClassLoader(moduleUrls, getClass().getClassLoader());
			unloadableModules = (UnloadableModulesInterface)moduleClassLoader.loadClass("com.dorritix.UnloadableModules.UnloadableModules").newInstance();

			unloadableModules.initialize(this, connection, mainController);
			mainFrame.setAddressBookModuleHandler(unloadableModules);
			Messages.activeClassLoader = moduleClassLoader;

			// load media classloader
			if(mediaModule == null)
			{
				mediaClassLoader = new URLClassLoader(mediaUrls, getClass().getClassLoader());
				mediaModule = (UnloadableMediaModuleInterface)mediaClassLoader.loadClass("com.dorritix.UnloadableModules.UnloadableMediaModule").newInstance();
			}
		}
		catch(Throwable throwable)
		{
			// Any failure to create or load the module classes ends the process with status 0 and
			// no message.
			System.exit(0);
		}
	}

	/**
	 * Shows the main frame, recreating its content if the modules were unloaded.
	 */
	void showMainWindow(boolean restore)
	{
		// With modules loaded, the frame is shown, de-iconified and raised when restore is set,
		// and the modules refreshed. After an unload, the modules go through the same create, load
		// and restore phases as at startup and the media content is handed back to the controller.
		synchronized(lock)
		{
			hiddenToTray = false;

			if(unloadableModules != null)
			{
				if(SystemUtils.isWindowsOs() && restore)
				{
				}

				if(!isVisible())
					show();

				if(restore)
				{
					if(getState() == Frame.ICONIFIED)
						setState(Frame.NORMAL);

					toFront();
				}

				unloadableModules.refresh();
				return;
			}

			// recreate main content from scratch
			loadModuleClasses();
			setupModules(PHASE_CREATE);
			setupModules(PHASE_LOAD);
			setupModules(PHASE_RESTORE);

			mainController.setPluginHost(mediaModule.getContent());

			if(currentView != null)
			{
				unloadableModules.setCurrentView(currentView);
				validate();
				updateLookAndFeel();
			}
		}
	}

	/**
	 * Asks to install UVC as default mail client if it is not.
	 */
	final void checkDefaultEmail()
	{
		// Runs only standalone, on Windows Vista or later, with launcher version 720 or above, and
		// while the matching NOSHOW system preference is 0; the prompt is queued when the app is
		// not the default for .eml files or for mailto links.
		if(!appConfig.standalone || !SystemUtils.isWindowsVistaOrLater() || launcherVersion < 720)
			return;

		if(systemPreferences.getInt(null, "NOSHOW_CheckUVCDefaultEmail", 0) == 0)
			if(!desktopIndicator.isCurrentAppDefaultAssociation("UVC", ".eml", false) || !desktopIndicator.isCurrentAppDefaultAssociation("UVC", "mailto", true))
				SwingUtilities.invokeLater(new DefaultEmailPrompt(this));
	}

	/**
	 * Displays any pending poll.
	 */
	final boolean checkPendingPolls(int mode)
	{
		// Queries the pending polls for the given mode and the current language code with 65535 as
		// the fourth parameter; warnings from the call are suppressed.
		boolean detected = false;
		int languageCode = Messages.getLanguageCode();
		RemoteProcedureInterface remoteProcedure = connection.getRemoteProcedure("GV_SelectUserPolls_2", 4, null);
		remoteProcedure.setShowWarningMessage(false);
		remoteProcedure.setParamValue(0, (short)mode);
		remoteProcedure.setParamValue(1, (short)languageCode);
		remoteProcedure.setParamValue(2, (short)0);
		remoteProcedure.setParamValue(3, 65535);
		remoteProcedure.executeQuery(true);

    	// Columns are read by position: id, subject, date, destination, sender, sender name, class
    	// code, class URL, poll class, min and max version, read flag; some are read only to step
    	// past them, and a failing row is logged and skipped.
    	while(remoteProcedure.moveNext())
    	{
    		try
    		{
	    		int pollId = remoteProcedure.getLong(0);
	    		String subject = remoteProcedure.getString(1);
	    		/* Date date = */remoteProcedure.getDate(2);
	    		/* int destinationCode = */remoteProcedure.getLong(3);
	    		int senderCode = remoteProcedure.getLong(4);
	    		String fullName = remoteProcedure.getString(5);
	    		/* int classCode = */remoteProcedure.getLong(6);
	    		String url = remoteProcedure.getString(7);
	    		String pollClassName = remoteProcedure.getString(8);
	    		short minVersion = remoteProcedure.getShort(9);
	    		short maxVersion = remoteProcedure.getShort(10);
	    		boolean readFlag = remoteProcedure.getBoolean(11);

	    		// skip polls already shown and polls for other versions
	    		if(!shownPollIds.contains(pollId) && minVersion <= mainFrame.getVersion() && (maxVersion <= 0 || maxVersion >= mainFrame.getVersion()))
	    		{
	    			// Version filter example with client version 700: min 650 and max 0 shows the
	    			// poll, max 690 or min 710 rejects it. The id is recorded before loading, so a
	    			// poll whose class fails is not retried this run.
	    			shownPollIds.add(Integer.valueOf(pollId));

	    			try
	    			{
	    				ClassLoader classLoader = getClass().getClassLoader();

	    				if(url != null && url.startsWith("http://"))
	    				{
	    					URL[] urls = { new URL(url) };
	    					classLoader = new URLClassLoader(urls, getClass().getClassLoader());
	    				}

	    				final Class pollType = classLoader.loadClass(pollClassName);

	    				// The class is loaded on this thread, but construction and showPoll run
	    				// later on the event thread; detected becomes true once the show is
	    				// queued, even if the poll then fails to construct.
	    				SwingUtilities.invokeLater(
    						() ->
						{
							try
							{
								PollInterface pollInterface = (PollInterface)pollType.newInstance();
								pollInterface.showPoll(connection, pollId, subject, senderCode, fullName, readFlag);
							}
				    		catch(Throwable throwable)
				    		{
				    			UVCLogger.logException(throwable, "WebDev.CheckPendingPolls: " + throwable, false);
				    		}
						});

		    			detected = true;
	    			}
		    		catch(Throwable throwable)
		    		{
		    			UVCLogger.logException(throwable, "WebDev.CheckPendingPolls: " + throwable, false);
		    		}
	    		}
    		}
    		catch(Throwable throwable)
    		{
    			UVCLogger.logException(throwable, "WebDev.CheckPendingPolls: " + throwable, false);
    		}
    	}

    	// The procedure is closed after the last row; the result tells whether any poll was
    	// queued.
    	remoteProcedure.close();
    	return detected;
	}

	/**
	 * Applies the theme and its emoticons to the main view and the modules.
	 */
	void applyTheme(ThemeDescriptor theme, boolean checkNonActive)
	{
		// default to basic theme
		if(theme == null)
		{
			// A null theme is replaced by the basic theme bundled as a resource.
			theme = new ThemeDescriptor();
			theme.loadTheme(getClass().getResource("/Themes/BasicTheme.properties"));
		}

		// load emoticons
		try
		{
			// Built-in emoticons come from the resource the theme names as DefaultEmoticon, with a
			// null prefix; custom ones come from userDataDir + "Themes" + separator +
			// emoticonTheme + ".emt", with that folder as prefix, so "smile" reads
			// Themes/smile.emt.
			InputStream inputStream = null;
			String prefix = null;

			// get default emoticons
			if(!preferences.useCustomEmoticons)
			{
				URL url = getClass().getResource(theme.properties.getProperty("DefaultEmoticon"));

				if(url != null)
					inputStream = url.openStream();
			}
			else // get custom emoticons
			{
        		prefix = userDataDir + "Themes" + File.separatorChar;
				inputStream = new FileInputStream(prefix + preferences.emoticonTheme + ".emt");
			}

			if(inputStream != null)
			{
				EmoticonProperties emoticonProperties = new EmoticonProperties();
				emoticonProperties.load(inputStream);
				inputStream.close();

				emoticonEncoder.load(emoticonProperties, prefix);
			}
		}
		catch(Throwable throwable)
		{
			// On failure with custom emoticons the flag is cleared and the method reruns once with
			// the built-in set, and the return stops the theme from being applied twice; a failure
			// with built-in emoticons is only logged and the theme is still applied.
			UVCLogger.logException(throwable, null, true);

			// retry with default emoticons
			if(preferences.useCustomEmoticons)
			{
				preferences.useCustomEmoticons = false;
				applyTheme(theme, checkNonActive);
				return;
			}
		}

		// apply settings to main view and all modules
		mainController.setupTheme(theme.properties, theme.realUrl, checkNonActive);
		unloadableModules.applyTheme(theme.properties, theme.realUrl, checkNonActive);
		statusBar.onPreferencesChanged(theme.properties, theme.realUrl);
		currentTheme = theme;

		if(currentView != null)
			currentView.applySettings(currentTheme.properties, currentTheme.realUrl);
	}

	/**
	 * Loads the built-in and the user's themes into the theme list.
	 *
	 * @return the user's current theme, else the first theme, or null if the theme service is not available.
	 */
	final ThemeDescriptor loadThemes()
	{
		// When the BasicService lookup fails the method returns null without touching the theme
		// list.
		BasicServiceProvider basicService;

		try
		{
			basicService = (BasicServiceProvider)ServiceLocator.getService("BasicService");
		}
		catch(Throwable throwable)
		{
			UVCLogger.logException(throwable, "installAndSetupThemesForUser: " + throwable, false);
			return null;
		}

		// The first call adds the bundled basic theme with realUrl false; later calls remove only
		// realUrl entries, the user themes added below, so the bundled one stays and user themes
		// are not duplicated.
		if(firstThemeLoad)
		{
			// add built-in theme
			basicService.addEntry(new UrlEntry(getClass().getResource("/Themes/BasicTheme.properties"), false));
			firstThemeLoad = false;
		}
		else
		{
			// remove user theme entries
			Iterator iterator = Arrays.asList(basicService.getEntries()).iterator();
			while(iterator.hasNext())
			{
				UrlEntry urlEntry = (UrlEntry)iterator.next();

				if(urlEntry.realUrl)
					basicService.removeEntry(urlEntry);
			}
		}

		// add user themes from the server
		if(!connection.isDisconnected())
		{
			// User themes are fetched only while connected; each row gives a path and a type, 0
			// for a local file and 1 for a URL.
			RemoteProcedureInterface remoteProcedure = connection.getRemoteProcedure("GV_SelectUserThemes_2", 1, null);
			remoteProcedure.setParamValue(0, (short)0);
			remoteProcedure.executeQuery(true);

			while(remoteProcedure.moveNext())
				try
				{
					String file = remoteProcedure.getString(0);
					short type = remoteProcedure.getShort(1);

					// add extension
					if(!file.substring(file.lastIndexOf('/')).contains("."))
						file += ".ini";

					// A last segment without a dot gets ".ini": "/themes/blue" becomes
					// "/themes/blue.ini". Type 0 paths then lose the leading slash and take the
					// platform separator, "themes\blue.ini" on Windows, and are added only if the
					// file exists.
					if(type == 0)
					{
						// convert from unix format
						if(file.charAt(0) == '/')
							file = file.substring(1);

						if(File.separatorChar != '/')
							file = file.replace('/', File.separatorChar);

						File themeFile = new File(file);

						if(themeFile.exists())
							basicService.addEntry(new UrlEntry(themeFile.toURI().toURL(), true));
					}
					else if(type == 1)
						basicService.addEntry(new UrlEntry(new URL(file), true));
				}
				catch(Throwable throwable)
				{
					// A failing row is logged and the next row read.
					UVCLogger.logException(throwable, null, true);
				}

			remoteProcedure.close();
		}

		ThemeDescriptor returnValue = null;
		// The menu builder's theme list is rebuilt on each call; entries that fail to load or have
		// no name are left out.
		panels.themes = new ArrayList();

		// load all themes into the list
		Iterator iterator = Arrays.asList(basicService.getEntries()).iterator();
		while(iterator.hasNext())
		{
			ThemeDescriptor themeDescriptor = new ThemeDescriptor();
			UrlEntry urlEntry = (UrlEntry)iterator.next();

			if(themeDescriptor.loadTheme(urlEntry.url) && themeDescriptor.themeName != null)
			{
				panels.themes.add(themeDescriptor);

				// The first loadable theme is the fallback, and any theme named like
				// preferences.themeName replaces it; with several matches the last one wins.
				if(themeDescriptor.themeName.equals(preferences.themeName) || returnValue == null)
					returnValue = themeDescriptor;
			}
		}

		return returnValue;
	}

	/**
	 * Closes all detail windows and clears the view.
	 */
	WindowInterface[] cleanupWindows()
	{
		// Detail windows come from TabWindow or PanelWindow depending on whether the app is
		// tabbed; each is cleaned up and the array returned so showLayout can reopen them in the
		// new view. Menus are cleared and currentView reset, so a view must exist here.
		WindowInterface[] newWindows = (mainFrame.isTabbedApplication()) ? TabWindow.getWindows() : PanelWindow.getOpenWindows();

		for(WindowInterface window : newWindows)
			window.cleanup();

		// remove menu
		panels.clearMenus();

		// clear old view
		currentView.reset();
		validate();

		return newWindows;
	}

	/**
	 * Set up the application panes for the given layout mode.
	 */
	void showLayout(int mode, WindowInterface[] windows, boolean initialLayout)
	{
		// The connection status panel is created once, hidden, and reused across layouts;
		// updateStatusBar shows it only while disconnected.
		if(connectionStatusPanel == null)
		{
			connectionStatusPanel = new ConnectionStatusPanel(mainFrame, true);
			connectionStatusPanel.setVisible(false);
		}

		JTabbedPane tabbedPane = null;
		statusBar.setMode(mode);
		String rect;

		// The low three bits pick the view: 0 a dual view, 1 a tabbed module view, 2 a toolbar
		// module view, any other value the frame manager. Bit 0x20 matters only with 0: mode 0x20
		// gives the dual view with a tab toolbar, while 0x21 is still the tabbed module view.
		if((mode & 7) == 0)
		{
			DualViewPanel frame;

			if((mode & 0x20) > 0)
			{
				frame = new TabToolbarPanel(panels.fileMenu, panels.messengerMenu, panels.toolbarsMenu, panels.goMenu, false, panels);
				tabbedPane = ((TabToolbarPanel)frame).getTabbedPane();
			}
			else
				frame = new DualViewPanel(panels.fileMenu, panels.messengerMenu, panels.toolbarsMenu, panels.goMenu, false);

			currentView = frame;
			frame.addSouthPanel(statusBar);
			// Each view restores its own saved bounds, maximized state and status text: frame 1
			// values for 0, frame 2 for 1 and 2, frame 3 for the rest.
			SwingHelper.setWindowBounds(this, preferences.iFrame1X, preferences.iFrame1Y, preferences.iFrame1Width, preferences.iFrame1Height);
			BaseWindow.setMaximized(this, preferences.mainWindowState);
			rect = preferences.sFrame1Values;
		}
		else if((mode & 7) == 1)
		{
			TabbedModuleView frame = new TabbedModuleView(panels.fileMenu, panels.messengerMenu, panels.toolbarsMenu, panels.goMenu);
			currentView = frame;
			frame.addToSouth(statusBar);
			SwingHelper.setWindowBounds(this, preferences.iFrame2X, preferences.iFrame2Y, preferences.iFrame2Width, preferences.iFrame2Height);
			BaseWindow.setMaximized(this, preferences.secondaryPlacement);
			rect = preferences.sFrame2Values;
		}
		else if((mode & 7) == 2)
		{
        	// ForceNonScrollingSpecialView above 0 in the local store builds the toolbar view
        	// without scrolling.
        	boolean noScroll = (preferences.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).getInt(null, "ForceNonScrollingSpecialView", 0) > 0);
			ToolbarModuleView moduleFrame = new ToolbarModuleView(panels.fileMenu, panels.messengerMenu, panels.toolbarsMenu, panels.goMenu, noScroll);
			currentView = moduleFrame;
			moduleFrame.addToSouth(statusBar);
			SwingHelper.setWindowBounds(this, preferences.iFrame2X, preferences.iFrame2Y, preferences.iFrame2Width, preferences.iFrame2Height);
			BaseWindow.setMaximized(this, preferences.secondaryPlacement);
			rect = preferences.sFrame2Values;
		}
		else
		{
			ModuleFrameManager managerFrame = new ModuleFrameManager(mainFrame, panels.fileMenu, panels.messengerMenu, panels.toolbarsMenu, panels.goMenu);
			currentView = managerFrame;
			managerFrame.addToSouth(statusBar);
			SwingHelper.setWindowBounds(this, preferences.iFrame3X, preferences.iFrame3Y, preferences.iFrame3Width, preferences.iFrame3Height);
			BaseWindow.setMaximized(this, preferences.tertiaryPlacement);
			rect = preferences.sFrame3Values;
		}

		// set content panel
		setContentPane((Container)currentView);
		// tabbedPane stays null for every view but the tab toolbar variant, so the main handler is
		// told when no tabbed pane exists.
		mainFrame.setTabbedPane(tabbedPane);

		// apply panels
		currentView.setMessengerPanel(mainController.getPanel(), null);
		unloadableModules.setCurrentView(currentView);
		// layoutMode is recorded here, and updateFrameValues later uses it to choose which saved
		// bounds to update.
		preferences.layoutMode = mode;

		// add connection status panel to the view
		currentView.addToNorth(connectionStatusPanel);
		// Before loadThemes has run, currentTheme is null and the view keeps its defaults.
		if(currentTheme != null)
			currentView.applySettings(currentTheme.properties, currentTheme.realUrl);

		// reopen the previously opened windows and show the frame
		if(!initialLayout)
		{
			// menus that cleanupWindows removed
			panels.setupMenus(1, (desktopIndicator.isNativeEnabled() && desktopIndicator.isNativeSystray()));

			// Menus are rebuilt first because cleanupWindows cleared them; then each old window's
			// detail panel, toolbar and menu items move into a new window, shown in the tabbed
			// pane or placed at its own location.
			if(windows != null)
			{
				for(WindowInterface currentWindow : windows)
				{
					WindowInterface window = mainFrame.showWindowDetailPanel(this, currentWindow.getDetailPanel(), currentWindow.getWindowGroupHandler());
					window.setToolbarItems(currentWindow.getToolbarItems());
					window.setMenuItems(currentWindow.getMenuItems());

					if(window instanceof TabWindow)
						((TabWindow)window).showInTabbedPane();
					else
						window.setupWindowLocation(true, 0);
				}
			}

			// Only a non-initial layout shows the frame here and reports the new layout type to
			// the controller and modules; the initial layout is reported by onFirstLayout instead.
			validate();
			setVisible(true);
			toFront();
			mainController.screenLayoutChanged(PluggableModuleInterface.LayoutType.values()[mode & 7], false);
			unloadableModules.applyLayout(PluggableModuleInterface.LayoutType.values()[mode & 7], false);
		}

		// Module menus and the message list of the view's selected panel are set up for every
		// layout, initial or not.
		panels.loadModuleMenus(unloadableModules);
		currentView.setModuleList(unloadableModules.getMessageList(unloadableModules.getPanelIndex(currentView.getSelectedPanel())));

		// add my day button to toolbar
		PaddedButton button = new PaddedButton(LocalizedAction.createAction("Resources/LocaleInfo", "ShowMyDayButton", "ShowMyDayPanelAction", this));
		button.setIcon(new ImageIcon(getClass().getResource("/Icons/Taboo24.png")));
		currentView.insertComponent(button, 2);

		// set up spacer
 		SpacerPanel panel = new SpacerPanel();
 		panel.setVisible(false);
 		currentView.insertComponent((JComponent)Box.createHorizontalStrut(4), 0);
 		currentView.insertComponent(panel, 1);

		// set status text
		currentView.setStatusText(rect);
	}

	/**
	 * Installs the look and feel for the preferred class if it is one of the known standard looks.
	 *
	 * @return		true if the look and feel was installed here.
	 */
	private boolean applyLookAndFeel() throws ClassNotFoundException, IllegalAccessException, InstantiationException, UnsupportedLookAndFeelException
	{
		// default deep blue look and feel
		if(preferences.lookAndFeelClass.equals(DEEP_BLUE_LAF_CLASS) || preferences.lookAndFeelClass.equals(DEEP_BLUE_LAF2_CLASS))
		{
			// Every handled branch turns on two-tone borders; the deep blue names install the
			// preinstantiated defaultLookAndFeel object instead of loading a class.
			Borders.useTwoToneBorders = true;
			UIManager.setLookAndFeel(defaultLookAndFeel);
		}
		else if(preferences.lookAndFeelClass.equals(WINDOWS_LAF_CLASS) || preferences.lookAndFeelClass.equals(WINDOWS_CLASSIC_LAF_CLASS))
		{
			Borders.useTwoToneBorders = true;

			// The Windows look object is used only for the non-classic name on XP-style systems
			// with a visual theme active, with a light grey shadow on Windows 8.1 and later;
			// otherwise the class loads by name and combo editor insets, a 20 pixel gap above
			// option pane buttons and custom option pane and menu UIs are set.
			if(preferences.lookAndFeelClass.equals(WINDOWS_LAF_CLASS) && SystemUtils.isWindowsXp(true) && SystemUtils.isXpThemeActive())
			{
				if(SystemUtils.isWindows81OrLater())
					Borders.shadowColorOverride = new Color(192, 192, 192);

				if(windowsLookAndFeel != null)
					UIManager.setLookAndFeel(windowsLookAndFeel);
				else
					UIManager.setLookAndFeel(preferences.lookAndFeelClass);
			}
			else
			{
				UIManager.setLookAndFeel(preferences.lookAndFeelClass);
				UIManager.getLookAndFeelDefaults().put("ComboBox.editorInsets", new InsetsUIResource(1, 2, 1, 2));
				UIManager.getLookAndFeelDefaults().put("OptionPane.buttonAreaBorder", BorderFactory.createEmptyBorder(20, 0, 0, 0));
				UIManager.getLookAndFeelDefaults().put("OptionPaneUI", "com.jgoodies.looks.windows.WindowsOptionPaneUI");
				UIManager.getLookAndFeelDefaults().put("MenuUI", "com.dorritix.plaf.windows.FixedWindowsMenuUI");
			}
		}
		else if(preferences.lookAndFeelClass.equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel"))
		{
			Borders.useTwoToneBorders = true;
			UIManager.setLookAndFeel(preferences.lookAndFeelClass);
		}
		else if(preferences.lookAndFeelClass.equals("javax.swing.plaf.metal.MetalLookAndFeel"))
		{
			Borders.useTwoToneBorders = true;

			// apply metal theme
			MetalLookAndFeel.setCurrentTheme(metalTheme);
			// Metal reads its current theme when installed, so the theme is set before the look.
			UIManager.setLookAndFeel(preferences.lookAndFeelClass);
		}
		else if(preferences.lookAndFeelClass.endsWith("NimbusLookAndFeel"))
		{
			Borders.useTwoToneBorders = true;

			UIManager.setLookAndFeel(preferences.lookAndFeelClass);
			// Nimbus gets a grey shadow override after it is installed.
			Borders.shadowColorOverride = Color.gray;
		}
		else
			return false;

		// A false return, reached for any unlisted class, sends updateLookAndFeel to its own
		// loading path.
		return true;
	}

	/**
	 * Installs the preferred look and feel and font size and updates the UI.
	 */
	void updateLookAndFeel()
	{
    	// Popup factory, border flags and font scale are reset first so nothing from the previous
    	// look carries over; the branches below turn on only what the new look needs.
    	try
		{
    		// remove existing popup factory
    		UVCPopupFactory.uninstall();

    		// reset border defaults
    		Borders.useTwoToneBorders = false;
    		Borders.useHighlightBorders = false;
    		Borders.shadowColorOverride = null;

    		// restore default font size
    		SwingHelper.scaleFonts(this, 100, false);

    		// installs standard look and feels or loads a custom one
    		if(applyLookAndFeel())
    		{
				// After a standard look, the custom popup factory is installed unless the look is
				// a custom or the system look.
				if(!LookUtils.isCustomLook() && !LookUtils.isSystemLook())
					UVCPopupFactory.install();
    		}
    		else
    		{
    			// Unlisted looks: the Plastic looks get a metal theme loaded by name, others the
    			// deep blue default theme; when SystemUtils reports a Java major version of 160 or
    			// above, oyoaha looks are switched to Metal in the preference itself. With a
    			// launcher the class comes from its main class loader.
    			if(preferences.lookAndFeelClass.equals("com.jgoodies.looks.plastic.Plastic3DLookAndFeel") || preferences.lookAndFeelClass.equals("com.jgoodies.looks.plastic.PlasticXPLookAndFeel"))
    			{
    	    		Class lookClass = getClass().getClassLoader().loadClass("com.jgoodies.looks.plastic.theme.ExperienceRoyale");
    	    		MetalTheme metalTheme = (MetalTheme)lookClass.newInstance();
					MetalLookAndFeel.setCurrentTheme(metalTheme);
    			}
    			else
					MetalLookAndFeel.setCurrentTheme(defaultTheme);

				// replace oyoaha looks with metal on newer Java versions
				if(SystemUtils.getJavaMajorVersion() >= 160 && preferences.lookAndFeelClass.startsWith("com.oyoaha.swing.plaf.oyoaha"))
					preferences.lookAndFeelClass = "javax.swing.plaf.metal.MetalLookAndFeel";

    			// load look through the launcher's class loader if available
				if(launcher != null)
			    	UIManager.setLookAndFeel((LookAndFeel)launcher.getMainClassLoader().loadClass(preferences.lookAndFeelClass).newInstance());
				else
			    	UIManager.setLookAndFeel(preferences.lookAndFeelClass);

				// Borders and popups then follow the look: the oyoaha default and daisy looks use
				// highlight borders, substance and the listed third-party looks use two-tone
				// borders with the custom popup factory.
				if(preferences.lookAndFeelClass.equals("com.oyoaha.swing.plaf.oyoaha.OyoahaDefaultLookAndFeel") || preferences.lookAndFeelClass.equals("com.oyoaha.swing.plaf.oyoaha.OyoahaDaisyLookAndFeel"))
					Borders.useHighlightBorders = true;
				else if(preferences.lookAndFeelClass.startsWith("org.pushingpixels.substance"))
				{
					Borders.useTwoToneBorders = true;
					UVCPopupFactory.install();
				}
			    else if(preferences.lookAndFeelClass.equals("com.birosoft.liquid.CustomLiquidLookAndFeel") || preferences.lookAndFeelClass.contains("A03LookAndFeel") || preferences.lookAndFeelClass.equals("org.fife.plaf.Office2003.Office2003LookAndFeel") || preferences.lookAndFeelClass.equals("org.fife.plaf.VisualStudio2005.VisualStudio2005LookAndFeel") || preferences.lookAndFeelClass.equals("com.jgoodies.looks.plastic.Plastic3DLookAndFeel") || preferences.lookAndFeelClass.equals("com.jgoodies.looks.plastic.PlasticXPLookAndFeel"))
				{
					Borders.useTwoToneBorders = true;
					UVCPopupFactory.install();
				}
    		}

			// Without a launcher, the look's defaults get this class's loader under the
			// ClassLoader key, which Swing uses to load UI delegate classes.
			if(launcher == null)
				UIManager.getLookAndFeelDefaults().put("ClassLoader", getClass().getClassLoader());

			// Shadows are off while fonts and UI delegates change and are turned back on after the
			// component trees are updated.
			Borders.applyShadows(false);

			SwingHelper.installOptionPaneBindings();

			// apply the user's text scale
			if(preferences.globalFontSizeRatio != 100)
				SwingHelper.scaleFonts(this, preferences.globalFontSizeRatio, false);

			// install custom defaults
			installUiDefaults();

			// refresh components
			updateUI();
			// The window's own tree is updated first, then the module components through the
			// modules interface.
			unloadableModules.updateComponentsUI();

			Borders.applyShadows(true);

			panels.menuBar.repaint();

			UVCLogger.logInfo("Setting look to: " + UIManager.getLookAndFeel().getID());
		}
    	catch(Throwable throwable)
 		{
    		UVCLogger.logException(throwable, null, true);
		}
    }

	private void installUiDefaults()
	{
		// extension initialization
		SwingPluggableExtensions.initExtensions();

		// Looks with flat tables lose the alternate row color; otherwise on macOS with a
		// non-custom look, the menu bar UI saved by applySystemLookAndFeel is put back.
		if(LookUtils.hasFlatTables())
			UIManager.getDefaults().remove("Table.alternateRowColor");
		else if(SystemUtils.isMacOs() && !LookUtils.isCustomLook() && defaultMenuBarUi != null)
			UIManager.getDefaults().put("MenuBarUI", defaultMenuBarUi);

		// fill in defaults missing in the current look
		if(UIManager.get("Button.textIconGap") == null)
		{
			// Each group is filled only when its first key is missing, so values the look supplies
			// are kept.
			UIManager.put("Button.textIconGap", 0);
			UIManager.put("Button.textShiftOffset", 0);
			UIManager.put("ToggleButton.textIconGap", 0);
			UIManager.put("ToggleButton.textShiftOffset", 0);
			UIManager.put("ToggleButton.select", java.awt.Color.lightGray);
		}

		if(UIManager.get("Tree.leftChildIndent") == null)
		{
			UIManager.put("Tree.leftChildIndent", 10);
			UIManager.put("Tree.rightChildIndent", 10);
			UIManager.put("Tree.rowHeight", 10);
		}

		if(UIManager.get("Tree.selectionBackground") == null)
		{
			UIManager.put("Tree.selectionBackground", new ColorUIResource(java.awt.Color.lightGray));
			UIManager.put("Tree.selectionForeground", new ColorUIResource(java.awt.Color.black));
		}

		if(UIManager.get("Table.selectionBackground") == null)
		{
			UIManager.put("Table.selectionBackground", new ColorUIResource(java.awt.Color.lightGray));
			UIManager.put("Table.selectionForeground", new ColorUIResource(java.awt.Color.black));
			UIManager.put("Table.gridColor", new ColorUIResource(java.awt.Color.lightGray));
		}

		if(UIManager.get("List.selectionBackground") == null)
		{
			// List colors copy the table colors, which is why the table block runs first: a look
			// missing both gets light grey and black for lists too.
			UIManager.put("List.selectionBackground", UIManager.get("Table.selectionBackground"));
			UIManager.put("List.selectionForeground", UIManager.get("Table.selectionForeground"));
		}

		if(UIManager.get("controlShadow") == null)
		{
			UIManager.put("controlShadow", new ColorUIResource(java.awt.Color.lightGray));
			UIManager.put("control", new ColorUIResource(java.awt.Color.gray));
		}
	}

	/**
	 * Enables the broadcast menu item of the given menu if broadcasting is available.
	 */
	public void updateBroadcastMenu(ModuleMenu menu)
	{
		// Items whose action command is the BroadcastAction string are enabled when
		// appConfig.mediaPack is above 0 and disabled otherwise; other items are untouched.
		for(int index=0; index<menu.getMenuComponentCount(); index++)
		{
			Component component = menu.getMenuComponent(index);

			if(component instanceof ActionMenuItem && ((ActionMenuItem)component).getActionCommand() == "BroadcastAction")
				((ActionMenuItem)component).setEnabled(appConfig.mediaPack > 0);
		}
	}

	/**
	 * Sets up close operation, listeners and content layout.
	 */
	final void configureWindow()
	{
		// set default close operation to do nothing
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

	    // With the default close doing nothing, what a close does depends entirely on the
	    // listeners added here.
	    addWindowListener(
    		new WebDevWindowListener(this));

	    addComponentListener(
		    new WebDevComponentListener(this));

		// Content flows left to right until showLayout replaces the content pane with the chosen
		// view.
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.LINE_AXIS));
	}

	/**
	 * Window event handler, does nothing.
	 */
	void onWindowEvent(WindowEvent event)
	{
	}

	/**
	 * Main menu actionPerformed().
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
	 	// Commands go through one if-else chain and an unknown command does nothing; the import
	 	// and export commands use only a few module types, with the inbox handled by dialogs.
	 	String command = event.getActionCommand();

	 	if(command == "ExitAction")
		 	requestExit();
		else if(command == "RefreshAction")
			mainFrame.flushPending();
		else if(command == "PreferencesAction")
			showPreferences();
		else if(command == "EditUserInfoAction")
			editUserInfo(event);
		else if(command == "ImportInboxAction")
			importModule(TYPE_INBOX);
		else if(command == "ImportAddressBookAction")
			importModule(TYPE_ADDRESS_BOOK);
		else if(command == "ImportCalendarAction")
			importModule(TYPE_CALENDAR);
		else if(command == "ExportInboxAction")
			exportModule(TYPE_INBOX);
		else if(command == "ExportAddressBookAction")
			exportModule(TYPE_ADDRESS_BOOK);
		else if(command == "ExportCalendarAction")
			exportModule(TYPE_CALENDAR);
		else if(command == "ExportTaskAction")
			exportModule(TYPE_TASK);
		else if(command == "ExportProjectAction")
			exportModule(TYPE_PROJECT);
		else if(command == "MailMergeAction")
			showMailMerge(event);
		else if(command == "AccountMaintenanceAction")
			showAccountMaintenance(event);
		else if(command == "PrintPreviewAction")
			printPreview(event);
		else if(command == "PrintAction")
			printDocument(event);
		else if(command == "ChangePasswordAction")
			showChangePassword(event);
		else if(command == "SignOutAction")
			signOut(false, false);
		else if(command == "SwitchIdentityAction")
			switchIdentity(event);
		else if(command == "BroadcastAction")
			broadcast(event);
		else if(command == "HomePageAction")
			openUrl(appConfig.homePagePath);
		else if(command == "ForumAction")
			openUrl(appConfig.forumPath);
		else if(command == "OnlineHelpAction")
			openUrl(appConfig.helpPagePath);
		else if(command == "TutorialsAction")
			openUrl(appConfig.tutorialsPath);
		else if (command == "WhatsNewAction")
			openUrl(appConfig.whatsNewPagePath);
		else if(command == "TipAction")
			showTipsAction(event);
		else if(command == "FeedbackAction")
			openUrl(appConfig.feedbackPagePath);
		else if(command == "IncreaseTextSizeAction")
		{
			// The ratio grows by 10 percent of itself with integer division: 100 becomes 110, then
			// 121; Decrease takes 100 to 90 and 95 to 86. Fonts on screen are scaled with a fixed
			// 110 or 90.
			preferences.globalFontSizeRatio += preferences.globalFontSizeRatio * 10 / 100;
			SwingHelper.scaleFonts(this, 110, true);
		}
		else if(command == "DecreaseTextSizeAction")
		{
			preferences.globalFontSizeRatio -= preferences.globalFontSizeRatio * 10 / 100;
			SwingHelper.scaleFonts(this, 90, true);
		}
		else if(command == "NormalTextSizeAction")
		{
			preferences.globalFontSizeRatio = 100;
			SwingHelper.scaleFonts(this, 100, true);
		}
		else if(command == "CheckUpdatesAction")
			mainFrame.getThreadPool().invokeInBackground(
				() ->
				{
					// show busy cursor
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// The update check runs on a pool thread under a wait cursor, so the menu
					// action returns at once.
					mainFrame.getAutoUpdateHandler().checkForUpdates(this, false, false);
					setCursor(null);
				});
	 	else if(command == "AboutAction")
		 	showAbout();
	 	else if(command == "DownloadUploadHistoryAction")
		 	showUploadHistory();
	 	else if(command == "SubscribeGoldAction")
		 	openUrl(appConfig.subscribePagePath);
	 	else if(command == "SubscribeFileServerAction")
		 	openUrl(appConfig.subscribeFileServerPagePath);
	 	else if(command == "InviteFriendAction")
		 	showInviteDialog(event);
	 	else if(command == "HelpTranslateAction")
		 	openUrl(appConfig.feedbackPagePath);
	 	else if(command == "ShowMyDayPanelAction")
		 	showMyDayWindow();
	}

	/**
	 * Shows the invite friend dialog.
	 */
	private void showInviteDialog(ActionEvent event)
	{
		InviteFriendDialog inviteDialog = new InviteFriendDialog(this, false, connection, mainFrame);
		inviteDialog.showAttached(mainFrame.getGlassPaneParent(null), false);
	}

	/**
	 * Handle print preview command.
	 */
	@SuppressWarnings("unused")
	private void printPreview(ActionEvent event)
	{
		// printPreview passes format 0 and printDocument passes 1 to the same print dialog.
		showPrintPanel(0);
	}

	/**
	 * Handle print command.
	 */
	@SuppressWarnings("unused")
	private void printDocument(ActionEvent event)
	{
		showPrintPanel(1);
	}

	/**
	 * Shows the print dialog with the module panels.
	 */
	private void showPrintPanel(int format)
	{
    	// Every module panel is collected under a wait cursor, then a copy of the array goes to
    	// the print dialog.
    	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		PluggablePanelInterface[] preferencePanels = unloadableModules.getAllPanels();
    	setCursor(null);

    	PluggablePanelInterface[] statusPanels = new PluggablePanelInterface[preferencePanels.length];
    	System.arraycopy(preferencePanels, 0, statusPanels, 0, statusPanels.length);
    	PrintDialog printDialog = new PrintDialog(mainFrame.getActiveFrame(), false, statusPanels, preferences);
    	printDialog.setFormat(format);
    	printDialog.showAttached(mainFrame.getGlassPaneParent(null), false);
	}

	/**
	 * Starts the mail merge.
	 */
	@SuppressWarnings("unused")
	private void showMailMerge(ActionEvent event)
	{
		unloadableModules.removeModule(0);
	}

	/**
	 * Shows the account maintenance dialog and refreshes the affected modules when confirmed.
	 */
	private void showAccountMaintenance(ActionEvent event)
	{
		// The runnable given to showAttached refreshes modules for a confirmed dialog by option
		// index: 1 or 3 the inbox, 4 the address book, 6 tasks, 15 projects, 8 calendar, 9 notes,
		// 10 posts; projects and posts are null-checked as they are not default modules.
		AccountUsageDialog accountDialog = new AccountUsageDialog(mainFrame.getActiveFrame(), false, mainFrame);
		Runnable runnable = () ->
		{
			if(accountDialog.isConfirmed())
			{
				if(accountDialog.selectedOptions[1] || accountDialog.selectedOptions[3])
					unloadableModules.getModule(TYPE_INBOX).refreshScreen(RefreshScreenInterface.RefreshType.ACCOUNTMAINTENANCE, null);

				if(accountDialog.selectedOptions[4])
					unloadableModules.getModule(TYPE_ADDRESS_BOOK).refreshScreen(RefreshScreenInterface.RefreshType.ACCOUNTMAINTENANCE, null);

				if(accountDialog.selectedOptions[6])
					unloadableModules.getModule(TYPE_TASK).refreshScreen(RefreshScreenInterface.RefreshType.ACCOUNTMAINTENANCE, null);

				if(accountDialog.selectedOptions[15] && unloadableModules.getModule(TYPE_PROJECT) != null)
					unloadableModules.getModule(TYPE_PROJECT).refreshScreen(RefreshScreenInterface.RefreshType.ACCOUNTMAINTENANCE, null);

				if(accountDialog.selectedOptions[8])
					unloadableModules.getModule(TYPE_CALENDAR).refreshScreen(RefreshScreenInterface.RefreshType.ACCOUNTMAINTENANCE, null);

				if(accountDialog.selectedOptions[9])
					unloadableModules.getModule(TYPE_NOTE).refreshScreen(RefreshScreenInterface.RefreshType.ACCOUNTMAINTENANCE, null);

				if(accountDialog.selectedOptions[10] && unloadableModules.getModule(TYPE_POST) != null)
					unloadableModules.getModule(TYPE_POST).refreshScreen(RefreshScreenInterface.RefreshType.ACCOUNTMAINTENANCE, null);
			}
		};

		accountDialog.showAttached(mainFrame.getGlassPaneParent(null), runnable, false);
	}

	/**
	 * Signs out to switch to another identity.
	 */
	private void switchIdentity(ActionEvent event)
	{
		// A non-exiting sign-out with switching set, so signOut opens the login form instead of
		// the tray message.
		signOut(false, true);
	}

	/**
	 * Creates the login frame and login controller.
	 */
	final SwingUpdateTask createMainView()
	{
		// Builds the login window and its controller, whose login callback is a
		// PreferencesLoadTask that is also returned; option dialogs are rooted at the login frame
		// from here on.
		LoginFrame loginFrame = new LoginFrame();
    	LoginHandler handler = new LoginHandler(connection, mainFrame.getBrowserHandler(), appConfig.newUserPagePath, appConfig.feedbackPagePath, desktopIndicator);
    	loginController = new LoginPanel(loginFrame, connection, localPreferences, handler, appConfig.recoverPasswordPath, false);
    	OptionDialogPane.setRootFrame(loginFrame);
		loginFrame.setBackground(java.awt.Color.white);

        PreferencesLoadTask frameHandler = new PreferencesLoadTask(this, loginFrame);

    	loginController.setLoginCallback(frameHandler);
		return frameHandler;
	}

	/**
	 * Shows the login form if the user is not signed in.
	 */
	final void signInStatusUpdate()
	{
		// Under the lock any info popup is closed; nothing more happens when signed in, an
		// existing login window is restored and raised, and only otherwise is a new login form
		// created, filled, tried for auto sign-in and shown, with startup finishing on a pool
		// thread.
		synchronized(lock)
		{
			if(popupNotification != null && popupNotification.isVisible())
				popupNotification.setVisible(false);
			popupNotification = null;

			if(connection.isSignedIn())
				return;

			if(loginController != null)
			{
				if(loginController.getParentDialog().getState() == Frame.ICONIFIED)
					loginController.getParentDialog().setState(Frame.NORMAL);
				loginController.getParentDialog().toFront();
				return;
			}

			desktopIndicator.updateSystrayMenu(0, 1);
			createMainView();
			loginController.populateForm(false, null);
			loginController.checkAutoSignin();
			loginController.getParentDialog().setVisible(true);

			// continue initialization in background
			mainFrame.getThreadPool().invokeInBackground(new StartupFinishTask(this));
		}
	}

	/**
	 * Shows the change password dialog.
	 */
	private void showChangePassword(ActionEvent event)
	{
		ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog(mainFrame.getActiveFrame(), false, connection);
		changePasswordDialog.showAttached(mainFrame.getGlassPaneParent(null), true);
	}

	/**
	 * Starts a broadcast message.
	 */
	private void broadcast(ActionEvent event)
	{
		mainFrame.showPanel((String)null, (Component)null);
	}

	/**
	 * Imports data into the specified module.
	 */
	private void importModule(int mode)
	{
		// Only the inbox has an import dialog; other types call activate on the modules interface.
		if(mode == TYPE_INBOX)
			new ImportDialog(mainFrame.getActiveFrame(), false, mainFrame, mainController.getPanels()).setVisible(true);
		else
			unloadableModules.activate(mode);
	}

	/**
	 * Exports data from the specified module.
	 */
	private void exportModule(int mode)
	{
		// Only the inbox has an export dialog; other types call deactivate on the modules
		// interface.
		if(mode == TYPE_INBOX)
			new ExportDialog(mainFrame.getActiveFrame(), false, mainController.getPanels(), connection, mainFrame).setVisible(true);
		else
			unloadableModules.deactivate(mode);
	}

	/**
	 * Show tip of the day. Called from the main menu.
	 */
	private void showTipsAction(ActionEvent event)
	{
		showTips();
	}

	/**
	 * Show tip of the day if enabled for startup.
	 */
	@SuppressWarnings("unused")
	void showTipsOnActivate(WindowEvent event)
	{
		if(preferences.showTipsOnStartup)
			showTips();
	}

	/**
	 * Show tip of the day.
	 */
	private void showTips()
	{
		// A language "de" gives the folder "Localede/"; if that folder has no Tips.ini the root
		// tips folder is used, as it is when the language is empty.
		String locale = Messages.getLanguage();

		if(locale.length() > 0)
		{
			locale = "Locale" + locale + '/';

			// fall back to default tips if there are none for the locale
	        if(getClass().getResource("/HTMLPages/Tips/" + locale + "Tips.ini") == null)
	        	locale = "";
		}

		TipDialog tipDialog = new TipDialog(mainFrame.getActiveFrame(), false, mainFrame.getBrowserHandler(), "/HTMLPages/Tips/" + locale, "Tips", false);
		tipDialog.showOnStartup = preferences.showTipsOnStartup;
		tipDialog.currentPage = preferences.tipIndex;

		// The runnable given to showAttached copies the dialog's startup flag and current page
		// back into the preferences.
		Runnable runnable = () ->
		{
			preferences.showTipsOnStartup = tipDialog.showOnStartup;
			preferences.tipIndex = tipDialog.currentPage;
		};

		tipDialog.showAttached(mainFrame.getGlassPaneParent(null), runnable, false);
	}

	/**
	 * Opens the given URL in the default browser.
	 */
	private void openUrl(String uriString)
	{
		// Malformed URLs and display failures are ignored, so a bad path in the config makes the
		// menu item do nothing.
		try
		{
			mainFrame.showDocument(new URL(uriString), null);
		}
		catch(Throwable throwable)
		{
			// ignored
		}
	}

	/**
	 * Show preferences panel for the mini dashboard.
	 */
	public void showMiniDashboardPreferences(boolean carbonCopy)
	{
        // The options panel takes slot 0 and the module extension panels follow from slot 1.
        MyDayOptionsPanel optionsPanel = new MyDayOptionsPanel(preferences);
    	PluggablePanelInterface[] extensions = unloadableModules.getPreferencePanels(carbonCopy ? PluggableModuleInterface.PreferencePanelType.MINIDASHBOARD : PluggableModuleInterface.PreferencePanelType.MINIDASHBOARD);
    	PluggablePanelInterface[] preferencePanels = new PluggablePanelInterface[1 + extensions.length];
    	System.arraycopy(extensions, 0, preferencePanels, 1, extensions.length);
    	preferencePanels[0] = optionsPanel;
    	// oldFlags is captured before the dialog opens so the runnable can tell whether the window
    	// style flags changed.
    	int oldFlags = preferences.miniDashboardFlags;
    	PreferencesDialog preferencesDialog = new PreferencesDialog(mainFrame.getActiveFrame(), false, preferencePanels, mainFrame);

    	// save action
    	Runnable runnable = () ->
		{
		    	if(preferencesDialog.isConfirmed())
		    	{
			    	boolean saveLocal = false;
			    	int hiddenMode = 0;

			    	for(PluggablePanelInterface p : preferencePanels)
			    		if(p != null)
			    		{
			    			if(hiddenMode == 0 && p.isModified(2))
			    				hiddenMode = 1;

			    			if(!saveLocal && p.isModified(1))
			    				saveLocal = true;
			    		}

			    	// Local settings are saved in the background when any non-null panel reports
			    	// isModified(1).
			    	if(saveLocal)
			    		savePreferencesInBackground(false, saveLocal);

			    	// recreate the window if its flags changed
			    	if(myDayWindow != null && oldFlags != preferences.miniDashboardFlags)
			    	{
			    		boolean visible = myDayWindow.isVisible();
		    			closeMyDayWindow();
		    			if(visible)
		    				showMyDayWindow();
			    	}
		    	}
		};
		preferencesDialog.showAttached(mainFrame.getGlassPaneParent(null), runnable, false);
	}

	/**
	 * Show Preferences panel. Called from the main menu.
	 */
	void showPreferences()
	{
		// reinstall the look and feel once on Mac OS X
		if(SystemUtils.isMacOs() && lookAndFeelRetry)
		{
			// On macOS the first opening reinstalls the current look by switching to Metal and
			// back, then reapplies the custom defaults; the flag limits this to once per run.
			lookAndFeelRetry = false;

			try
			{
				LookAndFeel laf = UIManager.getLookAndFeel();
				UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
				UIManager.setLookAndFeel(laf);
				installUiDefaults();
			}
			catch(Throwable throwable)
			{
				// ignore
			}
		}

		// show busy cursor
    	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    	MessengerPreferencePanel messengerPanel = new MessengerPreferencePanel(preferences);
    	GeneralPreferencePanel generalPanel = new GeneralPreferencePanel(desktopIndicator, appConfig.homePagePath, launcherVersion, appConfig.standalone, preferences, mainFrame);
    	NotifyPreferencePanel notifyPanel = new NotifyPreferencePanel(preferences);
		// currentTheme must be set here, as the sound panel reads its properties and URL.
		SoundPreferencePanel soundPanel = new SoundPreferencePanel(preferences, currentTheme.properties, currentTheme.realUrl);
		CategoryPanel categoryPanel = new CategoryPanel(mainFrame, preferences, null);
		PublicProfilePanel publicPanel = new PublicProfilePanel(mainFrame, false);
		SyncPreferencePanel syncPanel = new SyncPreferencePanel(appConfig.syncServerPath, appConfig.syncHelpPath, mainFrame);
		PluginPanel pluginPanel = new PluginPanel(appConfig.pluginPath, appConfig.pluginDownloadPageName, mainFrame);

		// add tab order panel
    	final TabOrderPanel tabOrderPanel = new TabOrderPanel(unloadableModules.getModules(), mainFrame);

    	// rebuild the layout when the module order changes
    	tabOrderPanel.setOnChange(() ->
		{
		    // When isModified(10) reports a tab order change, window placement and module data are
		    // saved locally, open windows cleaned up, the new module order applied, each module
		    // panel's UI updated and the layout rebuilt with the old windows reopened.
		    if(tabOrderPanel.isModified(10))
		    {
		    	// save changes
    			updateFrameValues();
		    	mainController.saveUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE);
		    	unloadableModules.save(UserPreferenceDataInterface.StoreType.LOCALSTORE);

		    	// close all views
		    	WindowInterface[] windows = cleanupWindows();

		    	PluginEntry[] modules = unloadableModules.getModules();
		    	preferences.applyModuleUserData(modules);

		    	for(PluginEntry module : modules)
		    		if(module.getModule().getModulePanel() != null)
			    		SwingUtilities.updateComponentTreeUI(module.getModule().getModulePanel().getPanel());

		    	// create view and reopen windows
		    	showLayout(preferences.layoutMode, windows, false);
		    }
		});

    	// done
    	setCursor(null);

    	PluggablePanelInterface[] extensions = unloadableModules.getPreferencePanels(PluggableModuleInterface.PreferencePanelType.NORMAL);
    	// Slots 0 to 7 hold the fixed panels, slot 8 the sync panel only for standalone GOLD1
    	// subscribers (null otherwise), and the module extensions fill slot 9 on; the save loop
    	// skips null slots.
    	PluggablePanelInterface[] preferencePanels = new PluggablePanelInterface[9 + extensions.length];

    	preferencePanels[0] = messengerPanel;
    	preferencePanels[1] = generalPanel;
    	preferencePanels[2] = categoryPanel;
    	preferencePanels[3] = publicPanel;
    	preferencePanels[4] = soundPanel;
    	preferencePanels[5] = notifyPanel;
    	preferencePanels[6] = pluginPanel;
    	preferencePanels[7] = tabOrderPanel;

    	// sync panel only for GOLD1 subscribers
    	if(appConfig.standalone && preferences.isSubscribedUser("GOLD1", false, null, this))
	    	preferencePanels[8] = syncPanel;

	    // add extensions
    	for(int i=9; i<preferencePanels.length; i++)
		    preferencePanels[i] = extensions[i-9];

    	final PreferencesDialog preferencesDialog = new PreferencesDialog(mainFrame.getActiveFrame(), false, preferencePanels, mainFrame);

    	// save action
    	Runnable runnable = () ->
		{
		    // For a confirmed dialog: isModified(0) on any panel asks for a public save,
		    // isModified(1) a local save, isModified(2) sets hiddenMode. autoStart is copied from
		    // the general panel, and any of the three makes the controller and modules reload
		    // their preferences.
		    if(preferencesDialog.isConfirmed())
		    {
			    boolean savePublic = false, saveLocal = false;
			    int hiddenMode = 0;

		    	for(PluggablePanelInterface p : preferencePanels)
		    		if(p != null)
		    		{
		    			if(hiddenMode == 0 && p.isModified(2))
		    				hiddenMode = 1;

		    			if(!saveLocal && p.isModified(1))
		    				saveLocal = true;

		    			if(!savePublic && p.isModified(0))
		    				savePublic = true;
		    		}

			    preferences.autoStart = generalPanel.autoStartEnabled;

			    if(saveLocal || savePublic)
			    	savePreferencesInBackground(savePublic, saveLocal);

			    if(savePublic || saveLocal || hiddenMode != 0)
			    {
			    	mainController.updatePreferences();
			    	unloadableModules.reset();
			    }
		    }
		};

		preferencesDialog.showAttached(mainFrame.getGlassPaneParent(null), runnable, false);
	}

	/**
	* Stores the window placement of the current layout in the preferences.
	*/
	void updateFrameValues()
	{
		// Nothing is stored without a view, since the status text comes from it.
		if(currentView == null)
		{
			UVCLogger.log(UVCLogger.SEVERE_LEVEL, "updateFrameValues currentFrameInterface is NULL!");
			return;
		}

		Dimension currentSize = getSize();
		Point currentLocation = getLocation();
		// The maximized flag field is stored for every layout, apart from the per-layout maximized
		// state below.
		preferences.bFrame1Maximized = windowMaximized;

    	// The slot follows layoutMode & 7: 0 stores frame 1 values, 3 frame 3, and any other value
    	// frame 2.
    	if((preferences.layoutMode & 7) == 0)
    	{
			preferences.mainWindowState = BaseWindow.isMaximized(this);
			preferences.iFrame1X = currentLocation.x;
			preferences.iFrame1Y = currentLocation.y;
			preferences.iFrame1Width = currentSize.width;
			preferences.iFrame1Height = currentSize.height;
			preferences.sFrame1Values = currentView.getStatusText();
    	}
    	else if((preferences.layoutMode & 7) == 3)
    	{
			preferences.tertiaryPlacement = BaseWindow.isMaximized(this);
			preferences.iFrame3X = currentLocation.x;
			preferences.iFrame3Y = currentLocation.y;
			preferences.iFrame3Width = currentSize.width;
			preferences.iFrame3Height = currentSize.height;
			preferences.sFrame3Values = currentView.getStatusText();
    	}
    	else
    	{
			// tabbed view and special view
			preferences.secondaryPlacement = BaseWindow.isMaximized(this);
			preferences.iFrame2X = currentLocation.x;
			preferences.iFrame2Y = currentLocation.y;
			preferences.iFrame2Width = currentSize.width;
			preferences.iFrame2Height = currentSize.height;
			preferences.sFrame2Values = currentView.getStatusText();
    	}
   }

	/**
	 * Handle edit user info command.
	 */
	@SuppressWarnings("unused")
	private void editUserInfo(ActionEvent event)
	{
    	unloadableModules.sendEmail(preferences.accountCode, 1, connection.getUserIDCode(), 0, null);
	}

	/**
	 * Shows the upload history dialog.
	 */
	void showUploadHistory()
	{
		// The history dialog is a single shared instance; when it is already showing it is only
		// raised.
		HistoryDialog statusDialog = HistoryDialog.getInstance(OptionDialogPane.getFrameForComponent(this), mainFrame);

		if(statusDialog.isShowing())
		{
			statusDialog.toFront();
			return;
		}

		statusDialog.showDialog();
	}

	/**
	 * Show about UVC dialog. Called from the main menu.
	 */
	void showAbout()
	{
    	new AboutDialog(mainFrame.getActiveFrame(), false, panels.themes, appConfig.homePagePath, mainFrame).
    		showAttached(mainFrame.getGlassPaneParent(null), false);
	}

	/**
	 * Exits the application.
	 */
	boolean requestExit()
	{
		// Exit first needs canExit; then the halt watchdog starts with a retry limit of 30, only
		// if it was never started, since a Thread can be started only once.
		if(!canExit())
			return false;

		if(keepAliveThread != null && keepAliveThread.getState() == Thread.State.NEW)
		{
			keepAliveThread.retryLimit = 30;
			keepAliveThread.start();
		}

		// cancel in-progress login
		if(loginController != null)
		{
			// During a login, exit only sets login mode 2 and returns true; the process is not
			// ended here.
			loginController.setLoginMode(2);
			return true;
		}

		// Otherwise a completed exiting sign-out removes the tray icon and ends the process; a
		// cancelled one keeps the app running and returns false.
		if(signOut(true, false))
		{
			desktopIndicator.cleanup();
			System.exit(0);
			return true;
		}

		return false;
	}

	/**
	 * Minimizes the main frame into the system tray.
	 */
	boolean minimizeToTray()
	{
		// close when not signed in
		if(!connection.isSignedIn())
		{
			// Signed out, closing just hides the window; outside macOS, without a native tray the
			// close turns into an exit request.
			setVisible(false);
			return true;
		}

		// exit if the system tray is not available
		if(!SystemUtils.isMacOs() && (!desktopIndicator.isNativeEnabled() || !desktopIndicator.isNativeSystray()))
			return requestExit();

		// Local properties are saved with the user preferences, remote ones without; while
		// connected, remote settings are sent and pending polls checked in mode 2 on a pool
		// thread.
		savePreferences(UserPreferenceDataInterface.StoreType.LOCALSTORE, true);
		savePreferences(UserPreferenceDataInterface.StoreType.REMOTESTORE, false);

    	if(!connection.isDisconnected())
			mainFrame.getThreadPool().invokeInBackground(
				() ->
				{
					preferences.saveRemoteSettings();
					checkPendingPolls(2);
				});

		// false keeps the modules loaded and only hides or iconifies the frame.
		hideOrMinimize(false);

		// show info message unless disabled
		if(!SystemUtils.isMacOs() && systemPreferences.getInt(null, "NOSHOW_SystrayMessage", 0) == 0)
		{
			// Outside macOS, unless NOSHOW_SystrayMessage is set, an info dialog with a check box
			// is shown; the box writes 1 or 0 to that key, and popupNotification keeps the dialog
			// so a restore or tray click can close it.
			LocalizedCheckBox checkBox = new LocalizedCheckBox(LocaleUtils.getLocalizedText("Resources/LocaleInfo", "Don't_show_this_message_again"));
			checkBox.addActionListener(e -> systemPreferences.setInt(null, "NOSHOW_SystrayMessage", ((JCheckBox)e.getSource()).isSelected() ? 1 : 0));
			popupNotification = OptionDialogPane.createDialog(null, new Object[] { LocaleUtils.getLocalizedText("Resources/LocaleInfo", "UVC_is_still_running..."), checkBox }, LocaleUtils.getLocalizedText("Resources/MainPackage/LocaleInfo", "Info"), -1, 1, null, null, null, 0, null).getDialog();

			popupNotification.pack();
			popupNotification.setLocationRelativeTo(null);
			popupNotification.setVisible(true);
			popupNotification.toFront();
		}

		return true;
	}

	/**
	 * Shows the mini dashboard window.
	 */
	void showMyDayWindow()
	{
		// An existing window is shown and raised; a new one is built only after closeMyDayWindow
		// clears the field.
		if(myDayWindow != null)
		{
			myDayWindow.setVisible(true);
			myDayWindow.toFront();
			return;
		}

		OptionsPanel options = new OptionsPanel(this);

		// create and set panels
		if(dashboardModel == null)
			dashboardModel = new FollowUpPanel(getMainFrame());
		// The dashboard model is created once and shared until unloadModules releases it.
		JPanel[] children = unloadableModules.getPanelChildren(dashboardModel, true);

		// read saved window bounds
		int[] rawData = SwingHelper.readWindowBounds(preferences.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE), "MiniDashboardWinPos");
		// Saved bounds are used at positions 1 to 4 as x, y, width and height; the height at
		// position 4 also sizes the panels, with 600 when nothing is saved.
		options.setPanels(children, (rawData != null) ? rawData[4] : 600);

		// Flag bit 1 selects a frame window and bit 2 keeps it on top: flags 3 give an
		// always-on-top frame, flags 0 or 2 a dialog.
		if((preferences.miniDashboardFlags & 1) > 0)
		{
			// frame window
			BaseWindow frame = new MiniDashboardWindow(this, children, options);
			myDayWindow = frame;

			SwingHelper.setWindowAlwaysOnTop(myDayWindow, ((preferences.miniDashboardFlags & 2) > 0));
			SwingHelper.copyFrameIcon(frame, this);
			frame.setTitle(LocaleUtils.getLocalizedText("Resources/LocaleInfo", "MyDayPanelTitle"));
			frame.getContentPane().add(options);
		}
		else // use dialog
		{
			myDayWindow = new MiniDashboardDialog(this, mainFrame.getActiveFrame(), false, options, LocaleUtils.getLocalizedText("Resources/LocaleInfo", "MyDayPanelTitle"), null, DialogButtonType.NONE, children, options);
			((BaseDialog)myDayWindow).setEscapeEnabled(false);
			((BaseDialog)myDayWindow).showDialog(); // its dialogShown has the panels load their items
		}

		// apply bounds
		if(rawData != null)
			SwingHelper.setWindowBounds(myDayWindow, rawData[1], rawData[2], rawData[3], rawData[4]);
		else
		{
			// Without saved bounds the window is 400 by 600 and centered.
			myDayWindow.setSize(400, 600);
			SwingHelper.centerWindow(myDayWindow, false, false);
		}

		myDayWindow.setVisible(true);
	}

	/**
	 * Exits or minimizes to the system tray when the main frame is closed.
	 */
	void onWindowClosing(WindowEvent event)
	{
		// Before Windows 7 closing always hides to the tray. On Windows 7 and later it exits when
		// exitOnWindowClose is set, the remote ExitOnWindowClose value is 1, or the window is
		// iconified; otherwise it hides to the tray.
		if(!SystemUtils.isWindows7OrLater() || (!preferences.exitOnWindowClose && preferences.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE).getInt(null, "ExitOnWindowClose", 0) != 1 && getState() != Frame.ICONIFIED))
			minimizeToTray();
		else
			requestExit();
	}

	/**
	 * Shows the main frame again if it is hidden while signed in.
	 */
	void onWindowRestored(WindowEvent event)
	{
		// Only a signed-in, tray-hidden state rebuilds the window; a pending info popup is closed
		// first.
		if(connection.isSignedIn() && hiddenToTray)
		{
			if(popupNotification != null && popupNotification.isVisible())
				popupNotification.setVisible(false);
			popupNotification = null;

			showMainWindow(false);
		}
	}

	/**
	 * Notifies the modules of the first layout and sets up the taskbar button.
	 */
	void onFirstLayout(ComponentEvent event)
	{
		// The first call reports the initial layout type to the controller and modules with the
		// true flag; later calls skip it.
		if(firstLayout)
		{
			firstLayout = false;

			mainController.screenLayoutChanged(PluggableModuleInterface.LayoutType.values()[preferences.layoutMode & 7], true);
			unloadableModules.applyLayout(PluggableModuleInterface.LayoutType.values()[preferences.layoutMode & 7], true);
		}

		// set up taskbar button on Windows 7
		if(taskbarButton == null && SystemUtils.isWindows7OrLater())
		{
			// The taskbar button and its thumbnail buttons are created once, on Windows 7 or
			// later.
			taskbarButton = new TaskbarButton(this);
			addThumbnailButtons();
		}
	}

	/**
	 * Sets the default tasks and saves the jumplist.
	 */
	private void updateJumpList()
	{
		// Needs a taskbar button. The list is created once with the process id, else emptied; the
		// sign-out and send-message tasks point at the executable next to the program and are
		// added only when both exe and launcher versions are at least 660, and the list is saved
		// either way.
		if(taskbarButton == null)
			return;

		if(jumpList == null)
		{
		    jumpList = new JumpList();
			jumpList.setAppUserModelId(AppUserModelId.getCurrentProcessId());
		}
		else
			jumpList.removeAll();

		DestinationList dest = new DestinationList();

		if(uvcExeVersion >= 660 && launcherVersion >= 660)
		{
			String uvcPath = Utils.getSiblingPath("UVC.exe");

			dest.addTask(uvcPath, " -ipc:signout", LocaleUtils.getLocalizedText("Resources/LocaleInfo", "Sign_Out"), uvcPath, 0 /* icon index */, "");
	        dest.addTask(uvcPath, " -ipc:sendim", LocaleUtils.getLocalizedText("Resources/Messenger/LocaleInfo", "Send_an_Instant_Message"), uvcPath, 0 /* icon index */, "");
		}

		jumpList.appendTasks(dest);
		jumpList.save();
	}

	/**
	 * Adds the online status buttons to the taskbar thumbnail toolbar.
	 */
	private void addThumbnailButtons()
	{
		if(taskbarButton == null)
			return;

		// Four status actions, online, away, busy and invisible, each with icon and tooltip, are
		// added in this order before the toolbar is shown.
		ThumbnailToolBar thumbToolbar = taskbarButton.getThumbnailToolBar();
		AbstractAction available = new ShowActiveStatusAction(this, LocaleUtils.getLocalizedText("Resources/Messenger/LocaleInfo", "Online"), new ImageIcon(getClass().getResource("/Icons/available.png")));
		available.putValue(Action.SHORT_DESCRIPTION, LocaleUtils.getLocalizedText("Resources/Messenger/LocaleInfo", "Online"));
        thumbToolbar.addAction(available);

		AbstractAction away = new SetAwayAction(this, LocaleUtils.getLocalizedText("Resources/Messenger/LocaleInfo", "Away"), new ImageIcon(getClass().getResource("/Icons/away.png")));
		away.putValue(Action.SHORT_DESCRIPTION, LocaleUtils.getLocalizedText("Resources/Messenger/LocaleInfo", "Away"));
        thumbToolbar.addAction(away);

		AbstractAction busy = new BusyStatusAction(this, LocaleUtils.getLocalizedText("Resources/Messenger/LocaleInfo", "Busy"), new ImageIcon(getClass().getResource("/Icons/busy.png")));
		busy.putValue(Action.SHORT_DESCRIPTION, LocaleUtils.getLocalizedText("Resources/Messenger/LocaleInfo", "Busy"));
        thumbToolbar.addAction(busy);

        AbstractAction offline = new InvisibleStatusAction(this, LocaleUtils.getLocalizedText("Resources/Messenger/LocaleInfo", "Invisible"), new ImageIcon(getClass().getResource("/Icons/offline.png")));
		offline.putValue(Action.SHORT_DESCRIPTION, LocaleUtils.getLocalizedText("Resources/Messenger/LocaleInfo", "Invisible"));
        thumbToolbar.addAction(offline);

        thumbToolbar.show();
	}

	/**
	 * Saves the public and the hidden user preferences in a background thread.
	 *
	 * @param savePublic true if the public settings should be saved.
	 * @param saveLocal  true if the hidden settings should be saved.
	 */
	void savePreferencesInBackground(final boolean savePublic, final boolean saveLocal)
	{
		// Both saves run in order on one pool thread: the public profile update with a client info
		// send, then the hidden user settings.
		mainFrame.getThreadPool().invokeInBackground(
			() ->
			{
				// public values
				if(savePublic)
				{
					preferences.updatePublicProfile();
					connection.getServerSession().sendClientInfo(preferences.userEmail, preferences.firstName, preferences.lastName, 0, 80, 2);
				}

				// hidden values
				if(saveLocal)
					preferences.saveUserSettings();
			});
	}

	/**
	 * Activates the application: shows the login form or the main frame.
	 */
	public void activate()
	{
		// Same order as a tray click: sign in when signed out, raise the login window during a
		// login, else show a hidden main window without restore; the active frame is read first
		// and raised afterwards if it is another window.
		if(!connection.isSignedIn())
			signInStatusUpdate();
		else if(loginController != null)
		{
			if(loginController.getParentDialog().getState() == Frame.ICONIFIED)
				loginController.getParentDialog().setState(Frame.NORMAL);
			loginController.getParentDialog().toFront();
		}
		else if(!isVisible())
		{
        	Frame shownFrame = mainFrame.getActiveFrame();
        	showMainWindow(false);

        	// move existing frame to front
        	if(shownFrame != null && shownFrame != this)
        		shownFrame.toFront();
		}
	}

	/**
	 * Handles a system tray click.
	 *
	 * @param	mode 1 to restore the frame and refresh the panels.
	 */
	public void onDesktopIndicatorClicked(NativeOSInterface injector, final int mode)
	{
		// Order: close any info popup, sign in when signed out, raise an existing login window,
		// for mode 1 close all windows and refresh the controller's panels, else show a hidden
		// window with restore or de-iconify and raise a visible one.
		Runnable r = () ->
		{
			// remove earlier message
			if(popupNotification != null && popupNotification.isVisible())
				popupNotification.setVisible(false);
			popupNotification = null;

			if(!connection.isSignedIn())
		    	signInStatusUpdate();
			else if(loginController != null)
			{
				if(loginController.getParentDialog().getState() == Frame.ICONIFIED)
					loginController.getParentDialog().setState(Frame.NORMAL);
				loginController.getParentDialog().toFront();
			}
			else if(mode == 1)
			{
				mainFrame.closeAll();
		    	mainController.getPanels().refresh();
			}
			else if(!isVisible())
				showMainWindow(true);
			else
			{
				if(getState() == Frame.ICONIFIED)
					setState(Frame.NORMAL);

				toFront();
			}
		};

		// Runs inline on the event thread and is queued otherwise, so the UI work always happens
		// on the event thread.
		if(SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	/**
	 * Handles a click on a notify window.
	 */
	public void onNotifyWindowClicked(NativeOSInterface injector, int code)
	{
		// The code is not used; a notify click acts like a tray click in mode 0.
		onDesktopIndicatorClicked(injector, 0);
	}

	/**
	 * Notify that the color scheme has changed.
	 */
	public void onSysColorChange(NativeOSInterface injector)
	{
		SwingUtilities.invokeLater(
			() ->
			{
			});
	}

	/**
	 * Saves the user properties of the given store.
	 *
	 * @param mode the store to save.
	 * @param save true to also save the user preferences.
	 */
	void savePreferences(UserPreferenceDataInterface.StoreType mode, boolean save)
	{
		// Skipped entirely once a shutdown is under way while the window is hidden to the tray.
		if(StatusReportLog.shuttingDown && hiddenToTray)
			return;

        // Controller and modules save their properties to the given store in both modes; the local
        // store also records the window placement.
        mainController.saveUserProperties(mode);
    	unloadableModules.save(mode);

    	// save local values
    	if(mode == UserPreferenceDataInterface.StoreType.LOCALSTORE)
    	{
			updateFrameValues();

	    	// When the session has a login name, auto sign-in data encrypted by LoginPanel is
	    	// stored through the native indicator; a null result stores nothing.
	    	if(connection.getServerSession() != null && connection.getServerSession().getLoginName() != null)
			{
	    		// save password locally for autologin
				byte[] pwd = LoginPanel.encryptAutoSignin(connection.getServerSession().getLoginName(), connection.getServerSession().getPassword(), localPreferences);

				if(pwd != null)
					desktopIndicator.savePwd(connection.getServerSession().getLoginName(), pwd);
			}

        	// save force send buffer size if changed
        	if(InteractiveConnection.forceSendBufferSize != localPreferences.getInt(null, "ForceSendBufferSize", 0))
        		localPreferences.setInt(null, "ForceSendBufferSize", InteractiveConnection.forceSendBufferSize);

	    	// User preferences are saved here only with save set; ForceSendBufferSize above is
	    	// rewritten only when the runtime value differs from the stored one.
	    	if(save)
	    		preferences.saveUserPreferences();

			// save media module data if it changed
			if(mediaDirty)
			{
				// The media data is read only when mediaDirty is set; the per-user .dat file named
				// with the user id code is overwritten when the data is non-null and differs from
				// lastSavedData, and write failures are logged without a dialog.
				byte[] buffer = mediaModule.getContent().getData();

				if(buffer != null && (lastSavedData == null || !Arrays.equals(buffer, lastSavedData)))
				{
		    		File fileTarget = new File(userDataDir + "UVCData" + Integer.toString(connection.getUserIDCode()) + ".dat");

			    	try
					{
			    		try(FileOutputStream outputStream = new FileOutputStream(fileTarget))
			    		{
			    			outputStream.write(buffer);
			    		}
	    			}
			    	catch(Throwable throwable)
			    	{
						UVCLogger.logException(throwable, "saveLocalPreferences: " + throwable, false);
					}
				}
			}
    	}
		else if(save)
    	    preferences.saveRemoteSettings();
    }

	/**
	 * Reports the frame as iconified while shutting down.
	 */
	@Override
	public int getExtendedState()
	{
		// During shutdown the frame reports itself as iconified to every caller, whatever its real
		// state.
		return StatusReportLog.shuttingDown ? Frame.ICONIFIED : super.getExtendedState();
	}

	/**
	 * Closes the mini dashboard window if open.
	 */
	private void closeMyDayWindow()
	{
		// Sheet dialogs close through close() and frame windows through doClose(false); the field
		// is cleared in every case so showMyDayWindow builds a new one.
		if(myDayWindow instanceof SheetDialog)
			((SheetDialog)myDayWindow).close();
		else if(myDayWindow instanceof BaseWindow)
			((BaseWindow)myDayWindow).doClose(false);

		myDayWindow = null;
	}

	/**
	 * Returns true if the application can be exited.
	 *
	 * @return true if exiting is allowed.
	 */
	private boolean canExit()
	{
		// Exit is allowed during shutdown, while signed out or during a login; otherwise the
		// controller must agree, choosing No on the pending-transfer warning cancels, and the
		// modules' isEnabled decides.
		if(StatusReportLog.shuttingDown)
			return true;

		if(!connection.isSignedIn() || loginController != null)
			return true;

		if(!mainController.canCloseAndExit())
			return false;

		// check for in-progress transfers
		if(AttachmentSaver.countPending() > 0)
			if(OptionDialogPane.showConfirmDialog(this, LocaleUtils.getLocalizedText("Resources/LocaleInfo", "ExitUVCActiveFileTransfersWarning"), LocaleUtils.getLocalizedText("Resources/MainPackage/LocaleInfo", "Warning"), OptionDialogPane.YES_NO_OPTION) == OptionDialogPane.NO_OPTION)
				return false;

		// modules must agree
		return unloadableModules.isEnabled();
	}

	/**
	 * Signs out the user.
	 *
	 * @param exiting true if an application exit is in progress.
	 * @param	switching true if the user switches identity.
	 * @return true unless the sign out was cancelled.
	 */
	boolean signOut(boolean exiting, boolean switching)
	{
		// The whole sequence holds the lock. A running login is disconnected and an unsigned
		// session disconnected again, both counting as success; otherwise, when not exiting,
		// canExit and the view's menu support must pass, or false is returned with nothing
		// changed.
		synchronized(lock)
		{
			try
			{
				// cancel sign in in progress
				if(loginController != null)
				{
					loginController.disconnectSession(true);
					return true;
				}

				if(!connection.isSignedIn())
				{
					connection.getSession().disconnect(1, true);
					return true;
				}

				// do normal exit checks if not exiting
				if(!exiting)
				{
					if(!canExit())
						return false;

					if(!currentView.hasMenuSupport())
					{
						OptionDialogPane.showMessageDialog(mainFrame.getActiveFrame(), LocaleUtils.getLocalizedText("Resources/LocaleInfo", "CloseUVCWindows"), LocaleUtils.getLocalizedText("Resources/MainPackage/LocaleInfo", "Error"), OptionDialogPane.ERROR_MESSAGE);
						return false;
					}

					// show busy cursor
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				}

				// remove the mini dashboard
				closeMyDayWindow();

				// The session flags mark a sign-out and whether it is an exit; a non-exiting
				// sign-out clears them again after the frame is hidden.
				connection.getSession().setFlags(true, exiting);

				// stop daily cleanup task
				resetTask.stop();

				// The daily task stops, undo history is discarded, tray menu and icon are reset
				// and the view set to mode 4, the mode updateStatusBar uses for SIGNEDOUT.
				mainFrame.getUndoManager().discardAllEdits();

				desktopIndicator.updateSystrayMenu(0, 0);
				mainFrame.setViewMode(4);
				desktopIndicator.hideIcon(1);

				if(panels.macSpecial != null)
					panels.macSpecial.setPreferencesMenuEnabled(false);

				mainController.reset();

				// Media content is reset only when media was loaded and no shutdown is running.
				if(!StatusReportLog.shuttingDown && mediaLoaded)
					mediaModule.getContent().reset();

				// save preferences
				savePreferences(UserPreferenceDataInterface.StoreType.LOCALSTORE, true);
		    	// Both stores are saved with save set before the session disconnects, so remote
		    	// settings go out while still connected.
		    	savePreferences(UserPreferenceDataInterface.StoreType.REMOTESTORE, true);
				connection.getSession().disconnect(1, true);

				statusBar.getStatusPanel().reset(true);

				// clear menus and show signed out status
				if(!exiting)
				{
					panels.clearMenus();
					statusBar.setStatus(StatusBarInterface.Status.SIGNEDOUT);
				}

				mainController.cleanup();
				System.out.println("Messenger cleanup completed.");
				NotificationPopup.disposeAll();

				mainFrame.cleanup();
				System.out.println("Cleanup completed.");

				// remove button from taskbar
				if(taskbarButton != null)
					taskbarButton.dispose();
				// Button and jump list are cleared so a later onFirstLayout creates a fresh
				// taskbar button.
				taskbarButton = null;

				// clear jumplist
				if(jumpList != null)
				{
					jumpList.removeAll();
					jumpList.save();
				}

				// Exiting unloads the modules in place; a normal sign-out closes detail windows,
				// then clears and hides the frame, which unloads them too.
				if(exiting)
					unloadModules(true);
				else
				{
					// close all detail windows
					for(WindowInterface window : (mainFrame.isTabbedApplication()) ? TabWindow.getWindows() : PanelWindow.getOpenWindows())
						window.doClose(false);

					hideOrMinimize(true);
					connection.getSession().setFlags(false, false);
					setCursor(null);

					// restore system look and feel
					MetalLookAndFeel.setCurrentTheme(metalTheme);
					applySystemLookAndFeel();

					// show sign out message while the tray icon is available, else the login form
					if(!switching && desktopIndicator.isNativeEnabled() && desktopIndicator.isNativeSystray() && !SystemUtils.isWindows7OrLater())
					{
						if(systemPreferences.getInt(null, "NOSHOW_SignOutMessage", 0) == 0)
						{
							LocalizedCheckBox checkBox = new LocalizedCheckBox(LocaleUtils.getLocalizedText("Resources/LocaleInfo", "Don't_show_this_message_again"));
							checkBox.addActionListener(
								e ->
								{
									systemPreferences.setInt(null, "NOSHOW_SignOutMessage", ((JCheckBox)e.getSource()).isSelected() ? 1 : 0);
									preferences.saveUserPreferences();
								});

							popupNotification = OptionDialogPane.createDialog(null, new Object[] { LocaleUtils.getLocalizedText("Resources/LocaleInfo", "SignOutMessage") + "\n ", checkBox }, LocaleUtils.getLocalizedText("Resources/MainPackage/LocaleInfo", "Info"), -1, 1, null, null, null, 0, null).getDialog();

							popupNotification.pack();
							popupNotification.setLocationRelativeTo(null);
							popupNotification.setVisible(true);
							popupNotification.toFront();
						}
					}
					else
						signInStatusUpdate();
				}
			}
			catch(Throwable throwable)
			{
				// A failure is logged; a non-exiting sign-out then halts the JVM at once, skipping
				// shutdown hooks, while an exiting one returns true so requestExit still exits.
				UVCLogger.logException(throwable, null, true);

				// force exit
				if(!exiting)
					Runtime.getRuntime().halt(0);
			}

			return true;
		}
	}

	/**
	 * Called when a system tray menu item is selected.
	 *
	 * @param code the code corresponding to the selected menu item.
	 */
	public void onDesktopIndicatorMenuCommand(NativeOSInterface injector, int code)
	{
		// Menu code 4 arms the watchdog: the first time only sets menuCommandSeen, a repeat starts
		// the halt watchdog if it never ran. Every code is then handled later on the event thread.
		if(code == 4)
		{
			// start the watchdog on a repeated command
			if(menuCommandSeen && keepAliveThread != null && keepAliveThread.getState() == Thread.State.NEW)
			{
				keepAliveThread.retryLimit = 30;
				keepAliveThread.start();
			}

			menuCommandSeen = true;
		}

		SwingUtilities.invokeLater(new DeferredWebDevAction(this, code));
	}

	/**
	 * The main entry point for the application.
	 *
	 * @param args command line arguments.
	 */
	public static void main(String[] args)
	{
		// Sets this AWT property before any window exists, then runs the whole startup in the
		// constructor without a launcher.
		System.setProperty("sun.awt.keepWorkingSetOnMinimize", "true");

		// initialize main object
		new WebDev(null, args);
	}

	/**
	 * Restarts the application through the launcher.
	 */
	private void restartApplication()
	{
		// The shutdown hook is removed first so it does not run at JVM exit; then the frame is
		// disposed, an exiting sign-out and tray cleanup run, this thread group is interrupted,
		// and the launcher, if any, restarts the app.
		Runtime.getRuntime().removeShutdownHook(shutdownHook);

		dispose();

		// sign out
		signOut(true, false);

		// remove systray indicator
		desktopIndicator.cleanup();

		Thread.currentThread().getThreadGroup().interrupt();

		// restart app
		if(launcher != null)
			launcher.restartApp();
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void addStatusPane(JPanel panel)
	{
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void removeStatusPane(JPanel panel)
	{
	}

	/**
	 * Update the status bar.
	 */
	@Override
	public void updateStatusBar(StatusBarInterface.ActionType actionType, int id, String text, StatusBarInterface.Status status, ActionListener listener)
	{
		// Ignored until the status bar exists; the work below runs inline on the event thread and
		// is queued otherwise.
		if(statusBar != null)
		{
			Runnable runnable = () ->
			{
				// Online status: the connection panel shows only while disconnected and the status
				// panel's disconnected flag follows; connected notifies the controller, while
				// disconnected, busy and signed-out set view modes 5, 6 and 4.
				if(actionType == StatusBarInterface.ActionType.ONLINESTATUS)
				{
					if(connectionStatusPanel != null && connectionStatusPanel.isVisible() != (status == StatusBarInterface.Status.DISCONNECTED))
						connectionStatusPanel.setVisible(status == StatusBarInterface.Status.DISCONNECTED);

					statusBar.getStatusPanel().setDisconnected(status == StatusBarInterface.Status.DISCONNECTED);

					if(status == StatusBarInterface.Status.CONNECTED)
						mainController.onConnected();
					else if(status == StatusBarInterface.Status.DISCONNECTED)
						mainFrame.setViewMode(5);
					else if(status == StatusBarInterface.Status.BUSY)
						mainFrame.setViewMode(6);
					else if(status == StatusBarInterface.Status.SIGNEDOUT)
						mainFrame.setViewMode(4);

					statusBar.setStatus(status);
				}
				else if(actionType == StatusBarInterface.ActionType.NOTIFYMESSAGE)
					statusBar.getStatusPanel().showMessage(id, text, 0, listener);
				else if(actionType == StatusBarInterface.ActionType.NOTIFYWARNINGMESSAGE)
					statusBar.getStatusPanel().showMessage(id, text, 5, listener);
				else if(actionType == StatusBarInterface.ActionType.BUSYSTATUS)
				{
					// Notify messages use level 0 and warnings 5. For busy status, NOCHANGE only
					// sets the slot text; any other status sets the activity, active when the
					// status is BUSY.
					if(status == StatusBarInterface.Status.NOCHANGE)
						statusBar.getStatusPanel().setSlotText(id, text);
					else
						statusBar.getStatusPanel().setActivity(id, status == StatusBarInterface.Status.BUSY, text, listener);
				}
			};

			// effect changes on UI thread
			if(SwingUtilities.isEventDispatchThread())
				runnable.run();
			else
				SwingUtilities.invokeLater(runnable);
		}
	}


	/**
	 * Changes the progress bar state of the taskbar button.
	 */
	@Override
	public void updateTaskbarProgressBarStatus(long value, long max, StatusBarInterface.ProgressBarState state)
	{
		// Nothing happens without a taskbar button. NORMAL sets the maximum from max with the
		// normal state, INDETERMINATE uses its own state, and any other state clears progress to
		// NONE.
		if(taskbarButton == null)
			return;

		ProgressState progressState = ProgressState.NONE;

		if(state == StatusBarInterface.ProgressBarState.NORMAL)
		{
			progressState = ProgressState.NORMAL;
			taskbarButton.getProgressBar().setMaximum(max);
		}
		else if(state == StatusBarInterface.ProgressBarState.INDETERMINATE)
			progressState = ProgressState.INDETERMINATE;

		taskbarButton.getProgressBar().setProgressState(progressState);
	}

	/**
	 * Changes the progress bar value of the taskbar button.
	 */
	@Override
	public void updateTaskbarProgressBarValue(long value)
	{
		if(taskbarButton == null)
			return;

		taskbarButton.getProgressBar().setValue(value);
	}
}
