/*
 * Describes the local Notes table for sync and supplies NotesUpdater as its row handler, so a
 * changed note key is carried into ContactLinks and NoteFileAttachments. The schema stores the
 * note body as a CLOB and indexes UserCode. The select query sends rows whose
 * localLastModifiedDate is after 2000-1-1.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class NotesSync extends SyncTable{
	/**
	 * Twenty-six names, indices 0 to 25; the same array is handed to the base class and to each
	 * NotesUpdater, so an edit here changes what both see. The trailing comma after NoteDate adds
	 * no element.
	 */
	private static final String[] columnNames = new String[] {
			/*00*/ "Code",
			/*01*/ "CreatedDate",
			/*02*/ "LastModifiedDate",
			/*03*/ "LastUpdateServerID",
			/*04*/ "TableRef",
			/*05*/ "TableRefCode",
			/*06*/ "UserCode",
			/*07*/ "Description",
			/*08*/ "NoteTypeCode",
			/*09*/ "Notes",
			/*10*/ "ExpiryDate",
			/*11*/ "CreatedUserCode",
			/*12*/ "AccessType",
			/*13*/ "LastModifiedUserCode",
			/*14*/ "CategoryLinks",
			/*15*/ "ContactLinks",
			/*16*/ "AudioAttached",
			/*17*/ "SketchpadAttached",
			/*18*/ "NoteColor",
			/*19*/ "CustomFieldValues",
			/*20*/ "BitFlags",
			/*21*/ "Status",
			/*22*/ "bDeleted",
			/*23*/ "bHasAttachments",
			/*24*/ "IndexOffset",
			/*25*/ "NoteDate",
	};
	
	/**
	 * localLastModifiedDate is created here but is not among columnNames; it appears only in the
	 * select query's filter.
	 */
	private final static String[] createStatements = new String[] {
		/*00*/ "CREATE TABLE Notes (  "+
					 "Code int NOT NULL PRIMARY KEY, " +
					 "TableRef smallint DEFAULT 0 NOT NULL, " +
					 "TableRefCode int DEFAULT 0 NOT NULL, " +
					 "UserCode int NOT NULL, " +
					 "Description varchar(200), " +
					 "NoteTypeCode int DEFAULT 0 NOT NULL, " +
					 "Notes CLOB, "+
					 "ExpiryDate TIMESTAMP, " +
					 "CreatedUserCode int DEFAULT 0 NOT NULL, " +
					 "AccessType smallint DEFAULT 0 NOT NULL, " +
					 "LastModifiedUserCode int DEFAULT 0 NOT NULL, " +
					 "CategoryLinks varchar(255) , " +
					 "ContactLinks varchar(255) , " +
					 "AudioAttached smallint DEFAULT 0 NOT NULL, " +
					 "SketchpadAttached smallint DEFAULT 0 NOT NULL, " +
					 "NoteColor smallint DEFAULT 0 NOT NULL, " +
					 "CustomFieldValues varchar(8000), " +
					 "BitFlags smallint DEFAULT 0 NOT NULL, " +
					 "CreatedDate TIMESTAMP, " +
					 "LastModifiedDate TIMESTAMP, " +
					 "Status smallint DEFAULT 0 NOT NULL, " +
					 "bDeleted smallint DEFAULT 0 NOT NULL, " +
					 "bHasAttachments smallint DEFAULT 0 NOT NULL, " +
					 "IndexOffset int DEFAULT 0 NOT NULL, " +
					 "NoteDate TIMESTAMP, " +
					 "localLastModifiedDate TIMESTAMP " +
				")",
		/*01*/ "CREATE INDEX Notes_USERCODEINDEX ON Notes (UserCode)"
	};
	
	NotesSync(){
		super(columnNames, createStatements,"7.9");
		setTableNames("Notes", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncNotesTable"));
		setProcedures("GV_UVCSyncSelectNotes_630", "GV_Notes_790");
		// Unlike NoteTypesSync and LinksSyncTable, local sync is not turned off here, and no
		// dependencies are declared.
		setSyncAllowed(true);
		// The select omits bDeleted and bHasAttachments and lists columns in a different order
		// from columnNames, with LastModifiedDate first.
		setSelectQuery(
			"SELECT "+
				"LastModifiedDate, " +
				"Code, " +
				"UserCode, " +
				"TableRef, " +
				"TableRefCode, " +
				"Description, " +
				"NoteTypeCode, " +
				"Notes, " +
				"Status, " +
				"ExpiryDate, " +
				"CreatedUserCode, " +
				"AccessType, " +
				"CategoryLinks, " +
				"ContactLinks, " +
				"AudioAttached, " +
				"SketchpadAttached, " +
				"NoteColor, " +
				"CustomFieldValues, " +
				"BitFlags, " +
				"IndexOffset, " +
				"NoteDate " +
				"FROM Notes " +
				"WHERE localLastModifiedDate > '2000-1-1 00:00:00'"
			);
	}

	/**
	 * Returns a fresh NotesUpdater on every call whatever forUpdate is, sharing the static
	 * columnNames array.
	 */
	@Override
	public SyncDatabaseObject getHandler(boolean forUpdate){
		return new NotesUpdater(this, columnNames);
	}

}
