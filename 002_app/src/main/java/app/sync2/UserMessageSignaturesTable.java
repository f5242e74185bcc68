/*
 * Registers the local User_MessageSignatures table, keyed by Code alone, with push switched off
 * and no second query; SignatureText holds up to 8000 characters.
 */
package app.sync2;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class UserMessageSignaturesTable extends SyncTable
{
private static final String[] columnNames = { "Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserCode", "TableRef", "TableRefCode", "Description", "SignatureText", "IndexOffset", "BitFlags", "Status" };

private static final String[] setupScripts = {
  "CREATE TABLE User_MessageSignatures ( Code int NOT NULL PRIMARY KEY, UserCode int NOT NULL, TableRef smallint NOT NULL, TableRefCode int NOT NULL, Description varchar(200), SignatureText varchar(8000), BitFlags smallint DEFAULT 0 NOT NULL, IndexOffset smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, Status smallint DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )",
};

/**
 * Create table object.
 */
UserMessageSignaturesTable()
{
  super(columnNames, setupScripts, "6.3");
  // The display name comes from the SyncEmailAccountsTable resource key.
  setTableNames("User_MessageSignatures", LocaleUtils.getString("Resources/LocaleInfo", "SyncEmailAccountsTable"));
  setQueries("GV_UVCSyncSelectUserMessageSignatures_630", null);
  setEnabled(false);
  setPushEnabled(false);
}

} // End of UserMessageSignaturesTable
