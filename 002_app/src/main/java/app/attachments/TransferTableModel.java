/*
 * Table model for the transfer history. buildRows turns Transfer objects into HistoryRow entries
 * labelled with a user name. getCellValue maps each row onto six columns, and Status gives a Float
 * progress for queued transfers and a status text for the rest. refreshStatus polls each
 * transfer's state and session progress and fires an update only for the rows whose cached values
 * changed.
 */
package app.attachments;

import com.dorritix.data.UserInfoData;
import com.dorritix.ui.table.ListTableModel;
import com.dorritix.h.renderer.TableColumnInfo;
import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "RedundantIfStatement"})
class TransferTableModel extends ListTableModel {

    final UploadHistoryPanel parentPanel;

    // Order must match the cases in getCellValue. Status takes its text from a different resource
    // bundle than the other columns.
    final TableColumnInfo[] columns = {
            new TableColumnInfo("Resources/LocaleInfo", "File_Name", 100, 10, true),
            new TableColumnInfo("Resources/LocaleInfo", "User_Name", 100, 10, true),
            new TableColumnInfo("Resources/LocaleInfo", "Transfer_Start_Time", 100, 10, true),
            new TableColumnInfo("Resources/LocaleInfo", "Transfer_Stop_Time", 100, 10, true),
            new TableColumnInfo("Resources/LocaleInfo", "Size", 100, 10, true),
            new TableColumnInfo("Resources/MainPackage/LocaleInfo", "Status", 100, 0, true),
    };

    TransferTableModel(final UploadHistoryPanel parentPanel) {
        super(parentPanel.historyTable);
        this.parentPanel = parentPanel;
        setFallbackColumn(2);
        // Starts with an empty list rather than null; getRowCount still handles null and returns
        // 0.
        setRows(new ArrayList());
    }

    public int getRowCount() {
        return (getRows() == null) ? 0 : getRows().size();
    }

    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int i) {
        return columns[i].toString();
    }

    @Override
    public Class getColumnClass(int i) {
        // Columns 2 and 3 are fixed as Date and 5 as String. Any other column takes the class of
        // its value in row 0, or Object when there are no rows.
        if (i == 2 || i == 3)
            return Date.class;
        else if (i == 5)
            return String.class;
        else if (getRowCount() == 0)
            return Object.class;
        else
            return getValueAt(0, i).getClass();
    }

    @Override
    public boolean isCellEditable(int i, int j) {
        return false;
    }

    @Override
    public Object getCellValue(Object current, int i) {
        // Every row is expected to be a HistoryRow; any other type throws ClassCastException.
        HistoryRow row = (HistoryRow) current;

        switch (i) {
            case 0:
                return row.transfer.entry.getOwner();

            case 1:
                return row.label;

            // Null when the transfer has no start, otherwise the result of getTime() on it.
            case 2:
                return row.transfer.getStartedAt() == null ? null : row.transfer.getStartedAt().getTime();

            case 3:
                return row.transfer.getStateChangedAt() == null ? null : row.transfer.getStateChangedAt().getTime();

            case 4:
                return Utils.formatByteSize(row.transfer.entry.getSize(), false);

            case 5:
                // Queued transfers yield a Float of row.completed, which TransferTable draws as a
                // progress bar.
                if (row.transfer.getState() == Transfer.QUEUED) {
                    return new Float(row.completed);
                } else {
                    return row.transfer.getStatusText();
                }
        }
        return "";
    }

    String getSelectedItems() {
        return "TransferStatus Table";
    }

    // completed stays 0 unless the transfer is active and its session has progress. index follows
    // the list order so the fired update targets the matching table row.
    void refreshStatus() {
        List<HistoryRow> rows = getRows();
        int index = 0;
        for (HistoryRow row : rows) {
            int completed = 0;
            if (row.transfer.isActive()) {
                if (row.transfer.getSession().getProgress() != null) {
                    completed = row.transfer.getSession().getProgress().getCompleted();
                }
            }
            // Fires only on a change of state (cached in total) or of progress, which avoids
            // repainting unchanged rows.
            if (row.total != row.transfer.getState() || row.completed != completed) {
                row.total = row.transfer.getState();
                row.completed = completed;
                fireTableRowsUpdated(index, index);
            }
            index++;
        }
    }

    // Builds a row per transfer, caching its state in total and choosing a label from
    // transfers[i].kind.
    List buildRows(int rawIndex, Transfer[] transfers) {
        ArrayList list = new ArrayList();
        UserInfoData myUserInfoData = parentPanel.preferences.getMyUserInfoData();
        UserInfoData[] userInfoData = parentPanel.application.getMessengerModule().getUserInfoData(MessengerModuleInterface.UserInfoType.DEFAULT);
        for (int i = 0; i < transfers.length; i++) {
            HistoryRow historyRow = new HistoryRow(parentPanel);
            historyRow.transfer = transfers[i];
            historyRow.total = historyRow.transfer.getState();

            historyRow.label = "";
            // Checked before the file server code, so if both codes are equal the own user's label
            // wins.
            if (transfers[i].kind == parentPanel.application.getGlobalPool().getUserIDCode()) {
                historyRow.label = myUserInfoData.toString();
            } else if (transfers[i].kind != parentPanel.preferences.fileServerUserCode) {
                // Linear search that takes the first user with a matching code; with no match the
                // label stays empty.
                for (int j = 0; j < userInfoData.length; j++) {
                    if (userInfoData[j].getUserCode() == transfers[i].kind) {
                        historyRow.label = userInfoData[j].toString();
                        break;
                    }
                }
            } else {
                historyRow.label = LocaleUtils.getString("Resources/LocaleInfo", "UVC_File_Server");
            }

            list.add(historyRow);
        }
        return list;
    }

}
