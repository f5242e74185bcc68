/*
 * Describes the local BlobAttachments table, whose rows hold ObjectData as a blob beside TableRef
 * and TableRefCode. The constructor registers its display name, queries, excluded column and
 * change-selection SQL.
 */
package app.sync2;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class BlobAttachmentsTable extends SyncTable
{
  private static final String columnNames[] =
  { "Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "TableRef",
    "TableRefCode", "UserCode", "ObjectType", "ObjectData", "BitFlags", "Status" };

  /**
   * Only TableRefCode is indexed; lookups by UserCode have no index.
   */
  private final static String createStatements[] =
  { "CREATE TABLE BlobAttachments ( " +
       "Code int NOT NULL PRIMARY KEY, " +
       "TableRef smallint NOT NULL, " +
       "TableRefCode int NOT NULL, " +
       "UserCode int NOT NULL, " +
       "ObjectType smallint DEFAULT 0 NOT NULL, " +
       "ObjectData blob, " +
       "BitFlags smallint DEFAULT 0 NOT NULL, " +
       "CreatedDate TIMESTAMP, " +
       "LastModifiedDate TIMESTAMP, " +
       "Status smallint DEFAULT 0 NOT NULL, " +
       "localLastModifiedDate TIMESTAMP )",
    "CREATE INDEX BlobAttachments_TABLEREFCODEINDEX" +
       " ON BlobAttachments (TableRefCode)"
   };

  // inits table
  BlobAttachmentsTable()
  {  super(columnNames,createStatements,"6.3");

     setTableNames("BlobAttachments", LocaleUtils.getString("Resources/LocaleInfo",  "SyncAlertTable"));
    setQueries("GV_UVCSyncSelectBlobAttachments_630","GV_BlobAttachments_630");
    setExcludedColumns(new String[] {"Contact"});
    // ObjectData is in the selection, so each changed row's blob is read with it; only rows whose
    // localLastModifiedDate passes the fixed cutoff are picked.
    setKeyColumn("SELECT LastModifiedDate, Code, UserCode, TableRef, " +
        "TableRefCode, ObjectType, ObjectData, BitFlags " +
        "FROM BlobAttachments WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
  }

}
