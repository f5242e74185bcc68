/*
 * Declares the local Category table, with its columns, DDL, user-code index and procedures. It
 * turns both server sync and local sync off. A select query lists every column except the dates
 * and LastUpdateServerID, filtered on localLastModifiedDate.
 */
package app.sync.tables;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class CategoryTable extends SyncTable {

	/*
	| Data
	| ________________________________________________________________
	*/

	private static final String[] columnNames = new String[]{
		"Code",
		"CreatedDate",
		"LastModifiedDate",
		"LastUpdateServerID",
		"UserCode",
		"ViewType",
		"Name",
		"CategoryColor",
		"Status"
	};
	/**
	 * Category_USERCODEINDEX indexes UserCode, so per-user category lookups need no full table
	 * scan.
	 */
	private static final String[] createStatements = new String[]{
		"CREATE TABLE Category ( Code int NOT NULL PRIMARY KEY, UserCode int NOT NULL, ViewType int DEFAULT 0, Name varchar(200), CategoryColor varchar(50), Status smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, localLastModifiedDate TIMESTAMP )",
		"CREATE INDEX Category_USERCODEINDEX ON Category (UserCode)"
	};


	/*
	| Constructor
	| ________________________________________________________________
	*/

	CategoryTable () {
		super(CategoryTable.columnNames, CategoryTable.createStatements, "6.3");
		this.setTableNames ("Category", LocaleUtils.getString("Resources/LocaleInfo","SyncUsersTable"));
		this.setProcedures ("GV_UVCSyncSelectCategory_630", "GV_Category_450");
		// Both flags are turned off here, and the same pair is turned off in the company tables
		// below.
		this.setSyncAllowed (false);
		this.setLocalSync (false);
		this.setSelectQuery (
			"SELECT LastModifiedDate, Code, UserCode, ViewType, Name, CategoryColor, Status FROM Category WHERE localLastModifiedDate > '2000-1-1 00:00:00'"
		);
	}
}
