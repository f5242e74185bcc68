/*
 * Declares the local User_MessageEmailDetails table, keyed by UserMessageCode and UserCode with an
 * index on MessageID, and creates a UserMessageEmailDetailsRecordSet to sync it. UserCode must
 * stay last in columnNames, because that record set marks the field at columnNames.length - 1 as
 * the user code it binds itself.
 */
package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.utils.LocaleUtils;

final class UserMessageEmailDetailsTable extends SyncTable
{
static final String[] columnNames = { "UserMessageCode", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "MessageUID", "MessageID", "AccountCode", "ContentType", "InReplyTo", "ReceivedDate", "Status", "UserCode" };

private static final String[] setupScripts = {
  "CREATE TABLE User_MessageEmailDetails ( UserMessageCode int NOT NULL, MessageUID varchar(255), MessageID varchar(255), AccountCode int DEFAULT 0 NOT NULL, ContentType varchar(255), InReplyTo varchar(255), ReceivedDate TIMESTAMP, Status smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, UserCode int DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )",
  "ALTER TABLE User_MessageEmailDetails ADD PRIMARY KEY (UserMessageCode,UserCode)",
  "CREATE INDEX User_MessageEmailDetails_MESSAGEIDINDEX ON User_MessageEmailDetails (MessageID)",
};

/**
 * Create table object.
 */
UserMessageEmailDetailsTable()
{
  super(columnNames, setupScripts, "6.31");
  setTableNames("User_MessageEmailDetails", LocaleUtils.getString("Resources/LocaleInfo", "SyncUserMessageEmailDetailsTable"));
  // No second query name is given, unlike the message and recipient tables.
  setQueries("GV_UVCSyncSelectUserMessageEmailDetails_630", null);
  setCancelled(true);
}

/**
 * Returns UserMessageCode, not UserCode, as this table's user code column name.
 */
@Override
public String getUserCodeColumn()
{
  return "UserMessageCode";
}

/**
 * Create syncer
 */
@Override
public TableSyncer createSyncer(boolean useRpc2)
{
  return new UserMessageEmailDetailsRecordSet(this, columnNames);
}

} // End of UserMessageEmailDetailsTable
