/*
 * Handler for TaskResources rows that reads an integer count from the seventh column of each local
 * result row.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;

import java.sql.ResultSet;
import java.sql.SQLException;

class TaskResourcesRowMapper extends SyncDatabaseObject
{
	final TaskResourcesSync table;
	
	//Constructor
	TaskResourcesRowMapper(TaskResourcesSync table, String[] columns) {
		super(columns);
		this.table = table;
	}
	
	
	/**
	 * The index must follow the column order of the select query set in TaskResourcesSync.
	 */
	@Override
	protected int readCount(ResultSet resultSet) throws SQLException
	{
		//Column 7 of the local select query is UserCode
		return resultSet.getInt(7);
	}
	
}
