/*
 * Defines the User_ChatContactProfileInstance table with its UserCode index, select procedure and
 * sync settings, and supplies UserChatContactProfileInstanceSync as the handler that reacts to
 * Status changes on these rows.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.database.AbstractLocalDatabaseTableManager;
import com.dorritix.utils.LocaleUtils;

final class UserChatContactProfileInstanceTable extends SyncTable {
    private static final String[] columnNames = {
        "Code", 
        "CreatedDate", 
        "LastModifiedDate", 
        "LastUpdateServerID", 
        "UserCode", 
        "ContactUserCode", 
        "UVAddressCode", 
        "Status", 
    };
    /**
     * Status defaults to 1, which is below 128, so a row inserted without a Status qualifies in
     * the handler's Status < 128 join.
     */
    private static final String[] createStatements = {
        "CREATE TABLE User_ChatContactProfileInstance ( " +
            "Code int NOT NULL PRIMARY KEY, " +
            "UserCode int NOT NULL, " +
            "ContactUserCode int NOT NULL, " +
            "UVAddressCode int NOT NULL, " +
            "Status smallint DEFAULT 1 NOT NULL, " +
            "CreatedDate TIMESTAMP, " +
            "LastModifiedDate TIMESTAMP, " +
            "localLastModifiedDate TIMESTAMP " +
        ")", "CREATE INDEX User_ChatContactProfileInstance_USERCODEINDEX ON User_ChatContactProfileInstance (UserCode)",
    };
    
    UserChatContactProfileInstanceTable() {
        super(columnNames, createStatements, "6.3");
        setTableNames("User_ChatContactProfileInstance", LocaleUtils.getString("Resources/LocaleInfo", "SyncUserChatContactProfileInstanceTable"));
        setProcedures("GV_UVCSyncSelectUserChatContactProfileInstance_630", null);
        setSyncAllowed(false);
        // Highest sync priority, the same constant used by UserChatContactPermissionsTable.
        setSyncPriority(AbstractLocalDatabaseTableManager.SYNCPRIORITYHIGHEST);
    }

    @Override
	public SyncDatabaseObject getHandler(final boolean alreadyProcessed) {
		// Returns a fresh handler on each call; alreadyProcessed is not consulted.
		return new UserChatContactProfileInstanceSync(this, UserChatContactProfileInstanceTable.columnNames);
	}
}
