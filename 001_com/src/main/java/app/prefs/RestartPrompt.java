/*
 * Restarts the application after the user's choice in a plugin install or uninstall dialog. It
 * acts only when rid is 0 and status is 0 or 100, and when the dialog is a SheetDialog it first
 * calls canShowSheet and waits one second.
 */
package app.prefs;

import com.dorritix.ui.SelectionListener;
import com.dorritix.ui.SheetDialog;
import com.dorritix.utils.SystemUtils;

class RestartPrompt implements SelectionListener
{
	static final int STATUS_START = 0;
	static final int STATUS_DONE = 100;

	final PluginPanel panel;
	
	RestartPrompt(PluginPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void onChoice(int rid,int status)
	{
		if((rid != 0) ||
			((status != STATUS_START) && (status != STATUS_DONE)))
		{
			return;
		}

		if(panel.parentDialog instanceof SheetDialog)
		{
			((SheetDialog)panel.parentDialog).canShowSheet();
			SystemUtils.sleep(1000L);
		}

		panel.app.restartApp(null,null);
	}
}
