/*
 * Concrete, do-nothing implementation of PluggableModuleInterface, so a module subclass overrides
 * only the hooks it needs. Every notification and lifecycle method has an empty body, including
 * refreshScreen inherited from RefreshScreenInterface. Every getter for panels, dashboard panels
 * and action components returns null, so a caller gets null from any module that does not override
 * them. canCloseAndExit returns true, so a module built on this default never holds up closing.
 */
package com.dorritix.module;

import com.dorritix.core.ApplicationInterface;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.services.UserPreferenceDataInterface;

import java.util.Properties;

import javax.swing.JPanel;

public class AbstractPluggableModule implements PluggableModuleInterface{
	
	//default do nothing
	public void updatePreferences(){}
	
	public void reconnectNotify(){}
	
	public void refreshCache(int iTableRef, int iItemType, String[] sPrimaryKeys){}
	
	public void onWakeupFromSystray(){}

	public void refreshScreen(RefreshScreenInterface.RefreshType refreshType, Object oData){}
	
	public void prepareForOfflineOnline(boolean bWorkOffline){}
	
	public void onWorkingOfflineOnline(boolean bWorkOffline){}
	

	public void screenLayoutChanged(LayoutType type, boolean bCalledFromController){}

	public void initialize(){}

	//handking properties		
	public void saveUserProperties(UserPreferenceDataInterface.StoreType storeType){}

	public void setupTheme(Properties themeProperties, boolean bAntiAliasFonts, boolean bResetMenu){}

	public void cleanup(){}
	public void uninstallModule(){}
		
/* Module specific panels */
	public PluggableModulePanelInterface getModulePanel(){
		// Null here means the module supplies no main panel of its own.
		return null;
	}

	/**
	 * Null for every PreferencePanelType, not an empty array, so callers that loop over the result
	 * must check for null first.
	 */
	public PluggablePanelInterface[] getPreferencePanels(PreferencePanelType type){
		return null;
	}

	public PluggablePanelInterface[] getPrintingPreferencePanels(){
		return null;
	}

	public PluggablePanelInterface[] getPluggablePanels(ApplicationInterface.PluggablePanelType type){
		return null;
	}

	/**
	 * The bValid flag is ignored; the answer is null either way.
	 */
	public JPanel[] getDashboardPanels(boolean bValid){
		return null;
	}
		
	public ModuleActionComponentsInterface getModuleActionComponentsInterface(){
		return null;
	}
	
	/**
	 * True lets closing proceed without any objection from this module.
	 */
	public boolean canCloseAndExit(){
		return true;
	}
	
}
