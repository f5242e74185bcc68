/*
 * Contract for managing local tables that sync with a server: dirty tracking, per-user locks, sync
 * priorities and the sync passes between local and server. The abstract methods are left to
 * subclasses. Shared state here is a slow-sync flag guarded by its own lock object and an
 * archiving flag that subclasses set.
 */
package com.dorritix.database;

import java.util.Date;

public abstract class AbstractLocalDatabaseTableManager
{
	/**
	 * Sync priorities run from 0 (lowest) to 9 (highest), and getTableSyncPriority returns values
	 * in that range.
	 */
	public static final int SYNCPRIORITYHIGHEST=9;
	public static final int SYNCPRIORITYHIGH=7;
	public static final int SYNCPRIORITYNORMAL=5;
	public static final int SYNCPRIORITYLOW=2;
	public static final int SYNCPRIORITYLOWEST=0;

	private boolean slowSyncActive=false;
	private final Object slowSyncLock=new Object();

	public boolean isSlowSyncActive()
	{
		synchronized(slowSyncLock)
		{
			return(slowSyncActive);
		}
	}

	/**
	 * Returns true only when the value actually changed. The compare and the write happen under
	 * one lock, so when two threads set the same value, only one of them sees true.
	 */
	public boolean setSlowSyncActive(boolean setTo)
	{
		synchronized(slowSyncLock)
		{
			if(slowSyncActive==setTo) return(false);
			slowSyncActive=setTo;
		}
		return(true);
	}

	public boolean isArchivingActive()
	{
         // Read without the slow-sync lock. Subclasses change it through the protected field.
         return(this.bIsArchiving);
        }
        
	protected boolean bIsArchiving=false;

	public abstract boolean initialize();

	public abstract void cleanup();

	public abstract void initLastSyncDateOverride();

	public abstract boolean initializeTables(String[] inactiveTableNames);

	public abstract int getNextLocalIdentity(final String secondaryDbID);

	public abstract boolean checkDatabaseLocked(final int userCode);

	public abstract boolean isMarkedForSlowSync(final int userCode,final String[] tableNames);

	public abstract boolean isTableSyncInProgress(final int userCode,final String tableName);

	public abstract boolean isUserCodeInTable(final int userCode,final String tableName);

	public abstract boolean isTableLocalDataDirty(final String tableName);

	public abstract boolean isTableDirty(final int userCode,final String tableName,final boolean forceSyncCheck);

	public abstract boolean setTablesDirty(final int userCode,final String[] tableNames);

	/**
	 * Returns the sync priority of the given table.
	 * @return priority between SYNCPRIORITYLOWEST and SYNCPRIORITYHIGHEST.
	 */
	public abstract int getTableSyncPriority(final int userCode,final String tableName);

	public abstract boolean resetUserPermissions(final int userCode,final String[] tableNames);

	public abstract boolean resetTablesLastModifiedDate(final int userCode,final String[] tableNames);

	/**
	 * Synchronize all tables that are flagged as dirty.
	 */
	public abstract boolean syncAllDirtyTables(final boolean prioritizeSync);

	public abstract boolean syncServerChangesToLocal(final int userCode,final String tableName,final boolean isInitialSync,final int syncMode);

	public abstract boolean syncLocalChangesToServer(final String name);

	public abstract boolean updateLocalLastModifiedDate(final String tableName,final Date lastModifiedDate);
}
