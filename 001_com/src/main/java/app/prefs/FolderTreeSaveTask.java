/*
 * Saves the folder tree as a background task and then refreshes the application. run writes the
 * tree through saveChildren, then writes each stored access-list pair, then deletes removed
 * folders that have a folder code, recording whether any of these steps changed something.
 * runSwingUpdate clears cached group folders, refreshes the preference-folder screen and notifies
 * the user cache, but only when run recorded a change.
 */
package app.prefs;

import app.contacts.UserPreferences;

import com.dorritix.WaitableFlag;
import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.GroupFolderData.DefaultGroupFolderData;
import com.dorritix.ui.SwingUpdateTask;

import java.util.ArrayList;
import java.util.Iterator;

class FolderTreeSaveTask implements SwingUpdateTask {
	/**
	 * Written by run and read by runSwingUpdate to decide whether a refresh is needed.
	 */
	boolean changed;
	final WaitableFlag saveTask;
	final FolderTreePanel owner;

	FolderTreeSaveTask(FolderTreePanel owner, WaitableFlag saveTask) {
		this.owner = owner;
		this.saveTask = saveTask;
		this.changed = false;
	}

	public void run() {
		try {
		this.changed = this.owner.saveChildren(this.owner.treeModel.getRootNode(), null, 0);
		// Visits every key in the user-access map, including the keys that saveChildren
		// re-inserted; folder codes are read after that tree save has finished.
		Iterator i = this.owner.userAccessListsByFolder.keySet().iterator();

		GroupFolderData folder;
		while (i.hasNext()) {
			folder = (GroupFolderData) i.next();
			ArrayList userAccessList = (ArrayList) this.owner.userAccessListsByFolder.get(folder);
			ArrayList groupAccessList = (ArrayList) this.owner.groupAccessListsByFolder.get(folder);
			if (SharePermissionsPanel.saveToDatabase(this.owner.globalPool, folder.getFolderCode(), folder instanceof DefaultGroupFolderData, userAccessList, groupAccessList)) {
				this.changed = true;
			}
		}

		Object[] removedFolders = this.owner.treeModel.removedFolders.toArray();
		// Any removed folder counts as a change, even one with code 0 that needs no delete.
		if (removedFolders.length > 0) {
			this.changed = true;
		}

		Object[] removedFolderArray = removedFolders;
		int count = removedFolders.length;

		for (int index = 0; index < count; ++index) {
			Object removedFolder = removedFolderArray[index];
			folder = (GroupFolderData) removedFolder;
			// Folders with code 0 were never stored, so there is no record to delete.
			if (folder.getFolderCode() != 0) {
				this.owner.saveFolder(folder);
			}
		}

		} finally {
			// Signalled once all writes complete, or after one fails, so the waiter is always
			// released.
			this.saveTask.signal();
		}
	}

	public void runSwingUpdate() {
		if (this.changed) {
			((UserPreferences) this.owner.application.getUserPreferenceData()).clearGroupFolders();
			this.owner.refreshScreen.refreshScreen(RefreshType.UPDATEPREFFOLDERS, null);
			((UserPreferences) this.owner.application.getUserPreferenceData()).notifyUserCacheRefresh();
		}
	}
}
