/*
 * Tree table that shows the color model, with node colors switched off in the tree renderer.
 */
package app.prefs;

import com.dorritix.h.renderer.TreeNodeRenderer;
import com.dorritix.h.treetable.ParentNode;
import com.dorritix.table.model.TreeTable;

import java.awt.Component;

import javax.swing.table.TableCellEditor;

class ColorTable extends TreeTable {
    final FolderColorPanel view;

    public ColorTable(FolderColorPanel panel, com.dorritix.h.treetable.AbstractTreeModel model) {
        super(model, true);
        view = panel;
        ((TreeNodeRenderer)getTree().getCellRenderer()).ignoreNodeColors = true;
    }

    /**
     * Returns no editor when the cell value is a ParentNode, as in column 0 of user and subgroup
     * rows, so those cells cannot be edited.
     */
    @Override
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        Object obj = getValueAt(row, column);
        return obj instanceof ParentNode ? null : super.prepareEditor(editor, row, column);
    }
}
