/*
 * Describes the local NoteTypes table for sync: columns, schema with a UserCode index, procedures
 * and the changed-rows query, with local sync turned off. Rows with Status 128 or more are purged
 * by NotesUpdater.isReadyToSync, not here.
 */
package app.sync.tables;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class NoteTypesSync extends SyncTable{
	private final static String[] columnNames = new String[] {
			/*00*/ "Code",
			/*01*/ "CreatedDate",
			/*02*/ "LastModifiedDate",
			/*03*/ "LastUpdateServerID",
			/*04*/ "UserCode",
			/*05*/ "ViewType",
			/*06*/ "Name",
			/*07*/ "Status"
	};
	

	private final static String[] createStatements = new String[] {
		/*00*/ "CREATE TABLE NoteTypes ( " +
					"Code int NOT NULL PRIMARY KEY, " +
					"UserCode int NOT NULL, " +
					"ViewType smallint DEFAULT 0 NOT NULL, " +
					"Name varchar(200), " +
					"CreatedDate TIMESTAMP, " +
					"LastModifiedDate TIMESTAMP, " +
					"Status smallint DEFAULT 0 NOT NULL, " +
					"localLastModifiedDate TIMESTAMP " +
				")",
		/*01*/ "CREATE INDEX NoteTypes_USERCODEINDEX ON NoteTypes (UserCode)"
	};
	
	NoteTypesSync(){
		super(columnNames, createStatements,"6.3");
		// Uses the same localized display name key, SyncNotesTable, as NotesSync.
		setTableNames("NoteTypes", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncNotesTable"));
		setProcedures("GV_UVCSyncSelectNoteTypes_630", "GV_NoteTypes_790");
		setLocalSync(false);

		// No dependencies are declared for this table; rows qualify only when
		// localLastModifiedDate is later than 2000-1-1.
		setSelectQuery(
			"SELECT "+
				"LastModifiedDate, " +
				"Code, " +
				"UserCode, " +
				"ViewType, " +
				"Name, " +
				"Status " +
				"FROM NoteTypes " +
				"WHERE localLastModifiedDate > '2000-1-1 00:00:00'"
			);
	}
	
}
