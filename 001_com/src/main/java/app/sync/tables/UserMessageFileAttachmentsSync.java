/*
 * Configures the user-message variant of the file attachments table on top of
 * FileAttachmentsTable. It reuses the base select query with this table's name swapped in, marks
 * the table as user scoped, and makes it depend on the message and message-instance tables. When a
 * message key changes, UserMessagesSyncQuery rewrites TableRefCode here for rows whose TableRef is
 * 100.
 */
package app.sync.tables;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

/**
 * User message file attachments table synchronization implementation.
 */
public final class UserMessageFileAttachmentsSync extends FileAttachmentsTable
{
    /**
     * The primary key is the pair (Code, ParentUserCode). The ALTER statement that adds it needs
     * the table to exist, so the CREATE must run first.
     */
    private static final String[] createTableSql = {
        "CREATE TABLE UserMessageFileAttachments ( Code int NOT NULL, TableRef smallint NOT NULL, TableRefCode int NOT NULL, UserCode int NOT NULL, Description varchar(255), FileName varchar(255), FileSize bigint NOT NULL, FileVersionStamp TIMESTAMP, ServerProviderUserCode int DEFAULT 0 NOT NULL, OfflineProviderUserCode int DEFAULT 0 NOT NULL, Status smallint DEFAULT 0 NOT NULL, Private smallint DEFAULT 0 NOT NULL, PermissionType smallint DEFAULT 0 NOT NULL, AccessType smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, ParentUserCode int NOT NULL, localLastModifiedDate TIMESTAMP, ServerFileVersionStamp TIMESTAMP, FileServerID smallint DEFAULT 0  )",
        "ALTER TABLE UserMessageFileAttachments ADD PRIMARY KEY (Code,ParentUserCode)",
        "CREATE INDEX UserMessageFileAttachments_TABLEREFCODEINDEX ON UserMessageFileAttachments (TableRefCode)"};
    
    /**
     * Constructor.
     */
    UserMessageFileAttachmentsSync()
    {
        super(createTableSql);
        setTableNames("UserMessageFileAttachments", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncFileAttachmentsTable"));
        setProcedures("GV_UVCSyncSelectUserMessageFileAttachments_630", "GV_FileAttachments_550");
        setDependencies(new String[]{"User_Messages", "User_MessageInstance"});
        setUserScoped(true);
        // Every FileAttachments table reference in the base query now reads
        // UserMessageFileAttachments.
        setSelectQuery(StringUtils.replaceString(FileAttachmentsTable.getSelectQuery(), "FileAttachments", "UserMessageFileAttachments"));
    }

}
