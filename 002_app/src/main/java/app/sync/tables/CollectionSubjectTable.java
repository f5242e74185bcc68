/*
 * Defines the CollectionSubject sync table. It holds the column list and the SQL that creates the
 * local table and its UserCode index, and passes both to SyncTable along with "6.3". The
 * constructor then sets the table names, queries and flags, and leaves both sync and push switched
 * off.
 */
package app.sync.tables;

import com.dorritix.utils.LocaleUtils;

import app.sync.SyncTable;

/** Sync table definition for the CollectionSubject table */
class CollectionSubjectTable extends SyncTable
{
	/**
	 * These are the column names exchanged by the sync. They are in a different order from the
	 * CREATE TABLE text, and localLastModifiedDate is not among them.
	 */
	private static final String[] columnNames = new String[] {"Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", 
		"UserCode", "ViewType", "Name", "Status"};

	/**
	 * The statements run in array order. The table must exist before the UserCode index can be
	 * created on it.
	 */
	private static String schema[] = new String[] {
		"CREATE TABLE CollectionSubject ( Code int NOT NULL PRIMARY KEY, " +
		"UserCode int NOT NULL, ViewType smallint DEFAULT 0 NOT NULL, " +
		"Name varchar(200), " +
		"CreatedDate TIMESTAMP, " +
		"LastModifiedDate TIMESTAMP, " +
		"Status smallint DEFAULT 0 NOT NULL, " +
		"localLastModifiedDate TIMESTAMP " +
		")",
		"CREATE INDEX CollectionSubject_USERCODEINDEX ON CollectionSubject (UserCode)"
	};
	
	CollectionSubjectTable()
	{
		super(columnNames, schema, "6.3");
		
		setTableNames("CollectionSubject", LocaleUtils.getString("Resources/LocaleInfo", "SyncNotesTable"));
		setQueries("GV_UVCSyncSelectCollectionSubject_420", "GV_CollectionSubject");
		setEnabled(false);
		setPushEnabled(false);
		setKeyColumn("SELECT LastModifiedDate, Code, UserCode, RecordType, Description, Status FROM CollectionSubject WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
	}
}
