/*
 * Gives a module with no display panel a complete do-nothing implementation of
 * PluggableModuleInterface, so a subclass overrides only the callbacks it needs. Every void
 * callback is empty, every panel or component getter returns null, and canCloseAndExit returns
 * true.
 */
package com.dorritix.module;

import com.dorritix.core.ApplicationInterface;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.services.UserPreferenceDataInterface;

import java.util.Properties;

import javax.swing.JPanel;

/**
 * Module without a panel
 * Intermediary class to ensure all abstract methods in the interface are implemented
 * for easier implementation of subclass (Don't need to overide all the methods when extending this)
 */
public class AbstractNoPanelPluggableModule implements PluggableModuleInterface
{
	/**
	 * The class is concrete, so it can also be created directly as an inert module.
	 */
	public void cleanup()
	{
	}

	public void uninstallModule()
	{
	}

	public void refreshScreen(RefreshScreenInterface.RefreshType refreshType, Object refreshParam)
	{
	}

	public void updatePreferences()
	{
	}

	public void screenLayoutChanged(PluggableModuleInterface.LayoutType layoutType, boolean visibile)
	{
	}

	public void initialize()
	{
	}

	public void saveUserProperties(UserPreferenceDataInterface.StoreType userStoreAction)
	{
	}

	public void reconnectNotify()
	{
	}

	public void refreshCache(int refreshAction, int refreshType, String[] folderID)
	{
	}

	public void onWakeupFromSystray()
	{
	}

	public void setupTheme(Properties theme, boolean bSetDefault, boolean isFlat)
	{
	}

	/**
	 * Null rather than a panel marks the module as panel-less; callers of these getters must
	 * accept null instead of an empty array.
	 */
	public PluggableModulePanelInterface getModulePanel()
	{
		return null;
	}

	public PluggablePanelInterface[] getPreferencePanels(PluggableModuleInterface.PreferencePanelType prefPanelType)
	{
		return null;
	}

	public PluggablePanelInterface[] getPrintingPreferencePanels()
	{
		return null;
	}

	public PluggablePanelInterface[] getPluggablePanels(ApplicationInterface.PluggablePanelType pluggablePanelType)
	{
		return null;
	}

	public JPanel[] getDashboardPanels(boolean bForceRefresh)
	{
		return null;
	}

	public ModuleActionComponentInterface getModuleActionComponentsInterface()
	{
		return null;
	}

	/**
	 * Returning true means an unchanged subclass never holds up application exit.
	 */
	public boolean canCloseAndExit()
	{
		return true;
	}

	public void prepareForOfflineOnline(boolean bDoMsgPopUp)
	{
	}

	public void onWorkingOfflineOnline(boolean bIsOfflineMode)
	{
	}
}
