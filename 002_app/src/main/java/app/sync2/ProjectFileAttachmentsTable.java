/*
 * Reuses FileAttachmentsTable for the ProjectFileAttachments table. It supplies only its own
 * schema, names, queries and an excluded column, and it derives its local-changes query from the
 * parent's.
 */
package app.sync2;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

public final class ProjectFileAttachmentsTable
extends FileAttachmentsTable {

    /**
     * The composite primary key (Code, ParentUserCode) is added by a separate ALTER, so these
     * statements must run in order after the CREATE.
     */
    private static final String[] schemaStatements = new String[]{"CREATE TABLE ProjectFileAttachments ( Code int NOT NULL, TableRef smallint NOT NULL, TableRefCode int NOT NULL, UserCode int NOT NULL, Description varchar(255), FileName varchar(255), FileSize bigint NOT NULL, FileVersionStamp TIMESTAMP, ServerProviderUserCode int DEFAULT 0 NOT NULL, OfflineProviderUserCode int DEFAULT 0 NOT NULL, Status smallint DEFAULT 0 NOT NULL, Private smallint DEFAULT 0 NOT NULL, PermissionType smallint DEFAULT 0 NOT NULL, AccessType smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, ParentUserCode int NOT NULL, localLastModifiedDate TIMESTAMP, ServerFileVersionStamp TIMESTAMP, FileServerID smallint DEFAULT 0  )", "ALTER TABLE ProjectFileAttachments ADD PRIMARY KEY (Code,ParentUserCode)", "CREATE INDEX ProjectFileAttachments_TABLEREFCODEINDEX ON ProjectFileAttachments (TableRefCode)"};

    ProjectFileAttachmentsTable() {
        super(schemaStatements);
        this.setTableNames("ProjectFileAttachments", LocaleUtils.getString("Resources/LocaleInfo", "SyncFileAttachmentsTable"));
        this.setQueries("GV_UVCSyncSelectProjectFileAttachments_630", "GV_FileAttachments_550");
        this.setExcludedColumns(new String[]{"Task"});
        // Every occurrence of "FileAttachments" in the parent query is replaced, so "FROM
        // FileAttachments" becomes "FROM ProjectFileAttachments", and so would any other
        // identifier containing that text.
        this.setKeyColumn(StringUtils.replaceAll(FileAttachmentsTable.buildSelectQuery(), "FileAttachments", "ProjectFileAttachments"));
    }
}
