/*
 * Syncer for UserModules that passes each local-row sync to TableSyncer unchanged except for the
 * deletion flag. That flag is forced to false whatever the caller passes, so the base class is
 * always told that deletions are not allowed.
 */
package app.sync2;

import app.sync.TableSyncer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

class UserModulesSelectQuery extends TableSyncer {

  final UserModulesTable table;

  UserModulesSelectQuery(UserModulesTable aTable, String[] aColumns) {
    super(aColumns);
    table = aTable;
  }

  /**
   * Override to always disallow deletions.
   */
  @Override
  protected boolean syncLocalRow(Connection db, ResultSetMetaData rsmd, ResultSet keySrv, boolean allowDeletions) throws SQLException {
    return super.syncLocalRow(db, rsmd, keySrv, false);
  }
}
