/*
 * Central application object that owns the shared services (global pool, preferences, status bar,
 * spell check, menu builder, browser, messenger and address book modules) and hands them out
 * through ApplicationInterface getters. Either constructor stores itself as the global instance,
 * so code elsewhere can reach the most recently built application through getGlobalInstance.
 * Modules register handlers and UI links into three in-memory maps, which later lookups read and
 * cleanup empties. The class also acts as its own plain-socket P2P factory until a subclass or
 * caller swaps in other factories, and it opens detail, preference and print windows attached to
 * the right root pane.
 */
package com.dorritix.core;

import com.dorritix.adapters.AddressBookService;
import com.dorritix.adapters.BrowserService;
import com.dorritix.adapters.DesktopService;
import com.dorritix.adapters.MessengerService;
import com.dorritix.adapters.NullMenuBuilder;
import com.dorritix.adapters.NullSpellChecker;
import com.dorritix.adapters.StatusBarService;
import com.dorritix.data.ModuleItemData;
import com.dorritix.module.ModuleActionComponentLinkInterface;
import com.dorritix.module.ModuleItemHandlerInterface;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.services.AddressBookMainModuleInterface;
import com.dorritix.services.ApplicationUndoManager;
import com.dorritix.services.AutoUpdateInterface;
import com.dorritix.services.BrowserInterface;
import com.dorritix.services.DesktopExtensionsInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.services.MenuBuilderInterface;
import com.dorritix.services.MessengerInterface;
import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.services.P2PSocketDefaultImpl;
import com.dorritix.services.P2PSocketDefaultServerImpl;
import com.dorritix.services.P2PSocketFactoryInterface;
import com.dorritix.services.P2PSocketInterface;
import com.dorritix.services.SpellCheckInterface;
import com.dorritix.services.StatusBarInterface;
import com.dorritix.services.ThreadPoolInterface;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.services.WindowGroupHandlerInterface;
import com.dorritix.services.WindowInterface;
import com.dorritix.utils.ArrayMap;
import com.dorritix.utils.NetworkUtils;

import app.login.PanelWindow;
import app.login.PreferencesDialog;
import app.login.PrintDialog;
import app.login.TabWindow;
import app.db.RecordSetPool;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;

public class AbstractApplication implements ApplicationInterface, P2PSocketFactoryInterface {
	protected SpellCheckInterface spellCheckFactory = new NullSpellChecker();
	protected MenuBuilderInterface mainMenuHandler = new NullMenuBuilder();
	protected BrowserInterface browserHandler = null;
	protected DesktopExtensionsInterface desktopExtensionsHandler = null;
	protected StatusBarInterface statusBarHandler = new StatusBarService();
	/**
	 * All three factory fields start out pointing at this object, so isP2PModuleActive reports
	 * false until socketFactoryP2P is replaced.
	 */
	protected P2PSocketFactoryInterface socketFactoryP2P = this;
	protected P2PSocketFactoryInterface socketFactoryFileStore = this;
	protected P2PSocketFactoryInterface socketFactoryTunnelProxy = this;
	protected AutoUpdateInterface autoUpdateHandler;
	protected ApplicationUndoManager undoManager = new ApplicationUndoManager();
	protected MessengerModuleInterface messengerModuleHandler = null;
	protected AddressBookMainModuleInterface addressBookModuleHandler = null;
	protected JTabbedPane tabbedPane;

	/**
	 * Cast from the constructor's GlobalPoolInterface argument; the same object is returned by
	 * both getGlobalPool and getThreadPool.
	 */
	private final RecordSetPool globalPool;
	private final UserPreferenceDataInterface userPreferenceData;
	private final ModuleType[] activeModules;

	/**
	 * Holds one ArrayList of link handlers per ModuleType ordinal, filled by
	 * registerModuleUILinkListener under the target's ordinal.
	 */
	private final ArrayMap moduleUILinksByOrdinal = new ArrayMap();
	/**
	 * Holds a single link handler per "SOURCE-TARGET" key, for example "MESSENGER-CONTACT"; a
	 * later registration for the same pair replaces the earlier one.
	 */
	private final ArrayMap moduleUILinksByKey = new ArrayMap();
	/**
	 * Holds one ArrayList of item handlers per integer handler type, appended to by
	 * addModuleItemHandler.
	 */
	private final ArrayMap moduleItemHandlersByType = new ArrayMap();

