/*
 * Runs after an EditFolderDialog closes; on confirmation it marks the folder modified and
 * refreshes whichever tree node the panel has selected.
 */
package app.preferences;

class FolderEditCallback implements Runnable {

    final EditFolderDialog dialog;
    final FolderPanel panel;

    FolderEditCallback(FolderPanel panel, EditFolderDialog dialog) {
        this.panel = panel;
        this.dialog = dialog;
    }

    public void run() {
        if (dialog.isConfirmed()) {
            dialog.folder.bModified = true;
            FolderNode folder = panel.getSelectedFolder();
            panel.treeModel.refreshNode(folder);
        }
    }
}
