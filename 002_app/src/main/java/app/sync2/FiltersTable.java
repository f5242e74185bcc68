/*
 * Declares the local Filters table with name, tree parent, record type, index offset, flags and an
 * ApplyFilterTo text. Like FilterRulesTable, it is registered but disabled, not pushed, and given
 * no second query.
 */
package app.sync2;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

/**
 * SyncTable for the Filters table.
 */
final class FiltersTable extends SyncTable {

	// Column names and table creation ---------------------------------------------------------

	private static final String[] columnNames = 
		 {
			"Code",
			"CreatedDate",
			"LastModifiedDate",
			"LastUpdateServerID",
			"UserCode",
			"RecordType",
			"TreeParent",
			"Name",
			"ApplyFilterTo",
			"IndexOffset",
			"BitFlags",
			"Status"
		 }; // column names

	private static final String[] createStatements = 
	{ "CREATE TABLE Filters ("+
		 " Code int NOT NULL PRIMARY KEY,"+
		 " UserCode int NOT NULL,"+
		 " RecordType smallint DEFAULT 0 NOT NULL,"+
		 " TreeParent int DEFAULT 0 NOT NULL,"+
		 " Name varchar(255),"+
		 " ApplyFilterTo varchar(8000),"+
		 " BitFlags smallint DEFAULT 0 NOT NULL,"+
		 " IndexOffset smallint DEFAULT 0 NOT NULL,"+
		 " CreatedDate TIMESTAMP,"+
		 " LastModifiedDate TIMESTAMP,"+
		 " Status smallint DEFAULT 0 NOT NULL,"+
		 " localLastModifiedDate TIMESTAMP"+
		 " )"
	}; // create statement

	FiltersTable() 
	{
		// No key column and no excluded columns are set in this constructor, unlike most tables
		// here.
		super(columnNames, createStatements, "6.3");
		// The display name shares the SyncEmailAccountsTable locale key with FilterRulesTable.
		setTableNames("Filters", LocaleUtils.getString("Resources/LocaleInfo", "SyncEmailAccountsTable"));
		setQueries("GV_UVCSyncSelectFilters_630", null);
		setEnabled(false);
		setPushEnabled(false);
	}
}