	/**
	 * Overwritten by every constructor call, so only the most recently built application is
	 * reachable through getGlobalInstance.
	 */
	private static AbstractApplication globalInstance;

	private JFrame frame;
	private JRootPane rootPane;
	private Transferable dragObject;

	/**
	 * Desktop version; with a null frame, rootPane and desktopExtensionsHandler stay null, while
	 * browser, messenger and address book services are still created.
	 */
	public AbstractApplication(GlobalPoolInterface gpi, UserPreferenceDataInterface userPreferenceData, JFrame frame, ModuleType[] activeModules) {
		globalInstance = this;
		this.globalPool = (RecordSetPool)gpi;
		this.userPreferenceData = userPreferenceData;
		this.frame = frame;
		this.activeModules = activeModules;

		if (frame!=null) {
			this.rootPane = frame.getRootPane();
			this.desktopExtensionsHandler = new DesktopService(frame);
		}
		this.browserHandler = new BrowserService();
		this.messengerModuleHandler = new MessengerService(globalPool, userPreferenceData);
		this.addressBookModuleHandler = new AddressBookService(gpi);

	}

	/**
	 * Applet version; frame, browserHandler and desktopExtensionsHandler remain null, and the
	 * applet must not be null because its root pane is read right away.
	 */
	public AbstractApplication(GlobalPoolInterface gpi, UserPreferenceDataInterface userPreferenceData, JApplet applet, ModuleType[] activeModules) {
		globalInstance = this;
		this.globalPool = (RecordSetPool)gpi;
		this.userPreferenceData = userPreferenceData;
		this.activeModules = activeModules;

		this.rootPane = applet.getRootPane();
		this.messengerModuleHandler = new MessengerService(globalPool, userPreferenceData);
		this.addressBookModuleHandler = new AddressBookService(gpi);
	}

	public static AbstractApplication getGlobalInstance() {
		return globalInstance;
	}

	public AutoUpdateInterface getAutoUpdateHandler() {
		return autoUpdateHandler;
	}

	public boolean isTabbedApplication() {
		return tabbedPane!=null;
	}

	public void setBrowserHandler(BrowserInterface bh) {
		this.browserHandler = bh;
	}

	public ModuleType[] getActiveModules() {
		return activeModules;
	}

	/**
	 * Scans activeModules and compares enum constants by identity, returning true at the first
	 * match.
	 */
	public boolean isModuleActive(ModuleType type) {
		for (ModuleType t: activeModules) {
			if (t==type)
				return true;
		}
		return false;
	}

	public boolean isSandboxRestricted() {
		return isModuleActive(ModuleType.RESTRICTED);
	}

	/**
	 * True only once socketFactoryP2P has been set to an object other than this application.
	 */
	public boolean isP2PModuleActive() {
		return socketFactoryP2P != this;		
	}

	/**
	 * Takes the version from the server session when one exists; with no session it returns the
	 * fixed fallback 740.
	 */
	public int getVersion() {
		if (globalPool.getServerSession()!=null)
			return globalPool.getServerSession().getVersionNumber();
		else
			return 740;
	}
	
	public void restartApp(Component parent, String message) {

	}

	public void launchInstaller() {

	}


	/**
	 * The module panel was made visible.
	 */
	public void modulePanelShown(JPanel mainPanel) {

	}

	public void setDragObject(Transferable obj) {
		this.dragObject = obj;
	}

	public Transferable getDragObject() {
		return dragObject;
	}

	public GlobalPoolInterface getGlobalPool() {
		return globalPool;
	}

	public ThreadPoolInterface getThreadPool() {
		return globalPool;
	}

	public StatusBarInterface getStatusBar() {
		return statusBarHandler;
	}

	/**
	 * receives the P2P address for the current peerID state
	 */
	public String getMyPeerAddress(String remotePeerId) {
		return globalPool.getServerSession().getPeerAddress();
	}

	/**
	 * P2P, FILESTORE and TUNNELPROXY each map to their own field; REGULAR, or any other value,
	 * falls through to this object's plain-socket factory.
	 */
	public P2PSocketFactoryInterface getP2PSocketFactory(ApplicationInterface.SocketType t) {
		if (t==ApplicationInterface.SocketType.P2P)
			return socketFactoryP2P;
		if (t==ApplicationInterface.SocketType.FILESTORE)
			return socketFactoryFileStore;
		if (t==ApplicationInterface.SocketType.TUNNELPROXY)
			return socketFactoryTunnelProxy;

		return this;
	}

