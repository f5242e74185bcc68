/*
 * Registers the local Notes table for sync with its column list, the DDL that creates it plus an
 * index on UserCode, and the server select procedure.
 */
package sync.tables.notes;

import com.dorritix.utils.LocaleUtils;
import app.sync.SyncTable;

class NotesSync extends SyncTable
{
	private static final String[] columnNames = {
	        "Code",
	        "CreatedDate",
	        "LastModifiedDate",
	        "LastUpdateServerID",
	        "TableRef",
	        "TableRefCode",
	        "UserCode",
	        "Description",
	        "NoteTypeCode",
	        "Notes",
	        "ExpiryDate",
	        "CreatedUserCode",
	        "AccessType",
	        "LastModifiedUserCode",
	        "CategoryLinks",
	        "ContactLinks",
	        "AudioAttached",
	        "SketchpadAttached",
	        "NoteColor",
	        "CustomFieldValues",
	        "BitFlags",
	        "Status"
	        };

    /**
     * Notes is a CLOB, so note bodies are not bounded by a varchar length; CustomFieldValues
     * allows up to 8000 characters and each of the two link columns 255.
     */
    private static String[] createStatements =
	        {
                "CREATE TABLE Notes ( Code int NOT NULL PRIMARY KEY, TableRef smallint DEFAULT 0 NOT NULL, TableRefCode int DEFAULT 0 NOT NULL, UserCode int NOT NULL, Description varchar(200), NoteTypeCode int DEFAULT 0 NOT NULL, Notes CLOB, ExpiryDate TIMESTAMP, CreatedUserCode int DEFAULT 0 NOT NULL, AccessType smallint DEFAULT 0 NOT NULL, LastModifiedUserCode int DEFAULT 0 NOT NULL, CategoryLinks varchar(255) , ContactLinks varchar(255) , AudioAttached smallint DEFAULT 0 NOT NULL, SketchpadAttached smallint DEFAULT 0 NOT NULL, NoteColor smallint DEFAULT 0 NOT NULL, CustomFieldValues varchar(8000), BitFlags smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, Status smallint DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )",
                "CREATE INDEX Notes_USERCODEINDEX ON Notes (UserCode)"
	        };

    NotesSync() {
        super(columnNames, createStatements, "6.3");
        // Uses the same SyncNotesTable label key as CollectionSubjectSync.
        setTableNames("Notes", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncNotesTable"));
        // The second procedure is null, as in FileAttachmentTransferSync. No select query is set,
        // so no local-changes query is registered for Notes here.
        setProcedures("GV_UVCSyncSelectNotes_420", null);
        setSyncAllowed(false);
	}
}
