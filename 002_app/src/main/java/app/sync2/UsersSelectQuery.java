/*
 * Syncer for Users whose last-modified lookup matches rows by the table's user-code column and
 * returns NULL rather than a stored date for each match.
 */
package app.sync2;

import app.sync.TableSyncer;

class UsersSelectQuery extends TableSyncer {

  final UsersTable table;

  UsersSelectQuery(UsersTable aTable, String[] aColumns) {
    super(aColumns);
    table = aTable;
  }

  @Override
  protected String buildSelectLastModifiedQuery() {
    // selects NULL instead of a local modification date
    return "SELECT NULL FROM " + tableSync.getTableName() + " WHERE " + tableSync.getUserCodeColumn() + " = ?";
  }

}
