/*
 * Defines the local AppointmentFileAttachments table on top of FileAttachmentsTable. It supplies
 * its own DDL, registers names, queries and an excluded column, and reuses the parent's select
 * query with the table name swapped.
 */
package app.sync2;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

public final class AppointmentFileAttachmentsTable extends FileAttachmentsTable
{
  /**
   * The key is composite (Code, ParentUserCode) and is added by a separate ALTER, which needs the
   * table from the first statement to exist, so it must stay after it.
   */
  private static final String createStatements3[] = {
    "CREATE TABLE AppointmentFileAttachments ( " +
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
      "FileServerID smallint DEFAULT 0 " +
      " )",
     "ALTER TABLE AppointmentFileAttachments ADD PRIMARY KEY (Code,ParentUserCode)",
     "CREATE INDEX AppointmentFileAttachments_TABLEREFCODEINDEX" +
      " ON AppointmentFileAttachments (TableRefCode)"
  };

// setup table
AppointmentFileAttachmentsTable()
{  super(createStatements3);
setTableNames("AppointmentFileAttachments", LocaleUtils.getString("Resources/LocaleInfo",  "SyncFileAttachmentsTable"));
setQueries("GV_UVCSyncSelectAppointmentFileAttachments_630","GV_FileAttachments_550");
setExcludedColumns(new String[] {"Appointment"});
// The parent query's FileAttachments text is rewritten to AppointmentFileAttachments so the
// selection reads from this table instead.
setKeyColumn(StringUtils.replaceAll(FileAttachmentsTable.buildSelectQuery(),"FileAttachments","AppointmentFileAttachments"));
}

}
