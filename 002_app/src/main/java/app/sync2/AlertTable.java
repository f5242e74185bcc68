/*
 * Describes the local Alert table to the sync layer: its fifteen column names and the DDL that
 * creates the table and a TableRefCode index. The constructor then registers the display name, the
 * query pair, the excluded columns and the change-selection SQL. The DDL also adds
 * localLastModifiedDate, which is not in the column list.
 */
package app.sync2;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class AlertTable extends SyncTable
{
  private static final String columnNames[] =
  { "Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID",
    "TableRef", "TableRefCode", "UserCode", "AlertType",
    "AlertDate", "MobileFlag", "MobileAddress", "EmailFlag",
    "EmailAddress", "UVCMessageFlag", "Status" };

  /**
   * The first statement creates the table and the second indexes TableRefCode, the column
   * AppointmentSyncCursor rewrites when an appointment's code changes.
   */
  private final static String createStatements[] =
  { "CREATE TABLE Alert ( " +
       "Code int NOT NULL PRIMARY KEY, " +
       "TableRef smallint NOT NULL, " +
       "TableRefCode int NOT NULL, " +
       "UserCode int NOT NULL, " +
       "AlertType smallint DEFAULT 0 NOT NULL, " +
       "AlertDate TIMESTAMP, " +
       "MobileFlag smallint DEFAULT 0 NOT NULL, " +
       "MobileAddress varchar(255), " +
       "EmailFlag smallint DEFAULT 0 NOT NULL, " +
       "EmailAddress varchar(255), " +
       "UVCMessageFlag smallint DEFAULT 0 NOT NULL, " +
     "CreatedDate TIMESTAMP, " +
     "LastModifiedDate TIMESTAMP, " +
     "Status smallint DEFAULT 0 NOT NULL, " +
     "localLastModifiedDate TIMESTAMP )",
    "CREATE INDEX Alert_TABLEREFCODEINDEX" +
       " ON Alert (TableRefCode)"
   };

  // inits table
  AlertTable()
  {  super(columnNames,createStatements,"6.3");

    setTableNames("Alert", LocaleUtils.getString("Resources/LocaleInfo",  "SyncAlertTable"));
   setQueries("GV_UVCSyncSelectAlert_630","GV_Alert_550");
   setExcludedColumns(new String[] {"Contact", "Task", "Appointment", "FollowUp"});
    // Picks only rows whose localLastModifiedDate is later than the fixed cutoff, so rows where
    // that column is null are never selected.
    setKeyColumn("SELECT LastModifiedDate, Code, UserCode, TableRef, " +
        "TableRefCode, AlertType, " +
        "AlertDate, MobileFlag, MobileAddress, EmailFlag, " +
        "EmailAddress, UVCMessageFlag " +
        "FROM Alert WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
  }

}
