/*
 * Provides a base implementation of the application interface and acts as the default factory for
 * peer sockets. Each constructor stores the shared pool, preferences and active module list,
 * records itself as the global instance, and creates default messenger and address book adapters.
 * Only the frame constructor also sets up desktop extensions and a browser. Modules register UI
 * links by module type and item handlers by integer item type into lists held in two maps. The
 * getters return new arrays built from those lists, and cleanup empties both maps. Hooks with
 * empty bodies are left for subclasses to override.
 */
package com.dorritix.core;

import com.dorritix.adapters.AddressBookAdapter;
import com.dorritix.adapters.BrowserAdapter;
import com.dorritix.adapters.DesktopAdapter;
import com.dorritix.adapters.MenuBuilderAdapter;
import com.dorritix.adapters.MessengerAdapter;
import com.dorritix.adapters.SpellCheckAdapter;
import com.dorritix.adapters.StatusBarAdapter;
import com.dorritix.module.ModuleItemInterface;
import com.dorritix.module.ModuleUILinkInterface;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.services.AddressBookModuleInterface;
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

import app.UserGroupMember;
import app.PrintDialog;
import app.DetailDialog;
import app.TabbedDetailWindow;
import app.database.DatabaseSession;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;

/**
 * This class provides inheritable default implementations for 
 * methods defined in the Application interface.  
 * In fact, this class reads like a more complete list of default handlers
 * in the Application interface.  Applications may reference
 * this class as their base and override methods as necessary.
 */


public class AbstractApplication implements ApplicationInterface , P2PSocketFactoryInterface{
	
	/**
	 * Written by both constructors and read by getGlobalInstance; it stays null until a
	 * constructor has run.
	 */
	private static AbstractApplication instance;
	
	protected SpellCheckInterface spellCheckFactory = new SpellCheckAdapter();
	protected MenuBuilderInterface mainMenuHandler = new MenuBuilderAdapter();	
	protected BrowserInterface browserHandler = null;
	protected DesktopExtensionsInterface desktopExtensionsHandler = null;
	protected StatusBarInterface statusBarHandler = new StatusBarAdapter();
	/**
	 * All three socket factories start as this object, so by default every socket type opens plain
	 * Java sockets; being protected, a subclass can replace any of them.
	 */
	protected P2PSocketFactoryInterface socketFactoryP2P = this;
	protected P2PSocketFactoryInterface socketFactoryFileStore = this;
	protected P2PSocketFactoryInterface socketFactoryTunnelProxy = this;
	/**
	 * Has no default, so getAutoUpdateHandler returns null until setAutoUpdateHandler is called.
	 */
	protected AutoUpdateInterface autoUpdateHandler;
	
	protected ApplicationUndoManager undoManager = new ApplicationUndoManager();

	private MessengerModuleInterface messengerModule = null;
	private AddressBookModuleInterface addressBookModule = null;
	private DatabaseSession globalPool;
	private UserPreferenceDataInterface userPreferenceData;
	private Transferable dragObject;
	/**
	 * Keyed by the module type's ordinal; each value is an ArrayList of UI links, created on the
	 * first registration for that type.
	 */
	private ArrayMap uiLinksByType = new ArrayMap();
	/**
	 * Keyed by the integer item type; each value is an ArrayList of item handlers, created on the
	 * first registration for that type.
	 */
	private ArrayMap moduleItemHandlers = new ArrayMap();
	private ApplicationInterface.ModuleType activeModules[];
	private JFrame frame;
	private JRootPane rootPane;
	private JTabbedPane tabbedPane;

	public AbstractApplication(GlobalPoolInterface globalPool, UserPreferenceDataInterface userPreferenceData, JFrame frame, ApplicationInterface.ModuleType[] activeModules) {
		instance=this;
		// The pool is cast to DatabaseSession, so passing any other GlobalPoolInterface
		// implementation throws ClassCastException here.
		this.globalPool = (DatabaseSession) globalPool;
		this.userPreferenceData = userPreferenceData;
		this.frame = frame;
		this.activeModules = activeModules;
		
		// A null frame is accepted; rootPane and the desktop extensions handler then stay null.
		if(frame != null) {
			rootPane = frame.getRootPane();
			
			desktopExtensionsHandler = new DesktopAdapter(frame);
		}
		
		browserHandler = new BrowserAdapter();
		messengerModule = new MessengerAdapter(this.globalPool, this.userPreferenceData);
		addressBookModule = new AddressBookAdapter(globalPool);
	}

