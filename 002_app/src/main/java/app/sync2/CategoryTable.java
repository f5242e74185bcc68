/*
 * Describes the local Category table and registers its names, queries and change-selection SQL.
 * The constructor then switches it off for both sync directions.
 */
package app.sync2;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class CategoryTable extends SyncTable
{
  private static final String columnNames[] = {
    "Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID",
    "UserCode", "ViewType", "Name", "CategoryColor", "Status" };

  private final static String createStatements[] = {
    "CREATE TABLE Category ( " +
      "Code int NOT NULL PRIMARY KEY, " +
      "UserCode int NOT NULL, " +
      "ViewType int DEFAULT 0, " +
      "Name varchar(200), " +
      "CategoryColor varchar(50), " +
      "Status smallint DEFAULT 0 NOT NULL, " +
      "CreatedDate TIMESTAMP, " +
      "LastModifiedDate TIMESTAMP, " +
      "localLastModifiedDate TIMESTAMP )",
    "CREATE INDEX Category_USERCODEINDEX" + " ON Category (UserCode)"
  };

  // setup table
  CategoryTable() {
    super(columnNames, createStatements, "6.3");

    setTableNames("Category", LocaleUtils.getString("Resources/LocaleInfo",
        "SyncUsersTable"));
    setQueries("GV_UVCSyncSelectCategory_630", "GV_Category_450");

    // do not include in sync
    setEnabled(false);
    // setEnabled and setPushEnabled are separate switches; changing only one leaves the other
    // false.
    setPushEnabled(false);

    // The selection query stays registered even though the table is disabled.
    setKeyColumn("SELECT LastModifiedDate, Code, UserCode, ViewType, " +
        "Name, CategoryColor, Status " +
        "FROM Category WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
  }

}
