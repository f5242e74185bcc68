/*
 * Defines the User_Messages table for sync and provides a static helper that lists purgeable
 * message codes. The constructor hands the columns, schema and version to SyncTable. It then
 * registers the full-text index script, the select and update procedures, a dependency on Groups
 * and user scoping. It also sets a select query that joins message and email detail tables.
 * getPurgeableMessageCodes picks one of three queries by a dbVersion flag and joins the matching
 * codes into a comma-separated string. getHandler returns a UserMessagesSyncQuery on each call.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.utils.LocaleUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public final class UserMessagesSync extends SyncTable {
    static final String[] columns = {"Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "FromUserCode", "ToUserCode", "Cmd", "MessageDate", "Subject", "Handle", "Status", "BitFlags", "MessageFolder", "Priority", "FromCategoryLinks", "CategoryLinks", "MessageSize", "AttachmentsSize", "InReplyToCode", "FromMessageFolder", "FromContactLinks", "ContactLinks", "BitFlags2", "StatusDeleted1", "StatusDeleted2", "StatusFolderType", "StatusEncrypted", "StatusSpam", "RecipientName", "StatusBodyNotFetched", "FollowUpFlag", "FollowUpDate", "BitFlags3", "DelayedSendDate", "AccountCode", "ReceivedDate", "UserCode"};
    /**
     * Builds a full-text index over Subject and Handle. It is registered through
     * setFullTextScript, so it runs after the table's create statements.
     */
    private static final String fullTextIndexSql = "CALL FTL_CREATE_INDEX('PUBLIC', 'USER_MESSAGES', 'SUBJECT,HANDLE')";
    /**
     * The primary key is composite (Code, UserCode), so one Code can appear once per user.
     * ToUserCode defaults to -1, the value the dbVersion 1 purge query matches.
     */
    private static final String[] schema = new String[]{"CREATE TABLE User_Messages ( Code int NOT NULL, FromUserCode int DEFAULT 0 NOT NULL, ToUserCode int DEFAULT -1 NOT NULL, Cmd int DEFAULT 0 NOT NULL, MessageDate TIMESTAMP NOT NULL, Subject varchar(255) DEFAULT '' NOT NULL, Handle varchar(255) DEFAULT '' NOT NULL, Status smallint DEFAULT 0 NOT NULL, BitFlags smallint DEFAULT 0 NOT NULL, MessageFolder int DEFAULT 0 NOT NULL, Priority smallint DEFAULT 0 NOT NULL, FromCategoryLinks varchar(255), CategoryLinks varchar(255), MessageSize int DEFAULT 0 NOT NULL, AttachmentsSize int DEFAULT 0 NOT NULL, InReplyToCode int DEFAULT 0 NOT NULL, LastModifiedDate TIMESTAMP, FromMessageFolder int DEFAULT 0 NOT NULL, FromContactLinks varchar(255), ContactLinks varchar(255), CreatedDate TIMESTAMP, BitFlags2 smallint DEFAULT 0 NOT NULL, StatusDeleted1 smallint DEFAULT 0, StatusDeleted2 smallint DEFAULT 0, StatusFolderType smallint, UserCode int DEFAULT 0 NOT NULL, StatusEncrypted smallint DEFAULT 0, StatusSpam smallint DEFAULT 0, RecipientName varchar(512), StatusBodyNotFetched smallint DEFAULT 0, FollowUpFlag smallint,FollowUpDate TIMESTAMP,BitFlags3 smallint DEFAULT 0 NOT NULL, DelayedSendDate TIMESTAMP, AccountCode int, ReceivedDate TIMESTAMP, localBlobLastModifiedDate TIMESTAMP,localLastModifiedDate TIMESTAMP )", "ALTER TABLE User_Messages ADD PRIMARY KEY (Code,UserCode)", "CREATE INDEX User_Messages_TOUSERANDMESSAGEFOLDER ON User_Messages (ToUserCode,MessageFolder,StatusDeleted2)", "CREATE INDEX User_Messages_FROMUSERANDMESSAGEFOLDER ON User_Messages (FromUserCode,FromMessageFolder,StatusDeleted1)", "CREATE INDEX User_Messages_INREPLYTOCODE ON User_Messages (InReplyToCode)", "CREATE INDEX User_Messages_LOCALBLOBLASTMODIFIEDDATE ON User_Messages (localBlobLastModifiedDate,StatusSpam,StatusBodyNotFetched)"};
    private static final int maxCodeListLength = 4000;

    UserMessagesSync() {
        super(columns, schema, "8.01");
        setTableNames("User_Messages", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncUserMessagesTable"));
        setFullTextScript(fullTextIndexSql);
        setProcedures("GV_UVCSyncSelectUserMessages_630", "GV_UserMessage_550");
        setSyncAllowed(false);
        setDependencies(new String[]{"Groups"});
        setUserScoped(true);
        // Result positions are fixed: the empty-string literals sit at columns 24 and 26, so
        // removing one shifts ReceivedDate and every later column. The LEFT JOINs keep messages
        // that lack a User_MessageDetails or User_MessageEmailDetails row, giving NULL in those
        // columns.
        setSelectQuery("SELECT User_Messages.LastModifiedDate, User_Messages.Code, User_Messages.UserCode, User_Messages.FromUserCode, User_Messages.ToUserCode, User_Messages.Cmd, User_Messages.MessageDate, User_Messages.Subject, User_Messages.Handle, User_MessageDetails.Message, User_Messages.Status, User_Messages.BitFlags, User_Messages.MessageFolder, User_Messages.Priority, User_Messages.FromCategoryLinks, User_Messages.CategoryLinks, User_Messages.MessageSize, User_Messages.AttachmentsSize, User_Messages.InReplyToCode, User_Messages.FromMessageFolder, User_Messages.FromContactLinks, User_Messages.ContactLinks, User_Messages.BitFlags2, '', User_MessageEmailDetails.ReceivedDate, '', User_MessageEmailDetails.MessageUID, User_MessageEmailDetails.MessageID, User_MessageEmailDetails.AccountCode, User_MessageEmailDetails.ContentType, User_MessageEmailDetails.InReplyTo, User_MessageDetails.MessageHeaders FROM User_Messages LEFT JOIN User_MessageDetails ON User_Messages.Code = User_MessageDetails.UserMessageCode LEFT JOIN User_MessageEmailDetails ON User_Messages.Code = User_MessageEmailDetails.UserMessageCode WHERE User_Messages.localLastModifiedDate > '2000-1-1 00:00:00'");
    }

    /**
     * With dbVersion 0, it picks messages with FromUserCode -1 and StatusDeleted2 at least 4096.
     * With 1, it picks messages with ToUserCode -1 and StatusDeleted1 at least 2048. Any other
     * value requires both thresholds. A message is left out if any User_MessageInstance row for it
     * has the tested status NULL or below its threshold. No match gives an empty string.
     */
    public static String getPurgeableMessageCodes(Statement statement, int dbVersion) throws SQLException {
        ResultSet rs;
        StringBuilder codes = new StringBuilder();
        if (dbVersion == 0) {
            rs = statement.executeQuery("SELECT User_Messages.Code FROM User_Messages WHERE User_Messages.FromUserCode = -1 AND User_Messages.StatusDeleted2 >= 4096 AND NOT EXISTS (SELECT 1 FROM User_MessageInstance User_MessageInstance2 WHERE User_MessageInstance2.UserMessageCode = User_Messages.Code AND (User_MessageInstance2.StatusDeleted2 IS NULL OR User_MessageInstance2.StatusDeleted2 < 4096))");
        } else if (dbVersion == 1) {
            rs = statement.executeQuery("SELECT User_Messages.Code FROM User_Messages WHERE User_Messages.ToUserCode = -1 AND User_Messages.StatusDeleted1 >= 2048 AND NOT EXISTS (SELECT 1 FROM User_MessageInstance User_MessageInstance2 WHERE User_MessageInstance2.UserMessageCode = User_Messages.Code AND (User_MessageInstance2.StatusDeleted1 IS NULL OR User_MessageInstance2.StatusDeleted1 < 2048))");
        } else {
            rs = statement.executeQuery("SELECT User_Messages.Code FROM User_Messages WHERE User_Messages.StatusDeleted1 >= 2048 AND User_Messages.StatusDeleted2 >= 4096 AND NOT EXISTS (SELECT 1 FROM User_MessageInstance User_MessageInstance2 WHERE User_MessageInstance2.UserMessageCode = User_Messages.Code AND (User_MessageInstance2.StatusDeleted1 IS NULL OR User_MessageInstance2.StatusDeleted1 < 2048 OR User_MessageInstance2.StatusDeleted2 IS NULL OR User_MessageInstance2.StatusDeleted2 < 4096))");
        }
        // The length is checked before each row, so the final code can push the result past 4000.
        // For example, length 3998 plus ",12345" gives 4004. Rows after the cut stay unread.
        while (rs.next() && codes.length() < 4000) {
            int nCode = rs.getInt(1);
            // A comma goes only between codes: one match gives "17", and two give "17,42".
            if (codes.length() > 0) {
                codes.append(',');
            }
            codes.append(nCode);
        }
        // Only the ResultSet is closed; the caller's Statement stays open.
        rs.close();
        return codes.toString();
    }

    @Override
    public boolean createTable(AbstractLocalDatabaseManager localDb, Statement stmt) throws SQLException {
        return super.createTable(localDb, stmt);
    }

    @Override
    public boolean isExcluded(String bExcludeFTInfo) {
        return false;
    }

    @Override
    public boolean checkVersion(AbstractLocalDatabaseManager localDb, Statement stmt, String fromSyncVersion) {
        // Returns false for any fromSyncVersion, without touching the database or statement.
        return false;
    }

    @Override
    public SyncDatabaseObject getHandler(boolean bNoInUseTest) {
        // A new handler is built per call over the shared columns array; bNoInUseTest has no
        // effect on it.
        return new UserMessagesSyncQuery(this, columns);
    }
}
