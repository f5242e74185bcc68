/*
 * Describes the local GroupPermissions table for sync and supplies GroupPermissionsCursor as its
 * row handler. Through that cursor, a synced permission row can trigger a permission reset for its
 * folder type. The table depends on Groups and is given the highest sync priority.
 */
package app.sync.tables;

import com.dorritix.utils.LocaleUtils;
import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.database.AbstractLocalDatabaseTableManager;

final class GroupPermissionsSync extends SyncTable {

    private final static String[] columnNames = {"Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserCode", "GroupCode", "ContactUserCode", "UserAccess", "Status"};

    private final static String[] createStatements = {"CREATE TABLE GroupPermissions ( Code int NOT NULL PRIMARY KEY, GroupCode int NOT NULL, ContactUserCode int NOT NULL, UserAccess smallint DEFAULT 0 NOT NULL, Status smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, UserCode int NOT NULL, localLastModifiedDate TIMESTAMP )",
            "CREATE INDEX GroupPermissions_GROUPCODEINDEX ON GroupPermissions (GroupCode)"};

    GroupPermissionsSync() {
        super(columnNames, createStatements, "6.3");
        setTableNames("GroupPermissions", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncGroupsTable"));
        setProcedures("GV_UVCSyncSelectGroupPermissions_630", "GV_GroupPermissions_301");
        setSyncAllowed(false);
        setDependencies(new String[]{"Groups"});
        setSyncPriority(AbstractLocalDatabaseTableManager.SYNCPRIORITYHIGHEST);
        // Only rows with a localLastModifiedDate after the fixed date qualify; NULL dates are
        // excluded by SQL comparison rules.
        setSelectQuery("SELECT LastModifiedDate, Code, GroupCode, ContactUserCode, UserAccess, Status FROM GroupPermissions WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
    }

    @Override
    public SyncDatabaseObject getHandler(boolean fullSync) {
        // A new cursor is built on each call with this table's column list; fullSync does not
        // change the choice.
        return new GroupPermissionsCursor(this, columnNames);
    }
}
