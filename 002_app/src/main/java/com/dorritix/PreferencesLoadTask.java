/*
 * Loads user data and local preferences only when the startup screen's result is 1, and records in
 * loadState what failed: 1 when user data can't be loaded, 2 when storage isn't writable.
 * runSwingUpdate then reacts to it. State 1 shows an error and exits, state 2 asks whether to
 * continue and exits unless Yes is chosen, and state 0 does nothing.
 */
package com.dorritix;

import app.login.LoginFrame;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.SwingTask;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.utils.LocaleUtils;

import javax.swing.JOptionPane;

/**
 * Loads the user's data and local preferences during startup.
 */
class PreferencesLoadTask implements SwingTask
{
	private int loadState;
	final LoginFrame dialogParent;
	final WebDev webDev;
	
	PreferencesLoadTask(WebDev webDev, LoginFrame parent)
	{
		this.webDev = webDev;
		this.dialogParent = parent;
		loadState = 0;
	}
	
	@Override
	public void run()
	{
	    if (webDev.startupScreen.getResult() == 1)
        {
            // If anything goes wrong, note it and show the error from the Swing thread.
            if (!webDev.settings.loadUserData(false, true))
            {
                loadState = 1;
                return;
            }
    
            webDev.startupScreen.setProgress(LocaleUtils.getString("Resources/LocaleInfo", "Loading_Preferences..."), 10);
            // userProperties is assigned before the writability check, so it is set even when
            // loadState becomes 2.
            webDev.userProperties = webDev.settings.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE);
            if (!webDev.settings.isStorageWritable())
            {
                loadState = 2;                        
                return;
            }
		}
	}
	
	@Override
	public void runSwingUpdate()
	{
		if (loadState == 1) {
			DialogUtils.showMessageDialog(dialogParent, LocaleUtils.getString("Resources/LocaleInfo", ("Failed_to_load_user_data.\nPlease_Check_your_network_connection_and_try_again_later.")), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), JOptionPane.ERROR_MESSAGE);
			// The tray is cleaned up before System.exit, which ends the process without returning.
			webDev.systray.cleanup();
			System.exit(0);
		} else if (loadState == 2) {
			if (DialogUtils.showConfirmDialog(dialogParent, LocaleUtils.getString("Resources/LocaleInfo", ("Unable_to_write_to_UVC_directory._Local_preferences_won't_be_saved._Continue_anyway?")), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				webDev.systray.cleanup();
				System.exit(0);
		    }
		}
	}
}
