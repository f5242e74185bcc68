/*
 * Configures the NoteFileAttachments table for sync by reusing FileAttachmentsTable with its own
 * schema, procedures and select query. It shares the GV_FileAttachments_550 procedure with
 * ProjectFileAttachmentsSync, and NotesUpdater rewrites its TableRefCode when a note's key
 * changes.
 */
package app.sync.tables;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

public final class NoteFileAttachmentsSync extends FileAttachmentsTable {
	
	/**
	 * The primary key is added by a separate ALTER on (Code, ParentUserCode), so two rows may
	 * share a Code if their ParentUserCode differs. TableRefCode is indexed for lookups by the
	 * owning note.
	 */
	private final static String[] createStatements = new String[] {
		/*00*/ "CREATE TABLE NoteFileAttachments ( " +
					"Code int NOT NULL, " +
					"TableRef smallint NOT NULL, " +
					"TableRefCode int NOT NULL, " +
					"UserCode int NOT NULL, " +
					"Description varchar(255), " +
					"FileName varchar(255), " +
					"FileSize bigint NOT NULL, " +
					"FileVersionStamp TIMESTAMP, " +
					"ServerProviderUserCode int DEFAULT 0 NOT NULL, " +
					"OfflineProviderUserCode int DEFAULT 0 NOT NULL, " +
					"Status smallint DEFAULT 0 NOT NULL, " +
					"Private smallint DEFAULT 0 NOT NULL, " +
					"PermissionType smallint DEFAULT 0 NOT NULL, " +
					"AccessType smallint DEFAULT 0 NOT NULL, " +
					"CreatedDate TIMESTAMP, " +
					"LastModifiedDate TIMESTAMP, " +
					"ParentUserCode int NOT NULL, " +
					"localLastModifiedDate TIMESTAMP, " +
					"ServerFileVersionStamp TIMESTAMP, " +
					"FileServerID smallint DEFAULT 0  " +
				")",
		/*01*/ "ALTER TABLE NoteFileAttachments ADD PRIMARY KEY (Code,ParentUserCode)",
		/*02*/ "CREATE INDEX NoteFileAttachments_TABLEREFCODEINDEX ON NoteFileAttachments (TableRefCode)"
	};

	NoteFileAttachmentsSync(){
		super(createStatements);
		setTableNames("NoteFileAttachments", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncFileAttachmentsTable"));
		setProcedures("GV_UVCSyncSelectNoteFileAttachments_630", "GV_FileAttachments_550");
		setDependencies(new String[]{"Notes"});
		// Derives the query from the shared one by replacing the table name; for example, FROM
		// FileAttachments becomes FROM NoteFileAttachments.
		setSelectQuery(StringUtils.replaceString(FileAttachmentsTable.getSelectQuery(),"FileAttachments","NoteFileAttachments"));
	}
	
}
