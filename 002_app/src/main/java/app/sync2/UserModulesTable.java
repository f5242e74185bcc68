/*
 * Describes the UserModules table, its server queries and its local key query, and starts it
 * disabled for both sync and push. createSyncer ignores the two-way flag and always returns a
 * UserModulesSelectQuery over the same column list, so deletions are never allowed when this
 * table's local rows are synced.
 */
package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.utils.LocaleUtils;

final class UserModulesTable extends SyncTable {

  private final static String[] columnNames = {
    "Code",
    "CreatedDate",
    "LastModifiedDate",
    "LastUpdateServerID",
    "UserCode",
    "Enabled",
    "TabPosition",
  };
  private final static String[] createStatements = {
    "CREATE TABLE UserModules ( Code int NOT NULL PRIMARY KEY, UserCode int NOT NULL, Enabled smallint DEFAULT 0 NOT NULL, TabPosition smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, localLastModifiedDate TIMESTAMP )",
    "CREATE INDEX UserModules_USERCODEINDEX ON UserModules (UserCode)",
  };

  UserModulesTable() {
    super(columnNames, createStatements, "6.3");

    setTableNames("UserModules", LocaleUtils.getString("Resources/LocaleInfo", "SyncUsersTable") );
    setQueries("GV_UVCSyncSelectUserModules_630", "GV_UserModules_370");
    setEnabled(false);
    setPushEnabled(false);
    // Only rows with a non-NULL localLastModifiedDate after the fixed cutoff are read by this key
    // query.
    setKeyColumn("SELECT LastModifiedDate, Code, Enabled, TabPosition FROM UserModules WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
  }

  @Override
  public TableSyncer createSyncer(boolean isTwoWaySync) {
    return new UserModulesSelectQuery(this, columnNames);
  }
}
