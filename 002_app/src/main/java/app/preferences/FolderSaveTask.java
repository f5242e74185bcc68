/*
 * Saves the folder tree when started by FolderPanel.saveAsync. It saves modified folders through
 * saveFolders, then the permissions of every folder in childLists, then deletes each removed
 * folder with a nonzero folder code. The changed flag collects whether anything happened and
 * decides in runSwingUpdate whether screens refresh.
 */
package app.preferences;

import app.prefs.UserSettings;

import com.dorritix.CompletionFlag;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.data.GroupFolderData;
import com.dorritix.richtext.SwingTask;

import java.util.ArrayList;
import java.util.Set;

class FolderSaveTask implements SwingTask {

    boolean changed;
    final CompletionFlag callback;
    final FolderPanel panel;

    FolderSaveTask(FolderPanel panel, CompletionFlag callback) {
        this.panel = panel;
        this.callback = callback;
        changed = false;
    }

    @SuppressWarnings("unchecked")
    public void run() {
        try {
        changed = panel.saveFolders(
                panel.treeModel.getRoot(), null,
                0);
        for (GroupFolderData data : (Set<GroupFolderData>) panel.childLists
                .keySet()) {
            ArrayList children = (ArrayList) panel.childLists.get(data);
            ArrayList excludes = (ArrayList) panel.sortLists.get(data);
            // savePermissions is told whether the folder is a default group folder; a true result
            // counts as a change.
            if (FolderPermissionsDialog.savePermissions(panel.globalPool,
                    data.getFolderCode(),
                    data instanceof GroupFolderData.DefaultGroupFolderData, children,
                    excludes)) {
                changed = true;
            }
        }
        Object[] deletedFolders = panel.treeModel.deletedFolders.toArray();
        // Any deleted entry counts as a change, including one with folder code 0 that the loop
        // below does not delete.
        if (deletedFolders.length > 0)
            changed = true;
        for (int i = 0; i < deletedFolders.length; i++) {
            GroupFolderData data = (GroupFolderData) deletedFolders[i];
            if (data.getFolderCode() != 0)
                panel.deleteFolder(data);
        }
        } finally {
            // Waiters are released when the save work ends, or after a save fails, before
            // runSwingUpdate refreshes the screen.
            callback.signal();
        }
    }

    public void runSwingUpdate() {
        // The refresh is wrapped in beginUpdate and endUpdate on the user settings and is skipped
        // entirely when nothing changed.
        if (changed) {
            ((UserSettings) panel.application.getUserPreferenceData())
                    .beginUpdate();
            panel.refresher
                    .refreshScreen(
                            RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS,
                            null);
            ((UserSettings) panel.application.getUserPreferenceData())
                    .endUpdate();
        }
    }
}
