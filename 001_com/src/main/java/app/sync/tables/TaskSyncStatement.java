/*
 * Sync handler for the Task table. Local rows are sent in repeated passes, and processRow defers
 * any task whose ParentCode is still a local negative code. When a task's code is replaced,
 * updateKey rewrites the old code in Task.ParentCode and in nine referencing columns of other
 * tables, so deferred children can be sent on a later pass. openSyncCursor prepares the ten
 * statements that updateKey uses, and closeResources releases them. Updates, lookups and deletes
 * are scoped by a ParentUserCode taken from this.userCode.
 */
package app.sync.tables;

import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

class TaskSyncStatement extends SyncDatabaseObject
{
    /**
     * Each statement is null until openSyncCursor returns a cursor, and null again after
     * closeResources, so updateKey must only run in between.
     */
    protected PreparedStatement contactLinkUpdate;
    protected PreparedStatement fileAttachmentUpdate;
    protected PreparedStatement alertUpdate;
    protected PreparedStatement repeatUpdate;
    protected PreparedStatement parentCodeUpdate;
    protected PreparedStatement recipientUpdate;
    protected PreparedStatement projectFileUpdate;
    protected PreparedStatement resourceUpdate;
    protected PreparedStatement linkFromUpdate;
    protected PreparedStatement linkToUpdate;
    final TaskTable table;
    /**
     * Set by processRow whenever it defers a row; cleared only at the start of syncLocalToServer.
     */
    private boolean retryRequired;
    
    TaskSyncStatement(TaskTable tasktable, String[] columns)
    {
        super(columns);
        this.contactLinkUpdate = null;
        this.fileAttachmentUpdate = null;
        this.alertUpdate = null;
        this.repeatUpdate = null;
        this.parentCodeUpdate = null;
        this.recipientUpdate = null;
        this.projectFileUpdate = null;
        this.resourceUpdate = null;
        this.linkFromUpdate = null;
        this.linkToUpdate = null;
        this.retryRequired = false;
        this.table = tasktable;
    }
    
    @Override
    protected void closeResources()
    {
        super.closeResources();
        try {
            if (this.contactLinkUpdate != null){
                this.contactLinkUpdate.close();
            }
            if (this.alertUpdate != null){
                this.alertUpdate.close();
            }
            if (this.repeatUpdate != null){
                this.repeatUpdate.close();
            }
            if (this.fileAttachmentUpdate != null){
                this.fileAttachmentUpdate.close();
            }
            if (this.parentCodeUpdate != null){
                this.parentCodeUpdate.close();
            }
            if (this.recipientUpdate != null){
                this.recipientUpdate.close();
            }
            if (this.projectFileUpdate != null){
                this.projectFileUpdate.close();
            }
            if (this.resourceUpdate != null){
                this.resourceUpdate.close();
            }
            if (this.linkFromUpdate != null){
                this.linkFromUpdate.close();
            }
            if (this.linkToUpdate != null){
                this.linkToUpdate.close();
            }
        }
        catch (Throwable t) { }
        // All ten fields are reset even if a close threw, so after cleanup no field refers to a
        // closed statement.
        this.recipientUpdate = null;
        this.parentCodeUpdate = null;
        this.fileAttachmentUpdate = null;
        this.repeatUpdate = null;
        this.alertUpdate = null;
        this.contactLinkUpdate = null;
        this.linkToUpdate = null;
        this.linkFromUpdate = null;
        this.resourceUpdate = null;
        this.projectFileUpdate = null;
    }
    
    @Override
    public boolean syncLocalToServer(final GlobalPoolInterface globalPool, final Connection connection, final SyncTable syncTable) {
        // Cleared once, before the passes, not between them.
        this.retryRequired = false;
        // repeat while rows were skipped because their parent task was not synced yet
        for (int i = 0; i < 10; ++i) {
            if (!super.syncLocalToServer(globalPool, connection, syncTable)) {
                return false;
            }
            if (!this.retryRequired) {
                break;
            }
        }
        return true;
    }
    
    @Override
    protected boolean processRow(final Connection connection, final ResultSetMetaData resultSetMetaData, final ResultSet set, final boolean checkConflict) throws SQLException {
        // For example, ParentCode -42 defers the row, while 0, 17, or -1000000 and lower go on to
        // base processing. Processed rows are always passed checkConflict as false, whatever the
        // caller asked.
        final int parentCode = set.getInt("ParentCode");
        // a negative parent code is still a local one; defer the row to a later pass
        if (parentCode < 0 && parentCode > -1000000) {
            this.retryRequired = true;
            return false;
        }
        return super.processRow(connection, resultSetMetaData, set, false);
    }
    
