package com.dorritix.core;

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
import com.dorritix.services.P2PSocketFactoryInterface;
import com.dorritix.services.SpellCheckInterface;
import com.dorritix.services.StatusBarInterface;
import com.dorritix.services.ThreadPoolInterface;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.services.WindowGroupHandlerInterface;
import com.dorritix.services.WindowInterface;

import java.awt.Frame;
import java.awt.datatransfer.Transferable;

import javax.swing.JPanel;

/**
 * The application interface is passed on from the main application to the 
 * modules to allow them to interact with it.  It is also
 * used as a handle to the front end to allow each UI configuration to handle high level
 * interactions.  For example, the location of where a popup dialog should be opened.
 */
public interface ApplicationInterface 
{
	/**
	 * Returns a reference to the global data pool.
	 * 
	 * @return the GlobalPoolInterface
	 */

	GlobalPoolInterface getGlobalPool();

	/**
	 * This is an interface to a thread pool for modules to utilize to power their thread needs.
	 * 
	 * @return a thread pool interface
	 */

	ThreadPoolInterface getThreadPool();
	/**
	 * Returns a handler to the status bar where a handler may be attached. 
	 * 
	 * @return the status bar interface for the current application.
	 */

	StatusBarInterface getStatusBar();

	/**
	 * Each socket type may be served by a different factory; callers should not assume all types
	 * share one.
	 */
	P2PSocketFactoryInterface getP2PSocketFactory(ApplicationInterface$SocketType socketType);

	/**
	 * Returns a handler to the messenger module.
	 * 
	 * @return a reference to the messenger module handler.
	 */
	MessengerModuleInterface getMessengerModule();
	
	/**
	 * Returns a handler to the addressbook module.
	 * 
	 * @return a reference to the addressbook module handler
	 */
	AddressBookModuleInterface getAddressBookModule();
	
	/**
	 * Returns an interface to access desktop extensions such as open file, open url.
	 * @return a reference to the desktop extensions interface
	 */
	
	DesktopExtensionsInterface getDesktopExtensions();
	
	/**
	 * Returns an interface to an embedded browser.
	 * @return a reference to an embedded browser
	 */
	
	BrowserInterface getBrowserInterface();
	
	/**
	 * Returns a handler to a menu builder for the given application.
	 * 
	 * @return a reference to a menu builder for the given application
	 */
	
	MenuBuilderInterface getMenuBuilder();
	
	/**
	 * Returns a handler to a spell check factory
	 * @return a spell checker
	 */
	
	SpellCheckInterface getSpellCheck();
	
	/**
	 * Returns a handler to the auto update service.
	 */
	
	AutoUpdateInterface getAutoUpdateHandler();

	/**
	 * Returns a handler to the application undo manager.
	 */
	
	ApplicationUndoManager getUndoManager();
	
	/**
	 * Gives access to the stored preferences of the current user.
	 */
	UserPreferenceDataInterface getUserPreferenceData();
	
	/**
	 * May return an empty array when no panels of the type exist.
	 */
	PluggablePanelInterface[] getPluggablePanels(ApplicationInterface.PluggablePanelType panelType);
	
	WindowInterface showWindowDetailPanel(Frame frame, PluggablePanelInterface detailPanel, WindowGroupHandlerInterface groupHandler);

	/**
	 * Returns the links registered for the module type, possibly an empty array.
	 */
	ModuleUILinkInterface[] getModuleUILinks(ApplicationInterface.ModuleType type);
	
	/**
	 * Returns true when the listener was recorded.
	 */
	boolean registerModuleUILinkListener(ModuleUILinkInterface moduleUI, ApplicationInterface.ModuleType type);
	
	/**
	 * The item type is an application-defined integer key.
	 */
	ModuleItemInterface[] getModuleItemHandlers(int itemType);

	boolean addModuleItemHandler(ModuleItemInterface handler, int itemType);
	
	/**
	 * Callers should pair this with removeMessengerListener so listeners do not outlive their
	 * module.
	 */
	void addMessengerListener(MessengerInterface listener);
	
	void removeMessengerListener(MessengerInterface listener);
	
	/**
	 * True when the restricted module type is among the active modules.
	 */
	boolean isSandboxRestricted();
	
	int getVersion();
	
	Transferable getDragObject();
	
	/**
	 * True when a P2P socket factory other than the default one is installed.
	 */
	boolean isP2PModuleActive();

	/**
	 * Called when a module panel becomes visible.
	 */
	void modulePanelShown(JPanel panel);
		
	/**
	 * Identifies the kind of panel requested from getPluggablePanels.
	 */
	public enum PluggablePanelType{
	
		CONTACTFRAME,
		APPOINTMENTFRAME,
		TASKFRAME,
		NOTEFRAME,
		MESSAGEFRAME,
	
		CONTACTDETAIL,
		APPOINTMENTDETAIL,
		TASKDETAIL,
		NOTEDETAIL,	
		MESSAGEDETAIL,
		CUSTOM7, 
		CUSTOM8,	
		CUSTOM9;
	}

	/**
	 * Ordinals are used as storage keys, so add new values only at the end.
	 */
	public enum ModuleType
	{
		MESSENGER,
		CONTACT,
		TASK,
		NOTE,
		CALENDAR,
		PROJECT,
		INBOX,
		RESTRICTED,
		DASHBOARD,
		CUSTOM1, 
		CUSTOM2,
		CUSTOM3,
		CUSTOM4,
		CUSTOM5, 
		CUSTOM6,
		CUSTOM7,
		CUSTOM8,
		CUSTOM9,
		CUSTOM10,
		CUSTOM11
	}
}
