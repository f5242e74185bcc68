/*
 * Defines the FileAttachments sync table and is the base for per-record attachment tables such as
 * ContactFileAttachments. The no-argument constructor configures FileAttachments completely. The
 * other constructor only passes create statements and leaves names, procedures and query to the
 * subclass, which can derive its query from getSelectQuery. buildCodeList gathers flagged codes
 * for the batch purge in FileAttachmentLocalFileLinksSync, the handler that getHandler returns.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

class FileAttachmentsTable extends SyncTable {
   private static final String[] columnNames = new String[]{"Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "TableRef", "TableRefCode", "UserCode", "Description", "FileName", "FileSize", "FileVersionStamp", "ServerProviderUserCode", "OfflineProviderUserCode", "Status", "Private", "PermissionType", "AccessType", "ParentUserCode", "ServerFileVersionStamp", "FileServerID"};
   protected static final String schemaDefinition = "Code int NOT NULL, TableRef smallint NOT NULL, TableRefCode int NOT NULL, UserCode int NOT NULL, Description varchar(255), FileName varchar(255), FileSize bigint NOT NULL, FileVersionStamp TIMESTAMP, ServerProviderUserCode int DEFAULT 0 NOT NULL, OfflineProviderUserCode int DEFAULT 0 NOT NULL, Status smallint DEFAULT 0 NOT NULL, Private smallint DEFAULT 0 NOT NULL, PermissionType smallint DEFAULT 0 NOT NULL, AccessType smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, ParentUserCode int NOT NULL, localLastModifiedDate TIMESTAMP, ServerFileVersionStamp TIMESTAMP, FileServerID smallint DEFAULT 0 ";
   /**
    * The primary key is the pair (Code, ParentUserCode), so one Code may appear once per parent
    * user. The handler therefore scopes updates and deletes by ParentUserCode.
    */
   private static final String[] createStatements = new String[]{"CREATE TABLE FileAttachments ( Code int NOT NULL, TableRef smallint NOT NULL, TableRefCode int NOT NULL, UserCode int NOT NULL, Description varchar(255), FileName varchar(255), FileSize bigint NOT NULL, FileVersionStamp TIMESTAMP, ServerProviderUserCode int DEFAULT 0 NOT NULL, OfflineProviderUserCode int DEFAULT 0 NOT NULL, Status smallint DEFAULT 0 NOT NULL, Private smallint DEFAULT 0 NOT NULL, PermissionType smallint DEFAULT 0 NOT NULL, AccessType smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, ParentUserCode int NOT NULL, localLastModifiedDate TIMESTAMP, ServerFileVersionStamp TIMESTAMP, FileServerID smallint DEFAULT 0  )", "ALTER TABLE FileAttachments ADD PRIMARY KEY (Code,ParentUserCode)", "CREATE INDEX FileAttachments_TABLEREFCODEINDEX ON FileAttachments (TableRefCode)"};
   private static final int MAX_CODE_LIST_SIZE = 4000;

   FileAttachmentsTable() {
      super(columnNames, createStatements, "6.3");
      this.setTableNames("FileAttachments", LocaleUtils.getString("Resources/LocaleInfo", "SyncFileAttachmentsTable"));
      this.setProcedures("GV_UVCSyncSelectFileAttachments_630", "GV_FileAttachments_550");
      this.setSelectQuery(getSelectQuery());
   }

   /**
    * Leaves table names, procedures and select query unset; the subclass must set them, as
    * ContactFileAttachmentsTable does.
    */
   FileAttachmentsTable(String[] tableCreateStatements) {
      super(columnNames, tableCreateStatements, "6.3");
   }

   protected static String getSelectQuery() {
      // Names FileAttachments only in the FROM clause, so a subclass can swap the table name by
      // text replacement. Rows with a NULL localLastModifiedDate never pass the filter.
      return "SELECT LastModifiedDate, Code, TableRef, TableRefCode, UserCode, Description, FileName, FileSize, FileVersionStamp, ServerProviderUserCode, Status, Private, PermissionType, AccessType FROM FileAttachments WHERE localLastModifiedDate > '2000-1-1 00:00:00'";
   }

   // Returns a comma separated list of codes of rows flagged as deleted (Status >= 128), limited to about 4000 characters.
   public static String buildCodeList(Statement statement, String tableName) throws SQLException {
      StringBuilder codeList = new StringBuilder();
      // The table name goes straight into the SQL text. An empty string comes back when no row is
      // flagged, and callers take that as the end of the purge.
      ResultSet resultSet = statement.executeQuery("SELECT Code FROM " + tableName + " WHERE Status >= 128");
      Throwable primaryError = null;

      try {
         // The cap is checked before each append, so the list can run a few characters over: 3998
         // characters plus ',1234' give 4003. Because next() is tested first, the row read when
         // the cap is hit is skipped, and the next call picks it up.
         while(resultSet.next() && codeList.length() < 4000) {
            int code = resultSet.getInt(1);
            if (codeList.length() > 0) {
               codeList.append(',');
            }

            codeList.append(code);
         }
      } catch (Throwable error) {
         primaryError = error;
         throw error;
      } finally {
         if (resultSet != null) {
            if (primaryError != null) {
               try {
                  resultSet.close();
               } catch (Throwable closeError) {
                  primaryError.addSuppressed(closeError);
               }
            } else {
               resultSet.close();
            }
         }

      }

      return codeList.toString();
   }

   @Override
   public SyncDatabaseObject getHandler(boolean flag) {
      return new FileAttachmentLocalFileLinksSync(this, columnNames);
   }
}
