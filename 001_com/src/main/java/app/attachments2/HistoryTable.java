package app.attachments2;

import com.dorritix.ui.EnhancedTable;
import com.dorritix.ui.ProgressCellRenderer;

import javax.swing.table.TableCellRenderer;

/**
 * @file Table for the upload/download history, backed by a
 *       {@link HistoryTableModel}; shows a progress renderer in the status
 *       column.
 */
class HistoryTable extends EnhancedTable {

    private final ProgressCellRenderer progressRenderer = new ProgressCellRenderer(true);
    final HistoryPanel owner;

    HistoryTable(HistoryPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // The view column is converted to its model index, so the progress renderer follows the
        // status column after the user reorders columns. Only active transfers put a Float there;
        // status text uses the default renderer.
        if (convertColumnIndexToModel(column) != 5) {
            return super.getCellRenderer(row, column);
        } else if (getValueAt(row, column) instanceof Float) {
            return progressRenderer;
        } else {
            return super.getCellRenderer(row, column);
        }
    }
}
