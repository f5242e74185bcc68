/*
 * Syncs local Task rows with the server and repairs every stored reference to a task whose local
 * code the server replaces. openLocalChanges prepares ten UPDATE statements, updateLastModified
 * runs them after each row whose codes differ, and closeStatements releases them, so the calls
 * must come in that order. Rows with a ParentCode from -1 to -999999 are held back, and
 * syncLocalChanges repeats the base pass so these rows can sync after their parent's code is
 * rewritten. Queries, binds, lookups and deletes are scoped to userCode through ParentUserCode.
 */
package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Helper class for table synchronization.
 */
class TaskTable2 extends TableSyncer
{
	final TaskTable owner;

	/**
	 * Each statement sets one column holding a task code from the local code (parameter 2) to the
	 * server code (parameter 1). They exist only between openLocalChanges and closeStatements.
	 */
	protected PreparedStatement contactLinkUpdate = null;
	protected PreparedStatement attachmentUpdate = null;
	protected PreparedStatement alertUpdate = null;
	protected PreparedStatement repeatUpdate = null;
	protected PreparedStatement taskParentUpdate = null;
	protected PreparedStatement recipientUpdate = null;
	protected PreparedStatement projectAttachmentUpdate = null;
	protected PreparedStatement resourceUpdate = null;
	protected PreparedStatement relationFromUpdate = null;
	protected PreparedStatement relationToUpdate = null;

	/**
	 * Set by syncLocalRow when it holds a row back; syncLocalChanges reads it after each pass.
	 */
	private boolean parentCodeInvalid = false;

	TaskTable2(TaskTable table, String[] localColumns)
	{
		super(localColumns);
		owner = table;
	}

	@Override
	protected void closeStatements()
	{
		super.closeStatements();

		// Close errors are swallowed, and all fields are nulled afterwards regardless.
		try {
			if (contactLinkUpdate != null) {
				contactLinkUpdate.close();
			}

			if (alertUpdate != null) {
				alertUpdate.close();
			}

			if (repeatUpdate != null) {
				repeatUpdate.close();
			}

			if (attachmentUpdate != null) {
				attachmentUpdate.close();
			}

			if (taskParentUpdate != null) {
				taskParentUpdate.close();
			}

			if (recipientUpdate != null) {
				recipientUpdate.close();
			}

			if (projectAttachmentUpdate != null) {
				projectAttachmentUpdate.close();
			}

			if (resourceUpdate != null) {
				resourceUpdate.close();
			}

			if (relationFromUpdate != null) {
				relationFromUpdate.close();
			}

			if (relationToUpdate != null) {
				relationToUpdate.close();
			}
		} catch (Throwable e) {
			;
		}

		recipientUpdate = null;
		taskParentUpdate = null;
		attachmentUpdate = null;
		repeatUpdate = null;
		alertUpdate = null;
		contactLinkUpdate = null;
		relationToUpdate = null;
		relationFromUpdate = null;
		resourceUpdate = null;
		projectAttachmentUpdate = null;
	}

	@Override
	public boolean syncLocalChanges(GlobalPoolInterface poolInterface, Connection connection, SyncTable table)
	{
		parentCodeInvalid = false;
		// Runs at most ten passes and returns false as soon as one fails. The loop stops early
		// only while parentCodeInvalid stays false, and that flag is cleared once, before the
		// first pass. Example: a parent with code -5 gets server code 1200. taskParentUpdate then
		// turns its child's ParentCode -5 into 1200, so the child, skipped in pass one, syncs in
		// pass two.
		for (int i = 0; i < 10; ++i) {
			if (!super.syncLocalChanges(poolInterface, connection, table)) {
				return false;
			}

			if (!parentCodeInvalid) {
				break;
			}
		}

		return true;
	}

	@Override
	protected boolean syncLocalRow(Connection connection, ResultSetMetaData metaData, ResultSet resultSet, boolean update) throws SQLException
	{
		int parent = resultSet.getInt("ParentCode");

		// Held back: -1 through -999999. Zero, positive codes and -1000000 or lower go on.
		if ((parent < 0) && (parent > -1000000)) {
			// This row has an inconsistent parent code so it is not updated at this time.
			parentCodeInvalid = true;
			return false;
		}

		// The base row sync always receives update false, whatever the caller passed.
		return super.syncLocalRow(connection, metaData, resultSet, false);
	}

	@Override
	protected ResultSet openLocalChanges(GlobalPoolInterface poolInterface, Connection connection, SyncTable table) throws SQLException
	{
		// With no local changes nothing is prepared; updateLastModified relies on these
		// statements.
		ResultSet lastModifiedRows = super.openLocalChanges(poolInterface, connection, table);
		if (lastModifiedRows == null) {
			return null;
		}

		// The TableRef-based updates touch only rows with TableRef 2, except
		// ProjectFileAttachments, which uses TableRef 5.
		contactLinkUpdate = connection.prepareStatement("UPDATE ContactLinks SET TableRefCode = ? WHERE TableRef = 2 AND TableRefCode = ?");
		alertUpdate = connection.prepareStatement("UPDATE Alert SET TableRefCode = ? WHERE TableRef = 2 AND TableRefCode = ?");
		repeatUpdate = connection.prepareStatement("UPDATE Repeat SET TableRefCode = ? WHERE TableRef = 2 AND TableRefCode = ?");
		attachmentUpdate = connection.prepareStatement("UPDATE TaskFileAttachments SET TableRefCode = ? WHERE TableRef = 2 AND TableRefCode = ?");
		taskParentUpdate = connection.prepareStatement("UPDATE Task SET ParentCode = ? WHERE ParentCode = ?");
		recipientUpdate = connection.prepareStatement("UPDATE TaskRecipients SET TaskCode = ? WHERE TaskCode = ?");
		projectAttachmentUpdate = connection.prepareStatement("UPDATE ProjectFileAttachments SET TableRefCode = ? WHERE TableRef = 5 AND TableRefCode = ?");
		resourceUpdate = connection.prepareStatement("UPDATE TaskResources SET TaskCode = ? WHERE TaskCode = ?");
		relationFromUpdate = connection.prepareStatement("UPDATE TaskRelationships SET TaskCodeFrom = ? WHERE TaskCodeFrom = ?");
		relationToUpdate = connection.prepareStatement("UPDATE TaskRelationships SET TaskCodeTo = ? WHERE TaskCodeTo = ?");
		return lastModifiedRows;
	}

