/*
 * Writes the panel's current and removed permission rows to the database through
 * SharePermissionsPanel.saveToDatabase, then signals the flag that saveAsync returned. The changed
 * field carries the save result from run to runSwingUpdate. runSwingUpdate refreshes the prefs
 * folder screen and the user cache only when something was written.
 */
package app.prefs;

import app.contacts.UserPreferences;

import com.dorritix.WaitableFlag;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.ui.SwingUpdateTask;

/**
 * Task which saves permissions in background.
 * 
 * @see SharePermissionsPanel
 */
class PermissionsSaveTask implements SwingUpdateTask
{
	final SharePermissionsPanel panel;
	final WaitableFlag result;
	final RefreshScreenInterface screenRefresher;
	
	/**
	 * Set by run from the return value of saveToDatabase and read in runSwingUpdate.
	 */
	boolean changed;
	PermissionsSaveTask(SharePermissionsPanel panel, WaitableFlag result, RefreshScreenInterface refresher)
	{
		this.panel = panel;
		this.result = result;
		this.screenRefresher = refresher;
	}

	/* (non-Javadoc)
	 * @see com.dorritix.ui.SwingUpdateTask#run()
	 */
	@Override
	public void run()
	{
		changed = SharePermissionsPanel.saveToDatabase(
				panel.globalPool, panel.originalCode,
				panel.ownerOnly, panel.tableModel.rows, panel.tableModel.removedRows);
		// The flag is signalled after the save returns, even when nothing changed, so anyone
		// waiting on it sees the writes already made.
		result.signal();
	}

	/* (non-Javadoc)
	 * @see com.dorritix.ui.SwingUpdateTask#runSwingUpdate()
	 */
	@Override
	public void runSwingUpdate()
	{
		if (changed)
		{
    		// this is used to refresh prefs screen (user data)
    		screenRefresher.refreshScreen(RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS, null);
			((UserPreferences) panel.application.getUserPreferenceData()).notifyUserCacheRefresh();
		}
	}
}
