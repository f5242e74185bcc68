/*
 * Defines the local User_Messages table for synchronization: the synced column list, the scripts
 * that create the table with its key and indexes, and the settings the constructor passes to
 * SyncTable. isRowExcluded upgrades an existing table from version 7.20 or 7.40 by replaying two
 * of the setup scripts, so their positions in setupScripts matter. listOrphanedMessageCodes reads
 * User_Messages together with User_MessageInstance and lists message codes whose StatusDeleted
 * thresholds are met on the message and on every instance row of it. Rows are synced through the
 * UserMessageArchiver that createSyncer builds from this table and columnNames.
 */
package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public final class MessagesTable extends SyncTable
{
// Specify columns to be synchronized
static final String[] columnNames =
{
  "Code",
  "CreatedDate",
  "LastModifiedDate",
  "LastUpdateServerID",
  "FromUserCode",
  "ToUserCode",
  "Cmd",
  "MessageDate",
  "Subject",
  "Handle",
  "Status",
  "BitFlags",
  "MessageFolder",
  "Priority",
  "FromCategoryLinks",
  "CategoryLinks",
  "MessageSize",
  "AttachmentsSize",
  "InReplyToCode",
  "FromMessageFolder",
  "FromContactLinks",
  "ContactLinks",
  "BitFlags2",
  "StatusDeleted1",
  "StatusDeleted2",
  "StatusFolderType",
  "StatusEncrypted",
  "StatusSpam",
  "RecipientName",
  "StatusBodyNotFetched",
  "UserCode",
};

/**
 * These are passed to the base constructor, and isRowExcluded also reruns entries 4 and 5 (the
 * InReplyToCode index and the localBlobLastModifiedDate, StatusSpam, StatusBodyNotFetched index),
 * so new scripts must be appended, not inserted. The table also gets localBlobLastModifiedDate and
 * localLastModifiedDate, which are not in columnNames.
 */
private static final String[] setupScripts = {
  "CREATE TABLE User_Messages ( Code int NOT NULL, FromUserCode int DEFAULT 0 NOT NULL, ToUserCode int DEFAULT -1 NOT NULL, Cmd int DEFAULT 0 NOT NULL, MessageDate TIMESTAMP NOT NULL, Subject varchar(255) DEFAULT '' NOT NULL, Handle varchar(255) DEFAULT '' NOT NULL, Status smallint DEFAULT 0 NOT NULL, BitFlags smallint DEFAULT 0 NOT NULL, MessageFolder int DEFAULT 0 NOT NULL, Priority smallint DEFAULT 0 NOT NULL, FromCategoryLinks varchar(255), CategoryLinks varchar(255), MessageSize int DEFAULT 0 NOT NULL, AttachmentsSize int DEFAULT 0 NOT NULL, InReplyToCode int DEFAULT 0 NOT NULL, LastModifiedDate TIMESTAMP, FromMessageFolder int DEFAULT 0 NOT NULL, FromContactLinks varchar(255), ContactLinks varchar(255), CreatedDate TIMESTAMP, BitFlags2 smallint DEFAULT 0 NOT NULL, StatusDeleted1 smallint DEFAULT 0, StatusDeleted2 smallint DEFAULT 0, StatusFolderType smallint, UserCode int DEFAULT 0 NOT NULL, StatusEncrypted smallint DEFAULT 0, StatusSpam smallint DEFAULT 0, RecipientName varchar(512), StatusBodyNotFetched smallint DEFAULT 0, localBlobLastModifiedDate TIMESTAMP,localLastModifiedDate TIMESTAMP )",
  "ALTER TABLE User_Messages ADD PRIMARY KEY (Code,UserCode)",
  "CREATE INDEX User_Messages_MESSAGEFOLDER ON User_Messages (MessageFolder)",
  "CREATE INDEX User_Messages_FROMUSERANDMESSAGEFOLDER ON User_Messages (FromUserCode,FromMessageFolder)",
  "CREATE INDEX User_Messages_INREPLYTOCODE ON User_Messages (InReplyToCode)",
  "CREATE INDEX User_Messages_LOCALBLOBLASTMODIFIEDDATE ON User_Messages (localBlobLastModifiedDate,StatusSpam,StatusBodyNotFetched)",
};

/**
 * Full-text index call over the Subject and Handle columns, handed to the base through
 * setFullTextScript.
 */
private static final String subjectHandleIndexScript = "CALL FTL_CREATE_INDEX('PUBLIC', 'USER_MESSAGES', 'SUBJECT,HANDLE')";
/**
 * Cap on the length of the list built by listOrphanedMessageCodes; it is checked before each
 * append, so the result can pass it by one code and its comma.
 */
private static final int maxIdListLength = 4000;

/**
 * Create table object.
 */
MessagesTable()
{
  // Passes the synced columns, the setup scripts and the string "7.51" to SyncTable.
  super(columnNames, setupScripts, "7.51");
  // The second name is read from the LocaleInfo resources under the SyncUserMessagesTable key.
  setTableNames("User_Messages", LocaleUtils.getString("Resources/LocaleInfo", "SyncUserMessagesTable"));
  setFullTextScript(subjectHandleIndexScript);
  setQueries("GV_UVCSyncSelectUserMessages_630", "GV_UserMessage_550");
  setEnabled(false);
  setExcludedColumns(new String[] { "Groups", });
  setCancelled(true);
  // The query joins User_MessageDetails and User_MessageEmailDetails with LEFT JOIN, so a message
  // lacking a detail row still appears with nulls in those columns; only rows whose
  // localLastModifiedDate is after the start of 2000 are selected, which also leaves out rows
  // where it is null.
  setKeyColumn("SELECT User_Messages.LastModifiedDate, User_Messages.Code, User_Messages.UserCode, User_Messages.FromUserCode, User_Messages.ToUserCode, User_Messages.Cmd, User_Messages.MessageDate, User_Messages.Subject, User_Messages.Handle, User_MessageDetails.Message, User_Messages.Status, User_Messages.BitFlags, User_Messages.MessageFolder, User_Messages.Priority, User_Messages.FromCategoryLinks, User_Messages.CategoryLinks, User_Messages.MessageSize, User_Messages.AttachmentsSize, User_Messages.InReplyToCode, User_Messages.FromMessageFolder, User_Messages.FromContactLinks, User_Messages.ContactLinks, User_Messages.BitFlags2, '', User_MessageEmailDetails.ReceivedDate, '', User_MessageEmailDetails.MessageUID, User_MessageEmailDetails.MessageID, User_MessageEmailDetails.AccountCode, User_MessageEmailDetails.ContentType, User_MessageEmailDetails.InReplyTo, User_MessageDetails.MessageHeaders FROM User_Messages LEFT JOIN User_MessageDetails ON User_Messages.Code = User_MessageDetails.UserMessageCode LEFT JOIN User_MessageEmailDetails ON User_Messages.Code = User_MessageEmailDetails.UserMessageCode WHERE User_Messages.localLastModifiedDate > '2000-1-1 00:00:00'");
}

@Override
public boolean createTable(AbstractLocalDatabaseManager localDb, Statement stmt)
throws SQLException
{
  // Reports failure as soon as the base creation fails; no extra setup follows, so the result
  // always matches super.createTable.
  if (!super.createTable(localDb, stmt))
    return (false);
  return (true);
} // End of createTable

@Override
public boolean isExcluded(String columnId)
{
  // No column is reported as excluded, whatever columnId holds.
  return (false);
}

/**
 * Upgrade the local table from the given database version.
 */
@Override
public boolean isRowExcluded(AbstractLocalDatabaseManager localDb, Statement stmt, String dbVersion)
{
  // Only a table at version 7.20 gets the InReplyToCode index from setupScripts[4]; a failure is
  // logged and the method still goes on to the next step.
  if ("7.20".equals(dbVersion))
  {
    //Add index
    String script = localDb.convertScriptToNativeDb(setupScripts[4]);
    try
    {
      stmt.execute(script);
    }
    catch (Throwable t)
    {
      UVCLogger.logException(t, null, true);
    }
  }

  // Tables at 7.40 or 7.20 get StatusBodyNotFetched and its index, and true is returned only when
  // all three statements succeed; any other version returns false without running anything.
  if ("7.40".equals(dbVersion) || "7.20".equals(dbVersion))
  {
    String script = localDb.convertScriptToNativeDb(setupScripts[5]);
    // The steps run in order because the UPDATE and the index need the new column; if the ALTER
    // fails, for example when the column already exists, the rest is skipped, the error logged and
    // false returned. For the UPDATE, BitFlags2 = 12 gives BITAND 8, so StatusBodyNotFetched
    // becomes 8, while BitFlags2 = 4 gives 0 and the row keeps the default 0.
    try
    {
      //Add field
      stmt.execute(localDb.convertScriptToNativeDb("ALTER TABLE User_Messages ADD StatusBodyNotFetched smallint DEFAULT 0"));
      //Fill the new field from flag 8 of BitFlags2
      stmt.execute("UPDATE User_Messages SET StatusBodyNotFetched = 8 WHERE BITAND (BitFlags2,8) > 0");
      //Add index
      stmt.execute(script);
      return (true);
    }
    catch (Throwable t)
    {
      UVCLogger.logException(t, null, true);
      return (false);
    }
  }
  return (false);
} // End of isRowExcluded

/**
 * List codes of messages deleted on both sides, as a comma separated list
 */
public static String listOrphanedMessageCodes(Statement stmt, int type)
throws SQLException
{
  StringBuilder ids = new StringBuilder();
  ResultSet rs;
  // Type 0 looks at messages with FromUserCode -1 and StatusDeleted2 of at least 4096, type 1 at
  // ToUserCode -1 and StatusDeleted1 of at least 2048, and any other value at messages meeting
  // both thresholds whatever their user codes.
  if (type == 0)
  {
    // A message qualifies only when none of its instance rows is still below the threshold.
    rs = stmt.executeQuery("SELECT User_Messages.Code FROM User_Messages " +
      "WHERE User_Messages.FromUserCode = -1 " +
      "AND User_Messages.StatusDeleted2 >= 4096 " +
      "AND NOT EXISTS (SELECT 1 FROM User_MessageInstance User_MessageInstance2 " +
      "WHERE User_MessageInstance2.UserMessageCode = User_Messages.Code AND " +
      "(User_MessageInstance2.StatusDeleted2 IS NULL OR User_MessageInstance2.StatusDeleted2 < 4096))");
  }
  else if (type == 1)
  {
    rs = stmt.executeQuery("SELECT User_Messages.Code FROM User_Messages " +
      "WHERE User_Messages.ToUserCode = -1 " +
      "AND User_Messages.StatusDeleted1 >= 2048 " +
      "AND NOT EXISTS (SELECT 1 FROM User_MessageInstance User_MessageInstance2 " +
      "WHERE User_MessageInstance2.UserMessageCode = User_Messages.Code AND " +
      "(User_MessageInstance2.StatusDeleted1 IS NULL OR User_MessageInstance2.StatusDeleted1 < 2048))");
  }
  else
  {
    // Here an instance row blocks the message if either of its two StatusDeleted values is null or
    // below its threshold.
    rs = stmt.executeQuery("SELECT User_Messages.Code FROM User_Messages " +
      "WHERE User_Messages.StatusDeleted1 >= 2048 AND User_Messages.StatusDeleted2 >= 4096 " +
      "AND NOT EXISTS (SELECT 1 FROM User_MessageInstance User_MessageInstance2 " +
      "WHERE User_MessageInstance2.UserMessageCode = User_Messages.Code AND " +
      "(User_MessageInstance2.StatusDeleted1 IS NULL OR User_MessageInstance2.StatusDeleted1 < 2048 OR " +
      "User_MessageInstance2.StatusDeleted2 IS NULL OR User_MessageInstance2.StatusDeleted2 < 4096))");
  }
  // Stops once the list reaches maxIdListLength: a list at 3998 characters plus ",12345" grows to
  // 4004, and the next check ends the loop. No matching rows gives an empty string.
  while (rs.next() && (ids.length() < maxIdListLength))
  {
    int code = rs.getInt(1);
    // The comma goes before every code but the first, so the list has no trailing separator.
    if (ids.length() > 0)
      ids.append(',');
    ids.append(code);
  }
  rs.close();
  return (ids.toString());
} // End of listOrphanedMessageCodes

/**
 * Create syncer
 */
@Override
public TableSyncer createSyncer(boolean useRpc2)
{
  return (new UserMessageArchiver(this, columnNames));
}
} // End of MessagesTable
