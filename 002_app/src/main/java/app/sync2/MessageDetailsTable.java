/*
 * Declares the local User_MessageDetails table, which holds the Message, MessageObject and
 * MessageHeaders large-object columns keyed by message and user code, plus a full-text index
 * script. isUserEnabled returns false for every user code and push is off. Dropping the table also
 * clears the blob timestamps kept in User_Messages.
 */
package app.sync2;

import app.sync.SyncTable;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.sql.Statement;

public final class MessageDetailsTable extends SyncTable {
    private static final String[] columns;
    private static final String[] sqlStatements;
    private static final String fullTextIndexSql;

    MessageDetailsTable() {
        super(columns, sqlStatements, "6.3");
        setTableNames("User_MessageDetails", LocaleUtils.getString("Resources/LocaleInfo", "SyncUserMessagesTable"));
        setFullTextScript(fullTextIndexSql);
        // Unlike the neighbouring tables, no fetch query is set and setEnabled is not called here.
        setPushEnabled(false);
    }

    @Override
    public boolean isUserEnabled(int usrCode) {
        // Returns false whatever usrCode is.
        return false;
    }

    @Override
    public void dropTable(AbstractLocalDatabaseManager dbman, Statement st) {
        super.dropTable(dbman, st);

        try {
            // Runs after the parent drop. Any error is logged through UVCLogger and not rethrown,
            // so dropTable completes even if this UPDATE fails.
            st.execute("UPDATE User_Messages SET localBlobLastModifiedDate = NULL WHERE localBlobLastModifiedDate Is NOT NULL");
        } catch (Throwable e) {
            UVCLogger.logException(e, null, true);
        }

    }

    @Override
    public String getUserCodeColumn() {
        // Where SyncTable asks for the user-code column, this table answers with UserMessageCode.
        return "UserMessageCode";
    }

    static {
        // Only key, date and user columns are synced; Message, MessageObject and MessageHeaders
        // are absent from this list.
        columns = new String[]{
                "UserMessageCode", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserCode"};
        // The primary key is (UserMessageCode, UserCode), added by ALTER TABLE after creation.
        // UserCode defaults to 0, and a separate index covers UserMessageCode alone.
        sqlStatements = new String[]{
                "CREATE TABLE User_MessageDetails ( UserMessageCode int NOT NULL, Message CLOB, MessageObject BLOB, MessageHeaders CLOB, LastModifiedDate TIMESTAMP, CreatedDate TIMESTAMP, UserCode int DEFAULT 0 NOT NULL )"
                , "ALTER TABLE User_MessageDetails ADD PRIMARY KEY (UserMessageCode,UserCode)"
                , "CREATE INDEX User_MessageDetails_USERMESSAGECODEINDEX ON User_MessageDetails (UserMessageCode)"
        };
        // Calls the database's full-text index procedure on the MESSAGE column of
        // PUBLIC.USER_MESSAGEDETAILS, with identifiers in upper case.
        fullTextIndexSql = "CALL FTL_CREATE_INDEX(\'PUBLIC\', \'USER_MESSAGEDETAILS\', \'MESSAGE\')";
    }
}
