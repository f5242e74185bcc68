/*
 * Loads the folder tree for the panel as a background task: run fills the model and hands the
 * loaded folders to the panel's hook, and runSwingUpdate reloads the whole tree and clears the
 * wait cursor.
 */
package app.prefs;

import com.dorritix.data.GroupFolderData;
import com.dorritix.ui.SwingUpdateTask;

class FolderTreeLoader implements SwingUpdateTask {
	final FolderTreePanel panel;

	FolderTreeLoader(FolderTreePanel panel) {
		this.panel = panel;
	}

	public void run() {
		this.panel.treeModel.load();
		this.panel.onFoldersLoaded(this.panel.treeModel.folders.toArray(new GroupFolderData[this.panel.treeModel.folders.size()]));
	}

	public void runSwingUpdate() {
		this.panel.treeModel.reload((Object) null);
		this.panel.dialog.setCursor(null);
	}
}
