/*
 * Defines the User_ChatContactPermissions table, its server select procedure and its sync
 * settings. Each sync pass gets a UserChatContactPermissionsSync, which uses the access and Status
 * columns listed here to reset a contact's local tables when they change. The table is given the
 * highest sync priority constant.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.database.AbstractLocalDatabaseTableManager;
import com.dorritix.utils.LocaleUtils;

final class UserChatContactPermissionsTable extends SyncTable {
    /**
     * 25 synced columns; localLastModifiedDate is in the table but not in this list. The handler
     * compares calendar, AB, task, note, project and inbox access, plus Status.
     */
    private static final String[] columnNames = {
        "Code", 
        "CreatedDate", 
        "LastModifiedDate", 
        "LastUpdateServerID", 
        "UserCode", 
        "ContactUserCode", 
        "DisplayNameFlag", 
        "DisplayName", 
        "ContactPersonalDetailAccess", 
        "ContactHomeDetailAccess", 
        "ContactBusinessDetailAccess", 
        "ContactCalendarModuleAccess", 
        "ContactABModuleAccess", 
        "ContactTaskModuleAccess", 
        "ContactNoteModuleAccess", 
        "ContactTabooModuleAccess", 
        "ContactProjectModuleAccess", 
        "Status", 
        "PrivateKey", 
        "ArchiveHistory", 
        "ContactInboxModuleAccess", 
        "Description", 
        "isBlocked", 
        "PermissionsGroupCode", 
        "ProfileInstanceCode", 
    };
    /**
     * Status defaults to 1 while every access column defaults to 0; the UserCode index is the only
     * secondary index.
     */
    private static final String[] createStatements = {
        "CREATE TABLE User_ChatContactPermissions ( " +
            "Code int NOT NULL PRIMARY KEY, " +
            "UserCode int NOT NULL, " +
            "ContactUserCode int NOT NULL, " +
            "DisplayNameFlag smallint DEFAULT 0 NOT NULL, " +
            "DisplayName varchar(200), " +
            "ContactPersonalDetailAccess smallint DEFAULT 0 NOT NULL, " +
            "ContactHomeDetailAccess smallint DEFAULT 0 NOT NULL, " +
            "ContactBusinessDetailAccess smallint DEFAULT 0 NOT NULL, " +
            "ContactCalendarModuleAccess smallint DEFAULT 0 NOT NULL, " +
            "ContactABModuleAccess smallint DEFAULT 0 NOT NULL, " +
            "ContactTaskModuleAccess smallint DEFAULT 0 NOT NULL, " +
            "ContactNoteModuleAccess smallint DEFAULT 0 NOT NULL, " +
            "ContactTabooModuleAccess smallint DEFAULT 0 NOT NULL, " +
            "ContactProjectModuleAccess smallint DEFAULT 0 NOT NULL, " +
            "Status smallint DEFAULT 1 NOT NULL, " +
            "CreatedDate TIMESTAMP, " +
            "LastModifiedDate TIMESTAMP, " +
            "PrivateKey int DEFAULT 0 NOT NULL, " +
            "ArchiveHistory smallint DEFAULT 0 NOT NULL, " +
            "ContactInboxModuleAccess smallint DEFAULT 0 NOT NULL, " +
            "Description varchar(255), " +
            "isBlocked smallint DEFAULT 0 NOT NULL, " +
            "PermissionsGroupCode int DEFAULT 0 NOT NULL, " +
            "ProfileInstanceCode int DEFAULT 0 NOT NULL, " +
            "localLastModifiedDate TIMESTAMP " +
        ")", "CREATE INDEX User_ChatContactPermissions_USERCODEINDEX ON User_ChatContactPermissions (UserCode)",
    };
    
    UserChatContactPermissionsTable() {
        super(columnNames, createStatements, "6.3");
        setTableNames("User_ChatContactPermissions", LocaleUtils.getString("Resources/LocaleInfo", "SyncUserChatContactPermissionsTable"));
        setProcedures("GV_UVCSyncSelectUserChatContactPermissions_630", null);
        setSyncAllowed(false);
        // Same constant as UserChatContactProfileInstanceTable; no other table in this package
        // sets a priority.
        setSyncPriority(AbstractLocalDatabaseTableManager.SYNCPRIORITYHIGHEST);
    }
    
    @Override
    public SyncDatabaseObject getHandler(final boolean alreadyProcessed) {
        // A new handler is built on each call and alreadyProcessed is not consulted; the handler
        // receives this table and its private column list.
        return new UserChatContactPermissionsSync(this, UserChatContactPermissionsTable.columnNames);
    }
}
