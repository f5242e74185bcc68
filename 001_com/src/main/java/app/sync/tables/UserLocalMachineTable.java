/*
 * Defines the User_LocalMachine table, built from a separate column definition string, and
 * supplies a SyncRequest handler for its rows.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class UserLocalMachineTable extends SyncTable {
    private static final String[] columnNames = {
        "Code", 
        "CreatedDate", 
        "LastModifiedDate", 
        "LastUpdateServerID", 
        "UserCode", 
        "MachineID", 
        "ComputerName", 
        "LocalDBStatsAndLogs", 
        "LastLogonDate", 
        "LastArchiveDate", 
    };
    /**
     * Kept apart from the CREATE statement and protected; createStatements appends
     * localLastModifiedDate to it, so any change here changes the local schema.
     */
    protected static final String columnDefinitions = 
            "Code int NOT NULL PRIMARY KEY, " +
            "UserCode int NOT NULL, " +
            "MachineID varchar(255), " +
            "ComputerName varchar(200), " +
            "LocalDBStatsAndLogs varchar(8000), " +
            "LastLogonDate TIMESTAMP, " +
            "LastArchiveDate TIMESTAMP, " +
            "CreatedDate TIMESTAMP, " +
            "LastModifiedDate TIMESTAMP";
    /**
     * A single statement, so no secondary index is created.
     */
    private static final String[] createStatements = {"CREATE TABLE User_LocalMachine ( " + columnDefinitions + ", localLastModifiedDate TIMESTAMP )"};
    
    UserLocalMachineTable() {
        super(columnNames, createStatements, "6.3");
        setTableNames("User_LocalMachine", LocaleUtils.getString("Resources/LocaleInfo", "SyncFileAttachmentsTable"));
        setProcedures("GV_UVCSyncSelectUserLocalMachine_630", null);
        setSyncAllowed(false);
    }
    
    @Override
	public SyncDatabaseObject getHandler(final boolean alreadyProcessed) {
		// A new SyncRequest on each call, built from this table and its column list;
		// alreadyProcessed is not used.
		return new SyncRequest(this, UserLocalMachineTable.columnNames);
	}


}
