/*
 * Connects the shared application base to the main WebDev window. It implements the browser,
 * desktop-extension, messenger and callback interfaces, mostly by forwarding to fields of webDev
 * such as mainController, unloadableModules, desktopIndicator and connection. The constructor
 * registers this object as the desktop-extension and browser handler and the main frame as the
 * status-bar handler, so those calls come back here. Slow work such as cache refreshes, reconnects
 * and online-state changes goes to the thread pool behind a wait cursor, while notifications and
 * mail composition run on the event dispatch thread. Broadcast state is kept in
 * webDev.mediaLoaded: showPanel starts a session, sendRealtimeMessage announces it and execute
 * ends it.
 */
package com.dorritix;

import app.ui.NotificationPopup;
import app.db.RecordSetPool;
import app.contacts.UserPreferences;
import app.attachments2.Attachment;
import app.contacts.records.AlertRecord;
import app.contacts.records.RepeatRule;
import app.schedule.Appointment;
import app.followup.FollowUpItem;
import modules.broadcast.BroadcastSession;
import com.dorritix.email.MessageItem;
import net.proxy.ProxySocket;
import app.plugin.host.Callback;
import app.plugin.host.PluginHost;

import com.dorritix.autoupdate.AutoUpdateChecker;
import com.dorritix.browser.BrowserLauncher;
import com.dorritix.browser.HtmlEscaper;
import com.dorritix.core.ApplicationInterface.ModuleType;
import com.dorritix.core.ApplicationInterface.PluggablePanelType;
import com.dorritix.core.ApplicationInterface.SocketType;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.data.ContactInfoData;
import com.dorritix.data.EmailInfoData;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.MessageRecipientData;
import com.dorritix.data.ModuleItemData;
import com.dorritix.email.ItemRequest;
import com.dorritix.email.MailSessionFactory;
import com.dorritix.email.client.EmailModule;
import com.dorritix.frame.ModuleFrameManager;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.services.BrowserInterface;
import com.dorritix.services.DesktopExtensionsInterface;
import com.dorritix.services.MenuBuilderInterface;
import com.dorritix.services.MessengerInterface;
import com.dorritix.services.MessengerMessageInterface;
import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.services.P2PSocketDefaultImpl;
import com.dorritix.services.P2PSocketInterface;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.RichTextPane;
import com.dorritix.ui.SwingHelper;
import com.dorritix.editor.html.HtmlViewKit;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.NetworkUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import lombok.SneakyThrows;

/**
 * Handles messages from top level modules to lower level modules.
 */
