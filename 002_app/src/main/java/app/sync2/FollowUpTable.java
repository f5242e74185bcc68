/*
 * Declares the local FollowUp table, whose rows attach a flag, date and message to a record named
 * by TableRef and TableRefCode. The table stays enabled for sync, but pushing is turned off.
 */
package app.sync2;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

/**
 * SyncTable for the FollowUp table.
 */
final class FollowUpTable extends SyncTable {

	// Column names and table creation ---------------------------------------------------------

	private static final String[] columnNames = 
		 {
			"Code",
			"CreatedDate",
			"LastModifiedDate",
			"LastUpdateServerID",
			"TableRef",
			"TableRefCode",
			"UserCode",
			"FollowUpFlag",
			"FollowUpDate",
			"FollowUpMessage"
		 }; // column names

	private static final String[] createStatements = 
	{ "CREATE TABLE FollowUp ("+
		 " Code int NOT NULL PRIMARY KEY,"+
		 " TableRef smallint NOT NULL,"+
		 " TableRefCode int NOT NULL,"+
		 " UserCode int DEFAULT 0 NOT NULL,"+
		 " FollowUpFlag smallint DEFAULT 0 NOT NULL,"+
		 " FollowUpDate TIMESTAMP,"+
		 " FollowUpMessage varchar(255),"+
		 " CreatedDate TIMESTAMP,"+
		 " LastModifiedDate TIMESTAMP,"+
		 " localLastModifiedDate TIMESTAMP"+
		 " )",
		 "CREATE INDEX FollowUp_TABLEREFCODEINDEX ON FollowUp (TableRefCode)"
	}; // create statement

	FollowUpTable() 
	{
		// The key query set below lists FollowUpFlag, FollowUpMessage and FollowUpDate after the
		// identifying columns. It covers only rows whose localLastModifiedDate is after the start
		// of 2000.
		super(columnNames, createStatements, "6.3");
		setTableNames("FollowUp", LocaleUtils.getString("Resources/LocaleInfo", "SyncFollowUpTable"));
		setQueries("GV_UVCSyncSelectFollowUp_630", "GV_FollowUpFlag_550");
		// Only push is turned off here; unlike FiltersTable, setEnabled(false) is not called.
		setPushEnabled(false);

		setExcludedColumns(new String[]{"User_Messages"});

		// Specify specific Key Column
		setKeyColumn("SELECT LastModifiedDate, Code, UserCode, TableRef, TableRefCode, FollowUpFlag, FollowUpMessage, FollowUpDate FROM FollowUp WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
	}
}
