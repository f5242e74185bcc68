/*
 * Tree table showing the custom-fields model, with column 0 as the tree column. A double click
 * while online opens the field editor, just as the Edit button does.
 */
package app.prefs;

import com.dorritix.table.model.TreeTable;

import java.awt.event.MouseEvent;

class FieldTree extends TreeTable {
    final CustomFieldsPanel owner;

    public FieldTree(final CustomFieldsPanel parent, final CustomFieldsTreeModel treeModel) {
        super(treeModel, true);
        this.owner = parent;
        this.setTreeColumn(0);
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        super.mouseClicked(e);
        if (e.getClickCount() == 2 && !this.owner.globalPool.isWorkingOffline()) {
            this.owner.openFieldEditor(false);
        }
    }
}
