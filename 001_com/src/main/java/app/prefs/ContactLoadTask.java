/*
 * Builds the list of chat contacts that can be added to a SharePermissionsPanel, and optionally
 * reloads the panel's permission rows. SharePermissionsPanel.load starts it through the thread
 * pool's invokeInBackground. run reads each contact row into a PermissionEntry and caches the
 * result in panel.contacts, which stays null until the first load finishes. Later runs reuse that
 * cache. runSwingUpdate then refreshes the table and hides the busy indicator that load made
 * visible.
 */
package app.prefs;

import app.contacts.ContactAccessRecord;
import app.data.chat.ChatContactRequest;

import com.dorritix.database.ResultSetInterface;
import com.dorritix.ui.SwingUpdateTask;
import com.dorritix.columns.model.SelectableItem;
import com.dorritix.utils.UVCLogger;

import java.util.ArrayList;

import javax.swing.ImageIcon;

/**
 * Task which is run in parallel to load all user chat contacts.
 * 
 * @see SharePermissionsPanel
 */
class ContactLoadTask implements SwingUpdateTask
{
	final SharePermissionsPanel panel;
	/**
	 * When true, run also asks the table model to reload its rows from the database.
	 */
	final boolean refreshUi;
	/**
	 * Passed unchanged to loadRows; SharePermissionsPanel.load supplies its ownerOnly flag here.
	 */
	final boolean loadAll;
	
	ContactLoadTask(SharePermissionsPanel panel, boolean refreshUi, boolean all)
	{
		this.panel = panel;
		loadAll = all;
		this.refreshUi = refreshUi;
	}

	/* (non-Javadoc)
	 * @see com.dorritix.ui.SwingUpdateTask#run()
	 */
	@Override
	public void run()
	{
		// load contacts only on first load (contacts is null)
		if (panel.contacts == null)
		{
			ArrayList<SelectableItem> result = new ArrayList<SelectableItem>();
			// A single icon instance is set on every entry built in the loop below.
			ImageIcon icon = new ImageIcon(getClass().getResource("/Icons/Basic/UVBuddy16.png"));
			int x = 0;
			ChatContactRequest chat = new ChatContactRequest(6, 0, 0, 0, panel.application);
			ResultSetInterface rSet = chat.execute();

			// A null result set adds no entries, so contacts ends up as an empty array, which
			// addUsers reports as having no contacts.
			if (null != rSet)
			{
				while (rSet.moveNext())
				{
						// Each row is read inside its own try, so a row that fails is logged and
						// skipped while the remaining rows still load.
						try {
							   ContactAccessRecord cu = new ContactAccessRecord();
							   // The column index restarts at zero for every row. Columns that are
							   // not used are still read so that x stays aligned with the later
							   // columns.
							   x =   0;
                               cu.code  = rSet.getLong(x++);
                               cu.contactUserCode  = rSet.getLong(x++);
                                       rSet.getStringNoNull(x++); // hash code
                               cu.personalDetailAccess  = rSet.getShort(x++);
                               cu.homeDetailAccess  = rSet.getShort(x++);
                               cu.businessDetailAccess  = rSet.getShort(x++);
                               cu.calendarModuleAccess  = rSet.getShort(x++);
                               cu.abModuleAccess  = rSet.getShort(x++);
                               cu.taskModuleAccess  = rSet.getShort(x++);
                               cu.noteModuleAccess = rSet.getShort(x++);
                               cu.tabooModuleAccess   = rSet.getShort(x++);
                               cu.projectModuleAccess   = rSet.getShort(x++);
                               cu.inboxModuleAccess  = rSet.getShort(x++);
                               cu.status  = rSet.getShort(x++);
                                       rSet.getLong(x++); // update user code
                                       rSet.getShort(x++); // update date time
                               String firstname = rSet.getStringNoNull(x++);
                               String lastname = rSet.getStringNoNull(x++);
							
							   String luserName = firstname + ' ' + lastname;
							   int accessLevel = cu.accessFor(panel.recordType);
							   
							   PermissionEntry entry = new PermissionEntry(0, cu.contactUserCode, luserName, accessLevel, false, cu);
							   entry.setIcon(icon);
							   result.add(entry);
						   } catch (Throwable thr)
						   {
							   UVCLogger.logException(thr, "SelectUserChatContactAllPermissions: " + thr, false); 
						   }
					}
				rSet.close();
				}
			// The array is stored even when it is empty, so the null check above skips the
			// database query on every later run.
			panel.contacts = result.toArray(new PermissionEntry[result.size()]);
		}
		// Row reloading does not depend on whether contacts were just loaded or were already
		// cached.
		if (refreshUi)
		{
			// this will load all permissions from database into table
			panel.tableModel.loadRows(loadAll);
		}
	}

	/* (non-Javadoc)
	 * @see com.dorritix.ui.SwingUpdateTask#runSwingUpdate()
	 */
	@Override
	public void runSwingUpdate()
	{
		panel.tableModel.fireTableDataChanged();
		// Hides the indicator that SharePermissionsPanel.load showed before starting this task.
		panel.busyIndicator.setVisible(false);
	}
}
