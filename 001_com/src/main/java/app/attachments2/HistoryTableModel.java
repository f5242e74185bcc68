/*
 * Table model of the history table, where each row is a TransferRow that wraps a TransferItem with
 * its resolved user name and cached state and progress. buildRows creates fresh rows from a
 * transfer array. updateRows compares each row's cached state and progress with the live task and
 * fires an update only for rows that changed. In the status column an active transfer yields a
 * Float progress value, which HistoryTable draws with a progress renderer; other states yield
 * status text.
 */
package app.attachments2;

import com.dorritix.data.UserInfoData;
import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.table.BaseTableModel;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * @file Table model of the Uploads/Downloads History table shown in the
 *       {@link HistoryPanel}.
 */
class HistoryTableModel extends BaseTableModel {

    /**
     * The order here fixes the column indices used in getCellValue and getColumnClass; index 5 is
     * the status column HistoryTable checks.
     */
    final ColumnInfo[] columns = new ColumnInfo[] {
        new ColumnInfo("Resources/LocaleInfo", "File_Name", 100, 10, true),
        new ColumnInfo("Resources/LocaleInfo", "User_Name", 100, 10, true),
        new ColumnInfo("Resources/LocaleInfo", "Transfer_Start_Time", 100, 10, true),
        new ColumnInfo("Resources/LocaleInfo", "Transfer_Stop_Time", 100, 10, true),
        new ColumnInfo("Resources/LocaleInfo", "Size", 100, 10, true),
        new ColumnInfo("Resources/MainPackage/LocaleInfo", "Status", 100, 0, true)
    };

    final HistoryPanel owner;

    HistoryTableModel(HistoryPanel owner) {
        // owner.table must already exist; HistoryPanel creates the table before this model.
        super(owner.table);
        this.owner = owner;
        this.setRows(new ArrayList());
        setColumns(columns);
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        // The status column is declared String, while HistoryTable picks its renderer from the
        // actual value's type; other columns report the class of the first row's value.
        switch (columnIndex) {
            case 2:
            case 3:
                return Date.class;
            case 5:
                return String.class;
            default:
                return getValueAt(0, columnIndex).getClass();
        }
    }

    @Override
    public Object getCellValue(Object rowObject, int columnIndex) {
        TransferRow row = (TransferRow) rowObject;
        switch (columnIndex) {
            case 0:
                return row.task.attachment.getUserName();
            case 1:
                return row.user;
            case 2:
                // Null-checked so a transfer not yet started or stopped shows an empty cell.
                return row.task.getStartTime() == null ? null : row.task.getStartTime().getTime();
            case 3:
                return row.task.getEndTime() == null ? null : row.task.getEndTime().getTime();
            case 4:
                return StringUtils.formatSize(row.task.attachment.getOffset(), false);
            case 5:
                // Active transfers return the cached progress as a Float so the progress renderer
                // is used; any other state shows the task's status text.
                if (row.task.getState() == TransferItem.STATE_ACTIVE) {
                    return (float) row.progress;
                } else {
                    return row.task.getStatusText();
                }
            default:
                return "";
        }
    }

    String getSelectedItems() {
        return "TransferStatus Table";
    }

    /**
     * index follows the iterator so the matching row can be reported. Progress stays 0 unless the
     * task is active and its handle has a transfer. Example: a row cached as active at 40 whose
     * transfer now reports 55 is updated and fires rows updated for that single index.
     */
    void updateRows() {
        int index = 0;
        for (Iterator it = this.getRows().iterator(); it.hasNext(); index++) {
            TransferRow row = (TransferRow) it.next();
            int progress = 0;
            if (row.task.isActive() && row.task.getHandle().getTransfer() != null) {
                progress = row.task.getHandle().getTransfer().getProgress();
            }

            // Rows whose state and progress are unchanged fire nothing, so the timer's polling
            // does not repaint them.
            if ((row.state != row.task.getState()) || (row.progress != progress)) {
                row.state = row.task.getState();
                row.progress = progress;
                fireTableRowsUpdated(index, index);
            }
        }
    }

    /**
     * Builds the table rows for the given transfer items, resolving the name
     * of the user of each transfer.
     * 
     * @param viewType
     *            An integer where 0 represents uploads and 1 represents
     *            downloads.
     * @param transfers
     *            An array of objects of type {@link TransferItem} to show.
     * @return List
     */
    List buildRows(int viewType, TransferItem[] transfers) {
        ArrayList rows = new ArrayList();

        // Looked up once per build rather than once per row.
        UserInfoData me = owner.preferences.getMyUserInfoData();
        UserInfoData[] all = owner.application.getMessengerModule().getUserInfoData(MessengerModuleInterface.UserInfoType.DEFAULT);

        for (TransferItem task : transfers) {
            TransferRow row = new TransferRow(owner);
            row.task = task;
            row.state = row.task.getState();
            row.user = "";
            // direction holds a user code. The current user's code shows their own name, the
            // server user code shows the file server label, and any other code is searched among
            // all users; with no match the name stays empty.
            if (task.direction == owner.application.getGlobalPool().getUserIDCode()) {
                // transfer of the current user
                row.user = me.toString();
            } else if (task.direction != owner.preferences.serverUserIDCode) {
                // transfer of another user: look up the user's name
                for (UserInfoData user : all) {
                    if (user.getUserCode() == task.direction) {
                        row.user = user.toString();
                        break;
                    }
                }
            } else {
                row.user = LocaleUtils.getString("Resources/LocaleInfo", "UVC_File_Server");
            }

            rows.add(row);
        }

        return rows;
    }
}
