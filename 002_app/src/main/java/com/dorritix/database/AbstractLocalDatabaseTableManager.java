/*
 * Abstract contract for keeping local database tables in step with a server. It covers setting up
 * tables and local identities, tracking dirty and locked state per user and table, and syncing in
 * either direction; subclasses implement every operation.
 */
package com.dorritix.database;

import java.util.Date;

public abstract class AbstractLocalDatabaseTableManager {

    /**
     * Named sync priority values: high 9, normal 5, low 0.
     */
    public static final int SYNCPRIORITYHIGH = 9;
    public static final int SYNCPRIORITYNORMAL = 5;
    public static final int SYNCPRIORITYLOW = 0;

    public abstract boolean initialize();

    public abstract void cleanup();

    public abstract void initLastSyncDateOverride();

    public abstract boolean initializeTables(String[] tableNames);

    public abstract int getNextLocalIdentity(String tableName);

    public abstract boolean checkDatabaseLocked(int userCode);

    public abstract boolean isMarkedForSlowSync(int userCode, String[] tableNames);

    public abstract boolean isTableSyncInProgress(int userCode, String tableName);

    public abstract boolean isUserCodeInTable(int userCode, String tableName);

    public abstract boolean isTableLocalDataDirty(String tableName);

    public abstract boolean isTableDirty(int userCode, String tableName, boolean resyncWithServer);

    public abstract boolean setTablesDirty(int userCode, String[] tableNames);

    public abstract int getTableSyncPriority(int userCode, String tableName);

    public abstract boolean resetUserPermissions(int userCode, String[] tableNames);

    public abstract boolean resetTablesLastModifiedDate(int userCode, String[] tableNames);

    public abstract boolean syncAllDirtyTables(boolean resyncWithServer);

    /**
     * Copies changes from server to local for one user and table; syncLocalChangesToServer covers
     * the other direction.
     */
    public abstract boolean syncServerChangesToLocal(int userCode, String tableName, boolean resyncWithServer, int syncPriority);

    public abstract boolean syncLocalChangesToServer(String tableName);

    public abstract boolean updateLocalLastModifiedDate(String tableName, Date lastModifiedDate);
}