    @Override
    protected ResultSet openSyncCursor(final GlobalPoolInterface globalPool, final Connection connection, final SyncTable syncTable) throws SQLException {
        final ResultSet resultSet = super.openSyncCursor(globalPool, connection, syncTable);
        // When the base opens no cursor, null passes through and no statement is prepared.
        if (resultSet == null) {
            return null;
        }
        // TableRef 2 limits the ContactLinks, Alert, Repeat and TaskFileAttachments rewrites to
        // rows with that reference type, and TableRef 5 limits the ProjectFileAttachments one. The
        // other five statements match directly on a task-code column.
        this.contactLinkUpdate = connection.prepareStatement("UPDATE ContactLinks SET TableRefCode = ? WHERE TableRef = 2 AND TableRefCode = ?");
        this.alertUpdate = connection.prepareStatement("UPDATE Alert SET TableRefCode = ? WHERE TableRef = 2 AND TableRefCode = ?");
        this.repeatUpdate = connection.prepareStatement("UPDATE Repeat SET TableRefCode = ? WHERE TableRef = 2 AND TableRefCode = ?");
        this.fileAttachmentUpdate = connection.prepareStatement("UPDATE TaskFileAttachments SET TableRefCode = ? WHERE TableRef = 2 AND TableRefCode = ?");
        this.parentCodeUpdate = connection.prepareStatement("UPDATE Task SET ParentCode = ? WHERE ParentCode = ?");
        this.recipientUpdate = connection.prepareStatement("UPDATE TaskRecipients SET TaskCode = ? WHERE TaskCode = ?");
        this.projectFileUpdate = connection.prepareStatement("UPDATE ProjectFileAttachments SET TableRefCode = ? WHERE TableRef = 5 AND TableRefCode = ?");
        this.resourceUpdate = connection.prepareStatement("UPDATE TaskResources SET TaskCode = ? WHERE TaskCode = ?");
        this.linkFromUpdate = connection.prepareStatement("UPDATE TaskRelationships SET TaskCodeFrom = ? WHERE TaskCodeFrom = ?");
        this.linkToUpdate = connection.prepareStatement("UPDATE TaskRelationships SET TaskCodeTo = ? WHERE TaskCodeTo = ?");
        return resultSet;
    }
    
    @Override
    protected int updateKey(final long key, final long newCode, final ResultSet syncSet, final ResultSetInterface localSet) throws SQLException {
        // The base key change runs first; the rewrites follow only if the code actually changed.
        final int result = super.updateKey(key, newCode, syncSet, localSet);
        // For example, a local task with key -7 that receives code 1503 moves every ParentCode -7
        // in Task to 1503, so a child deferred by processRow passes the check on the next pass.
        // Its recipients, resources, both ends of its links, and rows with TableRef 2 or 5
        // pointing at -7 move too. Codes are bound as int.
        if (key != newCode) {
            this.contactLinkUpdate.clearParameters();
            this.contactLinkUpdate.setInt(1, (int)newCode);
            this.contactLinkUpdate.setInt(2, (int)key);
            this.contactLinkUpdate.executeUpdate();
            this.alertUpdate.clearParameters();
            this.alertUpdate.setInt(1, (int)newCode);
            this.alertUpdate.setInt(2, (int)key);
            this.alertUpdate.executeUpdate();
            this.repeatUpdate.clearParameters();
            this.repeatUpdate.setInt(1, (int)newCode);
            this.repeatUpdate.setInt(2, (int)key);
            this.repeatUpdate.executeUpdate();
            this.fileAttachmentUpdate.clearParameters();
            this.fileAttachmentUpdate.setInt(1, (int)newCode);
            this.fileAttachmentUpdate.setInt(2, (int)key);
            this.fileAttachmentUpdate.executeUpdate();
            // Parent links inside Task itself; this rewrite is what lets deferred child rows
            // through.
            this.parentCodeUpdate.clearParameters();
            this.parentCodeUpdate.setInt(1, (int)newCode);
            this.parentCodeUpdate.setInt(2, (int)key);
            this.parentCodeUpdate.executeUpdate();
            this.recipientUpdate.clearParameters();
            this.recipientUpdate.setInt(1, (int)newCode);
            this.recipientUpdate.setInt(2, (int)key);
            this.recipientUpdate.executeUpdate();
            this.projectFileUpdate.clearParameters();
            this.projectFileUpdate.setInt(1, (int)newCode);
            this.projectFileUpdate.setInt(2, (int)key);
            this.projectFileUpdate.executeUpdate();
            this.resourceUpdate.clearParameters();
            this.resourceUpdate.setInt(1, (int)newCode);
            this.resourceUpdate.setInt(2, (int)key);
            this.resourceUpdate.executeUpdate();
            this.linkFromUpdate.clearParameters();
            this.linkFromUpdate.setInt(1, (int)newCode);
            this.linkFromUpdate.setInt(2, (int)key);
            this.linkFromUpdate.executeUpdate();
            this.linkToUpdate.clearParameters();
            this.linkToUpdate.setInt(1, (int)newCode);
            this.linkToUpdate.setInt(2, (int)key);
            this.linkToUpdate.executeUpdate();
        }
        return result;
    }
    
