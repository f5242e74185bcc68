/*
 * Defines the Notes sync table: 22 sync column names, SQL that creates the local Notes table with
 * a UserCode index, and a constructor that registers both with SyncTable under "6.3". Only
 * receiving is switched off; push is left at SyncTable's setting.
 */
package app.sync.tables;

import com.dorritix.utils.LocaleUtils;

import app.sync.SyncTable;

class NotesTable extends SyncTable
{
	private static final String[] columnNames = new String[] {"Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "TableRef", "TableRefCode",
		"UserCode", "Description", "NoteTypeCode", "Notes", "ExpiryDate", "CreatedUserCode", "AccessType", "LastModifiedUserCode", "CategoryLinks",
		"ContactLinks", "AudioAttached", "SketchpadAttached", "NoteColor", "CustomFieldValues", "BitFlags", "Status"};

	/**
	 * Notes is a CLOB, so note text is not limited like the varchar columns. The many "DEFAULT 0
	 * NOT NULL" columns get 0 when an insert omits them.
	 */
	private static String schema[] = new String[] {
		"CREATE TABLE Notes ( Code int NOT NULL PRIMARY KEY, " +
		"TableRef smallint DEFAULT 0 NOT NULL, TableRefCode int DEFAULT 0 NOT NULL, " +
		"UserCode int NOT NULL, " +
		"Description varchar(200), " +
		"NoteTypeCode int DEFAULT 0 NOT NULL, " +
		"Notes CLOB, " +
		"ExpiryDate TIMESTAMP, " +
		"CreatedUserCode int DEFAULT 0 NOT NULL, AccessType smallint DEFAULT 0 NOT NULL, LastModifiedUserCode int DEFAULT 0 NOT NULL, " +
		"CategoryLinks varchar(255) , " +
		"ContactLinks varchar(255) , " +
		"AudioAttached smallint DEFAULT 0 NOT NULL, SketchpadAttached smallint DEFAULT 0 NOT NULL, " +
		"NoteColor smallint DEFAULT 0 NOT NULL, " +
		"CustomFieldValues varchar(8000), BitFlags smallint DEFAULT 0 NOT NULL, " +
		"CreatedDate TIMESTAMP, " +
		"LastModifiedDate TIMESTAMP, " +
		"Status smallint DEFAULT 0 NOT NULL, " +
		"localLastModifiedDate TIMESTAMP " +
		")",
		"CREATE INDEX Notes_USERCODEINDEX ON Notes (UserCode)"
	};
	
	NotesTable()
	{
		super(columnNames, schema, "6.3");
		
		setTableNames("Notes", LocaleUtils.getString("Resources/LocaleInfo", "SyncNotesTable"));
		setQueries("GV_UVCSyncSelectNotes_420", null);
		// Only the enabled flag is cleared here; setPushEnabled is not called, unlike in
		// CollectionSubjectTable.
		setEnabled(false);
	}
}
