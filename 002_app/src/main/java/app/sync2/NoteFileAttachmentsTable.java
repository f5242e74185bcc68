/*
 * Sets up NoteFileAttachments as a variant of the file attachments table. It uses its own DDL with
 * a composite primary key on (Code, ParentUserCode), its own query names, and the inherited select
 * with the table name substituted.
 */
package app.sync2;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

public final class NoteFileAttachmentsTable extends FileAttachmentsTable {

    /**
     * The key spans Code and ParentUserCode, so the same Code may appear once for each parent
     * user.
     */
    private static final String[] createStatements5 = {
        "CREATE TABLE NoteFileAttachments (" +
        " Code int NOT NULL," +
	" TableRef smallint NOT NULL," +
	" TableRefCode int NOT NULL," +
	" UserCode int NOT NULL," +
	" Description varchar(255)," +
	" FileName varchar(255)," +
	" FileSize bigint NOT NULL," +
	" FileVersionStamp TIMESTAMP," +
	" ServerProviderUserCode int DEFAULT 0 NOT NULL," +
	" OfflineProviderUserCode int DEFAULT 0 NOT NULL," +
	" Status smallint DEFAULT 0 NOT NULL," +
	" Private smallint DEFAULT 0 NOT NULL," +
	" PermissionType smallint DEFAULT 0 NOT NULL," +
	" AccessType smallint DEFAULT 0 NOT NULL," +
	" CreatedDate TIMESTAMP," +
	" LastModifiedDate TIMESTAMP," +
	" ParentUserCode int NOT NULL," +
	" localLastModifiedDate TIMESTAMP," +
	" ServerFileVersionStamp TIMESTAMP," +
	" FileServerID smallint DEFAULT 0 " +
	" )",
        "ALTER TABLE NoteFileAttachments ADD PRIMARY KEY (Code,ParentUserCode)",
        "CREATE INDEX NoteFileAttachments_TABLEREFCODEINDEX ON NoteFileAttachments (TableRefCode)",

    };
    
    NoteFileAttachmentsTable() {
        super(createStatements5);
        // Shares the SyncFileAttachmentsTable display-name key with the general attachments table.
        setTableNames("NoteFileAttachments", LocaleUtils.getString("Resources/LocaleInfo", "SyncFileAttachmentsTable"));
        setQueries(
            "GV_UVCSyncSelectNoteFileAttachments_630",
            "GV_FileAttachments_550");
        // The Notes column is left out of syncing for this table.
        setExcludedColumns(new String[] { "Notes" });
        // Builds the inherited select query, then replaces each occurrence of FileAttachments with
        // NoteFileAttachments, so the query reads this table.
        setKeyColumn(StringUtils.replaceAll(buildSelectQuery(),"FileAttachments","NoteFileAttachments"));
    }
}
