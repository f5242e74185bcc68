/*
 * Sync handler for TaskRecipients, whose rows are keyed per parent user. It scopes updates,
 * last-modified lookups and bulk deletes to ParentUserCode, and supplies that value from
 * this.userCode rather than from the row. It relies on ParentUserCode being the last entry of
 * TaskRecipientTable.columnNames.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

class TaskRecipientSyncStatement extends SyncDatabaseObject
{
    final TaskRecipientTable table;
    
    TaskRecipientSyncStatement(TaskRecipientTable taskrecipienttable, String[] columns)
    {
        super(columns);
        this.table = taskrecipienttable;
    }
    
    @Override
    protected String buildAddOrUpdateQuery(final boolean dirty) {
        // With the flag set, the base query is built with ParentUserCode (index 10 of 11 columns)
        // marked dirty. Otherwise the update is limited to rows whose ParentUserCode equals
        // this.userCode.
        if (dirty) {
            this.setFieldDirty(TaskRecipientTable.columnNames.length - 1, true);
            return super.buildAddOrUpdateQuery(dirty);
        }
        this.setFieldDirty(TaskRecipientTable.columnNames.length - 1, false);
        return this.buildUpdateQuery(this.tableInfo.getTableName(), 0, null, "ParentUserCode = " + this.userCode);
    }
    
    @Override
    protected PreparedStatement prepareRowStatement(final PreparedStatement preparedStatement, final long dateToFix) throws UnsupportedEncodingException, SQLException
    {
        // The column's dirty mark is cleared before the base binds the row. Afterwards, the last
        // placeholder of any statement other than updateStatement receives this.userCode.
        this.setFieldDirty(TaskRecipientTable.columnNames.length - 1, false);
        super.prepareRowStatement(preparedStatement, dateToFix);
        if (preparedStatement != this.updateStatement) {
            preparedStatement.setInt(preparedStatement.getParameterMetaData().getParameterCount(), this.userCode);
        }
        return preparedStatement;
    }
    
    @Override
    protected String buildLastModifiedQuery() {
        // TaskRecipients is keyed by (Code, ParentUserCode), so the user filter is needed to pick
        // a single row for a Code.
        return "SELECT LastModifiedDate FROM TaskRecipients WHERE ParentUserCode = " + this.userCode + " AND Code = ?";
    }
    
    @Override
    public boolean deleteUserRows(final Connection connection, final SyncTable syncTable, final int parentUserCode) throws SQLException
    {
        final Statement statement = connection.createStatement();
        Throwable t = null;
        try {
            // Removes every row of the given table owned by parentUserCode and returns true. An
            // error propagates, with any close failure attached to it as suppressed.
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
}
