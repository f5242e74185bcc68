/*
 * Declares the local User_LocalMachine table for sync: its synced columns, the DDL, the remote
 * fetch procedure and a locale display name. It starts disabled. createSyncer supplies
 * LocalMachineSync, which passes this machine's identifier to that procedure.
 */
package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.utils.LocaleUtils;

final class LocalMachineTable extends SyncTable {
    private static final String[] columns;
    /**
     * Repeats the column definitions of the CREATE TABLE below, except that localLastModifiedDate
     * is left out; as a protected static field it is visible throughout the package.
     */
    protected static final String tableDefinition = "Code int NOT NULL PRIMARY KEY, UserCode int NOT NULL, MachineID varchar(255), ComputerName varchar(200), LocalDBStatsAndLogs varchar(8000), LastLogonDate TIMESTAMP, LastArchiveDate TIMESTAMP, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP";
    private static final String[] sqlStatements;

    LocalMachineTable() {
        super(columns, sqlStatements, "6.3");
        setTableNames("User_LocalMachine", LocaleUtils.getString("Resources/LocaleInfo", "SyncFileAttachmentsTable"));
        setQueries("GV_UVCSyncSelectUserLocalMachine_630", null);
        this.setEnabled(false);
    }

    @Override
    public TableSyncer createSyncer(boolean pushSync) {
        // pushSync is ignored; each call makes a new LocalMachineSync over the shared columns
        // array.
        return new LocalMachineSync(this, columns);
    }

    static {
        columns = new String[]{
                "Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserCode", "MachineID", "ComputerName", "LocalDBStatsAndLogs", "LastLogonDate", "LastArchiveDate"};
        // No index is created besides the primary key on Code.
        sqlStatements = new String[]{
                "CREATE TABLE User_LocalMachine ( Code int NOT NULL PRIMARY KEY, UserCode int NOT NULL, MachineID varchar(255), ComputerName varchar(200), LocalDBStatsAndLogs varchar(8000), LastLogonDate TIMESTAMP, LastArchiveDate TIMESTAMP, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, localLastModifiedDate TIMESTAMP )"
        };
    }
}
