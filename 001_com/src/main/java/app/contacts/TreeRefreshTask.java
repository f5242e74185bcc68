/*
 * Refreshes the color tree in two calls. run builds the user nodes. runSwingUpdate then swaps them
 * in as the root's children, fires a structure change from the root, expands all rows and resets
 * the panel cursor. If run left loadedItems null, the root ends up empty.
 */
package app.contacts;

import com.dorritix.ui.SwingUpdateTask;

import java.util.ArrayList;

class TreeRefreshTask implements SwingUpdateTask
{

    TreeRefreshTask(ContactSelectionPanel p)
    {
        panel = p;
        loadedItems = null;
    }

    @Override
    public void run()
    {
        loadedItems = panel.loader.buildUserNodes(false);
    }

    @Override
    public void runSwingUpdate()
    {
        panel.loader.getRootNode().getChildren().clear();
        if (loadedItems != null)
            panel.loader.getRootNode().getChildren().addAll(loadedItems);
        Object objs[] = {
            panel.loader.getRoot()
        };
        panel.loader.fireTreeStructureChanged(panel.loader, objs, null, null);
        // getRowCount is re-read on each pass, so rows revealed by expanding earlier rows are
        // expanded too.
        for (int i = 0; i < panel.table.getTree().getRowCount(); i++)
            panel.table.getTree().expandRow(i);

        panel.setCursor(null);
    }

    final ContactSelectionPanel panel;
    ArrayList loadedItems;
}
