/*
 * Syncer for TaskResources that changes only how a row's id is read.
 */
package app.sync2;

import app.sync.TableSyncer;

import java.sql.ResultSet;
import java.sql.SQLException;

class TaskResourcesSync extends TableSyncer
{
	final TaskResourcesTable owner;

	TaskResourcesSync(TaskResourcesTable table, String[] localColumns)
	{
		super(localColumns);
		owner = table;
	}

	@Override
	protected int readRowId(ResultSet resultSet) throws SQLException
	{
		// Read by position as the seventh column of the result set.
		return resultSet.getInt(7);
	}
}
