/*
 * Describes the TaskResources table for sync. The constructor passes the column list, the
 * create-table and index statements and a version string to SyncTable. It then sets the table and
 * localized display names, the select and update procedures, the tables it depends on and the
 * local select query. getHandler pairs the table with a TaskResourcesRowMapper built over the same
 * column list.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class TaskResourcesSync extends SyncTable
{
	private static final String[] columns = new String[] {"Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "TaskCode", "TaskGroupResourceCode", "UserCode", "Weight", "Status", "CreatedUserCode", "LastModifiedUserCode", "Type", "RoleTypeCode"};
	
	/**
	 * The two indexes refer to the table, so they must come after the CREATE TABLE entry.
	 */
	private static final String[] schema = new String[] {"CREATE TABLE TaskResources ( Code int NOT NULL PRIMARY KEY, TaskCode int NOT NULL, TaskGroupResourceCode int NOT NULL, UserCode int NOT NULL, Weight real, Status smallint DEFAULT 0 NOT NULL, Type smallint DEFAULT 0 NOT NULL, RoleTypeCode int DEFAULT 0 NOT NULL, CreatedUserCode int DEFAULT 0 NOT NULL, LastModifiedUserCode int DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, localLastModifiedDate TIMESTAMP )", 
        "CREATE INDEX TaskResources_TASKCODEINDEX ON TaskResources (TaskCode)", "CREATE INDEX TaskResources_USERCODEINDEX ON TaskResources (UserCode)"};

	
	//Constructor
	TaskResourcesSync()
	{
		super(columns, schema, "7.1");
		setTableNames("TaskResources", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncTaskTable"));
		setProcedures("GV_UVCSyncSelectTaskResources_630", "GV_TaskResources_550");
		setDependencies(new String[] {"Task", "TaskGroupResources"});
		// UserCode is the seventh selected column, and TaskResourcesRowMapper reads it by that
		// position, so reordering this list changes what the mapper returns.
		setSelectQuery("SELECT LastModifiedDate, Code, TaskCode, TaskGroupResourceCode, Weight, Status, UserCode FROM TaskResources WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
	}
	

	@Override
	public SyncDatabaseObject getHandler(boolean bNoInUseTest)
	{
		// A new mapper is built on every call, whatever bNoInUseTest holds.
		return new TaskResourcesRowMapper(this, columns);
	}
}
