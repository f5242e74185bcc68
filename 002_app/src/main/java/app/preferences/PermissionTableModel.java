/*
 * Table model with three columns over the owner dialog's rows: the name, an access label taken
 * from the low four bits, and a Boolean from bit 128. Edits go through setValueAt, which marks the
 * row modified and mirrors its bits into ContactSettings. removeRow moves rows into deletedRows
 * for savePermissions to send. fillRows, called from ContactLoadTask, appends either the contacts
 * with access above zero or rows queried for the owner's object and record. Row access from that
 * task is guarded by locking on the model.
 */
package app.preferences;

import app.fileattachments.UserDataQuery;

import com.dorritix.data.GroupFolderData;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.h.renderer.TableColumnInfo;
import com.dorritix.utils.UVCLogger;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

class PermissionTableModel extends AbstractTableModel {

    final FolderPermissionsDialog owner;

    /**
     * The order name, access, private flag matches the switch in getValueAt; the dialog attaches
     * the combo editor to entry 1.
     */
    final TableColumnInfo[] columns;
    ArrayList deletedRows;
    ArrayList rows;

    PermissionTableModel( FolderPermissionsDialog dialog ) {
        this.owner = dialog;
        this.columns = new TableColumnInfo[3];
        this.columns[0] = new TableColumnInfo( null, dialog.bundle.getString( "Name" ), 100, 10, true );
        this.columns[1] = new TableColumnInfo( null, dialog.bundle.getString( "Access" ), 20, 0, true );
        this.columns[2] = new TableColumnInfo( null, dialog.bundle.getString( "Allow_Private" ), 20, 0, true );
        this.rows = new ArrayList();
        this.deletedRows = new ArrayList();
    }

    /**
     * No bounds check; an index outside the list makes ArrayList throw.
     */
    synchronized PermissionRow getRow( int rowIndex ) {
        return (PermissionRow) this.rows.get( rowIndex );
    }

    /**
     * The row is kept in deletedRows so a later save can send its removal.
     */
    synchronized void removeRow( int rowIndex ) {
        this.deletedRows.add( this.rows.get( rowIndex ) );
        this.rows.remove( rowIndex );
        this.fireTableRowsDeleted( rowIndex, rowIndex );
    }

    /**
     * A null list counts as zero rows.
     */
    public int getRowCount() {
        return this.rows == null ? 0 : this.rows.size();
    }
    
    public int getColumnCount() {
        return this.columns.length;
    }
    
    public String getColumnName(int columnIndex) {
        return this.columns[columnIndex].toString();
    }
    
    /**
     * Takes the class from row 0's value, so column 2 reports Boolean, which JTable shows as a
     * check box. With no rows getValueAt returns "", which gives String.
     */
    public Class getColumnClass(int columnIndex) {
        return this.getValueAt( 0, columnIndex).getClass();
    }
    
    /**
     * Offline, every cell is read-only; the name column is always read-only. For the access column
     * it also sets the shared combo to the row's current label before the editor opens.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if ( this.owner.globalPool.isWorkingOffline() || columnIndex == 0) {
            return false;
        } else {
            if ( columnIndex == 1 ) {
                this.owner.accessCombo.setSelectedItem(this.getValueAt(rowIndex, columnIndex));
            }

            return true;
        }
    }
    
    /**
     * An index out of range returns "". Access uses bits & 15: 0 gives "", 1 gives the first
     * label, 2 gives Full, and for a calendar any other value gives Read_Only. Example: calendar
     * bits 132 give 4, so calendarAccessLabels[1].
     */
    public synchronized Object getValueAt(int rowIndex, int columnIndex) {
        int rowCount = this.getRowCount();
        if (rowIndex >= 0 && rowIndex < rowCount) {
            PermissionRow permissionRow = (PermissionRow) this.rows.get( rowIndex );
            switch (columnIndex) {
            case 0:
                return permissionRow.displayName;
            case 1:
                if ((permissionRow.permissionBits & 15) == 0) {
                    return "";
                } else if (this.owner.recordType == GroupFolderData.RecordType.CALENDAR) {
                    if ((permissionRow.permissionBits & 15) == 1) {
                        return this.owner.calendarAccessLabels[0];
                    } else {
                        return (permissionRow.permissionBits & 15) == 2 ? this.owner.calendarAccessLabels[2]
                                : this.owner.calendarAccessLabels[1];
                    }
                } else {
                    return (permissionRow.permissionBits & 15) == 2 ? this.owner.accessLabels[1]
                            : this.owner.accessLabels[0];
                }
            case 2:
                return (permissionRow.permissionBits & 128) > 0 ? Boolean.TRUE : Boolean.FALSE;
            default:
                return "";
            }
        } else {
            return "";
        }
    }
    
    /**
     * Any column marks the row modified and mirrors its bits into the settings. For column 1 the
     * passed value is ignored and the combo's selected index is used. For column 2, & 127 clears
     * bit 128, which is then set again only when the value is true.
     */
    public void setValueAt(Object object, int rowIndex, int columnIndex) {
        PermissionRow permissionRow = (PermissionRow) this.rows.get( rowIndex );
        permissionRow.modified = true;
        switch ( columnIndex ) {
        case 1:
            int accessLevel = this.owner.accessCombo.getSelectedIndex();
            permissionRow.setAccess( this.owner.recordType, accessLevel );
            break;
        case 2:
            permissionRow.permissionBits &= 127;
            if ( (Boolean) object ) {
                permissionRow.permissionBits |= 128;
            }
        }

        permissionRow.saveRecord( this.owner.recordType );
    }
    
    /**
     * Appends to the existing rows and does not replace them. In contact mode contacts must
     * already be loaded, and only contacts with bits above zero are added. Otherwise the query's
     * rows are added, minus any with recordId 0. The query runs outside the lock; only the append
     * is synchronized. It always returns 1.
     */
    int fillRows( boolean isContactTab ) {
        ArrayList newRows = new ArrayList();
        if ( isContactTab ) {
            for ( int i = 0; i < this.owner.contacts.length; ++i ) {
                if ( this.owner.contacts[i].permissionBits > 0 ) {
                    newRows.add( this.owner.contacts[i] );
                }
            }
        } else {
            ResultSetInterface resultSet = new UserDataQuery( 5, 0, this.owner.objectId,
                this.owner.recordId, this.owner.application ).getResultSet();
            if ( resultSet != null ) {
                while ( resultSet.moveNext() ) {
                    try {
                        int recordId = resultSet.getLong( 0 );
                        int userId = resultSet.getLong( 1 );
                        String userName = resultSet.getString( 2 );
                        short permissionBits = resultSet.getShort( 3 );
                        if ( recordId != 0 ) {
                            newRows.add( new PermissionRow( recordId, userId, userName, permissionBits, null ) );
                        }
                    } catch ( Throwable e ) {
                        UVCLogger.logException( e, "GV_SelectGroupPermissions_730: " + e, false );
                    }
                }

                resultSet.close();
            }
        }

        synchronized ( this ) {
            this.rows.addAll( newRows );
            return 1;
        }
    }
}
