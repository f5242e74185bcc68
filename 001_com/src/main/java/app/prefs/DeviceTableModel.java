/*
 * Backs a Swing table of sync devices with a list of SyncDeviceEntry rows in four columns: name,
 * host text, enabled flag and online flag. loadDevices fills the list from a remote procedure and
 * swaps it in under the model lock. addRow appends an unsaved entry, selects it and scrolls to it,
 * then sets a flag that getValueAt consumes to open the name editor once that row is rendered.
 * removeRow moves rows into deletedRows, and setValueAt writes edits straight into the entries.
 */
package app.prefs;

import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.utils.UVCLogger;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

class DeviceTableModel extends AbstractTableModel {
	final ColumnInfo columns[];
	/**
	 * Holds SyncDeviceEntry objects; loadDevices replaces the whole list rather than editing it.
	 */
	ArrayList rows;
	/**
	 * Entries taken out by removeRow are kept here; nothing in this class clears the list.
	 */
	ArrayList deletedRows;
	/**
	 * Set by addRow and cleared by the first getValueAt read of the last row.
	 */
	private boolean editPending = false;
	final SyncPreferencePanel owner;
	
	DeviceTableModel(SyncPreferencePanel syncPanel) {
		this.owner = syncPanel;
		this.columns = new ColumnInfo[] {
				new ColumnInfo(null, owner.localeBundle.getString("Device_ID"), 100, 10, true),
				new ColumnInfo("Resources/MainPackage/LocaleInfo", "Description", 40, 10, true),
				new ColumnInfo(null, owner.localeBundle.getString("Active"), 20, 0, true),
				new ColumnInfo(null, owner.localeBundle.getString("Unicode"), 20, 0, true)
		};
		this.rows = new ArrayList();
		this.deletedRows = new ArrayList();
	}
	
	synchronized SyncDeviceEntry getRow(int rowIndex) {
		return (SyncDeviceEntry) this.rows.get(rowIndex);
	}
	
	synchronized void removeRow(int rowIndex) {
		this.deletedRows.add(this.rows.get(rowIndex));
		this.rows.remove(rowIndex);
		this.fireTableRowsDeleted(rowIndex, rowIndex);
	}
	
	synchronized void addRow( String name, String path, boolean bActive) {
		// A new entry gets device id 0 and an empty host, so isCellEditable keeps its name
		// editable only while its path is "Mobile".
		this.rows.add(new SyncDeviceEntry(owner, 0, name, "", path, true, false));
		final int rowCount = this.rows.size();
		editPending = bActive;
		// The insert is fired before selecting so that the table's row count already includes the
		// new row.
		fireTableRowsInserted(rowCount-1, rowCount-1);
		owner.deviceTable.setRowSelectionInterval(rowCount-1, rowCount-1);
		Rectangle rowRect = owner.deviceTable.getCellRect(rowCount-1, 0, false);
		if (rowRect != null) {
			owner.deviceTable.scrollRectToVisible(rowRect);
		}
	}

	@Override
	public int getRowCount() {
		return this.rows == null ? 0 : this.rows.size();
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public String getColumnName( int column) {
		return columns[column].toString();
	}

	@Override
	public Class getColumnClass( int column) {
		// The type comes from row 0; with no rows getValueAt returns "", so every column then
		// reports String.
		return getValueAt(0, column).getClass();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex == 0 ) {
			// the name is editable only for a new, not yet stored 'Mobile' entry
			SyncDeviceEntry entry = (SyncDeviceEntry) this.rows.get(rowIndex);
			if (entry.deviceId != 0 || !"Mobile".equals (entry.path)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public synchronized Object getValueAt(int rowIndex, int columnIndex) {
		int rowCount = getRowCount();
		// Out-of-range rows, including any row of an empty model, read as "" instead of throwing.
		if (rowIndex < 0 || rowIndex >= rowCount) {
			return "";
		}
		if (rowIndex == rowCount-1) {
			// start editing a freshly added row once it is rendered
			if (this.editPending) {
				this.editPending = false;
				// Deferred so editing starts after the current render; rowCount is captured at
				// read time, so with 3 rows the editor opens on row 2 at model column 0's view
				// position.
				SwingUtilities.invokeLater(() -> {
					owner.deviceTable.editCellAt( rowCount-1, owner.deviceTable.convertColumnIndexToView( 0));
					Component editor = owner.deviceTable.getEditorComponent();
					editor.requestFocus();
					if (editor instanceof JTextField) {
						((JTextField) editor).selectAll();
					}
				});
			}
		}
        final SyncDeviceEntry entry = (SyncDeviceEntry) this.rows.get(rowIndex);
		switch( columnIndex) {
		case 0:	return entry.name;
				
		case 1: return entry.host;
				
		case 2: return (entry.enabled ? Boolean.TRUE : Boolean.FALSE);
				
		case 3: return (entry.online ? Boolean.TRUE : Boolean.FALSE);
				
		default:
			return "";
		}
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		SyncDeviceEntry entry = (SyncDeviceEntry) this.rows.get(rowIndex);
		// Any edit marks the entry, even one that leaves the value unchanged.
		entry.trusted = true;
		switch( columnIndex) {
		case 0:
            entry.name = value.toString();
            // Names are clipped to 128 characters, so a 130-character name keeps its first 128.
            if (entry.name.length() > 128) {
                entry.name = entry.name.substring( 0, 128);
            }
			break;
			
		case 1:
            entry.host = value.toString();
            // Host text is capped at 100 characters in the same way.
            if (entry.host.length() > 100) {
                entry.host = entry.host.substring( 0, 100);
            }
			break;
			
		// Columns 2 and 3 expect Boolean values; a value of another type throws ClassCastException
		// here.
		case 2: entry.enabled = ((Boolean) value).booleanValue();
			break;
			
		case 3: entry.online = ((Boolean) value).booleanValue();
			break;
		}
	}
	
	int loadDevices() {
        // Rows are built in a local list so readers never see a half-filled model; the swap
        // happens under the lock at the end.
        ArrayList rows = new ArrayList();
        RemoteProcedureInterface procedure = owner.globalPool.getRemoteProcedure( "GV_SyncSelectUserDevices_301", 1, null);
        procedure.setShowWarningMessage( false);
        final int resyncProcedureVersion = 1;
        procedure.setParamValue( 0, (short)resyncProcedureVersion);
        procedure.executeQuery( false);
        while ( procedure.moveNext()) {
            try {
                // These account settings are overwritten on every row, so the last row read sets
                // them.
                this.owner.syncEnabled = procedure.getBoolean( 0);
                this.owner.syncPassword = procedure.getString( 1);
                final String deviceName = procedure.getStringNoNull( 3);
                final String deviceDescription = procedure.getStringNoNull( 4);
                final String path = procedure.getStringNoNull( 5);
                int devId = procedure.getLong( 6);
                // A row with device id 0 only carries the settings read above and adds no entry.
                if( devId == 0){
                    continue;
                }
                final boolean devEnabled = procedure.getBoolean( 7);
                final boolean online = procedure.getBoolean( 8);
                rows.add( new SyncDeviceEntry( owner, devId, deviceName, deviceDescription, path, devEnabled, online));
            }
            catch ( Throwable t) {
                UVCLogger.logException( t, "GV_SyncSelectUserDevices_301: " + t, false);
            }
        }
        procedure.close();
		synchronized( this){
			this.rows = rows;
		}
        // Every path that reaches here returns 1.
        return 1;
	}
}
