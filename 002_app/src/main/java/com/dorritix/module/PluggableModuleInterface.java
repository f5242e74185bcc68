/*
 * Contract between the host application and a pluggable module. It covers lifecycle (initialize,
 * cleanup, uninstallModule), notifications (preferences, reconnection, cache refresh, offline or
 * online switching, layout and theme changes), and providers for panels and menu and toolbar
 * components. It extends RefreshScreenInterface, so every module also accepts refreshScreen calls.
 * AbstractPluggableModule supplies empty defaults for all of these.
 */
package com.dorritix.module;

import com.dorritix.core.ApplicationInterface;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.services.UserPreferenceDataInterface;

import java.util.Properties;

import javax.swing.JPanel;

public interface PluggableModuleInterface extends RefreshScreenInterface
{
	/**
	 * Three RESERVED values are included alongside the five named layouts.
	 */
	public static enum LayoutType
	{
		DUALVIEW,  TABVIEW,  SPCIALVIEW,  MINIVIEW,  DUALVIEW2,  RESERVED1,  RESERVED2,  RESERVED3;
	}
	
	/**
	 * Selects which set of preference panels getPreferencePanels returns.
	 */
	public static enum PreferencePanelType
	{
		NORMAL,  DASHBOARD,  MINIDASHBOARD,  MODULEACCESS;
	}

	public abstract void updatePreferences();

	public abstract void reconnectNotify();
	public abstract void refreshCache(int iTableRef, int iItemType, String[] sPrimaryKeys);

	public abstract void onWakeupFromSystray();

	public abstract void prepareForOfflineOnline(boolean bWorkOffline);

	public abstract void onWorkingOfflineOnline(boolean bWorkOffline);

	public abstract void screenLayoutChanged(LayoutType type, boolean isCalledFromController);

	public abstract void initialize();

	public abstract void saveUserProperties(UserPreferenceDataInterface.StoreType type);

	public abstract void setupTheme(Properties themeProperties, boolean bAntiAliasFonts, boolean bResetMenu);

	public abstract PluggableModulePanelInterface getModulePanel();

	public abstract PluggablePanelInterface[] getPreferencePanels(PreferencePanelType uType);

	public abstract PluggablePanelInterface[] getPrintingPreferencePanels();

	public abstract PluggablePanelInterface[] getPluggablePanels(ApplicationInterface.PluggablePanelType iPluggablePanelType);

	public abstract JPanel[] getDashboardPanels(boolean isValid);

	public abstract ModuleActionComponentsInterface getModuleActionComponentsInterface();

	public abstract void cleanup();

	/**
	 * The boolean answer tells the caller whether this module lets closing go ahead.
	 */
	public abstract boolean canCloseAndExit();

	public abstract void uninstallModule();
}