	public UserPreferenceDataInterface getUserPreferenceData() {
		return userPreferenceData;
	}

	public MessengerModuleInterface getMessengerModule() {
		return messengerModuleHandler;
	}

	public AddressBookMainModuleInterface getAddressBookModule() {
		return addressBookModuleHandler;
	}

	public DesktopExtensionsInterface getDesktopExtensions() {
		return desktopExtensionsHandler;
	}

	public BrowserInterface getBrowserHandler() {
		return browserHandler;
	}

	public MenuBuilderInterface getMenuBuilder() {
		return mainMenuHandler;
	}

	public SpellCheckInterface getSpellCheck() {
		return spellCheckFactory;
	}

	public PluggablePanelInterface[] getPluggablePanels(PluggablePanelType type) {
		return new PluggablePanelInterface[] {};
	}

	/**
	 * Empties only the three registries; the service handlers and the global instance are kept.
	 */
	public void cleanup() {
		moduleUILinksByOrdinal.clear();
		moduleUILinksByKey.clear();
		moduleItemHandlersByType.clear();
	}

	/**
	 * Returns the handlers stored under this type's ordinal, which are those registered with it as
	 * the target; an unknown type yields an empty array, never null.
	 */
	public ModuleActionComponentLinkInterface[] getModuleUILinks(ModuleType handlerSource) {
		ArrayList<ModuleActionComponentLinkInterface> hls = 
				(ArrayList<ModuleActionComponentLinkInterface>)moduleUILinksByOrdinal.get(handlerSource.ordinal());
		if (hls==null)
			return new ModuleActionComponentLinkInterface[] {};

		return hls.toArray(new ModuleActionComponentLinkInterface[hls.size()]);
	}

	/**
	 * Builds the key the same way registerModuleUILinkListener does, so the lookup returns null
	 * when no handler was registered for that exact source and target pair.
	 */
	public ModuleActionComponentLinkInterface getModuleUILink(ModuleType source, ModuleType target) {
		return (ModuleActionComponentLinkInterface)moduleUILinksByKey.get(source.toString()+"-"+target.toString());
	}
	
	/**
	 * Copies the stored list into a new array, so callers can't change the registry through the
	 * result; an unregistered type gives an empty array.
	 */
	public ModuleItemHandlerInterface[] getModuleItemHandlers(int handlerType) {
		ArrayList<ModuleItemHandlerInterface> hls = 
				(ArrayList<ModuleItemHandlerInterface>)moduleItemHandlersByType.get(handlerType);
		if (hls==null)
			return new ModuleItemHandlerInterface[] {};

		return hls.toArray(new ModuleItemHandlerInterface[hls.size()]);
	}

	/**
	 * Creates the list on the first handler of a type and appends afterwards; duplicates are kept
	 * and the result is always true.
	 */
	public boolean addModuleItemHandler(ModuleItemHandlerInterface handlerTarget, int handlerType) {
		ArrayList<ModuleItemHandlerInterface> hls = 
				(ArrayList<ModuleItemHandlerInterface>)moduleItemHandlersByType.get(handlerType);

		if (hls==null) {
			hls = new ArrayList<ModuleItemHandlerInterface>();
			hls.add(handlerTarget);
			moduleItemHandlersByType.put(handlerType, hls);
		} else {
			hls.add(handlerTarget);
		}

		return true;
	}

	/**
	 * Stores the handler in two places: appended to the list under target.ordinal() and put under
	 * the "SOURCE-TARGET" key. Registering the same pair twice leaves both handlers in the list
	 * but only the second under the key.
	 */
	public boolean registerModuleUILinkListener(ModuleActionComponentLinkInterface handler, ModuleType source, ModuleType target) {
		ArrayList<ModuleActionComponentLinkInterface> hls = 
				(ArrayList<ModuleActionComponentLinkInterface>)moduleUILinksByOrdinal.get(target.ordinal());

		if (hls==null) {
			hls = new ArrayList<ModuleActionComponentLinkInterface>();
			hls.add(handler);
			moduleUILinksByOrdinal.put(target.ordinal(), hls);

		} else {
			hls.add(handler);
		}
		moduleUILinksByKey.put(source.toString()+"-"+target.toString(), handler);
		return true;
	}

