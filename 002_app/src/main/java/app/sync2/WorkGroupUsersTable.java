/*
 * Describes the WorkGroupUsers table, whose CREATE TABLE has no Code column and no primary key,
 * and starts it disabled for both sync and push. It reports UserCode as its user-code column and
 * always creates a WorkGroupUsersSelectQuery syncer, whatever the two-way flag is.
 */
package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.utils.LocaleUtils;

final class WorkGroupUsersTable extends SyncTable {

  /**
   * Package-visible because the syncer uses this array's length to find the last column,
   * WorkGroupLicenseID, whose value it computes. Appending a column here changes which field
   * receives the digest.
   */
  static final String[] columnNames = {
    "UserCode",
    "CreatedDate",
    "LastModifiedDate",
    "LastUpdateServerID",
    "WorkGroupCode",
    "ExpiryDate",
    "AutoRenewType",
    "Status",
    "WorkGroupExpiryDate",
    "WorkGroupCategory",
    "WorkGroupStatus",
    "WorkGroupLicenseID",
  };

  private static String[] createStatements = {
    "CREATE TABLE WorkGroupUsers ( UserCode int NOT NULL, WorkGroupCode varchar(10) NOT NULL, ExpiryDate TIMESTAMP, AutoRenewType smallint, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, WorkGroupLicenseID varchar(255), Status smallint, WorkGroupExpiryDate TIMESTAMP, WorkGroupCategory smallint, WorkGroupStatus smallint )",
  };

  WorkGroupUsersTable() {
    super(columnNames, createStatements, "6.3");
    setTableNames("WorkGroupUsers", LocaleUtils.getString("Resources/LocaleInfo", "SyncUsersTable") );
    setQueries("GV_UVCSyncSelectWorkGroupUsers_630", null);
    setEnabled(false);
    setPushEnabled(false);
  }

  @Override
  public String getUserCodeColumn() {
    return "UserCode";
  }

  @Override
  public TableSyncer createSyncer(boolean isTwoWaySync) {
    return new WorkGroupUsersSelectQuery(this, columnNames);
  }
}
