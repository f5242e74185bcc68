/*
 * Describes the local Links table for sync: its column list, its schema, the stored procedures
 * used with the server, the tables it depends on and the query that picks changed rows. Local sync
 * is turned off for it.
 */
package app.sync.tables;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class LinksSyncTable extends SyncTable{
	private final static String[] columnNames = new String[] {
			/*00*/ "Code",
			/*01*/ "CreatedDate",
			/*02*/ "LastModifiedDate",
			/*03*/ "LastUpdateServerID",
			/*04*/ "UserCode",
			/*05*/ "TableRef",
			/*06*/ "TableRefCode",
			/*07*/ "LinkType",
			/*08*/ "ToTableRef",
			/*09*/ "ToTableRefCode",
			/*10*/ "Status",
			/*11*/ "ToUserCode"
	};	

	/**
	 * Creates Links with a single-column primary key on Code, plus indexes on TableRefCode and
	 * ToTableRefCode so links can be found from either end.
	 */
	private final static String[] createStatements = new String[] {
		/*00*/ "CREATE TABLE Links ( " +
					"Code int NOT NULL PRIMARY KEY, " +
					"UserCode int NOT NULL, " +
					"TableRef smallint DEFAULT 0 NOT NULL, " +
					"TableRefCode int NOT NULL, " +
					"LinkType smallint DEFAULT 0 NOT NULL, " +
					"ToTableRef smallint DEFAULT 0 NOT NULL, " +
					"ToTableRefCode int NOT NULL, " +
					"Status smallint DEFAULT 0 NOT NULL, " +
					"CreatedDate TIMESTAMP, " +
					"LastModifiedDate TIMESTAMP, " +
					"ToUserCode int NOT NULL, " +
					"localLastModifiedDate TIMESTAMP " +
				")",
		/*01*/ "CREATE INDEX Links_TABLEREFCODEINDEX ON Links (TableRefCode)",
		/*02*/ "CREATE INDEX Links_TOTABLEREFCODEINDEX ON Links (ToTableRefCode)"
	};
	
	LinksSyncTable(){
		super(columnNames, createStatements, "8.0");
		setTableNames("Links", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncContactLinksTable"));
		setProcedures("GV_UVCSyncSelectLinks_760", "GV_Links_790");
		setLocalSync(false);
		setDependencies(new String[]{"Appointment", "Task", "Notes", "User_Messages"});		
		// Only rows whose localLastModifiedDate is later than 2000-1-1 are sent; a NULL
		// localLastModifiedDate fails the comparison in SQL, so such rows are left out.
		setSelectQuery(
			"SELECT "+
				"Links.LastModifiedDate, "+
				"Links.Code, "+
				"Links.TableRef, "+
				"Links.TableRefCode, "+
				"Links.ToTableRef, "+
				"Links.ToTableRefCode, "+
				"Links.LinkType, "+
				"Links.UserCode, "+
				"Links.ToUserCode "+
				"FROM Links " +
				"WHERE Links.localLastModifiedDate > '2000-1-1 00:00:00'"
		);
	}

}
