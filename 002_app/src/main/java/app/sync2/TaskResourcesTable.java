/*
 * Describes the TaskResources table for sync, which links a task to a task group resource through
 * TaskCode and TaskGroupResourceCode. It supplies the columns, schema, names, server queries and
 * changed-row query, and uses TaskResourcesSync. Both link columns are rewritten elsewhere when
 * the rows they point to receive server codes.
 */
package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.utils.LocaleUtils;

final class TaskResourcesTable extends SyncTable
{
	private static final String[] columnNames = {
		"Code",
		"CreatedDate",
		"LastModifiedDate",
		"LastUpdateServerID",
		"TaskCode",
		"TaskGroupResourceCode",
		"UserCode",
		"Weight",
		"Status",
		"CreatedUserCode",
		"LastModifiedUserCode",
		"Type",
		"RoleTypeCode"
	};
	/**
	 * TaskCode and UserCode are indexed; TaskGroupResourceCode has no index.
	 */
	private static final String[] schemaStatements = {
		"CREATE TABLE TaskResources ( " +
		"Code int NOT NULL PRIMARY KEY, " +
		"TaskCode int NOT NULL, " +
		"TaskGroupResourceCode int NOT NULL, " +
		"UserCode int NOT NULL, " +
		"Weight real, " +
		"Status smallint DEFAULT 0 NOT NULL, " +
		"Type smallint DEFAULT 0 NOT NULL, " +
		"RoleTypeCode int DEFAULT 0 NOT NULL, " +
		"CreatedUserCode int DEFAULT 0 NOT NULL, " +
		"LastModifiedUserCode int DEFAULT 0 NOT NULL, " +
		"CreatedDate TIMESTAMP, " +
		"LastModifiedDate TIMESTAMP, " +
		"localLastModifiedDate TIMESTAMP " +
		")",
		"CREATE INDEX TaskResources_TASKCODEINDEX ON TaskResources (TaskCode)",
		"CREATE INDEX TaskResources_USERCODEINDEX ON TaskResources (UserCode)"
	};

	TaskResourcesTable()
	{
		super(columnNames, schemaStatements, "7.1");

		setTableNames("TaskResources", LocaleUtils.getString("Resources/LocaleInfo", "SyncTaskTable"));
		setQueries("GV_UVCSyncSelectTaskResources_630", "GV_TaskResources_550");
		setExcludedColumns(new String[] { "Task", "TaskGroupResources" });
		// UserCode is the seventh selected column, the position TaskResourcesSync.readRowId reads,
		// so reordering these columns changes what that method returns.
		setKeyColumn("SELECT LastModifiedDate, Code, TaskCode, TaskGroupResourceCode, Weight, Status, UserCode FROM TaskResources WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
	}

	@Override
	public TableSyncer createSyncer(boolean s60Optimization)
	{
		return new TaskResourcesSync(this, columnNames);
	}
}
