/*
 * Defines the UserModules sync table: its local schema (the table plus an index on UserCode), the
 * columns exchanged with the server, the server procedures, and the query that picks locally
 * changed rows to send up. Sync and local sync are both switched off in the constructor, and each
 * call to getHandler returns a new UserModulesRowReader over the same column list.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class UserModulesSyncTable extends SyncTable {
    /**
     * These two statements must run in order, because the index refers to the table created by the
     * first.
     */
    private static final String[] createStatements = {
        "CREATE TABLE UserModules ( " +
        "Code int NOT NULL PRIMARY KEY, " +
        "UserCode int NOT NULL, " +
        "Enabled smallint DEFAULT 0 NOT NULL, " +
        "TabPosition smallint DEFAULT 0 NOT NULL, " +
        "CreatedDate TIMESTAMP, " +
        "LastModifiedDate TIMESTAMP, " +
        "localLastModifiedDate TIMESTAMP )",
        "CREATE INDEX UserModules_USERCODEINDEX " +
        "ON UserModules (UserCode)" };

    /**
     * The same array is handed to the superclass and to every reader built by getHandler.
     */
    private static final String columnNames[] = {
    	"Code",
    	"CreatedDate",
        "LastModifiedDate",
        "LastUpdateServerID",
        "UserCode",
        "Enabled",
        "TabPosition"};

    UserModulesSyncTable() {
        super(columnNames, createStatements, "6.3");
        setTableNames("UserModules", LocaleUtils
                .getString("Resources/LocaleInfo", "SyncUsersTable"));
        setProcedures("GV_UVCSyncSelectUserModules_630",
                "GV_UserModules_370");
        setSyncAllowed(false);
        setLocalSync(false);
        // Rows changed locally since the given date are sent back to the server
        String upSqlStr = "SELECT "
                + "LastModifiedDate, Code, Enabled, TabPosition FROM UserModules WHERE localLastModifiedDate > '2000-1-1 00:00:00'";
        setSelectQuery(upSqlStr);

    }

    @Override
    public SyncDatabaseObject getHandler(boolean updateDatabase) {
        return new UserModulesRowReader(this, columnNames);
    }
}
