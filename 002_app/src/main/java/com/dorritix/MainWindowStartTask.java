/*
 * Finishes startup in two steps. run logs the account in, sets up the local schema when online and
 * loads modules. runSwingUpdate then either builds and shows the main window, or, when the startup
 * screen's result is not 1, falls back to tray mode or shuts down. Both steps check that result
 * first, and runSwingUpdate clears webDev.startupScreen on every path.
 */
package com.dorritix;

import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.module.PluggableModuleInterface;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.SwingTask;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.Frame;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

/**
 * The last big startup task that must run before the main window is finally rendered.
 */
class MainWindowStartTask implements SwingTask
{
	private int initResult;
	final WebDev webDev;
	
	MainWindowStartTask(WebDev webDev)
	{
		this.webDev = webDev;
		initResult = -1;
	}
	@Override
	public void run()
	{
		initResult = webDev.startupScreen.finish(true);

		// If the startup process was canceled at any point, abort operation.
        if (webDev.startupScreen.getResult() != 1)
            return;
		   
	    if (!webDev.session.isWorkingOffline())
	    {
	        // The online and offline logins differ only by the trailing argument 1, and only the
	        // online path sets up the local database schema.
	        webDev.session.getAccount().login(webDev.settings.loginName, 
	        		webDev.settings.firstName, webDev.settings.lastName, 0, 
	                        16, 
	                        1);
	        
	        webDev.session.getDatabase().setupLocalSchema();
	    }
	    else
	        webDev.session.getAccount().login(webDev.settings.loginName,
	                webDev.settings.firstName, webDev.settings.lastName, 0, 
	                        16);
	    
	    if (webDev.moduleManager.progressMonitor != null)
	        webDev.moduleManager.progressMonitor.setFinished(true);

	    webDev.startupScreen.setProgress(LocaleUtils.getString("Resources/LocaleInfo", "Initializing_Modules..."), 75);	
	
		webDev.prepareModules();		
		
        // The stored preferences become the applied ones before loadModules runs.
        webDev.settings.appliedPreferences = webDev.settings.storedPreferences;
		webDev.moduleList =  webDev.loadModules();
	}
	
	@Override
	public void runSwingUpdate()
	{
        // If the startup process was canceled at any point, abort operation.
        if (webDev.startupScreen.getResult() != 1)
		{
	    	// Tray mode is kept only with a native, enabled tray, outside Windows, and a result
	    	// other than 2; every other canceled case shuts down.
	    	if (webDev.systray.isNativeEnabled() && webDev.systray.isNativeSystray() && !SystemUtils.isWindows() && webDev.startupScreen.getResult() != 2)
	    	{
		    	webDev.startupScreen.setTrayMode(true);
		    	webDev.systray.updateSystrayMenu(0, 0);
			}
			else
			{
	   			webDev.startupScreen = null;
			    webDev.requestShutdown();
			    return;
		    }
		}
		else
		{
			webDev.initializeMenu(0);
			webDev.initializeMenu(1);
			webDev.initializePanel(1);
			webDev.initializeMenu(2);
			webDev.initializeWindow();
		    // Menus, panel and window are initialized first, so the layout is loaded and refreshed
		    // into a built window before validate.
		    webDev.screen.loadLayout(webDev.layoutSource.getLayout());
		    webDev.screen.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
		    webDev.layoutManager.refreshLayout();
			webDev.validate();
			DialogUtils.setRootFrame(webDev);
	   
		    // Startup is over
		    webDev.startingUp = false;

      		webDev.setVisible(true);
            // The low three bits of layoutFlags index LayoutType; for example, flags 13 give 13 &
            // 7 = 5, the sixth constant.
            webDev.screen.screenLayoutChanged(PluggableModuleInterface.LayoutType.values()[webDev.settings.layoutFlags & 7], true);
            webDev.panelLayout.applyLayout(PluggableModuleInterface.LayoutType.values()[webDev.settings.layoutFlags & 7], true);
            ((JPanel)webDev.contentPane).dispatchEvent(new ComponentEvent(webDev, ComponentEvent.COMPONENT_SHOWN));
            
    		// A window left minimized is restored before the repaint so it appears on screen.
    		if ( webDev.getState() == Frame.ICONIFIED )
	    		webDev.setState(Frame.NORMAL);
	    	webDev.repaint();
	    	
			webDev.systray.updateSystrayMenu(0, 2);
			webDev.startupScreen.setResult(2);
			webDev.toFront(); //Bring window to the front when it is done loading.
		}
		    
		webDev.startupScreen = null;
	}
	    
}
