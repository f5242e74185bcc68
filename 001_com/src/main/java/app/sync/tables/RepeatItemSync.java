/*
 * Describes the local RepeatItem table for sync and hands rows to RepeatItemQuery. That handler
 * reads CreatedDate where other tables read LastModifiedDate, and clears field 1's dirty flag
 * after marking a row dirty. The table depends on Repeat, whose handler RepeatUpdater moves
 * RepeatItem.RepeatCode when a repeat's key changes.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class RepeatItemSync extends SyncTable{
	
	/**
	 * CreatedDate fills both index 1 and index 2, the slot the other tables here give to
	 * LastModifiedDate, since RepeatItem has no LastModifiedDate column.
	 */
	private final static String[] columnNames = new String[] {
			/*00*/ "Code",
			/*01*/ "CreatedDate",
			/*02*/ "CreatedDate",
			/*03*/ "LastUpdateServerID",
			/*04*/ "RepeatCode",
			/*05*/ "RepeatDate",
			/*06*/ "Cmd",
			/*07*/ "UserCode"
	};

	private final static String[] createStatements = new String[] {
		/*00*/ "CREATE TABLE RepeatItem ( "+
					 "Code int NOT NULL PRIMARY KEY, " +
					 "RepeatCode int NOT NULL, " +
					 "RepeatDate TIMESTAMP NOT NULL, " +
					 "Cmd smallint DEFAULT 0 NOT NULL, " +
					 "CreatedDate TIMESTAMP, " +
					 "UserCode int NOT NULL, " +
					 "localLastModifiedDate TIMESTAMP " +
				")",
		/*01*/ "CREATE INDEX RepeatItem_REPEATCODEINDEX ON RepeatItem (RepeatCode)",
		/*02*/ "CREATE INDEX RepeatItem_USERCODEINDEX ON RepeatItem (UserCode,RepeatDate)"
	};

	RepeatItemSync(){
		super(columnNames, createStatements,"8.1");
		setTableNames("RepeatItem", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncRepeatTable"));
		setProcedures("GV_UVCSyncSelectRepeatItem_630", "GV_RepeatItem_550");
		setDependencies(new String[]{"Repeat"});
		// CreatedDate comes first, where the other queries put LastModifiedDate, and the last
		// selected column is the constant 1.
		setSelectQuery("SELECT CreatedDate, Code, UserCode, RepeatCode, RepeatDate, 1 FROM RepeatItem WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
	}

	@Override
	public SyncDatabaseObject getHandler(boolean forUpdate){
		return new RepeatItemQuery(this, columnNames);
	}
	
}
