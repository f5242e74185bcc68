/*
 * Declares the local User_ChatContactProfileInstance table for sync: its synced columns, the DDL
 * with a UserCode index, the remote fetch procedure and a locale display name. It starts disabled
 * with batch size 9, and createSyncer pairs it with ChatContactProfileInstanceSync.
 */
package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.utils.LocaleUtils;

final class ChatContactProfileInstanceTable extends SyncTable {
    private static final String[] columns;
    private static final String[] sqlStatements;

    ChatContactProfileInstanceTable() {
        super(columns, sqlStatements, "6.3");
        setTableNames("User_ChatContactProfileInstance", LocaleUtils.getString("Resources/LocaleInfo", "SyncUserChatContactProfileInstanceTable"));
        setQueries("GV_UVCSyncSelectUserChatContactProfileInstance_630", null);
        this.setEnabled(false);
        this.setBatchSize(9);
    }

    @Override
    public TableSyncer createSyncer(boolean pushSync) {
        // pushSync is ignored; each call builds a new syncer over the shared columns array.
        return new ChatContactProfileInstanceSync(this, columns);
    }

    static {
        columns = new String[]{
                "Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserCode", "ContactUserCode", "UVAddressCode", "Status"};
        sqlStatements = new String[]{
                "CREATE TABLE User_ChatContactProfileInstance ( Code int NOT NULL PRIMARY KEY, UserCode int NOT NULL, ContactUserCode int NOT NULL, UVAddressCode int NOT NULL, Status smallint DEFAULT 1 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, localLastModifiedDate TIMESTAMP )"
                , "CREATE INDEX User_ChatContactProfileInstance_USERCODEINDEX ON User_ChatContactProfileInstance (UserCode)"
        };
    }
}
