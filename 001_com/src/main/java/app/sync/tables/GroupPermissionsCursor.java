/*
 * Extends the generic sync cursor for GroupPermissions. When a row comes in with upload set, the
 * cursor compares it with the stored permission row and, if they differ, resets the user's table
 * permissions for the folder type through GroupsSync.applyRecordTypePermissions. In every case the
 * base class then handles the row.
 */
package app.sync.tables;

import com.dorritix.data.GroupFolderData;
import app.localdb.DateIndex;
import app.localdb.SyncDatabaseObject;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

class GroupPermissionsCursor extends SyncDatabaseObject {
    /**
     * Prepared on first use in syncRow and reused for every later row; it is null before that and
     * again after closeResources.
     */
    PreparedStatement permissionsStatement = null;
    final GroupPermissionsSync owner;

    GroupPermissionsCursor(GroupPermissionsSync groupPermissionsSync, String[] columnNames) {
        super(columnNames);
        this.owner = groupPermissionsSync;
    }

    @Override
    protected void closeResources() {
        super.closeResources();
        try {
            if (this.permissionsStatement != null) {
                this.permissionsStatement.close();
            }
        } catch (Throwable th) {
        }
        // Nulling the field after closing makes a later syncRow prepare a fresh statement rather
        // than reuse a closed one; any close failure is ignored.
        this.permissionsStatement = null;
    }

    @Override
    protected int readCount(ResultSet resultSet) throws SQLException {
        // The row count comes from the fourth column of the count query's result.
        return resultSet.getInt(4);
    }

    @Override
    protected DateIndex syncRow(Connection localConn, Date[] date, boolean upload) throws UnsupportedEncodingException, SQLException {
        if (upload) {
            boolean apply = false;
            // The key read is narrowed to int, matching the int columns
            // in the local table.
            int groupCode = (int) readRecordKey(this.syncProcedure);
            int code = this.syncProcedure.getLong(getProcedureType());
            short userAccess = this.syncProcedure.getShort(getProcedureType() + 3);
            short status = this.syncProcedure.getShort(getProcedureType() + 4);
            // Fields are read at fixed offsets from getProcedureType(): the code compared with the
            // pool's user ID at the base, access at +3, status at +4 and record type at +5.
            short recordType = this.syncProcedure.getShort(getProcedureType() + 5);
            // Permissions of other users are reset when the stored access or status differs, or the record is new
            if (code != pool.getUserIDCode()) {
                short localUserAccess;
                if (this.permissionsStatement == null) {
                    this.permissionsStatement = localConn.prepareStatement("SELECT GroupPermissions.UserAccess, GroupPermissions.Status FROM GroupPermissions WHERE Code = ?");
                }
                this.permissionsStatement.clearParameters();
                this.permissionsStatement.setInt(1, groupCode);
                // The lookup runs before super.syncRow, so it sees the local row as stored before
                // this row is handled. Example: stored access 2 and status 0 against incoming
                // access 2 and status 1 sets apply.
                ResultSet rs = this.permissionsStatement.executeQuery();
                Throwable th = null;
                try {
                    if (rs.next()) {
                        localUserAccess = rs.getShort(1);
                        if (!(status == rs.getShort(2) && userAccess == localUserAccess)) {
                            apply = true;
                        }
                    } else {
                        apply = true;
                    }
                } catch (Throwable th22) {
                    th = th22;
                    throw th22;
                } finally {
                    // Mirrors try-with-resources: if the body threw, a close failure is attached
                    // as suppressed so the original exception still propagates.
                    if (rs != null) {
                        if (th != null) {
                            try {
                                rs.close();
                            } catch (Throwable e) {
                                th.addSuppressed(e);
                            }
                        } else {
                            rs.close();
                        }
                    }
                }
            }
            if (apply) {
                GroupsSync.applyRecordTypePermissions(this.pool, code, GroupFolderData.RecordType.fromDbValue(recordType));
            }
        }
        // The base sync runs for every row in both directions, whether or not permissions were
        // reset.
        return super.syncRow(localConn, date, upload);
    }
}
