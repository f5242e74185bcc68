package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.utils.LocaleUtils;

/**
 * SyncTable for the GroupPermissions table.
 */
final class GroupPermissionsTable extends SyncTable {

	// Column names and table creation ---------------------------------------------------------

	private static final String[] columnNames = 
		 {
			"Code",
			"CreatedDate",
			"LastModifiedDate",
			"LastUpdateServerID",
			"UserCode",
			"GroupCode",
			"ContactUserCode",
			"UserAccess",
			"Status"
		 }; // column names

	/**
	 * Unlike the other create-statement arrays here, this field is not final.
	 */
	private static String[] createStatements = 
	{ "CREATE TABLE GroupPermissions ("+
		 " Code int NOT NULL PRIMARY KEY,"+
		 " GroupCode int NOT NULL,"+
		 " ContactUserCode int NOT NULL,"+
		 " UserAccess smallint DEFAULT 0 NOT NULL,"+
		 " Status smallint DEFAULT 0 NOT NULL,"+
		 " CreatedDate TIMESTAMP,"+
		 " LastModifiedDate TIMESTAMP,"+
		 " UserCode int NOT NULL,"+
		 " localLastModifiedDate TIMESTAMP"+
		 " )",
		 "CREATE INDEX GroupPermissions_GROUPCODEINDEX ON GroupPermissions (GroupCode)"
	}; // create statement

	GroupPermissionsTable() 
	{
		super(columnNames, createStatements, "6.3");
		setTableNames("GroupPermissions", LocaleUtils.getString("Resources/LocaleInfo", "SyncGroupsTable"));
		setQueries("GV_UVCSyncSelectGroupPermissions_630", "GV_GroupPermissions_301");

		setEnabled(false);  // Not synchronized

		setExcludedColumns(new String[]{"Groups"});
		// Of the tables here, only this one sets a batch size.
		setBatchSize(9);

		// Specify specific Key Column
		setKeyColumn("SELECT LastModifiedDate, Code, GroupCode, ContactUserCode, UserAccess, Status FROM GroupPermissions WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
	}

	/**
	 * Create an appropriate TableSyncer object for this Table.
	 * @param processDeletes not used
	 * @return TableSyncer for this table
	 */
	@Override
	public TableSyncer createSyncer(boolean processDeletes) {
		// processDeletes is ignored, and the same syncer type is always returned.
		return new GroupPermissionSync(this, columnNames);
	}
}
