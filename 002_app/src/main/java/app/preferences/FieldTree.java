/*
 * Tree table that shows the panel's FieldTreeModel, built with expand mode 0, and adds
 * double-click editing on top of the base class's click handling.
 */
package app.preferences;

import com.dorritix.table.model.TreeTable;

import java.awt.event.MouseEvent;

class FieldTree extends TreeTable
{
    final CustomFieldsPanel panel;
    
    public FieldTree(final CustomFieldsPanel panel, final FieldTreeModel treeTableModel) {
        super(treeTableModel, true);
        this.panel = panel;
        this.setExpandMode(0);
    }
    
    @Override
    public void mouseClicked(final MouseEvent mouseEvent) {
        super.mouseClicked(mouseEvent);
        // Double click edits the selected entry while online
        if (mouseEvent.getClickCount() == 2 && !this.panel.globalPool.isWorkingOffline()) {
            this.panel.showFieldDialog(false);
        }
    }
}
