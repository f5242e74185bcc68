/*
 * Describes the FileAttachmentLocalFileLinks table, whose rows tie an attachment code to a local
 * machine code and file path. Sync is switched off through setSyncAllowed, the six attachment
 * tables are listed as dependencies, and getHandler hands out a LocalFileLinksDownloadRequest,
 * which adds the local machine code to the procedure call.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class FileAttachmentLocalFileLinksTable extends SyncTable {
   private static final String[] columnNames = new String[]{"Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "FileAttachmentCode", "UserCode", "LocalMachineCode", "FilePath", "FileVersion", "BitFlags"};
   /**
    * The column part of the create statement below, without localLastModifiedDate. The DDL repeats
    * it as literal text, so a change must be made in both.
    */
   protected static final String schemaDefinition = "Code int NOT NULL PRIMARY KEY, FileAttachmentCode int NOT NULL, UserCode int NOT NULL, LocalMachineCode int DEFAULT 0 NOT NULL, FilePath varchar(2000), CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, FileVersion smallint DEFAULT 0 NOT NULL, BitFlags smallint DEFAULT 0 NOT NULL ";
   /**
    * The index on FileAttachmentCode serves the lookups FileAttachmentLocalFileLinksSync makes by
    * that column when attachment codes change or attachments are purged.
    */
   private static final String[] createStatements = new String[]{"CREATE TABLE FileAttachmentLocalFileLinks ( Code int NOT NULL PRIMARY KEY, FileAttachmentCode int NOT NULL, UserCode int NOT NULL, LocalMachineCode int DEFAULT 0 NOT NULL, FilePath varchar(2000), CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, FileVersion smallint DEFAULT 0 NOT NULL, BitFlags smallint DEFAULT 0 NOT NULL , localLastModifiedDate TIMESTAMP )", "CREATE INDEX FileAttachmentLocalFileLinks_ATTACHMENTCODEINDEX ON FileAttachmentLocalFileLinks (FileAttachmentCode)"};

   FileAttachmentLocalFileLinksTable() {
      super(columnNames, createStatements, "6.3");
      this.setTableNames("FileAttachmentLocalFileLinks", LocaleUtils.getString("Resources/LocaleInfo", "SyncFileAttachmentsTable"));
      this.setProcedures("GV_UVCSyncSelectFileAttachmentLocalFileLinks_630", "GV_FileAttachmentLocalFileLinks_520");
      this.setSyncAllowed(false);
      this.setDependencies(new String[]{"ContactFileAttachments", "AppointmentFileAttachments", "TaskFileAttachments", "NoteFileAttachments", "ProjectFileAttachments", "UserMessageFileAttachments"});
      this.setSelectQuery("SELECT LastModifiedDate, Code, UserCode, FileAttachmentCode, LocalMachineCode, FilePath, FileVersion, BitFlags FROM FileAttachmentLocalFileLinks WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
   }

   @Override
   public SyncDatabaseObject getHandler(boolean flag) {
      // The flag is ignored; every call returns a new request bound to this table.
      return new LocalFileLinksDownloadRequest(this, columnNames);
   }
}
