/*
 * Reuses the file-attachments table definition for UserMessageFileAttachments. It hands its own
 * create statements to the FileAttachmentsTable constructor, then replaces the table names,
 * queries and excluded column. The sync starts cancelled. The key query is the parent's select
 * query with every occurrence of FileAttachments replaced by UserMessageFileAttachments.
 */
package app.sync2;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

/**
 * Hack the file attachments table so we can use it to sync user file attachments.
 */
public final class UserMessageFileAttachmentsTable extends FileAttachmentsTable {

  /**
   * The primary key spans Code and ParentUserCode rather than Code alone, so the same Code may
   * appear once per parent user.
   */
  static private final String[] createStatements2 = {
    "CREATE TABLE UserMessageFileAttachments ( Code int NOT NULL, TableRef smallint NOT NULL, TableRefCode int NOT NULL, UserCode int NOT NULL, Description varchar(255), FileName varchar(255), FileSize bigint NOT NULL, FileVersionStamp TIMESTAMP, ServerProviderUserCode int DEFAULT 0 NOT NULL, OfflineProviderUserCode int DEFAULT 0 NOT NULL, Status smallint DEFAULT 0 NOT NULL, Private smallint DEFAULT 0 NOT NULL, PermissionType smallint DEFAULT 0 NOT NULL, AccessType smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, ParentUserCode int NOT NULL, localLastModifiedDate TIMESTAMP, ServerFileVersionStamp TIMESTAMP, FileServerID smallint DEFAULT 0  )",
    "ALTER TABLE UserMessageFileAttachments ADD PRIMARY KEY (Code,ParentUserCode)",      
    "CREATE INDEX UserMessageFileAttachments_TABLEREFCODEINDEX ON UserMessageFileAttachments (TableRefCode)",
  };

  UserMessageFileAttachmentsTable() {
    super(createStatements2);
    setTableNames("UserMessageFileAttachments", LocaleUtils.getString("Resources/LocaleInfo", "SyncFileAttachmentsTable") );
    setQueries("GV_UVCSyncSelectUserMessageFileAttachments_630", "GV_FileAttachments_550");
    setExcludedColumns(new String[] {
      "User_Messages"
    });
    setCancelled(true);
    // The replace is purely textual, so any other identifier in the parent query that contains
    // FileAttachments is renamed as well.
    setKeyColumn(StringUtils.replaceAll(FileAttachmentsTable.buildSelectQuery(), "FileAttachments", "UserMessageFileAttachments"));
  }
}
