/*
 * Sync handler for TaskGroupResources that, besides the base row handling, keeps TaskResources
 * pointing at a group resource when that resource's code changes. openSyncCursor prepares the
 * extra UPDATE, updateKey runs it after the base key change, and closeResources releases it.
 * updateKey therefore needs openSyncCursor to have returned a cursor first.
 */
package app.sync.tables;

import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class TaskGroupResourceSyncStatement extends SyncDatabaseObject
{
    /**
     * Null until openSyncCursor obtains a non-null cursor, and null again after closeResources.
     */
    protected PreparedStatement resourceUpdate;
    final TaskGroupResourceTable table;
    
    TaskGroupResourceSyncStatement(TaskGroupResourceTable taskgroupresourcetable, String[] columns)
    {
        super(columns);
        this.resourceUpdate = null;
        this.table = taskgroupresourcetable;
    }
    
    @Override
    protected void closeResources()
    {
        super.closeResources();
        try {
            if (this.resourceUpdate != null){
                this.resourceUpdate.close();
            }
        }
        catch (Throwable t) { }
        // Reset even when close threw, so after cleanup the field does not refer to a closed
        // statement.
        this.resourceUpdate = null;
    }
    
    @Override
    protected ResultSet openSyncCursor(final GlobalPoolInterface globalPool, final Connection connection, final SyncTable syncTable) throws SQLException
    {
        final ResultSet resultSet = super.openSyncCursor(globalPool, connection, syncTable);
        if (resultSet == null) {
            return null;
        }
        this.resourceUpdate = connection.prepareStatement("UPDATE TaskResources SET TaskGroupResourceCode = ? WHERE TaskGroupResourceCode = ?");
        return resultSet;
    }
    
    @Override
    protected int updateKey(final long key, final long newCode, final ResultSet syncSet, final ResultSetInterface localSet) throws SQLException
    {
        final int result = super.updateKey(key, newCode, syncSet, localSet);
        // Only a changed code needs rewriting. For example, key -3 becoming 812 moves every
        // TaskResources row with TaskGroupResourceCode -3 to 812. Both codes are bound as int.
        if (key != newCode) {
            this.resourceUpdate.clearParameters();
            this.resourceUpdate.setInt(1, (int)newCode);
            this.resourceUpdate.setInt(2, (int)key);
            this.resourceUpdate.executeUpdate();
        }
        return result;
    }
}
