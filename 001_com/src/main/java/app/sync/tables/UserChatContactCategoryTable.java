/*
 * Defines the User_ChatContactCategory table: the synced column list, a CREATE TABLE with six NOT
 * NULL int columns and no secondary index, and the select procedure used to fetch its rows.
 */
package app.sync.tables;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class UserChatContactCategoryTable extends SyncTable {
    private static final String[] columnNames = {
        "Code", 
        "CreatedDate", 
        "LastModifiedDate", 
        "LastUpdateServerID", 
        "UserCode", 
        "ContactUserCode", 
        "UVAddressCode", 
        "ContactUVAddressCode", 
        "CategoryCode", 
        "Status", 
    };
    private static final String[] createStatements = {
        "CREATE TABLE User_ChatContactCategory ( " +
            "Code int NOT NULL PRIMARY KEY, " +
            "UserCode int NOT NULL, " +
            "ContactUserCode int NOT NULL, " +
            "UVAddressCode int NOT NULL, " +
            "ContactUVAddressCode int NOT NULL, " +
            "CategoryCode int NOT NULL, " +
            "CreatedDate TIMESTAMP, " +
            "LastModifiedDate TIMESTAMP, " +
            "Status smallint DEFAULT 0 NOT NULL, " +
            "localLastModifiedDate TIMESTAMP " +
        ")",
    };
    
    UserChatContactCategoryTable() {
        super(columnNames, createStatements, "6.3");
        setTableNames("User_ChatContactCategory", LocaleUtils.getString("Resources/LocaleInfo", "SyncUsersTable"));
        setProcedures("GV_UVCSyncSelectUserChatContactCategory_630", null);
        // Unlike UserCategoryTable, only setSyncAllowed(false) is called here, so local sync keeps
        // the setting SyncTable gives it.
        setSyncAllowed(false);
    }
}
