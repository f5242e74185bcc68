/*
 * Configures the ContactFileAttachments sync table on top of FileAttachmentsTable. It reuses that
 * class's column list and its getHandler, but supplies its own create statements, names,
 * procedures and select query, and lists Contact as its only dependency. The primary key is the
 * pair (Code, ParentUserCode), so one Code may occur once per parent user.
 */
package app.sync.tables;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

public final class ContactFileAttachmentsTable extends FileAttachmentsTable {
   private static final String[] createStatements = new String[]{"CREATE TABLE ContactFileAttachments ( Code int NOT NULL, TableRef smallint NOT NULL, TableRefCode int NOT NULL, UserCode int NOT NULL, Description varchar(255), FileName varchar(255), FileSize bigint NOT NULL, FileVersionStamp TIMESTAMP, ServerProviderUserCode int DEFAULT 0 NOT NULL, OfflineProviderUserCode int DEFAULT 0 NOT NULL, Status smallint DEFAULT 0 NOT NULL, Private smallint DEFAULT 0 NOT NULL, PermissionType smallint DEFAULT 0 NOT NULL, AccessType smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, ParentUserCode int NOT NULL, localLastModifiedDate TIMESTAMP, ServerFileVersionStamp TIMESTAMP, FileServerID smallint DEFAULT 0  )", "ALTER TABLE ContactFileAttachments ADD PRIMARY KEY (Code,ParentUserCode)", "CREATE INDEX ContactFileAttachments_TABLEREFCODEINDEX ON ContactFileAttachments (TableRefCode)"};

   ContactFileAttachmentsTable() {
      super(createStatements);
      this.setTableNames("ContactFileAttachments", LocaleUtils.getString("Resources/LocaleInfo", "SyncFileAttachmentsTable"));
      this.setProcedures("GV_UVCSyncSelectContactFileAttachments_630", "GV_FileAttachments_550");
      this.setDependencies(new String[]{"Contact"});
      // The base query from getSelectQuery names FileAttachments once, in its FROM clause; that is
      // the text handed to replaceString together with ContactFileAttachments.
      this.setSelectQuery(StringUtils.replaceString(getSelectQuery(), "FileAttachments", "ContactFileAttachments"));
   }
}
