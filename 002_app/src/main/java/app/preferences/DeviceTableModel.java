/*
 * Table model for the device list shown by SyncPreferencePanel, with one SyncDevice per row and
 * columns for id, description, active and unicode. loadDevices fills the list on a background
 * thread, and table edits then change the SyncDevice objects in place. New rows get status 0 and
 * deleted rows move to removedDevices, which lets SaveSyncTask tell inserts, updates and deletions
 * apart.
 */
package app.preferences;

import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.utils.UVCLogger;
import com.dorritix.h.renderer.TableColumnInfo;

import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

class DeviceTableModel extends AbstractTableModel {
    /**
     * Column headers and sizes, in the same order as getValueAt; the panel applies them as column
     * widths.
     */
    final TableColumnInfo[] columns;
    ArrayList devices;
    /**
     * Read by SaveSyncTask, which sends a deletion for each entry with a nonzero status.
     */
    ArrayList removedDevices;
    private boolean pendingEdit;

    final SyncPreferencePanel panel;

    DeviceTableModel(final SyncPreferencePanel panel) {
        super();
        this.panel = panel;
        String bundle = "Resources/MainPackage/LocaleInfo";
        this.columns = new TableColumnInfo[] { new TableColumnInfo(null, panel.resources.getString("Device_ID"), 100, 10, true), new TableColumnInfo(bundle, "Description", 40, 10, true), new TableColumnInfo(null, panel.resources.getString("Active"), 20, 0, true), new TableColumnInfo(null, panel.resources.getString("Unicode"), 20, 0, true) };
        this.pendingEdit = false;
        this.devices = new ArrayList();
        this.removedDevices = new ArrayList();
    }

    synchronized SyncDevice getDevice(final int row) {
        return (SyncDevice)this.devices.get(row);
    }

    /**
     * Moves the device rather than dropping it, so its deletion can still be sent; the rows after
     * it shift up by one.
     */
    synchronized void hideDevice(final int row) {
        this.removedDevices.add(this.devices.get(row));
        this.devices.remove(row);
        this.fireTableRowsDeleted(row, row);
    }

    /**
     * id becomes the deviceId and descr the deviceType, and the description starts empty. Example:
     * the mobile menu item passes IMEI:? and Mobile, which gives a status-0 row of type Mobile
     * whose id cell is editable.
     */
    synchronized void addNewDevice(final String id, final String descr, final boolean bEditFocus) {
        this.devices.add(new SyncDevice(this.panel, 0, id, "", descr, true, false));
        final int lastRow = this.devices.size();
        this.pendingEdit = bEditFocus;
        this.fireTableRowsInserted(lastRow - 1, lastRow - 1);
        this.panel.deviceTable.setRowSelectionInterval(lastRow - 1, lastRow - 1);
        final Rectangle currentRect = this.panel.deviceTable.getCellRect(lastRow - 1, 0, false);
        if (currentRect != null) {
            this.panel.deviceTable.scrollRectToVisible(currentRect);
        }
    }

    public int getRowCount() {
        return (this.devices == null) ? 0 : this.devices.size();
    }

    public int getColumnCount() {
        return 4;
    }

    @Override
    public String getColumnName(final int column) {
        return this.columns[column].toString();
    }

    @Override
    public Class getColumnClass(final int c) {
        // On an empty table getValueAt returns "", so every column then reports String.
        return this.getValueAt(0, c).getClass();
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        // Only the id cell is restricted: it can be edited only on unsaved (status 0) devices of
        // type Mobile.
        if (column == 0) {
            final SyncDevice sd = (SyncDevice)this.devices.get(row);
            if (sd.status != 0 || !"Mobile".equals(sd.deviceType)) {
                return false;
            }
        }
        return true;
    }

    public synchronized Object getValueAt(final int row, final int column) {
        final int nbRows = this.getRowCount();
        if (row < 0 || row >= nbRows) {
            return "";
        }
        // Start editing a freshly added device once its row is rendered
        if (row == nbRows - 1 && this.pendingEdit) {
            // pendingEdit is cleared first so that later repaints schedule only one edit;
            // invokeLater lets the current paint finish before the editor opens.
            this.pendingEdit = false;
            SwingUtilities.invokeLater(new StartCellEditTask(this, nbRows));
        }
        final SyncDevice device = (SyncDevice)this.devices.get(row);
        switch (column) {
            case 0: {
                return device.deviceId;
            }
            case 1: {
                return device.description;
            }
            case 2: {
                return device.active ? Boolean.TRUE : Boolean.FALSE;
            }
            case 3: {
                return device.unicode ? Boolean.TRUE : Boolean.FALSE;
            }
            default: {
                return "";
            }
        }
    }

    @Override
    public void setValueAt(final Object val, final int row, final int column) {
        final SyncDevice device = (SyncDevice)this.devices.get(row);
        // Any edit marks the device for an update by SaveSyncTask, even when the value is
        // unchanged.
        device.edited = true;
        switch (column) {
            case 0: {
                device.deviceId = val.toString();
                // Ids are cut to 128 characters and descriptions below to 100; a 150-character id
                // keeps its first 128.
                if (device.deviceId.length() > 128) {
                    device.deviceId = device.deviceId.substring(0, 128);
                    break;
                }
                break;
            }
            case 1: {
                device.description = val.toString();
                if (device.description.length() > 100) {
                    device.description = device.description.substring(0, 100);
                    break;
                }
                break;
            }
            case 2: {
                device.active = (Boolean)val;
                break;
            }
            case 3: {
                device.unicode = (Boolean)val;
                break;
            }
        }
    }

    /**
     * Runs in LoadDevicesTask.run on a background thread. Every row rewrites the panel's
     * syncEnabled and syncPassword, so the last row's values remain. Status-0 rows are skipped
     * after those two values are read, and a row that throws is logged and skipped. The list is
     * swapped in under the lock only once it is complete, and the result is always 1.
     */
    int loadDevices() {
        final ArrayList newDevices = new ArrayList();
        final RemoteProcedureInterface operation = this.panel.globalPool.getRemoteProcedure("GV_SyncSelectUserDevices_301", 1, null);
        operation.setParamValue(0, (short)1);
        operation.executeQuery(false);
        while (operation.moveNext()) {
            try {
                this.panel.syncEnabled = operation.getBoolean(0);
                this.panel.syncPassword = operation.getString(1);
                final String deviceId = operation.getStringNoNull(3);
                final String description = operation.getStringNoNull(4);
                final String deviceType = operation.getStringNoNull(5);
                final int status = operation.getLong(6);
                if (status == 0) {
                    continue;
                }
                final boolean bActive = operation.getBoolean(7);
                final boolean bUnicode = operation.getBoolean(8);
                newDevices.add(new SyncDevice(this.panel, status, deviceId, description, deviceType, bActive, bUnicode));
            }
            catch (Throwable e) {
                UVCLogger.logException(e, "GV_SyncSelectUserDevices_301: " + e, false);
            }
        }
        operation.close();
        synchronized (this) {
            this.devices = newDevices;
        }
        return 1;
    }
}