	/**
	 * Frame, browser and desktop handlers stay null in applet mode; the applet must be non-null
	 * because its root pane is read.
	 */
	public AbstractApplication(GlobalPoolInterface globalPool, UserPreferenceDataInterface userPreferenceData, JApplet applet, ApplicationInterface.ModuleType[] activeModules) {
		instance=this;
		this.globalPool = (DatabaseSession) globalPool;
		this.userPreferenceData = userPreferenceData;
		this.activeModules = activeModules;
		
		rootPane = applet.getRootPane();
		
		messengerModule = new MessengerAdapter(this.globalPool, this.userPreferenceData);
		addressBookModule = new AddressBookAdapter(globalPool);
	}
	
	//returns the most recently constructed application instance
	public static AbstractApplication getGlobalInstance() {
		return instance;
	}

	public AutoUpdateInterface getAutoUpdateHandler() {
		return autoUpdateHandler;
	}

	public void setAutoUpdateHandler(AutoUpdateInterface autoUpdateHandler) {
		this.autoUpdateHandler = autoUpdateHandler;
	}

	public void setTabbedApplication(JTabbedPane jtp){
		tabbedPane=jtp;
	}

	/**
	 * Tabbed mode is on as soon as setTabbedApplication receives a non-null pane, and it decides
	 * how showWindowDetailPanel displays panels.
	 */
	public boolean isTabbedApplication(){
		return tabbedPane!=null;
	}
	
	public void setAddressBookModuleHandler(AddressBookModuleInterface addressBookModuleHandler) {
		this.addressBookModule = addressBookModuleHandler;
	}
	
	public void setMessengerModuleHandler(MessengerModuleInterface messengerModuleHandler) {
		this.messengerModule = messengerModuleHandler;
	}

	public void setBrowserHandler(BrowserInterface browserHandler) {
		this.browserHandler = browserHandler;
	}
	
	public ApplicationInterface.ModuleType[] getActiveModules() {
		return this.activeModules;
	}
	
