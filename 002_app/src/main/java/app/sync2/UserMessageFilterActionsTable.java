/*
 * Registers the local User_MessageFilterActions table, keyed by Code alone, for pull only: push is
 * switched off and no second query is given.
 */
package app.sync2;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class UserMessageFilterActionsTable extends SyncTable
{
private static final String[] columnNames = { "Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserCode", "FilterCode", "ActionType", "ActionValue", "Status" };

private static final String[] setupScripts = {
  "CREATE TABLE User_MessageFilterActions ( Code int NOT NULL PRIMARY KEY, UserCode int NOT NULL, FilterCode int NOT NULL, ActionType smallint DEFAULT 0 NOT NULL, ActionValue varchar(255), CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, Status smallint DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )",
};

/**
 * Create table object.
 */
UserMessageFilterActionsTable()
{
  super(columnNames, setupScripts, "6.3");
  // Reuses the SyncEmailAccountsTable resource key for the display name.
  setTableNames("User_MessageFilterActions", LocaleUtils.getString("Resources/LocaleInfo", "SyncEmailAccountsTable"));
  setQueries("GV_UVCSyncSelectUserMessageFilterActions_630", null);
  setEnabled(false);
  setPushEnabled(false);
}

} // End of UserMessageFilterActionsTable