	public void addMessengerListener(MessengerInterface listener) {
		globalPool.getServerSession().addListener(listener);
	}

	public void removeMessengerListener(MessengerInterface listener) {
		if (globalPool.getServerSession()!=null) {
			globalPool.getServerSession().removeListener(listener);
		}
	}

	public JRootPane getRootPane() {
		return rootPane;
	}

	public Object getData(ModuleType type, ModuleItemData data) {
		return null;
	}

	/**
	 * In tabbed mode the panel becomes a tab of tabbedPane; otherwise a separate PanelWindow is
	 * created and shown before it is returned.
	 */
	public WindowInterface showWindowDetailPanel(Frame parent, PluggablePanelInterface panel, WindowGroupHandlerInterface groupHandler) {
		if (isTabbedApplication()) {
			return new TabWindow(parent, panel, tabbedPane, groupHandler, true);

		} else {
			PanelWindow pw =new PanelWindow(parent, panel, groupHandler);
			pw.show();
			return pw;
		}
	}

	/**
	 * shows the preference dialog for the current window.
	 */
	public void showPreferenceDialog(Window parent, PluggablePanelInterface[] panels, Runnable closeListener) {
		// The parent must be a Frame or a Dialog; any other Window fails the Dialog cast with a
		// ClassCastException.
		PreferencesDialog pd;

		if (parent instanceof Frame)
			pd = new PreferencesDialog((Frame)parent, false, panels, this);
		else
			pd = new PreferencesDialog((Dialog)parent, false, panels, this);

		pd.setCloseListener(closeListener);
		// Attaches the dialog to the parent's own root pane when the parent is a JFrame, and
		// otherwise to the application's root pane.
		pd.showAttached(parent instanceof JFrame ? ((JFrame)parent).getRootPane() : getRootPane(), false);
	}

	/**
	 * shows the print dialog for the current window.
	 * @param pd pre defined format
	 */
	public void showPrintDialog(Window parent, PluggablePanelInterface[] panels, boolean pd, Runnable closeListener) {
		PrintDialog pdi;

		if (parent instanceof Frame)
			pdi = new PrintDialog((Frame)parent, false, panels, userPreferenceData);
		else
			pdi = new PrintDialog((Dialog)parent, false, panels, userPreferenceData);

		// When pd is true the print dialog starts on format 0; otherwise it keeps its own default
		// format.
		if (pd)
			pdi.setFormat(0);

		pdi.showAttached(parent instanceof JFrame ? ((JFrame)parent).getRootPane() : getRootPane(), false);
	}

	/**
	 * Synchronized, so only one server socket is set up at a time. The SSL path goes through
	 * NetworkUtils, while the plain path binds a ServerSocket with a backlog of 10. Any failure
	 * returns null instead of throwing.
	 */
	public synchronized P2PSocketInterface getP2PServerSocket(String alias, int port, boolean fanout, boolean ssl) {
		try {
			ServerSocket ss;
			if (ssl)
				ss = NetworkUtils.createServerSocket(port, 100, 10);
			else
				ss = new ServerSocket(port, 10);

			// Sets a 45000 ms timeout, so a blocking accept gives up after 45 seconds without a
			// connection.
			ss.setSoTimeout(45000);
			return new P2PSocketDefaultServerImpl(ss);

		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Connects right away to ip and port and wraps the socket; any connection error yields null.
	 */
	public P2PSocketInterface getP2PSocket(String ip, int port, boolean ssl) {
		try {
			Socket s = new Socket(ip, port);
			return new P2PSocketDefaultImpl(s);

		} catch (Throwable e) {
			return null;
		}
	}

	public void handleWriteThrottle(Object endpoint, int writeBuffer) {

	}

	public void handleReadThrottle(Object endpoint, int readBuffer) {

	}

	public boolean isP2PEngineInitialized() {
		return true;
	}

	public void initializeP2PEngine() {

	}

	/**
	 * Uses the peer address as the peer ID and passes null, since getMyPeerAddress ignores its
	 * argument.
	 */
	public String getMyPeerID(String remotePeerId) {
		return getMyPeerAddress(null);
	}

	public ApplicationUndoManager getUndoManager() {
		return undoManager;
	}

	public void showTicketDetails(Calendar startDate, Calendar endDate, String subject, int refNr) {}
}
