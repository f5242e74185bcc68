/*
 * Syncs TaskGroupResources rows and keeps TaskResources pointing at them when the server assigns a
 * new code. openLocalChanges must run first because it prepares resourceUpdate. updateLastModified
 * then uses that statement after each row, and closeStatements releases it.
 */
package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class TaskGroupResourcesSync extends TableSyncer
{
	final TaskGroupResourcesTable owner;

	/**
	 * Null until the base openLocalChanges returns rows, and null again after closeStatements.
	 */
	protected PreparedStatement resourceUpdate = null;

	TaskGroupResourcesSync(TaskGroupResourcesTable table, String[] localColumns)
	{
		super(localColumns);
		owner = table;
	}

	@Override
	protected void closeStatements()
	{
		super.closeStatements();

		// Close errors are ignored; the field is cleared either way.
		try {
			if (resourceUpdate != null) {
				resourceUpdate.close();
			}
		} catch (Throwable e) {
			;
		}

		resourceUpdate = null;
	}

	@Override
	protected ResultSet openLocalChanges(GlobalPoolInterface poolInterface, Connection connection, SyncTable table) throws SQLException
	{
		ResultSet lastModifiedRows = super.openLocalChanges(poolInterface, connection, table);
		if (lastModifiedRows == null) {
			return null;
		}

		resourceUpdate = connection.prepareStatement("UPDATE TaskResources SET TaskGroupResourceCode = ? WHERE TaskGroupResourceCode = ?");

		return lastModifiedRows;
	}

	@Override
	protected int updateLastModified(int localCode, int serverCode, ResultSet localRows, ResultSetInterface netLastModifiedRows) throws SQLException
	{
		int insertedRows = super.updateLastModified(localCode, serverCode, localRows, netLastModifiedRows);

		// When the codes differ, TaskResources rows are re-pointed: local 7 and server 4012 turn
		// TaskGroupResourceCode 7 into 4012.
		if (localCode != serverCode) {
			resourceUpdate.clearParameters();
			resourceUpdate.setInt(1, serverCode);
			resourceUpdate.setInt(2, localCode);
			resourceUpdate.executeUpdate();
		}

		return insertedRows;
	}
}
