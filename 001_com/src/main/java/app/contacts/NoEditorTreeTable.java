/*
 * Tree table that turns on the tree renderer's forceForeground flag and opens no editor on any
 * cell whose value is a CustomCellValue.
 */
package app.contacts;

import java.awt.Component;

import javax.swing.table.TableCellEditor;

import com.dorritix.columns.model.TreeCellRendererBase;
import com.dorritix.table.model.BaseTreeModel;
import com.dorritix.table.model.CustomCellValue;
import com.dorritix.table.model.TreeTable;

class NoEditorTreeTable extends TreeTable
{

    public NoEditorTreeTable(ContactSelectionPanel p0, BaseTreeModel p1)
    {
        super(p1, true);
        panel = p0;
        ((TreeCellRendererBase)getTree().getCellRenderer()).forceForeground = true;
    }

    @Override
    public Component prepareEditor(TableCellEditor ed, int row, int column)
    {
        // JTable treats a null component as a failed edit. User and folder nodes in the tree
        // column therefore stay unedited even where the model reports them as editable.
        if (getValueAt(row, column) instanceof CustomCellValue)
            return null;
        else
            return super.prepareEditor(ed, row, column);
    }

    final ContactSelectionPanel panel;
}
