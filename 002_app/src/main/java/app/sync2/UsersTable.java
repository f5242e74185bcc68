/*
 * Describes the Users table: its synced columns, its single CREATE TABLE, its display name and its
 * server select query. Sync starts disabled. createSyncer ignores the two-way flag and always
 * returns a UsersSelectQuery, whose last-modified lookup selects NULL instead of a date.
 */
package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.utils.LocaleUtils;

final class UsersTable extends SyncTable {
    
  /**
   * The third name is MessengerSettingsLastModifiedDate, where the other tables in this package
   * have LastModifiedDate. The CREATE TABLE below defines no LastModifiedDate column at all.
   */
  static private final String[] columnNames = {
    "Code",
    "CreatedDate",
    "MessengerSettingsLastModifiedDate",
    "LastUpdateServerID",
    "UserID",
    "UserPassword",
    "AccessLevel",
    "LastLogonDate",
    "LastLogoffDate",
    "TotalLogonRetries",
    "LastLogonRetries",
    "BitFlags",
    "UserStatus",
    "Version",
    "VersionUpdatedDate",
    "LastPasswordChangeDate",
    "ForcePasswordChangePeriod",
    "LogFlags",
    "SerialNumber",    
    "Handle",
    "SyncEnabled",
    "NumVideo",
    "NumAudio",
    "CurrentBroadcastAddress",
    "BroadcastPublicFlag",
    "BroadcastAttendeeFlag",
    "AlertAddress",
    "AlertFlags",
    "AlertAddress2",
    "PublicProfileFlag1",
    "PublicProfileFlag2",
    "PublicProfileFlag3",
    "PublicProfileFlag4",
  };

  /**
   * Holds one statement, so the only index is the one implied by the Code primary key. Unlike
   * columnNames, this array is not final.
   */
  private static String[] createStatements = {"CREATE TABLE Users ( Code int NOT NULL PRIMARY KEY, UserID varchar(200) NOT NULL, UserPassword varchar(255) NOT NULL, AccessLevel smallint NOT NULL, LastLogonDate TIMESTAMP, LastLogoffDate TIMESTAMP, TotalLogonRetries smallint NOT NULL, LastLogonRetries smallint NOT NULL, CreatedDate TIMESTAMP, BitFlags smallint NOT NULL, UserStatus smallint NOT NULL, Version int NOT NULL, VersionUpdatedDate TIMESTAMP, LastPasswordChangeDate TIMESTAMP, ForcePasswordChangePeriod smallint NOT NULL, LogFlags int, SerialNumber varchar(20), Handle varchar(200), SyncEnabled smallint NOT NULL, NumVideo smallint NOT NULL, NumAudio smallint NOT NULL, CurrentBroadcastAddress varchar(30), BroadcastPublicFlag smallint NOT NULL, BroadcastAttendeeFlag smallint NOT NULL, MessengerSettingsLastModifiedDate TIMESTAMP, AlertAddress varchar(255), AlertFlags smallint, AlertAddress2 varchar(255), PublicProfileFlag1 smallint DEFAULT 0 NOT NULL, PublicProfileFlag2 smallint DEFAULT 0 NOT NULL, PublicProfileFlag3 smallint DEFAULT 0 NOT NULL, PublicProfileFlag4 smallint DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )"};

  UsersTable() {
    super(columnNames, createStatements, "6.3");
    setTableNames("Users", LocaleUtils.getString("Resources/LocaleInfo", "SyncUsersTable") );
    // Only the select query is named; the second query name is passed as null.
    setQueries("GV_UVCSyncSelectUsers_630", null);
    setEnabled(false);
  }

  /**
   * The isTwoWaySync argument is not used; every call builds a new syncer over the same column
   * array.
   */
  @Override
  public TableSyncer createSyncer(boolean isTwoWaySync) {
    return new UsersSelectQuery(this, columnNames);
  }
}
