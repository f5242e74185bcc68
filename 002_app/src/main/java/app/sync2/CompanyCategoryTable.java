/*
 * Describes the local CompanyCategory table, keyed by Code and indexed on CompanyCode. It
 * registers a single select query, with no second query or change-selection SQL, and is disabled
 * for both sync directions.
 */
package app.sync2;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class CompanyCategoryTable extends SyncTable
{
  private static final String columnNames[] = {
    "Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID",
    "CompanyCode", "ViewType", "Name", "CategoryColor", "Status", "CompanyGroupCode" };

  private final static String createStatements[] = {
    "CREATE TABLE CompanyCategory ( " +
      "Code int NOT NULL PRIMARY KEY, " +
      "CompanyCode int NOT NULL, " +
      "ViewType int DEFAULT 0, " +
      "Name varchar(200), " +
      "CategoryColor varchar(50), " +
      "Status smallint DEFAULT 0 NOT NULL, " +
      "CompanyGroupCode int NOT NULL, " +
      "CreatedDate TIMESTAMP, " +
      "LastModifiedDate TIMESTAMP, " +
      "localLastModifiedDate TIMESTAMP )",
    "CREATE INDEX CompanyCategory_USERCODEINDEX" + " ON CompanyCategory (" + "CompanyCode" +")"
  };

  // setup table
  CompanyCategoryTable() 
  {
    // Passes "7.3" where the other tables here pass "6.3" or "6.31".
    super(columnNames, createStatements, "7.3");
    setTableNames("CompanyCategory", LocaleUtils.getString("Resources/LocaleInfo","SyncUsersTable"));
    // The second query is null, unlike the tables that pass a pair of names.
    setQueries("GV_UVCSyncSelectCompanyCategory_710", null);
    // do not include in sync
    setEnabled(false);		setPushEnabled(false);
  }
}
