/*
 * Registers the local CollectionSubject table for sync: its columns, the DDL with an index on
 * UserCode, the server procedures and the query for locally changed rows. Both sync switches are
 * set off in the constructor.
 */
package sync.tables.notes;

import com.dorritix.utils.LocaleUtils;
import app.sync.SyncTable;

class CollectionSubjectSync extends SyncTable {
	private static final String[] columnNames = {
		"Code",
		"CreatedDate",
		"LastModifiedDate",
		"LastUpdateServerID",
		"UserCode",
		"ViewType",
		"Name",
		"Status"
	};

    private static String[] createStatements =
	{
        "CREATE TABLE CollectionSubject ( Code int NOT NULL PRIMARY KEY, UserCode int NOT NULL, ViewType smallint DEFAULT 0 NOT NULL, Name varchar(200), CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, Status smallint DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )",
        "CREATE INDEX CollectionSubject_USERCODEINDEX ON CollectionSubject (UserCode)"
	};

    CollectionSubjectSync() {
        super(columnNames, createStatements, "6.3");
        // Uses the same SyncNotesTable label key as NotesSync, so both tables are given the same
        // localized name.
        setTableNames("CollectionSubject", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncNotesTable"));
        setProcedures("GV_UVCSyncSelectCollectionSubject_420", "GV_CollectionSubject");
        setSyncAllowed(false);
        setLocalSync(false);
        setSelectQuery("SELECT LastModifiedDate, Code, UserCode, ViewType, Name, Status FROM CollectionSubject WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
	}
}
