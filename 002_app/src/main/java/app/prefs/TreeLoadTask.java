/*
 * Loads the color tree in two steps: run builds user rows into loadedItems, then runSwingUpdate
 * makes them the root's children, fires a structure change from the root, expands rows and resets
 * the cursor.
 */
package app.prefs;

import com.dorritix.richtext.SwingTask;

import java.util.ArrayList;

class TreeLoadTask implements SwingTask {
    ArrayList loadedItems;
    final FolderColorPanel owner;

    TreeLoadTask(FolderColorPanel panel) {
        super();
        owner = panel;
        loadedItems = null;
    }

    public void run() {
        loadedItems = owner.tableModel.buildRows(false);
    }

    public void runSwingUpdate() {
        owner.tableModel.getRootNode().getChildren().clear();
        if (null != loadedItems)
            owner.tableModel.getRootNode().getChildren().addAll(loadedItems);

        Object  treePath[] = {owner.tableModel.getRoot()};
        owner.tableModel.fireStructureChanged(owner.tableModel, treePath, null, null);
        // getRowCount grows as rows expand, so nested rows are expanded too.
        for (int i = 0; i < owner.table.getTree().getRowCount(); i++)
            owner.table.getTree().expandRow(i);

        owner.setCursor(null);
    }
}
