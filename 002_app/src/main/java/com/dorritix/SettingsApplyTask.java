/*
 * When run, copies the tip-of-the-day dialog's show-on-startup flag and current tip index into
 * webDev.settings.
 */
package com.dorritix;

import app.login.TipOfTheDayDialog;

class SettingsApplyTask implements Runnable
{
	final TipOfTheDayDialog settings;
	final WebDev webDev;
	
	SettingsApplyTask(WebDev webDev, TipOfTheDayDialog settings)
	{
		this.webDev = webDev;
		this.settings = settings;
	}

	@Override
	public void run()
	{
		webDev.settings.showTipOfTheDay = settings.showOnStartup;
	    webDev.settings.tipOfTheDayIndex = settings.currentTip;
	}
}
