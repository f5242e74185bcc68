/*
 * Loads the panel's folders through its tree model and hands them to onFoldersLoaded as an array,
 * then refreshes the tree and clears the wait cursor set in onWindowOpened.
 */
package app.preferences;

import com.dorritix.data.GroupFolderData;
import com.dorritix.richtext.SwingTask;

class FolderLoadTask implements SwingTask {

    final FolderPanel panel;

    FolderLoadTask(FolderPanel panel) {
        this.panel = panel;
    }

    public void run() {
        panel.treeModel.loadFolders();
        panel.onFoldersLoaded((GroupFolderData[]) panel.treeModel.folders.toArray(new GroupFolderData[panel.treeModel.folders.size()]));
    }

    public void runSwingUpdate() {
        panel.treeModel.refreshNode(null);
        panel.dialog.setCursor(null);
    }
}
