/*
 * Describes the local Repeat table for sync, which depends on Task and Appointment and is indexed
 * on TableRefCode and UserCode. Its handler, RepeatUpdater, carries a changed repeat key into
 * RepeatItem.RepeatCode.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class RepeatSync extends SyncTable{
	
	private final static String[] columnNames = new String[] {
			/*00*/ "Code",
			/*01*/ "CreatedDate",
			/*02*/ "LastModifiedDate",
			/*03*/ "LastUpdateServerID",
			/*04*/ "UserCode",
			/*05*/ "TableRef",
			/*06*/ "TableRefCode",
			/*07*/ "RepeatType",
			/*08*/ "RepeatParam1",
			/*09*/ "RepeatParam2",
			/*10*/ "RepeatParam3",
			/*11*/ "EndDateFlag",
			/*12*/ "EndDate",
			/*13*/ "Status"
	};

	/**
	 * RepeatType, the three RepeatParam columns and EndDateFlag default to 0 but allow NULL, while
	 * Status defaults to 0 and is NOT NULL.
	 */
	private final static String[] createStatements = new String[] {
		/*00*/ "CREATE TABLE Repeat ( "+
					 "Code int NOT NULL PRIMARY KEY, " +
					 "TableRef smallint NOT NULL, " +
					 "TableRefCode int NOT NULL, " +
					 "RepeatType smallint DEFAULT 0, " +
					 "RepeatParam1 smallint DEFAULT 0, " +
					 "RepeatParam2 smallint DEFAULT 0, " +
					 "RepeatParam3 smallint DEFAULT 0, " +
					 "EndDateFlag smallint DEFAULT 0, " +
					 "EndDate TIMESTAMP, " +
					 "Status smallint DEFAULT 0 NOT NULL, " +
					 "CreatedDate TIMESTAMP, " +
					 "LastModifiedDate TIMESTAMP, " +
					 "UserCode int NOT NULL, " +
					 "localLastModifiedDate TIMESTAMP " +
				") ",
		/*01*/ "CREATE INDEX Repeat_TABLEREFCODEINDEX ON Repeat (TableRefCode)",
		/*02*/ "CREATE INDEX Repeat_USERCODEINDEX ON Repeat (UserCode)"
	};

	RepeatSync(){
		super(columnNames, createStatements,"7.1");
		setTableNames("Repeat", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncRepeatTable"));
		setProcedures("GV_UVCSyncSelectRepeat_630", "GV_Repeat_550");
		setDependencies(new String[]{"Task", "Appointment"});
		// Selects every column in columnNames except CreatedDate and LastUpdateServerID, with
		// LastModifiedDate first. Rows whose localLastModifiedDate is NULL or not after 2000-1-1
		// are not sent.
		setSelectQuery(
			"SELECT "+
				"LastModifiedDate, "+
				"Code, "+
				"UserCode, "+
				"TableRef, "+
				"TableRefCode, "+
				"RepeatType, "+
				"RepeatParam1, "+
				"RepeatParam2, "+
				"RepeatParam3, "+
				"EndDateFlag, "+
				"EndDate, "+
				"Status "+
				"FROM Repeat " +
				"WHERE localLastModifiedDate > '2000-1-1 00:00:00'"
			);
	}

	/**
	 * Creates a new RepeatUpdater on each call, regardless of forUpdate.
	 */
	@Override
	public SyncDatabaseObject getHandler(boolean forUpdate){
		return new RepeatUpdater(this, columnNames);
	}

}
