/*
 * Loads contact data for a ContactPickerPanel in two steps. run fetches the data into the panel's
 * fields, and runSwingUpdate reads those fields to rebuild the panel's controls. Each step then
 * calls the same step on an optional chained callback.
 */
package app.contacts;

import com.dorritix.data.UserInfoData;
import com.dorritix.ui.ObjectListModel;
import com.dorritix.ui.SwingUpdateTask;

import java.util.List;

class ContactLoadTask implements SwingUpdateTask
{
	final int userCode;
	final boolean switchUser;
	final SwingUpdateTask callback;
	final ContactPickerPanel panel;
	
	ContactLoadTask(final ContactPickerPanel picker, final int userCode, final boolean switchUser, final SwingUpdateTask callback)
	{
		this.panel = picker;
		this.userCode = userCode;
		this.switchUser = switchUser;
		this.callback = callback;
	}
	
	@Override
	public void run()
	{
		// When a switch was requested but the freshly loaded list lacks userCode, the contacts of
		// userContext's own code are loaded instead, while runSwingUpdate still looks for userCode
		// when selecting the combo entry.
		int displayUserCode = userCode;
		if (switchUser)
		{
			panel.loadUserList();

			// Fall back to the current user if the requested one is not listed
			boolean userVisible = false;
			for (UserInfoData ci : (List<UserInfoData>)panel.userList)
			{
				if (ci.getUserCode() == userCode)
				{
					userVisible = true;
					break;
				}
			}
		
			if (!userVisible)
				displayUserCode = panel.userContext.getUserIDCode();
		}
		
		// Stored on the panel because refreshViewTypes and populateList, called from
		// runSwingUpdate, iterate allContacts.
		panel.allContacts = panel.application.getAddressBookModule().getContacts(displayUserCode, panel.contactType, false);
		if (callback != null)
			callback.run();		
	}
	
	@Override
	public void runSwingUpdate()
	{
		// Replacing the combo model fires action events; with suppressEvents set, onUserChanged
		// ignores them, so no second load starts. Clearing searchResults drops hits from an
		// earlier search.
		panel.suppressEvents = true;
		panel.searchResults = null;

		if (switchUser)
		{
			panel.userCombo.setModel(new ObjectListModel(panel.userList));
			for (int n = 0; n < panel.userCombo.getItemCount(); n++)
			{
				if (((UserInfoData)panel.userCombo.getItemAt(n)).getUserCode() == userCode)
				{
					panel.userCombo.setSelectedIndex(n);
					break;
				}
			}
		}

		panel.refreshViewTypes();
		panel.populateList(0, null, "");		
		panel.suppressEvents = false;

		if (callback != null)
			callback.runSwingUpdate();		
		// Clears the wait cursor that loadContacts set.
		panel.setCursor(null);
	}
}
