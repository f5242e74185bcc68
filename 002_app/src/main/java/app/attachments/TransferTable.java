/*
 * Table that draws the Status column (model index 5) with a progress renderer whenever that cell
 * holds a Float.
 */
package app.attachments;

import com.dorritix.richtext.EnhancedTable;
import com.dorritix.richtext.ProgressCellRenderer;

import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
class TransferTable extends EnhancedTable {

    private final ProgressCellRenderer progressRenderer = new ProgressCellRenderer(true);
    final UploadHistoryPanel parentPanel;

    TransferTable(final UploadHistoryPanel parentPanel) {
        super();
        this.parentPanel = parentPanel;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // Converting to the model index keeps the check on the Status column even after the user
        // reorders columns.
        if (convertColumnIndexToModel(column) == 5) {
            if (getValueAt(row, column) instanceof Float) {
                return progressRenderer;
            } else {
                return super.getCellRenderer(row, column);
            }
        }
        return super.getCellRenderer(row, column);
    }

}