	/**
	 * Uses identity comparison, which is exact for enum constants; activeModules must not be null.
	 * For example, with {CONTACT, RESTRICTED} the loop matches at index 1, so isSandboxRestricted
	 * returns true.
	 */
	public boolean isModuleActive(ApplicationInterface.ModuleType m) {
		for(int i=0;i<activeModules.length;i++) {
			if(activeModules[i]==m) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isSandboxRestricted() {
		return isModuleActive(ApplicationInterface.ModuleType.RESTRICTED);
	}
	
	public boolean isP2PModuleActive() {
		// True only once socketFactoryP2P has been replaced by an object other than this
		// application.
		return socketFactoryP2P!=this;
	}
	
	public int getVersion() {
		int version=740;
		// The fallback 740 is returned only when no messenger session exists; otherwise the
		// session supplies the version.
		if(globalPool.getMessengerSession()!=null) {
			version = globalPool.getMessengerSession().getVersion();
		}
		return version;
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

	public String getMyPeerID(String fileStoreKey) {
		return getMyPeerAddress(null);
	}

	public String getMyPeerAddress(String fileStoreKey) {
		// Requires a messenger session to exist, otherwise a NullPointerException is thrown;
		// getMyPeerID returns the same value.
		return globalPool.getMessengerSession().getPeerAddress();
	}

	public P2PSocketFactoryInterface getP2PSocketFactory(ApplicationInterface$SocketType socketType) {
		// Any other socket type, including null, falls through and gets this object as its
		// factory.
		P2PSocketFactoryInterface retval = this;
		if(socketType==ApplicationInterface$SocketType.P2P) {
			retval = socketFactoryP2P;
		}else if(socketType==ApplicationInterface$SocketType.FILESTORE) {
			retval = socketFactoryFileStore;
		}else if(socketType==ApplicationInterface$SocketType.TUNNELPROXY) {
			retval = socketFactoryTunnelProxy;
		}
		return retval;
	}

	public UserPreferenceDataInterface getUserPreferenceData() {
		return this.userPreferenceData;
	}

	public MessengerModuleInterface getMessengerModule() {
		return this.messengerModule;
	}

	public AddressBookModuleInterface getAddressBookModule() {
		return this.addressBookModule;
	}

	public DesktopExtensionsInterface getDesktopExtensions() {
		return desktopExtensionsHandler;
	}

	public BrowserInterface getBrowserInterface() {
		return browserHandler;
	}

	public MenuBuilderInterface getMenuBuilder() {
		return mainMenuHandler;
	}

	public SpellCheckInterface getSpellCheck() {
		return spellCheckFactory;
	}

	/**
	 * No-op hook that subclasses can override to react when a module panel becomes visible.
	 */
	public void modulePanelShown(JPanel modulePanel) {
	}

	public PluggablePanelInterface[] getPluggablePanels(ApplicationInterface.PluggablePanelType panelType){
		// Returns a fresh empty array for every panel type so that callers can loop over it
		// without a null check.
		PluggablePanelInterface propertyPanels[] = new PluggablePanelInterface[0];
		return propertyPanels;
	}

	
	public void launchInstaller(){
	}
	public void cleanup() {
		// After this call, getModuleUILinks and getModuleItemHandlers return empty arrays until
		// modules register again.
		uiLinksByType.clear();
		moduleItemHandlers.clear();
	}
	
	/**
	 * Links are stored under the enum ordinal, so reordering ApplicationInterface.ModuleType
	 * changes which list a stored link belongs to.
	 */
	public ModuleUILinkInterface[] getModuleUILinks(ApplicationInterface.ModuleType type) {
		ModuleUILinkInterface retval[] = null;
		
		ArrayList list = (ArrayList)uiLinksByType.get(type.ordinal());
		// A missing list means nothing is registered for the type; an empty array is returned
		// instead of null.
		if(list==null) {
			retval = new ModuleUILinkInterface[0];
		}else {
			retval = (ModuleUILinkInterface[])list.toArray(new ModuleUILinkInterface[list.size()]);
		}
		
		return retval;
	}
	
	public void setDragObject(Transferable tableTransferable) {
		dragObject = tableTransferable;
	}

	public Transferable getDragObject() {
		return dragObject;
	}
	
	public ModuleItemInterface[] getModuleItemHandlers(int itemType) {
		ModuleItemInterface retval[] = null;
		
		ArrayList list = (ArrayList)moduleItemHandlers.get(itemType);
		if(list==null) {
			retval = new ModuleItemInterface[0];
		}else {
			retval = (ModuleItemInterface[])list.toArray(new ModuleItemInterface[list.size()]);
		}
		
		return retval;
	}

	/**
	 * Appends without checking for duplicates, so a handler registered twice is returned twice;
	 * the result is true in every case.
	 */
	public boolean addModuleItemHandler(ModuleItemInterface handler, int itemType) {
		boolean retval=true;
		ArrayList list = (ArrayList)moduleItemHandlers.get(itemType);
		if(list==null) {
			list = new ArrayList();
			list.add(handler);
			moduleItemHandlers.put(itemType, list);
		}else {
			list.add(handler);
		}		
		return retval;
	}
	
	/**
	 * Same scheme as addModuleItemHandler but keyed by ordinal; duplicates are kept and true is
	 * always returned.
	 */
	public boolean registerModuleUILinkListener(ModuleUILinkInterface moduleUI, ApplicationInterface.ModuleType type) {
		boolean retval = true;
		
		ArrayList list = (ArrayList)uiLinksByType.get(type.ordinal());
		if(list==null) {
			list = new ArrayList();
			list.add(moduleUI);
			uiLinksByType.put(type.ordinal(), list);
		}else {
			list.add(moduleUI);
		}
		return retval;
	}
	
	public void addMessengerListener(MessengerInterface listener) {
		// Requires an existing messenger session, whereas removeMessengerListener does nothing
		// when there is none.
		globalPool.getMessengerSession().addMessengerListener(listener);
	}

	public void removeMessengerListener(MessengerInterface listener) {
		if(globalPool.getMessengerSession()!=null) {
			globalPool.getMessengerSession().removeMessengerListener(listener);
		}
	}
	
	public JRootPane getRootPane() {
		return rootPane;
	}

	public WindowInterface showWindowDetailPanel(Frame frame, PluggablePanelInterface detailPanel, WindowGroupHandlerInterface groupHandler) {
		// In tabbed mode the panel becomes a tabbed window returned without an open call;
		// otherwise a DetailDialog is created and opened.
		if(isTabbedApplication()) {
			return new TabbedDetailWindow(frame, detailPanel, tabbedPane, groupHandler, true);
		}
		DetailDialog detailDialog = new DetailDialog(frame, detailPanel, groupHandler);
		detailDialog.open();
		return detailDialog;

	}

	public void showPreferenceDialog(Window parentWindow, PluggablePanelInterface propertyPanels[], Runnable refreshHandler) {
		UserGroupMember preferenceDialog;
		// Any parent that is not a Frame is cast to Dialog, so the parent must be one of the two.
		// A JFrame parent supplies its own root pane; other parents fall back to the application's
		// root pane.
		if (parentWindow instanceof Frame) {
			preferenceDialog = new UserGroupMember((Frame)parentWindow, false, propertyPanels, this);
		} else {
			preferenceDialog = new UserGroupMember((Dialog)parentWindow, false, propertyPanels, this);
		}
		preferenceDialog.setRefreshHandler( refreshHandler);
		if (parentWindow instanceof JFrame) {
			preferenceDialog.open(((JFrame) parentWindow).getRootPane(), false);
		} else {
			preferenceDialog.open(getRootPane(), false);
		}
	}

	public void showPrintDialog(Window parentWindow, PluggablePanelInterface propertyPanels[], boolean logo7Print, Runnable refreshHandler) {
		PrintDialog printDialog;
		if (parentWindow instanceof Frame) {
			printDialog = new PrintDialog((Frame)parentWindow, false, propertyPanels, userPreferenceData);
		} else {
			printDialog = new PrintDialog((Dialog)parentWindow, false, propertyPanels, userPreferenceData);
		}

		// When logo7Print is set, option 0 is selected before the dialog opens.
		if (logo7Print) {
			printDialog.selectPrintOption(0);
		}
		if (parentWindow instanceof JFrame) {
			printDialog.open(((JFrame) parentWindow).getRootPane(), false);
		} else {
			printDialog.open(getRootPane(), false);
		}
	}

	/**
	 * Synchronized so that concurrent callers create server sockets one at a time. serverMethod
	 * chooses between the NetworkUtils helper and a plain ServerSocket with a backlog of 10. Any
	 * failure yields null.
	 */
	public synchronized P2PSocketInterface getP2PServerSocket(String revAddress, int port, boolean networkInterfaces, boolean serverMethod) {
		P2PSocketInterface retval = null;
		
		try {
			ServerSocket server;
			if(serverMethod) {
				server = NetworkUtils.createServerSocket(port, 100, 10);
			}else {
				server = new ServerSocket(port, 10);
			}
			// With a 45000 ms timeout, an accept on this socket gives up after 45 seconds with
			// SocketTimeoutException.
			server.setSoTimeout(45000);
			retval = new P2PSocketDefaultServerImpl(server);
		} catch (Throwable t) {
			// null is returned when the server socket cannot be created
		}
		
		return retval;
	}

	public P2PSocketInterface getP2PSocket(String host, int port, boolean serverMethod) {
		P2PSocketInterface retval = null;
		
		try {
			// Connects immediately and blocks until the connection succeeds or fails; an unknown
			// host or a refused connection returns null.
			Socket s =new Socket(host, port);
			retval = new P2PSocketDefaultImpl(s);
		} catch (Throwable t) {
			// null is returned when the connection fails
		}
		
		return retval;
	}

	@Override
	public void handleWriteThrottle(Object opsObject, int byte_size) {
	}

	@Override
	public void handleReadThrottle(Object opsObject, int byte_size) {
	}

	/**
	 * The default factory holds no engine state, so this always reports true and
	 * initializeP2PEngine does nothing.
	 */
	public boolean isP2PEngineInitialized() {
		return true;
	}
	
	@Override
	public void initializeP2PEngine() {
	}
	
	public  ApplicationUndoManager getUndoManager() {
		return undoManager;
	}
	
	public void restartApp(Component parent, String userName) {
	}
}
