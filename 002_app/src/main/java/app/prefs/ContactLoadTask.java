package app.prefs;

import com.dorritix.data.UserInfoData;
import com.dorritix.richtext.ComboBoxModel;
import com.dorritix.richtext.SwingTask;

import java.util.Iterator;

class ContactLoadTask implements SwingTask {

   final int userCode;
   final boolean reloadUsers;
   final SwingTask callback;
   final UserContactPanel panel;

   ContactLoadTask(UserContactPanel panel, int newUser, boolean loading,
       SwingTask onCompletion) {
      this.panel = panel;
      this.userCode = newUser;
      this.reloadUsers = loading;
      this.callback = onCompletion;
   }

   /**
    * Runs off the Swing thread. On the first load, a requested user missing from the list falls
    * back to the logged-in user's code, the one held by the "My Address Book" entry.
    */
   public void run() {
      // if this is the first time through, preload users
      int newUser = userCode;
      if(reloadUsers) {
         panel.loadUserList();
			// fall back to the current user if the passed in user is not listed
			boolean match = false;
			for(Iterator i = panel.userList.iterator(); i.hasNext();) {
				if(((UserInfoData)i.next()).getUserCode() == userCode) {
					match = true;
					break;
				}
			}
			if(!match)
				newUser = panel.globalPool.getUserIDCode();
      }
      // load the contacts
      panel.allContacts = panel.application.getAddressBookModule().getContacts(
          newUser, -2, false);
      if(callback != null)
	      callback.run();
   }

   public void runSwingUpdate() {
      // Suppresses the user combo listener while its model and selection are replaced.
      panel.updating = true;

      // reset the result list
      panel.searchResults = null;
      if(reloadUsers) {
         panel.userCombo.setModel(new ComboBoxModel(panel.userList));
			// locate the passed in user code
			for(int i = 0; i < panel.userCombo.getItemCount(); ++i) {
				// Searches for the requested code, not the fallback, so after a fallback no entry
				// is chosen here.
				if(((UserInfoData)panel.userCombo.getItemAt(i)).getUserCode()
               == userCode) {
					panel.userCombo.setSelectedIndex(i);
					break;
				}
			}
      }

		panel.rebuildViewTypes();
		// display with no contact type or group sub-filters or text
		panel.filterItems(0, null, "");

      panel.updating = false;
      // The callback gets both halves, its background part after contacts load and this part after
      // the lists are rebuilt.
      if(callback != null)
	      callback.runSwingUpdate();
      panel.setCursor(null);
   }
}