public class ApplicationHandler extends WebDevAppBase implements BrowserInterface, DesktopExtensionsInterface,
		MessengerInterface, Callback
{
	/**
	 * Main window that nearly every method reads from or forwards to; it is set once in the
	 * constructor.
	 */
	final WebDev				webDev;
	/**
	 * Cache manager that receives every performRefresh call; cleanup clears it after the base
	 * class has cleaned up.
	 */
	private RefreshCacheManager	moduleHandler;
	/**
	 * Last overlay icon applied to the taskbar button, so setStatusIcon can skip a repeat of the
	 * same icon.
	 */
	private String				currentIconPath		= "";
	/**
	 * Last presence icon chosen by status codes 0 to 3; status 10 restores it once the mail icon
	 * is cleared.
	 */
	private String				baseIconPath		= "";
	/**
	 * True while the mail envelope overlay is set; setStatusIcon then blocks every other icon.
	 */
	private boolean				mailIconShown		= false;

	public ApplicationHandler(WebDev mainFrame, RecordSetPool recordPool, UserPreferences preferences,
			WebDevConfig appConfig)
	{
		// The base class gets the module types this handler serves and the email module class. The
		// handler fields below are assigned after super returns, so the base constructor cannot
		// route calls back here yet.
		super(recordPool, preferences, mainFrame, new ModuleType[]
			{	ModuleType.MESSENGER, ModuleType.CONTACT, ModuleType.TASK, ModuleType.NOTE, ModuleType.CALENDAR,
				ModuleType.PROJECT, ModuleType.INBOX, ModuleType.FILESTORE }, EmailModule.class);
		this.webDev = mainFrame;
		setWebDevLoader(new MailSessionFactory(EmailModule.class));
		moduleHandler = new RefreshCacheManager(this);
		desktopExtensionsHandler = this;
		browserHandler = this;
		statusBarHandler = mainFrame;
		
		// Sets up the shared popup set with this object's desktop extensions; notifyMessage later
		// acquires popups from it.
		NotificationPopup.initialize(getDesktopExtensions(), 8);
		setSocketFactory(mainFrame.messageHandler, SocketType.TUNNELPROXY);
		
		// Caps the shared undo history at 25 steps.
		undoManager.setLimit(25);
		// The update checker gets the launcher, executable and configured versions plus the file
		// groups it compares.
		autoUpdateHandler = new AutoUpdateChecker(this, mainFrame.launcherVersion, mainFrame.uvcExeVersion,
				appConfig.version, appConfig.fileGroups);
	}

	@Override
	public void cleanup()
	{
		// Base cleanup runs before the refresh cache is cleared.
		super.cleanup();
		moduleHandler.clear();
	}

	@Override
	public int getStatusCode()
	{
		// Reports the number of items in the main panels, not a fixed status value.
		return webDev.panels.getItemCount();
	}

	@Override
	public void openFiles(String[] files)
	{
		webDev.mainController.openFiles(files);
	}

	@Override
	public String formatContactName(ContactInfoData info, String nameFormat)
	{
		return webDev.unloadableModules.formatContactName(info, nameFormat);
	}

	public void setTabbedPane(JTabbedPane pane)
	{
		tabbedPane = pane;
	}

	@Override
	public void bindPropertyListener(JComponent component, PropertyChangeListener listener)
	{
		// macSpecial may be null, and then the listener is never bound.
		if (webDev.panels.macSpecial != null)
			webDev.panels.macSpecial.bindComponent(component, listener);
	}

	@Override
	public JRootPane getRootPane()
	{
		return webDev.getRootPane();
	}

	/**
	 * The main window's "I want to..." panel (the one the quick-links popup shows).
	 */
	public JPanel getContentPanel()
	{
		return webDev.contentPanel;
	}

	@Override
	public void showTicketDetails(Calendar checkIn, Calendar checkOut, String confirmationID, int numNights)
	{
		// Switches the view to the Ticket module first, so the details are shown in a visible
		// module.
		webDev.currentView.selectModule("Ticket");
		webDev.unloadableModules.showTicketDetails(checkIn, checkOut, confirmationID, numNights);
	}

	@Override
	public void uploadFile(String str)
	{
	}

	@Override
	public void downloadFile(String str)
	{
	}

	@Override
	public int getVersion()
	{
		// A live server session's version wins; without a session the configured version is
		// returned.
		if (webDev.connection.getServerSession() != null)
			return webDev.connection.getServerSession().getVersionNumber();

		return webDev.appConfig.version;
	}

	@Override
	public void refreshModule(ModuleType modId, RefreshType type)
	{
		// Only contact and calendar refreshes are handled, and only while that module is active;
		// any other module type is ignored.
		if (modId == ModuleType.CONTACT)
		{
			if (isModuleActive(ModuleType.CONTACT))
				webDev.unloadableModules.getModule(WebDev.TYPE_ADDRESS_BOOK).refreshScreen(type, null);
		}
		else if (modId == ModuleType.CALENDAR)
		{
			if (isModuleActive(ModuleType.CALENDAR))
				webDev.unloadableModules.getModule(WebDev.TYPE_CALENDAR).refreshScreen(type, null);
		}
	}

	@Override
	public void runCommand(int type, int cmdCode, final String[] idCodes)
	{
		// The command runs as a CacheRefreshTask in the background, so the caller returns before
		// the ids are processed.
		getThreadPool().invokeInBackground(new CacheRefreshTask(this, idCodes, type, cmdCode));
	}

	@Override
	public void performRefresh(int refreshType, int componentType, int refreshData, RefreshScreenInterface refreshView,
			RefreshType refreshOptions, Object additionalData)
	{
		moduleHandler.refresh(refreshType, componentType, refreshData, refreshView, refreshOptions, additionalData);
	}

	void setStatusIcon(int msgStatus)
	{
		// While the main window is hidden nothing changes, not even baseIconPath or mailIconShown.
		if (!webDev.isVisible())
			return;

		// Stays empty for any status code not matched below, and the empty check then returns
		// without change.
		String newIcon = "";
		if (msgStatus == 0)
		{
			baseIconPath = "/Icons/available.png";
			newIcon = "/Icons/available.png";
		}
		else if (msgStatus == 1)
		{
			baseIconPath = "/Icons/away.png";
			newIcon = "/Icons/away.png";
		}
		else if (msgStatus == 2)
		{
			baseIconPath = "/Icons/busy.png";
			newIcon = "/Icons/busy.png";
		}
		else if (msgStatus == 3)
		{
			baseIconPath = "/Icons/offline.png";
			newIcon = "/Icons/offline.png";
		}
		else if (msgStatus == 4 || msgStatus == 5)
		{
			newIcon = "/Icons/offline.png";
			mailIconShown = false;
		}
		else if (msgStatus == 11)
		{
			newIcon = "/Icons/MailEnvelope16.gif";
			mailIconShown = true;
		}
		else if (msgStatus == 10)
		{
			newIcon = baseIconPath;
			mailIconShown = false;
		}

		if (newIcon.length() == 0 || newIcon.equals(currentIconPath))
			return;

		// while mail is waiting only the mail icon may replace the overlay
		if (mailIconShown && !"/Icons/MailEnvelope16.gif".equals(newIcon))
			return;

		currentIconPath = newIcon;
		// The icon is loaded as a classpath resource; if it is missing, currentIconPath is still
		// updated but no overlay is set.
		URL url = getClass().getResource(currentIconPath);
		if (url != null)
		{
			webDev.taskbarButton.setOverlayIcon(new ImageIcon(url));
		}
	}

	@Override
	public void setViewMode(int mode)
	{
		// The taskbar overlay is updated only when a taskbar button exists, and independently of
		// the desktop indicator below.
		if (webDev.taskbarButton != null)
			setStatusIcon(mode);

		if (webDev.desktopIndicator == null)
			return;

		// Modes 10 and 11 act on indicator slot 1 and clear or set the mail icon; every other mode
		// goes to slot 0 with the mode as its value.
		if (mode == 10)
			webDev.desktopIndicator.hideIcon(1);
		else if (mode == 11)
			webDev.desktopIndicator.updateIcon(1, 0);
		else
			webDev.desktopIndicator.updateIcon(0, mode);
	}

	@Override
	public void setLayoutMode(int cmd, int layoutMode)
	{
		if (webDev.desktopIndicator == null)
			return;

		webDev.desktopIndicator.updateSystrayMenu(cmd, layoutMode);
	}

	@Override
	public P2PSocketInterface getP2PSocket(String proxyHost, int proxyPort, boolean tryDirect)
	{
		try
		{
			// Connects through ProxySocket with a 30-second timeout; any failure, including an
			// unresolved host, makes the method return null.
			Socket soc = new ProxySocket(tryDirect);
			soc.connect(new InetSocketAddress(proxyHost, proxyPort), 30000);
			return new P2PSocketDefaultImpl(soc);
		}
		catch (Throwable t)
		{
		}

		return null;
	}

	@Override
	public Object getDisplayRoot()
	{
		return getBrowserHandler();
	}

	@Override
	public void sendMessage(String email, String firstName, String lastName, boolean dbChange)
	{
		// The preference fields are always overwritten, but they are saved and the modules
		// refreshed only when dbChange is true.
		webDev.preferences.userEmail = email;
		webDev.preferences.firstName = firstName;
		webDev.preferences.lastName = lastName;
		if (dbChange)
		{
			webDev.savePreferencesInBackground(true, false);
			webDev.mainController.updatePreferences();
			webDev.unloadableModules.refresh();
		}
	}

	@Override
	public void setVisibleState(boolean visible)
	{
		// The visible flag is not read; the current theme is reapplied in either case.
		webDev.applyTheme(webDev.currentTheme, true);
	}

	@Override
	public void reloadContacts()
	{
		// Contact reload saves preferences in the background and then refreshes the modules right
		// away, without waiting for the save.
		webDev.savePreferencesInBackground(false, true);
		webDev.unloadableModules.refresh();
	}

	@Override
	public void openContacts(int type, ContactInfoData[] contacts, Appointment appt, AlertRecord alert,
			RepeatRule repeatRule, boolean sendAppt)
	{
		webDev.unloadableModules.openContacts(type, contacts, appt, alert, repeatRule, sendAppt);
	}

	@Override
	public boolean canTransfer(Component refDlg, Appointment newAppt, Appointment oldAppt)
	{
		return webDev.unloadableModules.canTransfer(refDlg, newAppt, oldAppt);
	}

	@Override
	public BufferedImage createThumbnail(Appointment appt, int imageWidth, int imageHeight)
	{
		return webDev.unloadableModules.createThumbnail(appt, imageWidth, imageHeight);
	}

	@Override
	public void refreshFollowUp(FollowUpItem followUpRef)
	{
		// The dashboard is optional and is updated only when it exists; the modules are always
		// notified.
		if (webDev.dashboardModel != null)
			webDev.dashboardModel.refreshScreen(RefreshType.UPDATE, followUpRef);
		webDev.unloadableModules.refreshFollowUp(followUpRef);
	}

	@Override
	public void showFollowUp(FollowUpItem followUpRef)
	{
		webDev.unloadableModules.showFollowUp(followUpRef);
	}

	@Override
	public final void setBusy(boolean state)
	{
		// Only a true state saves and updates preferences; false does nothing.
		if (state)
		{
			webDev.savePreferencesInBackground(false, true);
			webDev.mainController.updatePreferences();
		}
	}

	@Override
	public void flushPending()
	{
		// The wait cursor is set here and the connection refresh runs on the main frame's thread
		// pool.
		webDev.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		webDev.mainFrame.getThreadPool().invokeInBackground(new ConnectionRefreshTask(this));
	}

	@Override
	public void closeAll()
	{
		// When the current view is a ModuleFrameManager the main window is left as it is;
		// otherwise it is shown, restored from iconified or brought to front. Inbox is selected in
		// either case.
		if (!(webDev.currentView instanceof ModuleFrameManager))
		{
			if (!webDev.isVisible())
				webDev.showMainWindow(true);
			else
			{
				if (webDev.getState() == Frame.ICONIFIED)
					webDev.setState(Frame.NORMAL);
				webDev.toFront();
			}
		}

		webDev.currentView.selectModule("Inbox");
	}

	@Override
	public void launchInstaller()
	{
		// On macOS nothing happens, not even the exit request.
		if (!SystemUtils.isMacOs())
		{
			try
			{
				if (SystemUtils.isWindowsOs())
				{
					// The install directory comes from the parent of a path resolved against the
					// working directory, and a separator is added when needed so the script name
					// can be appended.
					String currPath = new File("UVC.exe").getAbsolutePath();
					currPath = new File(currPath).getParent();
					if (currPath.charAt(currPath.length() - 1) != File.separatorChar)
						currPath += File.separatorChar;
					// On Windows, cmd "start /D" runs FullInstall.bat with that directory as its
					// working folder.
					Runtime.getRuntime().exec(new String[]
						{ "cmd", "/c", "start /D \"" + currPath + "\" FullInstall.bat" });
				}
				else
				{
					String currPath = new File("UVC").getAbsolutePath();
					currPath = new File(currPath).getParent();
					if (currPath.charAt(currPath.length() - 1) != File.separatorChar)
						currPath += File.separatorChar;
					Runtime.getRuntime().exec(new String[]
						{ currPath + "FullInstall", "" });
				}
			}
			catch (Throwable exp)
			{
				UVCLogger.logException(exp, null, true);
			}

			// The exit is requested even when launching the installer failed and was only logged.
			webDev.requestExit();
		}
	}

	@Override
	public void restartApp(Component refDlg, String warning)
	{
		// With a warning the user confirms through a dialog handled by UpdateResponseHandler;
		// without one the handler's onChoice runs at once with the values 0 and 100.
		if (warning != null)
		{
			if (refDlg == null)
				refDlg = getActiveFrame();
			OptionDialogPane.showDialogOptions(refDlg, warning,
					LocaleUtils.getText("Info"), 0, 3, 0,
					new UpdateResponseHandler(webDev), false);
		}
		else
			new UpdateResponseHandler(webDev).onChoice(0, 100);
	}

	@Override
	public boolean flashWindow(Frame srcWindow)
	{
		try
		{
			// With no window given, the main window is flashed and shown first if it is hidden;
			// any error, including a missing desktop indicator, yields false.
			if (srcWindow == null)
			{
				srcWindow = webDev;
				if (!webDev.isVisible())
				{
					webDev.showMainWindow(false);
				}
			}
			return webDev.desktopIndicator.flashWindow(srcWindow);
		}
		catch (Throwable exp)
		{
		}

		return false;
	}

	@Override
	public boolean notifyMessage(final Icon msgIcon, final String msgBody, final int timeout, final int msgType,
			final Runnable actionCmd)
	{
		// The body runs on the event dispatch thread, either directly or through invokeLater, so
		// the true result does not mean the message was already shown.
		Runnable runCmd = new Runnable()
		{
			public void run()
			{
				// types from 100 up are shown in the native notify window
				if (msgType >= 100)
				{
					if (webDev.desktopIndicator.isNativeEnabled() && webDev.desktopIndicator.isNativeNotifyWindow())
						webDev.desktopIndicator.notifyMessage(msgBody, timeout, msgType - 100);

					return;
				}

				// acquire may return null, for example when all popups set up by NotificationPopup.initialize
				// are in use. In that case the message is silently not shown, but this method
				// still returns true.
				NotificationPopup msgDlg = NotificationPopup.acquire();
				if (msgDlg != null)
					msgDlg.show(msgIcon, new Insets(5, 20, 5, 20), msgBody, timeout, msgType, actionCmd);
			}
		};

		// Called on the event dispatch thread, the popup is shown before this method returns.
		if (SwingUtilities.isEventDispatchThread())
			runCmd.run();
		else
			SwingUtilities.invokeLater(runCmd);

		return true;
	}

	@Override
	public PluggablePanelInterface[] getPluggablePanels(PluggablePanelType type)
	{
		return webDev.unloadableModules.getPluggablePanels(type);
	}

	@Override
	public void modulePanelShown(JPanel modPanel)
	{
		// The low three bits of layoutMode hold a layout value. When that value is 3, menus and
		// the active module are not rebuilt when a panel is shown.
		if ((webDev.preferences.layoutMode & 7) == 3)
			return;

		webDev.panels.loadModuleMenus(webDev.unloadableModules);
		// Rebuilds module menus, then loads the message list for the index of the currently
		// selected panel.
		webDev.currentView.setModuleList(webDev.unloadableModules.getMessageList(webDev.unloadableModules.getPanelIndex(webDev.currentView.getSelectedPanel())));
	}

	@Override
	final public MenuBuilderInterface getMenuBuilder()
	{
		return webDev.panels;
	}

	@Override
	final public MessengerModuleInterface getMessengerModule()
	{
		return webDev.mainController;
	}

	@Override
	public String getMyPeerAddress(String targetAddr)
	{
		// The peer override wins over everything else. Otherwise the server's peer name is used,
		// unless it is empty or equals targetAddr, in which case the local address is used.
		// getServerSession is read before the override check, so it must not be null even when the
		// override is set.
		String peerName = webDev.connection.getServerSession().getPeerAddress();
		if (webDev.preferences.usePeerOverride)
			return webDev.preferences.peerOverrideAddress;

		if (peerName != null && peerName.length() > 0 && !peerName.equals(targetAddr))
			return peerName;

		return webDev.connection.getServerSession().getLocalAddress();
	}

	@Override
	final public void setWindowTransparent(Window dlg, int transClr)
	{
		webDev.desktopIndicator.setWindowTransparent(dlg, transClr);
	}

	@Override
	public Icon getNativeFileIcon(File file, int size)
	{
		return SwingHelper.getFileIcon(file, size);
	}

	@Override
	@SneakyThrows
	public void openNativeFile(final File file, boolean openAs)
	{
		// @SneakyThrows lets this checked Exception, and those from exec, leave the method without
		// a throws clause.
		if (file == null)
			throw new Exception("Null file!");

		final String fName = file.getName().toLowerCase();
		// Mail, contact and calendar files are imported on the event dispatch thread; their errors
		// are logged rather than thrown to the caller.
		if (fName.endsWith(".eml") || fName.endsWith(".vcf") || fName.endsWith(".vcs") || fName.endsWith(".ics"))
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					try
					{
						if (fName.endsWith(".eml"))
						{
							ItemRequest itemRequest = webDev.mainFrame.getWebDevSession().importFile(file, -1, webDev.tempDir, getWebDevLoader());
							MessageItem emailMsg = itemRequest != null ? itemRequest.folder : null;
							// A parsed message is opened in the built-in mail module only when its
							// first message string is shorter than 2,000,000 characters; otherwise
							// the file goes to the special interface and then to the native
							// opener.
							if (emailMsg != null && emailMsg.getMessageString(0).length() < 2000000)
							{
								// The message gets a default folder record for the current user
								// before it is opened.
								emailMsg.setFolder(new GroupFolderData(0, webDev.connection.getUserIDCode(), 0, "",
										0, GroupFolderData.RecordType.DEFAULT));
								webDev.mainController.getMailModule().openMessage(emailMsg);
								return;
							}

							UVCLogger.log(UVCLogger.WARNING_LEVEL, "Opening native email client since message is not valid for UVC.");
							if (SystemUtils.getSpecialInterface() == null || !SystemUtils.getSpecialInterface().openFile(file))
								webDev.desktopIndicator.openNativeFile(file);
						}
						else if (fName.endsWith(".vcf"))
							importContactFile(file);
						else
							webDev.unloadableModules.importCalendarFile(file);
					}
					catch (Throwable exp)
					{
						UVCLogger.logException(exp, null, true);
					}
				}
			});
			return;
		}

		// Directories go to the native browser only when native support is enabled; otherwise they
		// fall through to the generic steps below.
		if (file.isDirectory())
		{
			if (webDev.desktopIndicator.isNativeEnabled() && webDev.desktopIndicator.isNativeBrowser())
			{
				webDev.desktopIndicator.openNativeFile(file);
				return;
			}
		}

		// openAs on Windows shows the system "Open with" dialog instead of opening the file.
		if (openAs && SystemUtils.isWindowsOs())
		{
			Runtime.getRuntime().exec("rundll32 SHELL32.DLL, OpenAs_RunDLL " + file.getAbsolutePath());
			return;
		}

		// For everything else the special interface is tried first, then the desktop indicator.
		if (SystemUtils.getSpecialInterface() != null && SystemUtils.getSpecialInterface().openFile(file))
			return;

		try
		{
			webDev.desktopIndicator.openNativeFile(file);
		}
		catch (Exception exp)
		{
			// If the desktop indicator fails on Windows, the shell's default handler is used; on
			// other systems the exception is rethrown.
			if (SystemUtils.isWindowsOs())
				Runtime.getRuntime().exec("rundll32 SHELL32.DLL,ShellExec_RunDLL " + file.getAbsolutePath());
			else
				throw exp;
		}
	}

	@Override
	public void printNativeFile(File file)
	{
		// The special interface gets the first chance; the desktop indicator prints only when it
		// is absent or declines.
		if (SystemUtils.getSpecialInterface() != null && SystemUtils.getSpecialInterface().printFile(file))
			return;

		webDev.desktopIndicator.printNativeFile(file);
	}

	@Override
	public int getIdleTime()
	{
		return webDev.desktopIndicator.getIdleTime();
	}

	@Override
	public boolean isReady()
	{
		// True only when a media pack is configured and no broadcast is loaded.
		return (webDev.appConfig.mediaPack > 0 && webDev.mediaLoaded == false);
	}

	@Override
	public void sendRealtimeUpdate(String msgLabel)
	{
		sendRealtimeMessage(msgLabel, false);
	}

	@Override
	public void showPanel(final String msgLabel, Component compRef)
	{
		// Without a media pack broadcasting is disabled and the call does nothing.
		if (webDev.appConfig.mediaPack == 0)
			return;

		if (webDev.mediaLoaded)
		{
			OptionDialogPane.showDialogSimple(webDev, LocaleUtils.getString("Resources/LocaleInfo",
					"There_is_already_an_active_broadcast_session.\nClose_your_session_before_proceeding..."),
				LocaleUtils.getText("Warning"), 1, false);
			return;
		}

		// first determine if JMF is installed.
		if (webDev.mediaModule.getContent() == null)
		{
			if (!webDev.appConfig.standalone)
			{
				OptionDialogPane.showDialogOptions(webDev, LocaleUtils.getString("Resources/LocaleInfo", "JavaMediaFrameworkNotInstalled"),
						LocaleUtils.getText("Info"), 0, 3, 1,
						new UpdateResponseHandler(webDev), true);
				return;
			}

			new MediaLoaderThread(this).start();
			return;
		}

		// startup user data
		if (webDev.lastSavedData == null && !webDev.mediaDirty)
		{
			webDev.mediaDirty = true;
			File datFile = new File(webDev.userDataDir + "UVCData" + Integer.toString(webDev.connection.getUserIDCode())
					+ ".dat");
			try
			{
				try (FileInputStream inFile = new FileInputStream(datFile))
				{
					// The buffer is sized from available(), and a single read fills it from the
					// user-specific data file.
					webDev.lastSavedData = new byte[inFile.available()];
					inFile.read(webDev.lastSavedData);
				}
			}
			catch (Throwable exp)
			{
				UVCLogger.logException(exp, "startBroadcast: " + exp, false);
			}

			if (webDev.lastSavedData != null)
				webDev.mediaModule.getContent().setData(webDev.lastSavedData);
		}

		final PluginHost mediaPlayer;
		// The plugin is confirmed only on the first run, recorded by setting JMFInitialized to 1
		// in local preferences.
		if (webDev.localPreferences.getInt(null, "JMFInitialized", 0) != 1)
		{
			webDev.mediaModule.getContent().confirm(true, null);
			webDev.localPreferences.setInt(null, "JMFInitialized", 1);
		}

		// select a multicast channel
		mediaPlayer = webDev.mediaModule.getContent();
		StringBuilder strBuf = new StringBuilder();
		// Builds an address of the form 224.a.b.c, with each of a, b and c drawn from 1 to 220,
		// for example 224.17.203.5.
		strBuf.append("224.").append(WebDev.random.nextInt(220) + 1).append('.');
		strBuf.append(WebDev.random.nextInt(220) + 1).append('.').append(WebDev.random.nextInt(220) + 1);
		// The chosen address is kept in loadedLanguage; sendRealtimeMessage reads it back when the
		// plugin is enabled.
		webDev.loadedLanguage = strBuf.toString();
		final BroadcastSession bcastSession = new BroadcastSession(webDev.connection, msgLabel, compRef, this);

		// send the connection info
		Runnable okCmd = new Runnable()
		{
			public void run()
			{
				// Runs once the plugin confirms, marking the broadcast active before announcing it
				// as a new session.
				webDev.mediaLoaded = true;
				if (bcastSession.isPrivate() && webDev.mediaModule.getContent().isEnabled())
				{
					OptionDialogPane.showDialogSimple(getActiveFrame(), LocaleUtils.getString(
							"Resources/LocaleInfo", "Broadcast_can't_be_private_since_it_is_multicast..."), LocaleUtils.getText(
							"Info"), JOptionPane.INFORMATION_MESSAGE, false);
					bcastSession.setPrivate(false);
				}
				sendRealtimeMessage(bcastSession.getTitle(), true);
			}
		};

		Frame parentWindow;
		// The broadcast window is parented to the frame of the given component, or to the main
		// window when none is given.
		if (compRef != null)
			parentWindow = OptionDialogPane.getFrameForComponent(compRef);
		else
			parentWindow = webDev;

		// The plugin is launched with the local address, the chosen channel, the session, the
		// connection speed preference, a flag for whether a component was given, and the confirm
		// callback.
		mediaPlayer.launch(parentWindow, webDev.connection.getServerSession().getLocalAddress(),
				webDev.loadedLanguage, this, bcastSession,
				webDev.preferences.iConnectionSpeed, (compRef != null), okCmd);
	}

	// sends the broadcast channel info to the realtime server
	private void sendRealtimeMessage(String msgLabel, boolean newSession)
	{
		PluginHost mediaPlayer = webDev.mediaModule.getContent();
		// Requires the plugin's panel to be the BroadcastSession passed at launch; another panel
		// type causes a ClassCastException.
		BroadcastSession bcastSession = (BroadcastSession) mediaPlayer.getPanel();

		StringBuilder strBuf = new StringBuilder();
		strBuf.append("V1\r");
		strBuf.append(msgLabel).append('\r');
		// The address line is the chosen channel when the plugin is enabled; otherwise it is the
		// peer override, the server's peer address, or the local address, in that order.
		if (!mediaPlayer.isEnabled())
		{
			if (webDev.preferences.usePeerOverride)
				strBuf.append(webDev.preferences.peerOverrideAddress);
			else
			{
				if (webDev.connection.getServerSession().getPeerAddress() != null)
					strBuf.append(webDev.connection.getServerSession().getPeerAddress());
				else
					strBuf.append(webDev.connection.getServerSession().getLocalAddress());
			}
		}
		else
			strBuf.append(webDev.loadedLanguage);

		strBuf.append('\r');
		strBuf.append(mediaPlayer.getLevel()).append('\t').append(mediaPlayer.getMode()).append('\r');
		strBuf.append(bcastSession.hasAudio() ? '1' : '0').append('\t');
		strBuf.append(bcastSession.hasVideo() ? '1' : '0').append('\t');
		strBuf.append(bcastSession.getTitle()).append('\r');

		// A new session is sent as command 70, and later updates from sendRealtimeUpdate as 76,
		// both to the realtime server.
		if (newSession)
		{
			getMessengerModule().sendMessageCmd(309370, 70,
					MessengerModuleInterface.MessageFlags.REALTIMESERVER, MessengerModuleInterface.MessageStatus.DEFAULT,
					"", strBuf.toString(), null, 0, true);
		}
		else
			getMessengerModule().sendMessageCmd(309370,
					76, MessengerModuleInterface.MessageFlags.REALTIMESERVER,
					MessengerModuleInterface.MessageStatus.DEFAULT, "", strBuf.toString(), null, 0, true);
	}

	@Override
	public void execute()
	{
		// Ends a broadcast only while one is active: it clears the flag, stops the broadcast and
		// sends command 71 with an empty body.
		if (webDev.mediaLoaded)
		{
			webDev.mediaLoaded = false;
			webDev.mainController.stopBroadcast();
			getMessengerModule().sendMessageCmd(309370, 71,
					MessengerModuleInterface.MessageFlags.REALTIMESERVER, MessengerModuleInterface.MessageStatus.DEFAULT,
					"", "", null, 0, false);
		}
	}

	@Override
	public boolean callTo(String phoneNum)
	{
		// callto: links go first to the native browser, then to the special interface and last to
		// the configured browser command; the first that succeeds returns true.
		if (webDev.desktopIndicator.isNativeEnabled() && webDev.desktopIndicator.isNativeBrowser())
		{
			if (webDev.desktopIndicator.showDocument("callto:" + phoneNum))
				return true;
		}

		try
		{
			if (SystemUtils.getSpecialInterface() != null && SystemUtils.getSpecialInterface().openURL(
					new URL("callto:" + phoneNum)))
				return true;
		}
		catch (MalformedURLException exp)
		{
			// The runtime has no callto: URL handler; the browser launcher below takes the call.
		}

		try
		{
			BrowserLauncher.launch(webDev.preferences.browserCommand, "callto:" + phoneNum);
			return true;
		}
		catch (Throwable exp)
		{
			// A launcher failure is shown to the user and logged, and the method returns false.
			OptionDialogPane.showDialogSimple(null, exp.getMessage(),
					LocaleUtils.getText("Error"), JOptionPane.ERROR_MESSAGE, false);
			UVCLogger.logException(exp, "showDocument: " + exp, false);
		}
		return false;
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean showDocument(URL linkURL, Object refPanel)
	{
		String mailTo = linkURL.toString();
		if (mailTo.startsWith("mailto:"))
		{
			mailTo = mailTo.substring("mailto:".length());
			String subject = "";
			String body = "";
			if (mailTo.contains("?"))
			{
				try
				{
					// The query is parsed from the whole link before the address is cut at the
					// '?', since the parameters are needed first.
					Map<String, List<String>> headFields = NetworkUtils.getQueryParameters(new URL("mailto:" + mailTo));

					List<MessageRecipientData> mailAddrs = new ArrayList<>(3);
					mailTo = mailTo.substring(0, mailTo.indexOf('?'));
					mailAddrs.add(new MessageRecipientData(5,
							new EmailInfoData(0, 0, 0, 0, mailTo, mailTo, mailTo, EmailInfoData.EmailInfoType.EMAIL, true, false)));

					List<String> fieldValue = headFields.get("cc");
					if (fieldValue != null)
					{
						for (String value : fieldValue)
							mailAddrs.add(new MessageRecipientData(6, 0, 0, value));
					}

					fieldValue = headFields.get("bcc");
					if (fieldValue != null)
					{
						for (String value : fieldValue)
							mailAddrs.add(new MessageRecipientData(7, 0, 0, value));
					}

					fieldValue = headFields.get("subject");
					if (fieldValue != null)
						subject = fieldValue.get(0);

					fieldValue = headFields.get("body");
					if (fieldValue != null)
						body = fieldValue.get(0);

					// Links with a query are composed in the built-in editor; if anything here
					// throws, control falls through to the plain single-address path below.
					sendMail(null, mailAddrs, subject, body, null, true, false);
					return true;
				}
				catch (Throwable ignore)
				{
					// ignore exception
				}
			}

			// Also reached after a parse failure, when mailTo may still hold the query part and
			// subject may already be set.
			EmailInfoData mailToInfo = new EmailInfoData(0, 0, 0, 0, mailTo, mailTo, mailTo,
					EmailInfoData.EmailInfoType.EMAIL, true, false);
			return sendMail(null, mailToInfo, subject, "", true, false);
		}
		else
		{
			boolean showWarning = false;
			// Links from a RichTextPane raise a confirmation, unless its kit is an HtmlViewKit
			// whose rtfContent flag is false.
			if (refPanel instanceof RichTextPane)
			{
				showWarning = true;
				RichTextPane panel = (RichTextPane) refPanel;
				if (panel.getEditorKit() instanceof HtmlViewKit)
					showWarning = ((HtmlViewKit) panel.getEditorKit()).rtfContent;
			}

			if (showWarning)
			{
				String docName = linkURL.toString();
				// Long URLs are cut to 100 characters plus "..." for the dialog text.
				if (docName.length() > 100)
					docName = docName.substring(0, 100) + "...";

				OptionDialogPane.showDialogOptions(OptionDialogPane.getOwnerWindow((RichTextPane) refPanel), StringUtils.replaceString(
						LocaleUtils.getString("Resources/LocaleInfo",
								"OpenURLWarning"), "%1", docName),
					LocaleUtils.getText("Info"), 0, 3, 2,
					new UpdateResponseHandler(webDev, linkURL), true);
				// The dialog handler receives the URL and opens it if the user agrees; true here
				// only means the prompt was shown.
				return true;
			}

			return openUrl(linkURL);
		}
	}

	protected boolean openUrl(URL linkURL)
	{
		// Same order as callTo: native browser, then special interface, then browser command, with
		// an error dialog and false if all fail.
		if (webDev.desktopIndicator.isNativeEnabled() && webDev.desktopIndicator.isNativeBrowser())
		{
			if (webDev.desktopIndicator.showDocument(linkURL.toString()))
				return true;
		}

		if (SystemUtils.getSpecialInterface() != null && SystemUtils.getSpecialInterface().openURL(linkURL))
			return true;

		try
		{
			BrowserLauncher.launch(webDev.preferences.browserCommand, linkURL.toString());
			return true;
		}
		catch (Throwable exp)
		{
			OptionDialogPane.showDialogSimple(null, exp.getMessage(),
					LocaleUtils.getText("Error"), JOptionPane.ERROR_MESSAGE, false);
			UVCLogger.logException(exp, "showDocument: " + exp, false);
		}

		return false;
	}

	@SuppressWarnings("unchecked")
	private List collectRecipients(List allRecipients, int targetType)
	{
		List recipients = new ArrayList();
		for (MessageRecipientData recipient : (List<MessageRecipientData>) allRecipients)
		{
			// Keeps only the address strings of recipients whose type matches targetType, in list
			// order.
			if (recipient.getMailRecipientType() == targetType)
				recipients.add(recipient.getEmailAddress());
		}
		return recipients;
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean sendMail(String key, EmailInfoData recipient, String body, String path, boolean encrypt,
			boolean showWindow)
	{
		// An address ending in ".uvc" is sent as an instant message carrying path, not as mail.
		if (recipient != null && recipient.getEmail().toLowerCase().endsWith(".uvc"))
		{
			webDev.mainController.sendInstantMessage(recipient.getEmail(), path);
			return true;
		}

		List mailAddrs = new ArrayList(1);
		// A null recipient still opens the composer, with an empty recipient list.
		if (recipient == null)
			return sendMail(key, mailAddrs, body, path, null, encrypt, showWindow);

		// A recipient whose code is 0 or differs from its user code is added as type 5; otherwise
		// it is added as type 10.
		if (recipient.getCode() == 0 || recipient.getCode() != recipient.getUserCode())
			mailAddrs.add(new MessageRecipientData(5, recipient));
		else
			mailAddrs.add(new MessageRecipientData(10, recipient));

		return sendMail(key, mailAddrs, body, path, null, encrypt, showWindow);
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean sendMail(final String key, final List recipients, final String body, final String path,
			final List attachments, final boolean encrypt, boolean showWindow)
	{
		// showWindow selects the native mail client or a mailto URL instead of the UVC mail editor
		if (showWindow)
		{
			if (isNativeMail())
			{
				List<String> attachFiles = new ArrayList<String>();
				String attachString = null;
				if (attachments != null)
				{
					for (Attachment attachment : (List<Attachment>) attachments)
					{
						// Only the first attachment's content type is passed on, while every
						// attachment's file path is listed.
						if (attachString == null)
							attachString = attachment.getContentType();
						attachFiles.add(attachment.getFilePath());
					}
				}

				// Types 5, 6 and 7 are split into the primary, cc and bcc lists the native client
				// expects.
				return webDev.desktopIndicator.sendMail(collectRecipients(recipients, 5),
						collectRecipients(recipients, 6),
						collectRecipients(recipients, 7),
						body, path, attachFiles, attachString, encrypt);
			}
			else
			{
				StringBuilder mailList = new StringBuilder();
				for (MessageRecipientData recipient : (List<MessageRecipientData>) recipients)
				{
					if (mailList.length() > 0)
						mailList.append(';');
					// Without native mail only type 5 addresses go into the mailto link.
					if (recipient.getMailRecipientType() == 5)
						mailList.append(recipient.getEmailAddress());
				}

				try
				{
					openUrl(new URL("mailto:" + mailList.toString()));
				}
				catch (Throwable ignore)
				{
					return false;
				}
				return true;
			}
		}

		// The built-in composer is always opened on the event dispatch thread; off that thread the
		// call is queued and true is returned before it runs.
		if (SwingUtilities.isEventDispatchThread())
			webDev.mainController.getMailModule().compose(key, recipients, body, path, attachments, encrypt);
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					webDev.mainController.getMailModule().compose(key, recipients, body, path, attachments, encrypt);
				}
			});
		}

		return true;
	}

	@Override
	public boolean isNativeMail()
	{
		// Native mail needs both native support and the native mail option enabled.
		return (webDev.desktopIndicator.isNativeEnabled() && webDev.desktopIndicator.isNativeMail());
	}

	@Override
	public Frame getActiveFrame()
	{
		Frame rootFrame = null;

		// The active window, or the main window when none is active, is turned into its owning
		// frame.
		Window refWindow = SwingHelper.getActiveWindow();
		if (refWindow == null)
			refWindow = webDev;

		if (!(refWindow instanceof Frame))
			rootFrame = OptionDialogPane.getFrameForComponent(refWindow);
		else
			rootFrame = (Frame) refWindow;

		// On macOS, or during the first layout, a hidden frame makes the main window show so
		// dialogs have a visible parent.
		if ((SystemUtils.isMacOs() || webDev.firstLayout)
				&& rootFrame.isShowing() == false)
		{
			webDev.showMainWindow(SystemUtils.isMacOs());
		}

		return rootFrame;
	}

	@Override
	public JRootPane getGlassPaneParent(Component modPanel)
	{
		// Lookup order: the current view's root pane for the component, then Swing's own, then the
		// active JFrame's, then the main window's.
		JRootPane glassPaneParent = null;
		if (modPanel != null)
		{
			glassPaneParent = webDev.currentView.findRootPane(modPanel);
			if (glassPaneParent == null)
				glassPaneParent = SwingUtilities.getRootPane(modPanel);
		}

		if (glassPaneParent == null)
		{
			Frame cFrame = getActiveFrame();
			if (cFrame instanceof JFrame)
				glassPaneParent = ((JFrame) cFrame).getRootPane();
			else
				glassPaneParent = getRootPane();
		}

		return glassPaneParent;
	}

	@Override
	public void notifyReady()
	{
		// Preferences are saved to the local and the remote store only while connected, before the
		// reconnect starts.
		if (!webDev.connection.isDisconnected())
		{
			webDev.savePreferences(UserPreferenceDataInterface.StoreType.LOCALSTORE, true);
			webDev.savePreferences(UserPreferenceDataInterface.StoreType.REMOTESTORE, true);
		}

		webDev.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Working offline is ended on the session directly; otherwise a background task either
		// opens a connection or, if already connected, runs reconnectNotify.
		if (webDev.connection.isWorkingOffline())
			webDev.connection.getSession().setOffline(false);
		else
		{
			webDev.mainFrame.getThreadPool().invokeInBackground(
					new Runnable()
					{
						public void run()
						{
							if (webDev.connection.isDisconnected())
							{
								// The wait cursor is cleared here only when no connection could be
								// made.
								if (webDev.connection.getSession().getConnectionWithWait(false) == null)
									webDev.setCursor(null);
							}
							else
								reconnectNotify();
						}
					});
		}
	}

	@Override
	public void newMessage(MessengerMessageInterface rawMsg, String msgType, byte[] content)
	{
		webDev.mainController.newMessage(rawMsg, msgType, content);
	}

	@Override
	public void newChatlineMessage(MessengerMessageInterface rawMsg, String msgBody)
	{
		webDev.mainController.newChatlineMessage(rawMsg, msgBody);
	}

	@Override
	public void newIMPresenceMessage(MessengerMessageInterface rawMsg, String msgBody)
	{
		webDev.mainController.newIMPresenceMessage(rawMsg, msgBody);
	}

	@Override
	public void reconnectNotify()
	{
		// Preferences are reloaded first; on failure an error is shown and the modules are not
		// notified.
		if (!webDev.preferences.load(true, false))
		{
			SwingHelper.updateComponentLater(getDesktopExtensions().getActiveFrame(),
					LocaleUtils.getString("Resources/LocaleInfo",
							"Failed_to_load_user_data.\nPlease_Check_your_network_connection_and_try_again_later."),
					LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 0);
		}
		else
		{
			// Clears the disconnected state in the status bar before notifying the main
			// controller, the modules and the optional dashboard.
			webDev.statusBar.getStatusPanel().setDisconnected(false);

			// update main frame
			webDev.mainController.reconnectNotify();
			webDev.unloadableModules.onReconnect();
			if (webDev.dashboardModel != null)
				webDev.dashboardModel.onReconnect(); // My Day
		}
	}

	@Override
	public void onWorkingOfflineOnline(boolean statusChange)
	{
		// The wait cursor is set before the online-state task runs on the thread pool.
		webDev.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		webDev.mainFrame.getThreadPool().invokeInBackground(new OnlineStateTask(this, statusChange));
	}

	public void importContactFile(File selFile)
	{
		webDev.unloadableModules.importContactFile(selFile);
	}

	@Override
	public boolean callFrom(final String callID)
	{
		// The caller id is HTML-escaped before it is placed in the markup; the popup uses type 0,
		// so it takes the popup path with a 45 * 1000 timeout.
		notifyMessage(null, "<html><p align=\"center\">" + LocaleUtils.getString("Resources/LocaleInfo", "IncomingCallFrom") + "<br><b>"
				+ HtmlEscaper.INSTANCE.escape(callID) + "</p></html>", 45 * 1000, 0, new Runnable()
				{
					public void run()
					{
						// Clicking the notification accepts the call through the modules.
						webDev.unloadableModules.acceptCall(callID);
					}
				});
		return true;
	}

	@Override
	public Object getData(ModuleType moduleID, ModuleItemData viewData)
	{
		// Only inbox requests of type 110 (view data) or 111 (selection data) return a value, so
		// viewData must not be null for the inbox; everything else returns null.
		if (moduleID == ModuleType.INBOX)
		{
			if (viewData.getType() == 110)
				return webDev.mainController.getMailModule().getViewData();

			if (viewData.getType() == 111)
				return webDev.mainController.getMailModule().getSelectionData(true);
		}

		return null;
	}
}