	@Override
	protected int updateLastModified(int localCode, int serverCode, ResultSet localRows, ResultSetInterface netLastModifiedRows) throws SQLException
	{
		int insertedRows = super.updateLastModified(localCode, serverCode, localRows, netLastModifiedRows);

		// Equal codes leave references alone. Otherwise the ten statements run in turn: for
		// example, local -3 and server 870 turn each matching TaskCode, ParentCode, TaskCodeFrom,
		// TaskCodeTo or TableRefCode of -3 into 870. An SQLException stops the sequence and
		// propagates.
		if (localCode != serverCode) {
			contactLinkUpdate.clearParameters();
			contactLinkUpdate.setInt(1, serverCode);
			contactLinkUpdate.setInt(2, localCode);
			contactLinkUpdate.executeUpdate();

			alertUpdate.clearParameters();
			alertUpdate.setInt(1, serverCode);
			alertUpdate.setInt(2, localCode);
			alertUpdate.executeUpdate();

			repeatUpdate.clearParameters();
			repeatUpdate.setInt(1, serverCode);
			repeatUpdate.setInt(2, localCode);
			repeatUpdate.executeUpdate();

			attachmentUpdate.clearParameters();
			attachmentUpdate.setInt(1, serverCode);
			attachmentUpdate.setInt(2, localCode);
			attachmentUpdate.executeUpdate();

			taskParentUpdate.clearParameters();
			taskParentUpdate.setInt(1, serverCode);
			taskParentUpdate.setInt(2, localCode);
			taskParentUpdate.executeUpdate();

			recipientUpdate.clearParameters();
			recipientUpdate.setInt(1, serverCode);
			recipientUpdate.setInt(2, localCode);
			recipientUpdate.executeUpdate();

			projectAttachmentUpdate.clearParameters();
			projectAttachmentUpdate.setInt(1, serverCode);
			projectAttachmentUpdate.setInt(2, localCode);
			projectAttachmentUpdate.executeUpdate();

			resourceUpdate.clearParameters();
			resourceUpdate.setInt(1, serverCode);
			resourceUpdate.setInt(2, localCode);
			resourceUpdate.executeUpdate();

			relationFromUpdate.clearParameters();
			relationFromUpdate.setInt(1, serverCode);
			relationFromUpdate.setInt(2, localCode);
			relationFromUpdate.executeUpdate();

			relationToUpdate.clearParameters();
			relationToUpdate.setInt(1, serverCode);
			relationToUpdate.setInt(2, localCode);
			relationToUpdate.executeUpdate();
		}

		return insertedRows;
	}

	@Override
	protected String buildQuery(boolean update)
	{
		if (update) {
			// The last entry of TaskTable.columnNames is marked dirty only on this branch; the
			// other branch and bindStatement clear it.
			setFieldDirty(TaskTable.columnNames.length - 1, true);
			return super.buildQuery(update);
		} else {
			setFieldDirty(TaskTable.columnNames.length - 1, false);
			return buildUpdateQuery(tableSync.getTableName(), 0, null, "ParentUserCode = " + userCode);
		}
	}

	@Override
	protected PreparedStatement bindStatement(PreparedStatement statement, int whereType) throws SQLException
	{
		setFieldDirty(TaskTable.columnNames.length - 1, false);
		super.bindStatement(statement, whereType);

		// Every statement except updateStatement takes userCode as its final parameter, for
		// example parameter 12 of 12.
		if (statement != updateStatement) {
			statement.setInt(statement.getParameterMetaData().getParameterCount(), userCode);
		}

		return statement;
	}

	@Override
	protected String buildSelectLastModifiedQuery()
	{
		// userCode is inlined, and Code is the only bind parameter.
		return "SELECT LastModifiedDate FROM Task WHERE ParentUserCode = " + userCode + " AND Code = ?";
	}

	@Override
	public boolean deleteUserRows(Connection connection, SyncTable table, int userCode) throws SQLException
	{
		Statement statement = connection.createStatement();
		// Deletes the user's rows by ParentUserCode and always reports true.
		statement.executeUpdate("DELETE FROM " + table.getTableName() + " WHERE ParentUserCode = " + userCode);
		statement.close();
		return true;
	}

	@Override
	public boolean canSync(Connection connection, SyncTable table, int userCode) throws SQLException
	{
		Statement statement = connection.createStatement();
		// Rows with bDeleted of 128 or more are deleted before sync; the method always returns
		// true.
		statement.executeUpdate("DELETE FROM Task WHERE bDeleted >= 128");
		statement.close();
		return true;
	}
}
