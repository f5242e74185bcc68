/*
 * Defines the User_ChatContactSettings table and its server select procedure. The constructor
 * passes version "8.0" and a procedure name ending in _800, where most tables in this package pass
 * "6.3".
 */
package app.sync.tables;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class UserChatContactSettingsTable extends SyncTable {
    private static final String[] columnNames = {
        "Code", 
        "CreatedDate", 
        "LastModifiedDate", 
        "LastUpdateServerID", 
        "UserCode", 
        "ContactUserCode", 
        "Type", 
        "FolderCode",
        "TextValue", 
        "Status", 
    };
    /**
     * Type, FolderCode and TextValue are NOT NULL with no default, so each inserted row must
     * supply them; there is no index beyond the primary key.
     */
    private static final String[] createStatements = {
        "CREATE TABLE User_ChatContactSettings ( " +
            "Code int NOT NULL PRIMARY KEY, " +
            "UserCode int NOT NULL, " +
            "ContactUserCode int NOT NULL, " +
            "Type smallint NOT NULL, " +
            "FolderCode int NOT NULL, " +
            "TextValue varchar(255) NOT NULL, " +
            "CreatedDate TIMESTAMP, " +
            "LastModifiedDate TIMESTAMP, " +
            "Status smallint DEFAULT 0 NOT NULL, " +
            "localLastModifiedDate TIMESTAMP " +
        ")",
    };
    
    UserChatContactSettingsTable() {
        super(columnNames, createStatements, "8.0");
        setTableNames("User_ChatContactSettings", LocaleUtils.getString("Resources/LocaleInfo", "SyncUsersTable"));
        setProcedures("GV_UVCSyncSelectUserChatContactSettings_800", null);
        setSyncAllowed(false);
    }
}
