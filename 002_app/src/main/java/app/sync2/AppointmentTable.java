/*
 * Describes the local Appointment table for sync: its column names, the column DDL, the create
 * statements and the registered queries. createSyncer hands out an AppointmentSyncCursor, which
 * re-points linked rows and purges deleted ones for this table.
 */
package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.utils.LocaleUtils;

final class AppointmentTable extends SyncTable
{
  private static final String columnNames[] =
  { "Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID",
    "UserCode", "Description", "Location", "StartDate",
    "DueDate", "Priority", "Status", "Category", "Notes",
    "CreatedUserCode", "ShowTimeAsFlag", "LastModifiedUserCode",
    "ParentCode", "AccessType", "CategoryLinks", "ContactLinks",
    "TimeZoneID", "AppointmentGroupCode", "CustomFieldValues",
    "BitFlags", "bDeleted", "bHasAttachments"};

  /**
   * Column definitions without the CREATE TABLE wrapper or localLastModifiedDate; createStatements
   * wraps them and appends that column, so any column added here appears in the created table.
   */
  protected static final String createTableSql =
    "Code int NOT NULL PRIMARY KEY, " +
    "UserCode int NOT NULL, " +
    "Description varchar(200), " +
    "Location varchar(200), " +
    "StartDate TIMESTAMP, " +
    "DueDate TIMESTAMP, " +
    "Priority smallint DEFAULT 1 NOT NULL, " +
    "Status smallint DEFAULT 0 NOT NULL, " +
    "Category smallint DEFAULT 0 NOT NULL, " +
    "Notes CLOB, " +
    "CreatedDate TIMESTAMP, " +
    "CreatedUserCode int DEFAULT 0 NOT NULL, " +
    "ShowTimeAsFlag smallint DEFAULT 0 NOT NULL, " +
    "LastModifiedDate TIMESTAMP, " +
    "LastModifiedUserCode int DEFAULT 0 NOT NULL, " +
    "ParentCode int DEFAULT 0 NOT NULL, " +
    "AccessType smallint DEFAULT 0 NOT NULL, " +
    "CategoryLinks varchar(255), " +
    "ContactLinks varchar(255), " +
    "TimeZoneID smallint DEFAULT 0 NOT NULL, " +
    "AppointmentGroupCode int DEFAULT 0 NOT NULL, " +
    "CustomFieldValues varchar(8000), " +
    "BitFlags smallint DEFAULT 0 NOT NULL, " +
    "bDeleted smallint DEFAULT 0 NOT NULL, " +
    "bHasAttachments smallint DEFAULT 0 NOT NULL";


   /**
    * Appointment rows carry no TableRef columns, and the index is on UserCode.
    */
   private final static String createStatements[] =
   {
    "CREATE TABLE Appointment (  " + createTableSql + ", localLastModifiedDate TIMESTAMP )",
    "CREATE INDEX Appointment_USERCODEINDEX" + " ON Appointment (UserCode)"
   };


  // setup table
  AppointmentTable()
  {  super(columnNames,createStatements,"6.3");
  setTableNames("Appointment", LocaleUtils.getString("Resources/LocaleInfo",  "SyncAppointmentTable"));
   setQueries("GV_UVCSyncSelectAppointments_630","GV_Appointment_550");
   setExcludedColumns(new String[] {"Groups"});
    // Picks local rows changed after the fixed cutoff; a null localLastModifiedDate fails the
    // comparison, so such rows are left out.
    setKeyColumn("SELECT LastModifiedDate, Code, UserCode, Description, Location, " +
        "StartDate, DueDate, Priority, Status, Category, " +
        "Notes, CreatedUserCode, ShowTimeAsFlag, ParentCode, AccessType, " +
        "CategoryLinks, ContactLinks, TimeZoneID, AppointmentGroupCode, CustomFieldValues " +
        "FROM Appointment WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
  }

  @Override
  public TableSyncer createSyncer(boolean classic)
  {
     // The classic flag is not consulted; each call builds a new cursor over this table's column
     // list.
     return new AppointmentSyncCursor(this, columnNames);
  }

}