    @Override
    protected String buildAddOrUpdateQuery(boolean add) {
        // The add path marks ParentUserCode (index 31, the last of 32 columns) dirty. The other
        // path builds an update limited to rows whose ParentUserCode equals this.userCode.
        if (add) {
            this.setFieldDirty(TaskTable.columnNames.length - 1, true);
            return super.buildAddOrUpdateQuery(add);
        }
        this.setFieldDirty(TaskTable.columnNames.length - 1, false);
        return this.buildUpdateQuery(this.tableInfo.getTableName(), 0, null, "ParentUserCode = " + this.userCode);
    }
    
    @Override
    protected PreparedStatement prepareRowStatement(final PreparedStatement preparedStatement, final long dateToFix) throws UnsupportedEncodingException, SQLException
    {
        // The dirty mark is cleared before the base binds the row. Then the final placeholder of
        // any statement other than updateStatement gets this.userCode.
        this.setFieldDirty(TaskTable.columnNames.length - 1, false);
        super.prepareRowStatement(preparedStatement, dateToFix);
        if (preparedStatement != this.updateStatement) {
            preparedStatement.setInt(preparedStatement.getParameterMetaData().getParameterCount(), this.userCode);
        }
        return preparedStatement;
    }
    
    @Override
    protected String buildLastModifiedQuery() {
        // Task is keyed by (Code, ParentUserCode), so Code alone can match rows belonging to
        // several parent users.
        return "SELECT LastModifiedDate FROM Task WHERE ParentUserCode = " + this.userCode + " AND Code = ?";
    }
    
    @Override
    public boolean deleteUserRows(final Connection connection, final SyncTable syncTable, final int parentUserCode) throws SQLException
    {
        final Statement statement = connection.createStatement();
        Throwable t = null;
        try {
            // Deletes all rows of the given table owned by parentUserCode and returns true. Errors
            // propagate, with any close failure attached as suppressed.
            statement.executeUpdate("DELETE FROM " + syncTable.getTableName() + " WHERE ParentUserCode = " + parentUserCode);
            return true;
        } catch (final Throwable t2) {
            t = t2;
            throw t2;
        } finally {
            if (statement != null) {
                if (t != null) {
                    try {
                        statement.close();
                    } catch (final Throwable t3) {
                        t.addSuppressed(t3);
                    }
                }
                else {
                    statement.close();
                }
            }
        }
    }
    
    @Override
    public boolean isReadyToSync(final Connection connection, final SyncTable syncTable, final int n) throws SQLException {
        // Removes Task rows with a bDeleted value of 128 or more before syncing, and returns true
        // when the delete succeeds; an SQL error propagates instead.
        final Statement statement = connection.createStatement();
        Throwable t = null;
        try {
            statement.executeUpdate("DELETE FROM Task WHERE bDeleted >= 128");
            return true;
        } catch (final Throwable t2) {
            t = t2;
            throw t2;
        } finally {
            if (statement != null) {
                if (t != null) {
                    try {
                        statement.close();
                    } catch (final Throwable t3) {
                        t.addSuppressed(t3);
                    }
                }
                else {
                    statement.close();
                }
            }
        }
    }
}
