/*
 * Declares the local User_ChatContactSettings table for sync: its synced columns, the DDL that
 * creates it, the remote fetch procedure and a display name looked up under the SyncUsersTable
 * locale key. It starts disabled. With no createSyncer override, it uses whatever syncer SyncTable
 * provides.
 */
package app.sync2;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class ChatContactSettingsTable extends SyncTable {
    private static final String[] columns;
    private static final String[] sqlStatements;

    ChatContactSettingsTable() {
        super(columns, sqlStatements, "6.3");
        setTableNames("User_ChatContactSettings", LocaleUtils.getString("Resources/LocaleInfo", "SyncUsersTable"));
        setQueries("GV_UVCSyncSelectUserChatContactSettings_630", null);
        this.setEnabled(false);
    }

    static {
        columns = new String[]{
                "Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserCode", "ContactUserCode", "Type", "FolderCode", "TextValue", "Status"
        };
        // Status defaults to 0 here, unlike the chat-contact permissions and profile-instance
        // tables, which default it to 1; no index is created.
        sqlStatements = new String[]{
                "CREATE TABLE User_ChatContactSettings ( Code int NOT NULL PRIMARY KEY, UserCode int NOT NULL, ContactUserCode int NOT NULL, Type smallint NOT NULL, FolderCode int NOT NULL, TextValue varchar(255) NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, Status smallint DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )"
        };
    }
}
