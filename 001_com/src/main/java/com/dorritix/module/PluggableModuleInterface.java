package com.dorritix.module;

import com.dorritix.core.ApplicationInterface;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.services.UserPreferenceDataInterface;

import java.util.Properties;

import javax.swing.JPanel;

/**
 * Pluggable module interface. This defines the methods that a pluggable module needs to implement
 * to work with the central application
 */
public interface PluggableModuleInterface extends RefreshScreenInterface
{
	/**
	 * Check if the change in preferences will impact this module
	 */
	public void updatePreferences();

	/**
	 * Reconnect has been done for refreshing
	 */
	public void reconnectNotify();

	/**
	 * Define module specific cache
	 */
	public void refreshCache(int table, int action, String[] moduleFolderID);

	/**
	 * Notified when the tray/applet icon has been clicked.
	 */
	public void onWakeupFromSystray();

	/**
	 * Prepare module to switch on or off working ofline
	 * @param bDoMsgPopUp
	 */
	public void prepareForOfflineOnline(boolean bDoMsgPopUp);

	/**
	 * The center app already switched the online/offline mode. here the module is to pick proper actions accordingly
	 * @param bIsOfflineMode
	 */
	public void onWorkingOfflineOnline(boolean bIsOfflineMode);

	/**
	 * Set the module layout defined by the center pane
	 * @param layoutType: Layout matrix
	 * @param visibility: If is visible or not
	 */
	public void screenLayoutChanged(LayoutType layoutType, boolean visibility);

	/**
	 * Initialize the module for the first time
	 */
	public void initialize();

	/**
	 * Save user file (optional implementation)
	 * @param userStoreAction
	 */
	public void saveUserProperties(UserPreferenceDataInterface.StoreType userStoreAction);

	/**
	 * Setup theme
	 * @param appProperties
	 * @param setDefault
	 * @param isFlat
	 */
	public void setupTheme(Properties appProperties, boolean setDefault, boolean isFlat);

	/**
	 * Use to obtain beans ui object for display modules
	 */
	public PluggableModulePanelInterface getModulePanel();

	/**
	 * Return the preference panels under the module (if any)
	 */
	public PluggablePanelInterface[] getPreferencePanels(PreferencePanelType prefPanelType);

	/**
	 * Return printing preference panels
	 */
	public PluggablePanelInterface[] getPrintingPreferencePanels();

	/**
	 * Return custom pluggble panels
	 */
	public PluggablePanelInterface[] getPluggablePanels(ApplicationInterface.PluggablePanelType pluggablePanelType);

	/**
	 * Return all dashboard panels
	 */
	public JPanel[] getDashboardPanels(boolean bForceRefresh);

	/**
	 * Module menu interface. To obtain menu items(actions), toolbar items( actions), and messenger
	 */
	public ModuleActionComponentInterface getModuleActionComponentsInterface();

	/**
	 * Cleanup and save unsaved items, modules, data asked by framework before exiting
	 */
	public void cleanup();

	/**
	 * Close and exit the application Return value is for checking for any changes made by user to ready itself before getting closed
	 */
	public boolean canCloseAndExit();

	/**
	 * Called by a module to ask central for approval of its uninstallation
	 */
	public void uninstallModule();

	public static enum LayoutType
	{
		/**
		 * The reserved constants keep slots for later layouts; if ordinals are stored, add new
		 * values at the end.
		 */
		DUALVIEW,  TABVIEW,  SPCIALVIEW,  MINIVIEW,  DUALVIEW2,  RESERVED1,  RESERVED2,  RESERVED3;
	}

	public static enum PreferencePanelType
	{
		NORMAL,  DASHBOARD,  MINIDASHBOARD,  MODULEACCESS;
	}
}
