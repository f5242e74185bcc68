/*
 * Defines the contract through which modules reach the application's shared services, registries
 * and windows, plus the enums that key those registries. AbstractApplication implements it;
 * ModuleType values serve as active-module flags and as registry keys, and SocketType chooses
 * which P2P socket factory getP2PSocketFactory returns.
 */
package com.dorritix.core;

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

public interface ApplicationInterface {
	
	
	/**
	 * AbstractApplication keys link lists by a constant's ordinal and link keys by its name, so
	 * both the order and the names of the constants matter. RESTRICTED, when active, makes
	 * isSandboxRestricted return true.
	 */
	public enum ModuleType {UNKNOWN, MESSENGER, CONTACT, TASK, NOTE, CALENDAR, PROJECT, INBOX, FILESTORE, RESTRICTED, DASHBOARD, INVOICE, TICKET,
		CUSTOM1, CUSTOM2, CUSTOM3, CUSTOM4, CUSTOM5, CUSTOM6, CUSTOM7, CUSTOM8, CUSTOM9, CUSTOM10, CUSTOM11};
	
	/**
	 * Panel types used in a various dialogs
	 *
	 */
	public enum PluggablePanelType {CONTACTFRAME, APPOINTMENTFRAME, TASKFRAME, 
		NOTEFRAME, MESSAGEFRAME, INVOICEFRAME, CONTACTDETAIL, APPOINTMENTDETAIL,
		TASKDETAIL, NOTEDETAIL, MESSAGEDETAIL, INVOICEDETAIL,
		CUSTOM8, CUSTOM9};
	
	
	/**
	 * getGlobalPool and getThreadPool may return the same object, as they do in
	 * AbstractApplication.
	 */
	public GlobalPoolInterface getGlobalPool();
	public ThreadPoolInterface getThreadPool();
	public StatusBarInterface getStatusBar();
	public P2PSocketFactoryInterface getP2PSocketFactory(SocketType t);
	public MessengerModuleInterface getMessengerModule();
	public AddressBookMainModuleInterface getAddressBookModule();	
	public DesktopExtensionsInterface getDesktopExtensions();
	public BrowserInterface getBrowserHandler();
	public MenuBuilderInterface getMenuBuilder();
	public SpellCheckInterface getSpellCheck();
	public AutoUpdateInterface getAutoUpdateHandler();
	public ApplicationUndoManager getUndoManager();
	public UserPreferenceDataInterface getUserPreferenceData();

	/**
	 * gets a sub module panel to be plugged into the preference or printout dialog.
	 */
	public PluggablePanelInterface[] getPluggablePanels(PluggablePanelType type);
	public WindowInterface showWindowDetailPanel(Frame parent, PluggablePanelInterface detailsPanel, WindowGroupHandlerInterface groupHandler);

	/**
	 * Returns the handlers registered with the given type as target, never null.
	 */
	public ModuleActionComponentLinkInterface[] getModuleUILinks(ModuleType handlerSource);
	public boolean registerModuleUILinkListener(ModuleActionComponentLinkInterface handler, ModuleType source, ModuleType target);
	public ModuleItemHandlerInterface[] getModuleItemHandlers(int type);
	public boolean addModuleItemHandler(ModuleItemHandlerInterface listener, int type);
	public void addMessengerListener(MessengerInterface listener);
	public void removeMessengerListener(MessengerInterface listener);
	public boolean isSandboxRestricted();
	public int getVersion();

	public Transferable getDragObject();
	public boolean isP2PModuleActive();
	public void modulePanelShown(JPanel mainPanel);
	public Object getData(ModuleType type, ModuleItemData obj);

	/**
	 * REGULAR has no dedicated factory in AbstractApplication and gets the application's own
	 * plain-socket factory.
	 */
	public enum SocketType{
		REGULAR,
		P2P,
		FILESTORE,
		TUNNELPROXY;
	}
}
