/*
 * Registers the local User_MessageTrustedSource table, keyed by Code alone, with push switched off
 * and no second query given to setQueries.
 */
package app.sync2;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class UserMessageTrustedSourceTable extends SyncTable
{
private static final String[] columnNames = { "Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserCode", "Type", "RecipientType", "SourceUserCode", "EmailAddress", "Status" };

private static final String[] setupScripts = {
  "CREATE TABLE User_MessageTrustedSource ( Code int NOT NULL, UserCode int DEFAULT 0 NOT NULL, Type smallint NOT NULL, RecipientType smallint NOT NULL, SourceUserCode int DEFAULT 0 NOT NULL, EmailAddress varchar(255) NOT NULL, Status smallint DEFAULT 0 NOT NULL, LastModifiedDate TIMESTAMP, CreatedDate TIMESTAMP, localLastModifiedDate TIMESTAMP )",
  "ALTER TABLE User_MessageTrustedSource ADD PRIMARY KEY (Code)",
};

/**
 * Create table object.
 */
UserMessageTrustedSourceTable()
{
  // Passes the columns, the two setup scripts and the string "7.31" to SyncTable.
  super(columnNames, setupScripts, "7.31");
  // The display name is read from the SyncUserMessageEmailRecipientsTable resource key.
  setTableNames("User_MessageTrustedSource", LocaleUtils.getString("Resources/LocaleInfo", "SyncUserMessageEmailRecipientsTable"));
  setQueries("GV_UVCSyncSelectUserMessageTrustedSource_730", null);
  setEnabled(false);
  setPushEnabled(false);
}

} // End of UserMessageTrustedSourceTable
