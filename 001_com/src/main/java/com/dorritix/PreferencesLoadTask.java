/*
 * Startup step in two parts. run() loads the user's data and records a problem code in state.
 * runSwingUpdate() then reacts to that code: it shows an error and exits, or asks the user whether
 * to go on without saved local preferences. If login mode is not 1, or loading went well, state
 * stays 0 and runSwingUpdate does nothing.
 */
package com.dorritix;

import app.login.LoginFrame;

import com.dorritix.services.UserPreferenceDataInterface.StoreType;
import com.dorritix.ui.OptionDialogPane;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.utils.LocaleUtils;

class PreferencesLoadTask implements SwingUpdateTask
{
	final WebDev owner;
	final LoginFrame dialogOwner;

	// 1: user data could not be loaded, 2: local preferences are not writable
	private int state;
	
	PreferencesLoadTask(WebDev owner, LoginFrame dialogOwner)
	{
		this.owner = owner;
		this.dialogOwner = dialogOwner;
		state = 0;
	}

	@Override
	public void run()
	{
		// Preferences are loaded here only in login mode 1; in any other mode, state stays 0.
		if(owner.loginController.getLoginMode() != 1)
			return;

		if(!owner.preferences.loadUserData(false, true))
		{
			state = 1;
			return;
		}

		owner.loginController.setProgress(LocaleUtils.getString("Resources/LocaleInfo", "Loading_Preferences..."), 10);

		owner.systemPreferences = owner.preferences.getUserProperties(StoreType.LOCALSTORE);
	
		// A store that cannot be written to is not fatal at this point. systemPreferences has
		// already been set, and the user decides whether to continue in runSwingUpdate.
		if(!owner.preferences.isWritable())
			state = 2;
	}

	@Override
	public void runSwingUpdate()
	{
		if(state == 1)
		{
			OptionDialogPane.showMessageDialog(dialogOwner, LocaleUtils.getString("Resources/LocaleInfo", "Failed_to_load_user_data.\nPlease_Check_your_network_connection_and_try_again_later."), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), OptionDialogPane.ERROR_MESSAGE);
			owner.desktopIndicator.cleanup();
			System.exit(0);
		}
		else if(state == 2)
		{
			if(OptionDialogPane.showConfirmDialog(dialogOwner, LocaleUtils.getString("Resources/LocaleInfo", "Unable_to_write_to_UVC_directory._Local_preferences_won't_be_saved._Continue_anyway?"), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), OptionDialogPane.YES_NO_OPTION) != OptionDialogPane.YES_OPTION)
			{
				owner.desktopIndicator.cleanup();
				System.exit(0);
			}
		}
	}
}
