/*
 * Syncer for TaskRecipients, whose rows are scoped by ParentUserCode. Queries, bound statements,
 * last-modified lookups and deletes all filter on the syncer's userCode.
 */
package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

class TaskRecipientsSync extends TableSyncer
{
	final TaskRecipientsTable owner;

	TaskRecipientsSync(TaskRecipientsTable table, String[] localColumns)
	{
		super(localColumns);
		owner = table;
	}

	@Override
	protected String buildQuery(boolean update)
	{
		if (update) {
			// Index columnNames.length - 1 is ParentUserCode, the last column; it is marked dirty
			// only on this branch.
			setFieldDirty(TaskRecipientsTable.columnNames.length - 1, true);
			return super.buildQuery(update);
		} else {
			setFieldDirty(TaskRecipientsTable.columnNames.length - 1, false);
			// The other branch builds a query limited to the current user's rows through
			// ParentUserCode.
			return buildUpdateQuery(tableSync.getTableName(), 0, null, "ParentUserCode = " + userCode);
		}
	}

	@Override
	protected PreparedStatement bindStatement(PreparedStatement statement, int whereType) throws SQLException
	{
		setFieldDirty(TaskRecipientsTable.columnNames.length - 1, false);
		super.bindStatement(statement, whereType);

		if (statement != updateStatement) {
			// Every statement except updateStatement gets userCode in its last parameter, for
			// example the fifth of five.
			statement.setInt(statement.getParameterMetaData().getParameterCount(), userCode);
		}

		return statement;
	}

	@Override
	protected String buildSelectLastModifiedQuery()
	{
		// userCode is inlined, and Code stays the only bind parameter.
		return "SELECT LastModifiedDate FROM TaskRecipients WHERE ParentUserCode = " + userCode + " AND Code = ?";
	}

	@Override
	public boolean deleteUserRows(Connection connection, SyncTable table, int userCode) throws SQLException
	{
		Statement statement = connection.createStatement();
		statement.executeUpdate("DELETE FROM " + table.getTableName() + " WHERE ParentUserCode = " + userCode);
		statement.close();
		return true;
	}
}
