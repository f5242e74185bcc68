/*
 * Defines the User_Category table for sync: the column list, the CREATE statements for the local
 * copy, and a constructor that names the server select procedure and switches off both sync flags.
 * The table gets an index on UVAddressCode.
 */
package app.sync.tables;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class UserCategoryTable extends SyncTable {
    /**
     * Column order here differs from the CREATE TABLE order, and localLastModifiedDate exists only
     * in the table, not in this list.
     */
    private static final String[] columnNames = {
        "Code", 
        "CreatedDate", 
        "LastModifiedDate", 
        "LastUpdateServerID", 
        "UVAddressCode", 
        "Description", 
        "IndexOffset", 
        "BitFlags", 
        "ModuleType", 
        "Status", 
        "UserCode", 
    };
    private static final String[] createStatements = {
        "CREATE TABLE User_Category ( " +
            "Code int NOT NULL PRIMARY KEY, " +
            "UVAddressCode int NOT NULL, " +
            "Description varchar(200), " +
            "IndexOffset smallint DEFAULT 0, " +
            "BitFlags smallint DEFAULT 0, " +
            "CreatedDate TIMESTAMP, " +
            "ModuleType smallint DEFAULT 0, " +
            "LastModifiedDate TIMESTAMP, " +
            "Status smallint DEFAULT 0 NOT NULL, " +
            "UserCode int DEFAULT 0 NOT NULL, " +
            "localLastModifiedDate TIMESTAMP " +
        ")", "CREATE INDEX User_Category_UVADDRESSINDEX ON User_Category (UVAddressCode)",
    };
    
    UserCategoryTable() {
        super(columnNames, createStatements, "6.3");
        setTableNames("User_Category", LocaleUtils.getString("Resources/LocaleInfo", "SyncUsersTable"));
        setProcedures("GV_UVCSyncSelectUserCategory_630", null);
        // Both flag calls are made here, while UserChatContactCategoryTable makes only the first.
        setSyncAllowed(false);
        setLocalSync(false);
    }
}
