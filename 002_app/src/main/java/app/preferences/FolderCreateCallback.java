/*
 * Applies the result of a FolderDetailDialog once it closes, and does nothing unless the user
 * confirmed. A confirmed folder is marked modified and has its share and excluded target lists
 * recorded if none were stored yet. It is then added under the parent when new, or relabelled and
 * refreshed when edited, and its color settings are kept for the later save.
 */
package app.preferences;

import com.dorritix.data.UserColorsAndSettingsData;

class FolderCreateCallback implements Runnable {

    final FolderDetailDialog dialog;
    final boolean isNew;
    final FolderNode parentFolder;
    final FolderPanel panel;

    FolderCreateCallback(FolderPanel panel, FolderDetailDialog dialog,
            boolean create, FolderNode parent) {
        this.panel = panel;
        this.dialog = dialog;
        isNew = create;
        parentFolder = parent;
    }

    @SuppressWarnings("unchecked")
    public void run() {
        if (dialog.isConfirmed()) {
            dialog.getFolder().bModified = true;
            if (panel.childLists.get(dialog.getFolder()) == null) {
                panel.childLists.put(dialog.getFolder(),
                        dialog.getShareTargets());
                panel.sortLists.put(dialog.getFolder(),
                        dialog.getExcludedTargets());
            }
            if (isNew)
                panel.updateFolder(parentFolder, dialog.getFolder());
            else {
                // When editing, FolderPanel.editFolder passes the edited node itself as
                // parentFolder, so this copies that node's description into its label.
                parentFolder.label = parentFolder.data.getDescription();
                panel.treeModel.refreshNode(parentFolder);
            }

            UserColorsAndSettingsData folderDetails = dialog.buildUserColors();
            if (folderDetails != null)
                panel.colorSettings.put(dialog.getFolder(), folderDetails);
        }
    }
}
