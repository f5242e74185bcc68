/*
 * Declares the local User_MessageInstance table, keyed by Code and UserCode with an index on
 * UserMessageCode, and syncs it through UserMessageInstanceRecordSet.
 * MessagesTable.listOrphanedMessageCodes reads its StatusDeleted1 and StatusDeleted2 columns,
 * matching rows on UserMessageCode.
 */
package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.utils.LocaleUtils;

final class UserMessageInstanceTable extends SyncTable
{
/**
 * UserCode must stay last, because the record set marks the field at columnNames.length - 1 as the
 * user code it binds itself.
 */
static final String[] columnNames = { "Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserMessageCode", "RecipientType", "RecipientCode", "MessageGroupCode", "BitFlags", "AccessType", "Status", "CategoryLinks", "ContactLinks", "StatusDeleted1", "StatusDeleted2", "RecipientName", "UserCode" };

private static final String[] setupScripts = {
  "CREATE TABLE User_MessageInstance ( Code int NOT NULL, UserMessageCode int NOT NULL, RecipientType smallint DEFAULT 0 NOT NULL, RecipientCode int NOT NULL, MessageGroupCode int NOT NULL, BitFlags smallint DEFAULT 0 NOT NULL, AccessType smallint DEFAULT 0 NOT NULL, Status smallint DEFAULT 0 NOT NULL, CategoryLinks varchar(255), ContactLinks varchar(255), LastModifiedDate TIMESTAMP, CreatedDate TIMESTAMP, StatusDeleted1 smallint DEFAULT 0, StatusDeleted2 smallint DEFAULT 0, RecipientName varchar(512), UserCode int DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )",
  "ALTER TABLE User_MessageInstance ADD PRIMARY KEY (Code,UserCode)",
  "CREATE INDEX User_MessageInstance_USERMESSAGECODEINDEX ON User_MessageInstance (UserMessageCode)",
};

/**
 * Create table object.
 */
UserMessageInstanceTable()
{
  super(columnNames, setupScripts, "7.1");
  setTableNames("User_MessageInstance", LocaleUtils.getString("Resources/LocaleInfo", "SyncUserMessageInstanceTable"));
  setQueries("GV_UVCSyncUserMessageInstance_630", "GV_UserMessageInstance_550");
  setEnabled(false);
  setExcludedColumns(new String[] { "User_Messages", });
  // Like the other key queries, rows are chosen by localLastModifiedDate after the start of 2000,
  // though the first column returned is LastModifiedDate.
  setKeyColumn("SELECT LastModifiedDate, Code, UserCode, UserMessageCode, RecipientType, RecipientCode, MessageGroupCode, BitFlags, Status FROM User_MessageInstance WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
}

/**
 * Create syncer
 */
@Override
public TableSyncer createSyncer(boolean useRpc2)
{
  return new UserMessageInstanceRecordSet(this, columnNames);
}
} // End of UserMessageInstanceTable
