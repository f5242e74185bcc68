/*
 * Describes the TaskGroupResources table for sync: the column list handed to the syncer, the
 * schema statements, the display name, the server query names and the query that reads locally
 * changed rows. createSyncer pairs it with TaskGroupResourcesSync, which also rewrites references
 * held in TaskResources.
 */
package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.utils.LocaleUtils;

final class TaskGroupResourcesTable extends SyncTable
{
	/**
	 * Passed both to the base table and to TaskGroupResourcesSync.
	 */
	private static final String[] columnNames = {
		"Code",
		"CreatedDate",
		"LastModifiedDate",
		"LastUpdateServerID",
		"UserCode",
		"TaskGroupCode",
		"ResourceType",
		"ResourceTableRefCode",
		"Role",
		"Capacity",
		"AccessType",
		"Status",
		"CreatedUserCode",
		"LastModifiedUserCode"
	};
	/**
	 * Code alone is the primary key here, unlike the attachment and recipient tables, which are
	 * keyed together with ParentUserCode.
	 */
	private static final String[] schemaStatements = {
		"CREATE TABLE TaskGroupResources ( " +
		"Code int NOT NULL PRIMARY KEY, " +
		"UserCode int NOT NULL, " +
		"TaskGroupCode int NOT NULL, " +
		"ResourceType smallint NOT NULL, " +
		"ResourceTableRefCode int NOT NULL, " +
		"Role int DEFAULT 0, " +
		"Capacity real, " +
		"AccessType smallint DEFAULT 0, " +
		"Status smallint DEFAULT 0 NOT NULL, " +
		"CreatedUserCode int DEFAULT 0 NOT NULL, " +
		"LastModifiedUserCode int DEFAULT 0 NOT NULL, " +
		"CreatedDate TIMESTAMP, " +
		"LastModifiedDate TIMESTAMP, " +
		"localLastModifiedDate TIMESTAMP " +
		")",
		"CREATE INDEX TaskGroupResources_USERCODEINDEX ON TaskGroupResources (UserCode)"
	};

	TaskGroupResourcesTable()
	{
		super(columnNames, schemaStatements, "6.3");

		setTableNames("TaskGroupResources", LocaleUtils.getString("Resources/LocaleInfo", "SyncTaskTable"));
		setQueries("GV_UVCSyncSelectTaskGroupResources_630", "GV_TaskGroupResources_550");
		setExcludedColumns(new String[] { "Task", "Contact" });
		// Reads only rows whose localLastModifiedDate is after the fixed cutoff; a null date never
		// matches. A NULL literal fills the last select position.
		setKeyColumn("SELECT LastModifiedDate, Code, UserCode, TaskGroupCode, ResourceType, ResourceTableRefCode, Role, Capacity, AccessType, Status, NULL FROM TaskGroupResources WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
	}

	@Override
	public TableSyncer createSyncer(boolean s60Optimization)
	{
		return new TaskGroupResourcesSync(this, columnNames);
	}
}
