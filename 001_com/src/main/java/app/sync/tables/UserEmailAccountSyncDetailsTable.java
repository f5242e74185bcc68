/*
 * Defines User_EmailAccountSyncDetails, which is keyed by EmailAccountCode rather than Code. It
 * supplies EmailAccountSyncDetailsSync as the handler, and that handler reads this class's column
 * list to decide which fields stay unflagged.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class UserEmailAccountSyncDetailsTable extends SyncTable {
    /**
     * Package-visible because EmailAccountSyncDetailsSync.markDirty uses its length to locate the
     * last column.
     */
    static final String[] columnNames = {
        "EmailAccountCode", 
        "CreatedDate", 
        "LastSyncTime", 
        "LastUpdateServerID", 
        "LastMessageUID", 
        "LastSyncErrorCode", 
    };
    private static final String[] createStatements = {
        "CREATE TABLE User_EmailAccountSyncDetails ( " +
            "EmailAccountCode int NOT NULL PRIMARY KEY, " +
            "LastMessageUID varchar(255), " +
            "LastSyncTime TIMESTAMP, " +
            "LastSyncErrorCode varchar(8000), " +
            "localLastModifiedDate TIMESTAMP " +
        ")",
    };
    
    UserEmailAccountSyncDetailsTable() {
        super(columnNames, createStatements, "6.3");
        setTableNames("User_EmailAccountSyncDetails", LocaleUtils.getString("Resources/LocaleInfo", "SyncEmailAccountSyncDetailsTable"));
        setProcedures("GV_UVCSyncSelectUserEmailAccountSyncDetails_630", null);
        setSyncAllowed(false);
        setLocalSync(false);
    }
    
    @Override
    public String getKeyColumn() {
        return "EmailAccountCode";
    }
    
    @Override
	public SyncDatabaseObject getHandler(final boolean alreadyProcessed) {
		// A new handler on each call, given this table and its column list; alreadyProcessed is
		// not consulted.
		return new EmailAccountSyncDetailsSync(this, UserEmailAccountSyncDetailsTable.columnNames);
	}
    
}
