/*
 * Final startup step after login. run() waits for the login result, reports the client to the
 * server (or sends a user status when offline), loads module classes and opens the email session.
 * runSwingUpdate() then builds the modules and the main controller, shows the main window in the
 * saved layout, and moves login to mode 2. If login is not in mode 1, it either shows the login
 * window again or exits.
 */
package com.dorritix;

import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.module.PluggableModuleInterface.LayoutType;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.Frame;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

class StartupFinishTask implements SwingUpdateTask
{
	final WebDev owner;

	private int state;
	
	StartupFinishTask(WebDev owner)
	{
		this.owner = owner;
		state = -1;
	}

	@Override
	public void run()
	{
		// Blocks until the login controller reports a result; the login mode is checked only after
		// that.
		state = owner.loginController.waitForLoginResult(true);

		if(owner.loginController.getLoginMode() != 1)
			return;
		
		if(!owner.connection.isWorkingOffline())
		{
			owner.connection.getServerSession().sendClientInfo(owner.preferences.userEmail, owner.preferences.firstName, owner.preferences.lastName, 0, 80, 1);

			owner.connection.getSession().markConnectedFlag();
		}
		else
			owner.connection.getServerSession().sendUserStatus(owner.preferences.userEmail, owner.preferences.firstName, owner.preferences.lastName, 0, 16);
		
		if(owner.panels.macSpecial != null)
			owner.panels.macSpecial.setPreferencesMenuEnabled(true);

		owner.loginController.setProgress(LocaleUtils.getString("Resources/LocaleInfo", "Initializing_Modules..."), 75);
		owner.loadModuleClasses();
		owner.preferences.layoutMode = owner.preferences.defaultLayoutMode;

		owner.mainFrame.getWebDevSession();
	}

	@Override
	public void runSwingUpdate()
	{
		if(owner.loginController.getLoginMode() == 1)
		{
			// Setup runs in this fixed order: module phases 0 and 1, the main controller, module
			// phase 2, and then the final layout.
			owner.setupModules(0);
			owner.setupModules(1);
			owner.setupMainController(1);
			owner.setupModules(2);

			owner.finishLayout();
	
			owner.mainController.setMediaModule(owner.mediaModule.getContent());
		
			owner.mainController.refreshScreen(RefreshType.NORMAL, null);
			owner.resetTask.run();

			owner.validate();
			OptionDialogPane.setRootFrame(owner);
			owner.hiddenToTray = false;
			owner.setVisible(true);
			// The low three bits of layoutMode pick the LayoutType. For example, layoutMode 10
			// (binary 1010) gives index 2; the higher bits are ignored here.
			owner.mainController.screenLayoutChanged(LayoutType.values()[owner.preferences.layoutMode & 0x07], true);
			owner.unloadableModules.applyLayout(LayoutType.values()[owner.preferences.layoutMode & 0x07], true);

			((JPanel)owner.currentView).dispatchEvent(new ComponentEvent(owner, ComponentEvent.COMPONENT_SHOWN));

			if(owner.getState() == Frame.ICONIFIED)
				owner.setState(Frame.NORMAL);
			owner.repaint();
			owner.desktopIndicator.updateSystrayMenu(0, 2);
			
			owner.loginController.setLoginMode(2);
			
			owner.toFront();
		}
		else
		{
			// The login window is shown again only when a native system tray is in use,
			// SystemUtils does not report Windows 7 or later, and login is not in mode 2.
			// Otherwise the controller reference is dropped and exit is requested, returning
			// early.
			if(owner.desktopIndicator.isNativeEnabled() && owner.desktopIndicator.isNativeSystray() && !SystemUtils.isWindows7OrLater() && owner.loginController.getLoginMode() != 2)
			{
				owner.loginController.setVisible(true);
				owner.desktopIndicator.updateSystrayMenu(0, 0);
			}
			else
			{	
				owner.loginController = null;
				owner.requestExit();
				return;
			}
		}

		owner.loginController = null;
	}
}
