/*
 * Lets a module be its own display panel: the class is a JPanel implementing both the module and
 * panel interfaces, and getModulePanel hands back the instance itself. It fills in a few defaults
 * and leaves the remaining interface methods abstract for subclasses.
 */
package com.dorritix.module;

import com.dorritix.core.ApplicationInterface;

import javax.swing.JPanel;

/**
 * Internal intermediary extended class for extending PluggableModuleInterface which is a type of JPanel. enforce interface
 * and provide basic implementation
 */
public abstract class AbstractPanelPluggableModule extends JPanel implements PluggableModuleInterface, PluggableModulePanelInterface
{

	public PluggableModulePanelInterface getModulePanel()
	{
		return this;
	}

	public ApplicationInterface.ModuleType getModuleType()
	{
		// UNKNOWN until a subclass overrides this to name its module type.
		return ApplicationInterface.ModuleType.UNKNOWN;
	}

	public boolean canCloseAndExit()
	{
		return true;
	}

	public void uninstallModule()
	{
	}

	public void onWakeupFromSystray()
	{
	}

	public void prepareForOfflineOnline(boolean bDoMsgPopUp)
	{
	}

	public void onWorkingOfflineOnline(boolean bIsOfflineMode)
	{
	}

	public JPanel[] getDashboardPanels(boolean bForceRefresh)
	{
		return null;
	}

	public PluggablePanelInterface[] getPluggablePanels(ApplicationInterface.PluggablePanelType pluggablePanelType)
	{
		return null;
	}
}
