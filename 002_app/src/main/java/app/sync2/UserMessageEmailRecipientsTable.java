/*
 * Declares the local User_MessageEmailRecipients table with a key of Code, UserCode and
 * UserMessageCode, an index on UserMessageCode and a full-text index on RecipientUserName, and
 * syncs it through UserMessageEmailRecipientsRecordSet. That record set treats the last entry of
 * columnNames as UserCode and index 1 as CreatedDate, so those positions must stay fixed.
 */
package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.utils.LocaleUtils;

final class UserMessageEmailRecipientsTable extends SyncTable
{
static final String[] columnNames = { "Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserMessageCode", "RecipientType", "RecipientUserCode", "RecipientCode", "RecipientUserName", "Status", "UserCode" };

/**
 * The UserMessageCode index serves the record set's delete of all recipients of one message.
 */
private static final String[] setupScripts = {
  "CREATE TABLE User_MessageEmailRecipients ( Code int NOT NULL, UserMessageCode int NOT NULL, RecipientType smallint NOT NULL, RecipientUserCode int DEFAULT 0 NOT NULL, RecipientCode int DEFAULT 0 NOT NULL, RecipientUserName varchar(255) NOT NULL, Status smallint DEFAULT 0 NOT NULL, LastModifiedDate TIMESTAMP, UserCode int DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )",
  "ALTER TABLE User_MessageEmailRecipients ADD PRIMARY KEY (Code,UserCode,UserMessageCode)",
  "CREATE INDEX User_MessageEmailRecipients_USERMESSAGECODEINDEX ON User_MessageEmailRecipients (UserMessageCode)",
};
/**
 * Full-text index call over RecipientUserName, handed to the base through setFullTextScript.
 */
private static final String recipientNameIndexScript = "CALL FTL_CREATE_INDEX('PUBLIC', 'USER_MESSAGEEMAILRECIPIENTS', 'RECIPIENTUSERNAME')";

/**
 * Create table object.
 */
UserMessageEmailRecipientsTable()
{
  super(columnNames, setupScripts, "7.23");
  setTableNames("User_MessageEmailRecipients", LocaleUtils.getString("Resources/LocaleInfo", "SyncUserMessageEmailRecipientsTable"));
  setFullTextScript(recipientNameIndexScript);
  setQueries("GV_UVCSyncUserMessageEmailRecipients_630", "GV_UserMessageEmailRecipient_550");
  setEnabled(false);
  setCancelled(true);
  setExcludedColumns(new String[] { "User_Messages", });
  // Selects rows whose localLastModifiedDate is after the start of 2000, so rows where it is null
  // are left out.
  setKeyColumn("SELECT localLastModifiedDate, Code, UserCode, UserMessageCode, RecipientType, RecipientUserCode, RecipientCode, RecipientUserName, Status FROM User_MessageEmailRecipients WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
}

/**
 * Create syncer
 */
@Override
public TableSyncer createSyncer(boolean useRpc2)
{
  return new UserMessageEmailRecipientsRecordSet(this, columnNames);
}
} // End of UserMessageEmailRecipientsTable
