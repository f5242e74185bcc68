/*
 * Describes the UserCustomFieldsTemplate table: its synced columns, its single CREATE TABLE, its
 * display name and its server select query. The second query name is null. Both sync and push are
 * switched off, so the table is defined locally but starts disabled in both directions.
 */
package app.sync2;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class UserCustomFieldsTemplateTable extends SyncTable {

  private final static String[] columnNames = {
    "Code",
    "CreatedDate",
    "LastModifiedDate",
    "LastUpdateServerID",
    "UserCode",
    "TableRef",
    "CustomFieldsTemplate",
  };
  private final static String[] createStatements = {
    "CREATE TABLE UserCustomFieldsTemplate ( Code int NOT NULL PRIMARY KEY, UserCode int NOT NULL, TableRef smallint NOT NULL, CustomFieldsTemplate varchar(8000), CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, localLastModifiedDate TIMESTAMP )",
  };

  UserCustomFieldsTemplateTable() {
    super(columnNames, createStatements, "6.3");
    setTableNames("UserCustomFieldsTemplate", LocaleUtils.getString("Resources/LocaleInfo", "SyncUserCustomFieldsTemplateTable") );
    setQueries("GV_UVCSyncSelectUserCustomFieldsTemplate_630", null);
    setEnabled(false);
    setPushEnabled(false);
  }
}
