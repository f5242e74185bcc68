/*
 * Keeps a local SQL copy of server-synchronized tables and the bookkeeping around it. Three
 * bookkeeping tables (TableVersions, Settings and TableLastSync) are created or checked first, and
 * each SyncTable is then verified, upgraded in place or dropped and recreated against its target
 * version. Sync pushes the current user's local edits to the server, dependencies before the
 * table, and then pulls server changes per user through ServerToLocalSyncTask; onPeriodicTick
 * drives a batch sync and a weekly archive pass. Tables come from TaskTableList once, per-table
 * locks are taken with acquire/tryAcquire and released in finally, and the synchronizing flag is
 * set under synchronized(this).
 */
package app.localdb;

import app.contacts.UserPreferences;
import app.db.AbstractCachedResultSet;
import app.db.RecordSetPool;
import app.sync.SyncTable;
import app.sync.tables.TaskTableList;

import com.dorritix.WaitableFlag;
import com.dorritix.core.AbstractApplication;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.database.AbstractLocalDatabaseTableManager;
import com.dorritix.database.DatabaseUtils;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.StatusBarInterface.ActionType;
import com.dorritix.services.StatusBarInterface.Status;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.TimeSpan;
import com.dorritix.utils.UVCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

/**
 * Every public operation resolves names through getTable, so each method decides what an unknown
 * name means: false, true, a default priority or a thrown exception.
 */
public final class LocalTableManager extends AbstractLocalDatabaseTableManager
{
	/**
	 * Written into the version rows of the three bookkeeping tables and into Settings; when
	 * online, isVersionTableValid drops every table if a stored bookkeeping version differs from
	 * this string, so changing it rebuilds the local database.
	 */
	public static final String schemaVersion = "7.10";	
	
	final RecordSetPool globalPool;
	final AbstractLocalDatabaseManager databaseManager;
	final AbstractApplication application;

	/**
	 * Makes getNextLocalIdentity's decrement-and-persist and prepareTables' LocalID reset to -1
	 * mutually exclusive, so an allocated ID cannot be overwritten halfway.
	 */
	private final Object tableIdLock = new Object();	
	/**
	 * Fixed at construction and walked in this order by cleanup, dropAllTables, archiveTables and
	 * syncAllDirtyTables.
	 */
	private final SyncTable[] tables;
	/**
	 * Keyed by getTableName(); if two tables share a name the later one wins in the map while both
	 * stay in the array.
	 */
	private final HashMap<String, SyncTable> tablesByName;
		
	/**
	 * Set only by ensureSystemTables once the bookkeeping tables exist or validate, and cleared by
	 * dropAllTables; syncAllDirtyTables and initLastSyncDateOverride do nothing while it is false.
	 */
	private boolean initialized = false;
	/**
	 * Once set by cleanup or dropAllTables(true) it is not cleared here, so initialize,
	 * initializeTables, archiving and both sync directions return early from then on.
	 */
	private boolean closed = false;
	/**
	 * Starts at construction time, so the first archive pass in onPeriodicTick comes only after
	 * seven days have elapsed.
	 */
	private Date lastArchiveDate = Calendar.getInstance().getTime();
	/**
	 * Updated only when syncAllDirtyTables finishes with every table reported done.
	 */
	private Date lastFullSyncDate;
	/**
	 * Written together with synchronizing inside synchronized(this); checkDatabaseLocked uses it
	 * to detect a prepare pass that has held the flag longer than the caller's timeout.
	 */
	private long lockStartTime = 0;
	/**
	 * True while prepareTables rebuilds or upgrades a table; several readers check it without the
	 * monitor and back off, or report the table dirty, while it is set.
	 */
	private boolean synchronizing = false;
	/**
	 * Incremented when updating TableLastSync fails; onPeriodicTick resets local data once it
	 * passes 20 and then zeroes it.
	 */
	private int failedSyncCount = 0;
	/**
	 * Counts onPeriodicTick calls; it is reset to 0 when it reaches 6, so sync and archive checks
	 * run on every sixth call.
	 */
	public int syncTickCount = 0;
	
	public LocalTableManager(AbstractApplication app)
	{
		application = app;
		
		tables = TaskTableList.allTables();
		tablesByName = new HashMap<String, SyncTable>();

		// The cast requires the application's global pool to be a RecordSetPool; any other type
		// throws ClassCastException here, before the local manager is taken from it.
		globalPool = (RecordSetPool)application.getGlobalPool();
		databaseManager = globalPool.getLocalManager();
		
		// Only the name map is filled here; no database work happens until initialize or
		// initializeTables.
		for(SyncTable table : tables)
		{
			tablesByName.put(table.getTableName(), table);
		}
	}
	
	static boolean debugFlag = false;

    public AbstractApplication getApplication()
    {
    	return application;
    }
	
	@Override
    public void cleanup()
    {
    	// Set before the tables are reset, so initialize, archive and sync calls that start
    	// afterwards return early instead of using tables being torn down.
    	closed = true;  		
   		for (SyncTable table : tables)
   		{
			table.reset();
			table.setReady(false);
		}
    }

	public SyncTable getTable(String tableName)
	{
		// HashMap would accept a null key, so the explicit check keeps null names returning null
		// and leaves the response to the caller.
		if (tableName == null) return null;
		return tablesByName.get(tableName);
	}

	@Override
    public boolean initialize()
    {
    	if (closed) return false;

		// Borrows a pooled connection only to make sure the bookkeeping tables exist, and passes
		// the outcome to releaseConnection as its boolean.
		Connection connection = databaseManager.getPooledConnection(null, "TableManager.initialize");
		if (connection == null) return false;
	    
		if (!ensureSystemTables(connection))
		{
			databaseManager.releaseConnection(connection, false);
			return false;
		}

		databaseManager.releaseConnection(connection, true);
		return true;
    }
	
    /**
     * Synchronized and idempotent: after the first success it returns true at once. Valid version
     * table leads to loading sync history; invalid while online leads to creating a fresh schema,
     * since isVersionTableValid has already dropped the tables; invalid while offline creates
     * nothing and returns false. Exceptions are logged and give false.
     */
    private synchronized boolean ensureSystemTables(Connection db)
    {
    	if (initialized) return true;
    	
    	try
    	{
    		boolean versionTableValid = isVersionTableValid(db);
    		if (!versionTableValid && !globalPool.isWorkingOffline())
    		{
				try (Statement stmt = db.createStatement())
				{
					// The database manager's own setup runs on the same statement before the
					// bookkeeping tables are created.
					databaseManager.initializeNewDatabase(stmt);
					
					// set up version tables
					String sql = 
							"CREATE TABLE TableVersions (TableName varchar(255) NOT NULL, Version varchar(255) NOT NULL, LocalID int DEFAULT -1, LocalIDLastModifiedDate TIMESTAMP )";
					stmt.execute(sql);
					sql = 
							"CREATE TABLE Settings (MachineID varchar(255) NOT NULL, Version varchar(255) NOT NULL, LastArchiveDate TIMESTAMP, Timezone varchar(255) NOT NULL )";
					stmt.execute(sql);
					sql = 
							"CREATE TABLE TableLastSync (TableName varchar(255) NOT NULL, UserCode int NOT NULL,LastSyncServerID smallint NOT NULL,LastSyncDateStamp TIMESTAMP,LastSyncLastModifiedDate TIMESTAMP,LocalLastModifiedDate TIMESTAMP)";
					stmt.execute(sql);
					// Each bookkeeping table gets its own version row, which isVersionTableValid
					// checks against schemaVersion on the next start.
					sql = 
							"INSERT INTO TableVersions (TableName, Version) VALUES ('TableVersions', '"+schemaVersion+"')";
					stmt.execute(sql);
					sql = 
							"INSERT INTO TableVersions (TableName, Version) VALUES ('TableLastSync', '"+schemaVersion+"')";
					stmt.execute(sql);
					sql = 
							"INSERT INTO TableVersions (TableName, Version) VALUES ('Settings', '"+schemaVersion+"')";
					stmt.execute(sql);
					sql = 
							"INSERT INTO Settings (MachineID, Version, LastArchiveDate, Timezone) VALUES ('"+SystemUtils.getSpecialInterface().getMachineUID()+"', '"+schemaVersion+"', CURRENT_TIMESTAMP, + "+DatabaseUtils.getDbString(TimeZone.getDefault().getID(), false)+")";
					stmt.execute(sql);
					// Keeps the in-memory archive date in step with the CURRENT_TIMESTAMP just
					// stored.
					lastArchiveDate = Calendar.getInstance().getTime();
					initialized = true;
				}
    		}
    		else if (versionTableValid)
    		{
    			loadTableLastSync(db);
    			initialized = true;
    		}
    	}
    	catch (Throwable e)
    	{
    		UVCLogger.logException(e, null, true);
    	}
    	
    	return initialized;
    }
    
    @Override
    public boolean initializeTables(String[] tableNames)
    {
    	if (closed) return false;
    	
    	Connection db;
    	boolean rc = true;
    	
    	boolean doInit = false;
    	// Fast path: if each named table is either unknown or already initialized, it returns true
    	// without touching the database. For example ["A","B"] with A initialized and B unknown
    	// returns true.
    	for (String tn : tableNames)
    	{
    		SyncTable table = getTable(tn);
    		if (table != null && !table.isInitialized())
    		{
        		doInit = true;
        		break;
    		}
    	}
    	if (!doInit)
    	{
    		return rc;
    	}
    	
		db = databaseManager.getPooledConnection(null, "TableManager.initializeTables");
		if (db == null) return false;

		// The bookkeeping tables must exist before prepareTables reads or writes TableVersions and
		// TableLastSync rows.
		if (!ensureSystemTables(db))
		{
			rc = false;
		}
		
		if (rc)
		{
			rc = prepareTables(db, tableNames);
		}
		
		databaseManager.releaseConnection(db, rc);

		return rc;
    }
    
    /**
     * A true result means the database is treated as locked. A prepare pass already older than
     * timeoutMillis gives true at once; otherwise it polls synchronizing up to ten times, sleeping
     * timeoutMillis/10 between checks. With 2000 that is ten 200 ms sleeps, and if the flag is
     * still set at the tenth check the loop ends with waitCount 10 and returns true.
     */
    @Override
    public boolean checkDatabaseLocked(int timeoutMillis)
    {
    	if (synchronizing)
    	{
        	if ((System.currentTimeMillis() - lockStartTime) > timeoutMillis)
        	{
        		return true;
        	}    		
    	}

    	int waitCount;
    	for (waitCount = 0; waitCount < 10; waitCount++)
    	{
    		if (!synchronizing) break;
    		// A false result from SystemUtils.sleep also counts as locked.
    		if (!SystemUtils.sleep(timeoutMillis/10))
    		{
    			return true;
    		}
    	}
    	if (waitCount >= 10)
    	{
    		return true;
    	}

    	return false;
    }

    @SneakyThrows
    @Override
    public int getNextLocalIdentity(String tableName)
    {
		Connection db = null;
		int lastId;
		
		synchronized(tableIdLock)
		{
			SyncTable table = getTable(tableName);
			if (table == null) throw new Exception("Unknown table: "+tableName);
			
			db = databaseManager.getPooledConnection(null, "TableManager.getNextLocalIdentity");
			if (db != null)
			{
				lastId = table.getLocalId();
				lastId -= 1;
				String sql = "UPDATE TableVersions SET LocalID = "+lastId+", LocalIDLastModifiedDate = CURRENT_TIMESTAMP WHERE TableName = '"+tableName+"'";
				try (Statement stmt = db.createStatement())
				{
					stmt.execute(sql);
					// Along with the ID, the in-memory local version is set to the target version.
					table.setLocalVersion(table.getTargetVersion());
					table.setLocalId(lastId);
				}
				catch (Throwable e)
				{
					UVCLogger.logException(e, null, true);
					databaseManager.releaseConnection(db, false);
					throw e;
				}
			}
			else
			{
				throw new Exception("Failed to get Connection: "+tableName);
			}
		}
			
		databaseManager.releaseConnection(db, true);
		
		return lastId;
	}

    /**
     * Synchronized on the same monitor as ensureSystemTables, which reaches it re-entrantly
     * through isVersionTableValid. An exception from dropping the bookkeeping tables or the
     * full-text indexes skips the per-table drops and returns false.
     */
    public synchronized boolean dropAllTables(boolean isClose)
    {
    	if (isClose)
    	{
    		closed = true;
    	}     	
   		Connection connection = databaseManager.getPooledConnection(null, "TableManager.dropAllTables");
   		if (connection == null) return false;

		try (Statement stmt = connection.createStatement())
		{
			stmt.execute("DROP TABLE TableVersions");
			stmt.execute("DROP TABLE TableLastSync");
			stmt.execute("DROP TABLE Settings");
			databaseManager.dropAllFullTextIndexes(stmt);
			initialized = false;
			
			// Each data table drop has its own catch, so a missing table does not stop the rest;
			// only tables dropped without error are marked not ready.
			for (SyncTable table : tables)
    		{
    			try {
    				stmt.execute("DROP TABLE "+table.getTableName());
    				table.setReady(false);
    			} catch (Throwable ex) {}
    		}
		}
   		catch (Throwable e)
 	   	{
 	   		databaseManager.releaseConnection(connection, false);
 	   		return false;
 	   	}
    	
		// The connection goes back with false even when every drop succeeded.
		databaseManager.releaseConnection(connection, false);
		
		return true;
    }
    
    // check for local 'versions' table
    private boolean isVersionTableValid(Connection db)
    {
   		try (Statement stmt = db.createStatement())
		{
			try (ResultSet rs = stmt.executeQuery("SELECT TableName, Version, LocalID FROM TableVersions"))
			{
				while (rs.next())
				{
					String tableName = rs.getString(1);
					String version = rs.getString(2);
					int id = rs.getInt(3);

					if ("TableVersions".equals(tableName) || "TableLastSync".equals(tableName) || "Settings".equals(tableName))
					{
						if (!globalPool.isWorkingOffline() && !schemaVersion.equals(version))
						{
							// Closed explicitly because the early return comes before
							// try-with-resources would close it, and the tables this cursor reads
							// are dropped next.
							rs.close();
							dropAllTables(false);
							return false;
						}
					}
					else
					{
						SyncTable table = getTable(tableName);
						if (table != null)
						{
							table.setLocalVersion(version);							
							table.setLocalId(id);							
						}
				    }
				}
			}
		}
    	catch (Throwable e)
    	{
    		UVCLogger.logInfo("Local Table TableVersions doesn't exist..."+e.toString());
    		if (!globalPool.isWorkingOffline())
    		{
    			dropAllTables(false);
    		}
    		return false;  					
    	}
    	
    	return true;
    }

    // load TableLastSync into the tables
    private boolean loadTableLastSync(Connection db)
    {
   		try (Statement stmt = db.createStatement())
		{
			try (ResultSet rs = stmt.executeQuery("SELECT TableName, UserCode, LastSyncServerID, LastSyncDateStamp, LastSyncLastModifiedDate, LocalLastModifiedDate FROM TableLastSync"))
			{
				while (rs.next())
				{
					String tableName = rs.getString(1);
					int userCode = rs.getInt(2);
					short serverId = rs.getShort(3);
					Date lastSyncDate = AbstractCachedResultSet.getDate(rs, 4);
					Date lastModifiedDate = AbstractCachedResultSet.getDate(rs, 5);
					Date localDate = AbstractCachedResultSet.getDate(rs, 6);
					
				    SyncTable table = getTable(tableName);
				    if (table != null && table.acquire())
				    {
				    	try {
				    		table.setLastSyncDates(userCode, serverId, lastModifiedDate, lastSyncDate);
				    		table.setLocalModifiedTime(userCode, localDate);
				    	}
				    	finally
				    	{
				    		table.release();
				    	}
				    }
				}
			}
		}
    	catch (Throwable e)
    	{
    		UVCLogger.logException(e, "Local Table TableVersions doesn't exist...", false);
    		return false;  					
    	}

    	return true;
    }
    
    @Override
    public void initLastSyncDateOverride()
    {
    	// Needs a server and the bookkeeping tables loaded; otherwise nothing happens.
    	if (globalPool.isWorkingOffline() || !initialized) return;
    	
    	try
    	{
    		// Asks the server for per-user override dates with three parameters, in requests of up
    		// to 500 records, and executeQuery(true) fetches all records.
    		RemoteProcedureInterface rpc = globalPool.getRemoteProcedure("GV_SelectUserTableLastSyncOverride_630", 3, null);
    		int rc;
    		
    		rpc.setShowWarningMessage(false);
    		rpc.setRecordReqCount(500);
    		rpc.setParamValue(0, (short)0);
    		rpc.setParamValue(1, globalPool.getUserIDCode());
    		rpc.setParamValue(2, ((UserPreferences)application.getUserPreferenceData()).getUserLocalMachineCode());

    		rc = rpc.executeQuery(true);		// query with all records
    		if (rc == 0)
    		{
    			// Each row gets its own catch, so one bad row is logged and the remaining rows are
    			// still applied.
    			while (rpc.moveNext())
    			{
    				try
    				{
	    		    	String tableName = rpc.getString(0);	
	    		    	int userCode = rpc.getLong(1);
	    		    	Date lastSync = rpc.getDate(2);
	    		    	Date lastModified = rpc.getDate(3);
	    				SyncTable table = getTable(tableName);
	    				if (table != null && table.acquire())
	    				{
	    			    	try {
	    			    		Date localLastSync = table.getLastSyncDate(userCode, 0);
	    			    		Date localLastModified = table.getLastSyncDate(userCode, 1);
	    			    		// Server dates only move local marks backward: a server date
	    			    		// earlier than the local one replaces it for server id 0 (here) or
	    			    		// 1 (below), keeping the existing last-sync time; a later date or
	    			    		// a null on either side leaves the local value unchanged.
	    			    		if (lastSync != null && localLastSync != null && lastSync.before(localLastSync))
	    			    		{
	    			    			table.setLastSyncDates(userCode, 0, lastSync, table.getLastSyncTime(userCode));
	    			    		}
	    			    		if (lastModified != null && localLastModified != null && lastModified.before(localLastModified))
	    			    		{
	    			    			table.setLastSyncDates(userCode, 1, lastModified, table.getLastSyncTime(userCode));
	    			    		}
	    			    	}
	    			    	finally
	    			    	{
	    			    		table.release();
	    			    	}
	    				}
    				}
    				catch	(Throwable e)
    				{
    					UVCLogger.logException(e, null, true);
    				}
    			}
    		}
    		else
    		{
    			// A nonzero result closes the procedure and logs, skipping the loop.
    			rpc.close();
    			UVCLogger.logException(null, "getLastSyncDateOverride failed.", false);
    			return;
    		}
    		rpc.close();
    	}
    	catch	(Throwable e)
    	{
    		UVCLogger.logException(e, null, true);
    	}
    }
    
    // prepares the given tables, upgrading or recreating them as needed
    private boolean prepareTables(Connection db, String[] tableNames)
    {
    	// The whole batch is refused if another prepare pass keeps the database locked beyond 2
    	// seconds.
    	if (checkDatabaseLocked(2000)) return false;
    	boolean rc = false;
   		try (Statement stmt = db.createStatement())
		{
	    	for (String item : tableNames)
	    	{
	    		SyncTable table = getTable(item);
	    		if (table == null) throw new Exception("Unknown table: "+item);
	    		
	    		// The per-table lock waits at most one second; failing throws, which the outer
	    		// catch logs, so the remaining tables are not prepared and the method returns
	    		// false.
	    		if (!table.tryAcquire(1000, TimeUnit.MILLISECONDS))
	    		{
	    			throw new Exception("Failed to obtain table lock on "+table.getTableName());
	    		}
	    		try
	    		{
		    		if (table.isInitialized())
		    		{
		    			// continue still goes through the finally below, so the table lock is
		    			// always released.
		    			continue;
		    		}
		    		
		    		try
		    		{
		    			// Probe query: it throws if the table or its key column is missing, which
		    			// sends control to the rebuild path. A matching version plus a passing
		    			// checkTable marks the table synced and skips the rest.
		    			String sql = "SELECT "+table.getKeyColumn()+" FROM "+item+" WHERE "+table.getKeyColumn()+" = 0";
		    			stmt.execute(sql);
		    			if (table.getTargetVersion().equals(table.getLocalVersion()) && table.checkTable(databaseManager, stmt))
		    			{
		    				table.markSynced(globalPool.getUserIDCode());
		    				continue;
		    			}
		    		}
		    		catch (Throwable e)
		    		{
		    			UVCLogger.logInfo(e.toString());
		    		}
		    		
		    		// Claims the manager-wide synchronizing flag for the rebuild. If another pass
		    		// still holds it beyond 2 seconds this returns false, and the finally blocks
		    		// still release the table lock and close the statement.
		    		synchronized (this)
		    		{
		    			if (!checkDatabaseLocked(2000))
		    			{
		    				// NOTE: synchronizing assumes synchronized(this) is done
		    				lockStartTime = System.currentTimeMillis();
		    				synchronizing = true;
		    			}
		    			else
		    			{
		    				return false;
		    			}
		    		}
		    		try
		    		{
		    			boolean currTableUpgraded = false;
			    		try
			    		{
			    			boolean needsUpgrade = table.needsUpgrade(table.getLocalVersion());
			    			// Before an in-place upgrade every table is reset and the thread
			    			// pauses one second.
			    			if (needsUpgrade)
			    			{
		    		    		for (SyncTable eachTable : tables)
		    		    		{
		    		    			eachTable.reset();  // force all tables to reset prior to this step
		    		    		}
			   					SystemUtils.pause(1000L);
			    			}
	    					// The database lock object serializes schema changes made through this
	    					// connection.
	    					synchronized (databaseManager.getDatabaseLockObject(db))
	    					{
	    						if (needsUpgrade)
	    						{
	    							// checkVersion performs the in-place upgrade; success bumps
	    							// the version row and marks the table synced, while failure
	    							// falls through to the drop path.
	    							if (table.checkVersion(databaseManager, stmt, table.getLocalVersion()))
	    							{
	                    	    		String sql = "UPDATE TableVersions SET Version = '"+table.getTargetVersion()+"' WHERE TableName = '"+table.getTableName()+"'";
	                    	    		stmt.execute(sql);
	                    	    		table.setLocalVersion(table.getTargetVersion());
	                    	    		table.markSynced(globalPool.getUserIDCode());
	                    	    		currTableUpgraded = true;
	    							}
	    						}
	    						
	    						// Dropping also deletes the table's TableLastSync rows, so the
	    						// recreated table starts with no sync history.
	    						if (!currTableUpgraded)
	    						{
		    	               		table.reset();
		    		    			UVCLogger.logInfo("Dropping table: "+item);
		    	    	    		table.dropTable(databaseManager, stmt);
		    	    	    		// clear out the last sync information
		    	    	    		String sql = "DELETE FROM TableLastSync WHERE TableName = '"+item+"'";
		    	    	    		stmt.execute(sql);
	    						}
	    					}
			    		}
			    		catch (Throwable e)
			    		{
		    		    	UVCLogger.logInfo(e.toString());
		    			}
			    		
			    		if (!currTableUpgraded)
			    		{
					    	// create if not exists
			    			synchronized (databaseManager.getDatabaseLockObject(db))
			    			{
			    				// When createTable reports true, the version row is inserted if no
			    				// local version was ever loaded, which means no row exists, and
			    				// updated otherwise. LocalID is reset to -1 in the database and in
			    				// memory. markSynced runs whatever createTable returned.
			    				if (table.createTable(databaseManager, stmt))
			    				{
			    					synchronized(tableIdLock)
			    					{
			    						if (table.getLocalVersion() == null)
			    						{
			        						String sql = "INSERT INTO TableVersions (TableName, Version, LocalID, LocalIDLastModifiedDate) VALUES ('"+table.getTableName()+"', '"+table.getTargetVersion()+"',-1,CURRENT_TIMESTAMP)";
			        		    	    	stmt.execute(sql);                		
			    		    			}
			    		    			else
			    		    			{
			                        		String sql = "UPDATE TableVersions SET Version = '"+table.getTargetVersion()+"', LocalID = -1, LocalIDLastModifiedDate = CURRENT_TIMESTAMP WHERE TableName = '"+table.getTableName()+"'";
			                        		stmt.execute(sql);
			                    		}
			        			    	table.setLocalVersion(table.getTargetVersion());
			    			    		table.setLocalId(-1);
			    					}
			    				}
								table.markSynced(globalPool.getUserIDCode());
			    			}
			    		}
		    		}
		    		finally
		    		{
			    		// Cleared in finally so a failed upgrade or create does not leave every
			    		// other table waiting on the flag.
			    		synchronized(this)
			    		{
			    			synchronizing = false;
			    		}
		    		}
	    		}
	    		finally
	    		{
		    		table.release();
	    		}
	    	}
    				// Reached only when every named table got through without an exception.
    				rc = true;
    	}
		catch (Throwable e)
    	{
    		UVCLogger.logException(e, null, true);
		}
    	
    	return rc;
    }

    @SneakyThrows
    @Override
    public boolean isMarkedForSlowSync(int userCode, String[] tables)
    {
    	try
    	{
			for (String item : tables)
			{
	    		SyncTable table = getTable(item);
	    		if (table == null) throw new Exception("Unknown table: "+item);
	    		
	    		if (!table.tryAcquire(1000, TimeUnit.MILLISECONDS))
	    		{
	    			return true;
	    		}
	    		try
	    		{
		    		if (!table.isInitialized()) return true;
		    		if (!table.isSyncable()) continue;
		    		
		    		Date date = table.getLastFullSyncDate(userCode);
		    		if (date == null || date.equals(new Date(0)))
		    		{
		    			return true;
		    		}
		    		
		    		date = table.getLastSyncTime(userCode);
		    		if (date == null)
		    		{
		    			return true;
		    		}
		    		
		    		Date now = Calendar.getInstance().getTime();
		    		
		    		if (TimeSpan.getDaysBetween(date, now) > 7)
		    		{
		        		return true;
		    		}
	    		}
	    		finally
	    		{
	    			table.release();
	    		}
			}		
    	}
		catch (Throwable e)
		{
    		throw e;
		}
    	
    	return false;
    }

    @Override
    public boolean isTableSyncInProgress(int userCode, String tableName)
    {
		// Reads the table's syncing state without taking its lock; an unknown table reports false.
		SyncTable table = getTable(tableName);
		if (table == null) return false;
		
		return table.isSyncing(userCode);
    }

    @Override
    public boolean isUserCodeInTable(int userCode, String tableName)
    {
		SyncTable table = getTable(tableName);
		if (table == null) return false;
		
		// Uses the blocking acquire; if it fails, the answer is false.
		if (!table.acquire()) return false;
		try
		{
    		return table.isUserCodeSet(userCode);
		}
		finally
		{
			table.release();
		}
    }
    
    /**
     * Answers conservatively: an unknown table, a lock timeout or an uninitialized table all count
     * as dirty. A stored local-modified time other than null or the epoch means unsent local
     * edits, and syncLocalChangesToServer writes the epoch after a successful push.
     */
    @Override
    public boolean isTableLocalDataDirty(String tableName)
    {
		SyncTable table = getTable(tableName);
		if (table == null) return true;
		
		if (!table.tryAcquire(1000, TimeUnit.MILLISECONDS))
		{
			return true;
		}
		try
		{
	    	if (!table.isInitialized())
	    	{
	    		return true;
	    	}

	    	Date lastSyncedDate = table.getLocalModifiedTime(globalPool.getUserIDCode());
	    	if (lastSyncedDate != null && !(new Date(0)).equals(lastSyncedDate))
	    	{
	    		return true;
	    	}
	    	
	    	return false;
		}
		finally
		{
			table.release();
		}
    }

    // Checks to see if table has pending changes
    @Override
    public boolean isTableDirty(int userCode, String tableName, boolean checkChangesOnServer)
    {
		SyncTable table = getTable(tableName);
		if (table == null) return true;
		
		// While a prepare pass is running, every table reports dirty without waiting for its lock.
		if (synchronizing) return true;
		
		if (!table.tryAcquire(1000, TimeUnit.MILLISECONDS))
		{
			return true;
		}
		try
		{
	    	if (!table.isInitialized())
	    	{
	    		return true;
	    	}

	    	Date lastSyncedDate = table.getLocalModifiedTime(globalPool.getUserIDCode());
	    	if (lastSyncedDate != null && !(new Date(0)).equals(lastSyncedDate))	// user has changes locally
	    	{
	    		return true;
	    	}
	    	
	    	// A clean table gives false straight away; a dirty one gives true unless the caller
	    	// asked for a server check.
	    	if (!table.isDirtyForUser(userCode))
	    	{
	    		return false;
	    	}
	    	else if (!checkChangesOnServer)
	    	{
	    		return true;
	    	}
		}
		finally
		{
			table.release();
		}
    	
    	// The wait's result is not needed: after up to 2 seconds the dirty flag is re-read, and if
    	// the manager is still synchronizing or the lock cannot be had, true is returned.
    	waitForTableReady(userCode, table, 2000);
    	
		if (!synchronizing && table.tryAcquire(1000, TimeUnit.MILLISECONDS))
		{
			try
			{	
				return table.isDirtyForUser(userCode);
			}
			finally
			{
				table.release();
			}
		}
		
		return true;
    }

    @Override
    public int getTableSyncPriority(int userCode, String tableName)
    {
		SyncTable table = getTable(tableName);
		// Unknown tables get the base class's normal priority.
		if (table == null) return SYNCPRIORITYNORMAL;
		
		return table.getPriority();
    }
    
    // Waits up to timeoutMillis for the table to finish syncing
    private boolean waitForTableReady(int userCode, SyncTable table, int timeoutMillis)
    {
    	// A sync for this user that started more than 10 seconds ago ends the wait at once with
    	// false. Otherwise it polls up to ten times, sleeping timeoutMillis/10 while the manager
    	// or the table is syncing; with 4000 that is ten 400 ms sleeps, and still syncing after
    	// that gives false.
    	Date startDate = table.getSyncStartTime(userCode);
    	if (startDate != null && (Calendar.getInstance().getTimeInMillis() - startDate.getTime()) > 10000)
    	{
    		return false;
    	}

    	int waitCount;
    	for (waitCount = 0; waitCount < 10; waitCount++)
    	{
    		if (synchronizing || table.isSyncing(userCode))
    		{
    			if (!SystemUtils.sleep(timeoutMillis/10))
    			{
    				return false;
    			}
    		}
    		else
    		{
    			break;
    		}
    	}
    	if (waitCount >= 10)
    	{
    		return false;
    	}

    	return true;    	
    }

    @Override
    public boolean setTablesDirty(int userCode, String[] tableName)
    {
    	for (String name : tableName)
    	{
    		SyncTable table = getTable(name);
    		// The lock wait is short (250 ms) during a prepare pass and long (15 s) otherwise. A
    		// table is skipped silently when unknown, not locked in time, uninitialized, or
    		// per-user without that user; userCode 0 skips the per-user check. The result is
    		// always true.
    		if (table != null && table.tryAcquire(synchronizing ? 250 : 15000, TimeUnit.MILLISECONDS))
    		{
    			try
    	    	{
	    			if (!table.isInitialized())		// table may not be initialized yet
	    			{
	    				continue;
	    			}
		    		if (userCode != 0 && table.isPerUser() && !table.isUserCodeSet(userCode))
		    		{
		    			continue;
		    		}
	    			table.setDirty(userCode, true);
    			}
	    		finally
	    		{
	    			table.release();
	    		}
    		}
    	}
    	
    	return true;
    }
    
    // Every sixth call syncs dirty tables and archives when due
    public void onPeriodicTick()
    {
    	// The failure check below runs on every call, not only on the sixth.
    	syncTickCount++;
    	
		// Past 20 failed TableLastSync updates the counter is cleared, the preferences object is
		// told to reset local data, and this tick does nothing else.
		if (failedSyncCount > 20)
		{
			UVCLogger.log(UVCLogger.SEVERE_LEVEL, "updateTableLastSyncFailedCount > 20. Database seems corrupt. Resetting local database!!");
			failedSyncCount = 0;
			((UserPreferences)application.getUserPreferenceData()).resetLocalData(true);
			return;
    	}
		
    	if (syncTickCount >= 6)
    	{
    		syncTickCount = 0;
    		
    		// Syncing needs a connection to the server; the archive check below runs either way.
    		if (!globalPool.isDisconnected())
    		{
	    		syncAllDirtyTables(false);
    		}
    		
    		// Archiving starts once the helper reports at least 7 days since the last pass. On an
    		// exception the date is still moved to now, so the next attempt waits another 7 days;
    		// on success archiveTables sets it itself.
    		int daysDiff = TimeSpan.getDaysBetween(lastArchiveDate, Calendar.getInstance().getTime());
	    	if (daysDiff >= 7)
	    	{
				try {
					archiveTables(daysDiff);
				} catch (Throwable e) {
					UVCLogger.logException(e, null, true);
			    	lastArchiveDate = Calendar.getInstance().getTime();
				}
	    	}
    	}
    }

    @SneakyThrows
    public void archiveTables(int days)
    {
    	if (bIsArchiving) return;
    	
    	Connection db = databaseManager.getPooledConnection(null, "TableManager.archivingInitiated");
		if (db == null) throw new Exception("Failed to get Connection");
    	
    	UVCLogger.logInfo("Archiving initiated...");
    	
    	bIsArchiving = true;
    	try
    	{
			for (SyncTable table : tables)
			{
	    		// Closing mid-pass releases the connection and returns without updating the
	    		// archive date; the finally still clears the flag.
	    		if (closed)
	    		{
	    			databaseManager.releaseConnection(db, false);
	    			return;
	    		}
	    		application.getStatusBar().updateStatusBar(ActionType.BUSYSTATUS, 4, LocaleUtils.getLocalizedString("Resources/LocaleInfo", "Archiving") + ' ' + table.getDisplayName(), Status.BUSY, null);
				try {
					table.getHandler(true).isReadyToSync(db, table, days);
				} catch (Throwable e) {
					UVCLogger.logException(e, null, true);
				}
				application.getStatusBar().updateStatusBar(ActionType.BUSYSTATUS, 4, "", Status.CONNECTED, null);
			}
			// The memory date is updated before the Settings row, so a failed UPDATE leaves only
			// the in-memory date advanced.
			lastArchiveDate = Calendar.getInstance().getTime();
			// set last archive date
			try (PreparedStatement auStmt = db.prepareStatement("UPDATE Settings SET LastArchiveDate = CURRENT_TIMESTAMP"))
			{
				auStmt.executeUpdate();
			} catch (Throwable e) {
				UVCLogger.logException(e, null, true);
			}
    	}
    	finally
    	{
    		bIsArchiving = false;
    	}
		databaseManager.releaseConnection(db, false);
		
		UVCLogger.logInfo("Archiving completed...");
    }
    
    @SneakyThrows
    @Override
    public boolean resetUserPermissions(int userCode, String[] tables)
    {
    	initializeTables(tables);

    	boolean rc = true;
    	Connection db = null;
    	
    	for (String item : tables)
    	{
    		SyncTable table = getTable(item);
    		if (table == null || !table.acquire()) continue;
    		try
    		{
	    		// A table still uninitialized after initializeTables releases any shared
	    		// connection and throws; the finally still releases this table's lock.
	    		if (!table.isInitialized())
	    		{
	    			if (db != null)
	    			{
	    				databaseManager.releaseConnection(db, false);
	    			}
	    			throw new Exception("Table not initialized: "+item);
	    		}
	    		
	    		if (db == null)
	    		{
	    			db = databaseManager.getPooledConnection(null, "TableManager.resetUserPermissions");
	    		}
				if (db == null) throw new Exception("Failed to get Connection: "+item);
	    		try
	    		{
	    			if (table.isUserCodeSet(userCode))
	    			{
						table.getHandler(false).deleteUserRows(db, table, userCode);
	    				// reset the last sync dates
	    				updateLastSyncRecord(db, table, table.getTableName(), userCode, new Date(0), new Date(0), false);
	    				table.setDirty(userCode, true);
	    			}
	    		}
	    		catch (Throwable e)
	    		{
					UVCLogger.logException(e, table.getTableName()+": ", true);
	    		}
    		}
    		finally
    		{
	    		table.release();
    		}
    	}
    	
		if (db != null)
		{
			databaseManager.releaseConnection(db, false);
		}
		
    	return rc;
    }
    
    @SneakyThrows
    @Override
    public boolean resetTablesLastModifiedDate(int userCode, String[] tables)
    {
    	boolean rc = true;
    	Connection db = null;
    	
    	for (String item : tables)
    	{
    		SyncTable table = getTable(item);
    		if (table == null || !table.acquire()) continue;
    		try
    		{
	    		if (!table.isInitialized())
	    		{
	    			continue;
	    		}
	    		
	    		if (db == null)
	    		{
	    			db = databaseManager.getPooledConnection(null, "TableManager.resetTablesLastModifiedDate");
	    		}
	    		if (db == null) throw new Exception("Failed to get Connection: "+item);
	
    			try
    			{
    				if (table.isUserCodeSet(userCode))
    				{
    					updateLastSyncRecord(db, table, table.getTableName(), userCode, new Date(0), new Date(0), false);
    				}
    			}
    			catch (Throwable e)
    			{
    				UVCLogger.logException(e, table.getTableName()+": ", true);
    			}
    		}
    		finally
    		{
    			table.release();
    		}
    	}
		if (db != null)
		{
			databaseManager.releaseConnection(db, true);
		}

		return rc;    	
    }

    @SneakyThrows
    @Override
    public boolean updateLocalLastModifiedDate(String tableName, Date currTime)
    {
   		boolean rc = false;
		Connection db;
	   	
		SyncTable table = getTable(tableName);
		if (table == null) throw new Exception("Unknown table: "+tableName);
		
		db = databaseManager.getPooledConnection(null, "TableManager.updateLocalLastModifiedDate");
		if (db == null) throw new Exception("Failed to get Connection: "+tableName);

		if (!table.acquire()) {
			databaseManager.releaseConnection(db, false);
			throw new Exception("Failed to obtain table lock on "+table.getTableName());
		}
		
    	try {
    		String sql;
			int userCode = globalPool.getUserIDCode();
			
			// No in-memory value means no row was loaded for this user, so a server-id-0 row is
			// inserted with epoch sync dates. Otherwise LocalLastModifiedDate is updated on every
			// row for the table and user, whichever server id.
			if (table.getLocalModifiedTime(userCode) == null)
			{
				table.setLocalModifiedTime(userCode, currTime);
				sql = "INSERT INTO TableLastSync(TableName, UserCode, LastSyncServerID, LastSyncDateStamp, LastSyncLastModifiedDate, LocalLastModifiedDate) VALUES(?,?,?,?,?,?)";
				try (PreparedStatement stmt = db.prepareStatement(sql))
				{
			        stmt.setString(1, table.getTableName());
			        stmt.setInt(2, userCode);
			        stmt.setShort(3, (short)0);
			        AbstractCachedResultSet.setTimestamp(stmt, 4, new Date(0), false);
			        AbstractCachedResultSet.setTimestamp(stmt, 5, new Date(0), false);
			        AbstractCachedResultSet.setTimestamp(stmt, 6, currTime, false);
			        stmt.executeUpdate(); 	            
				}
			}
			else
			{
				// Memory is updated before the SQL runs, so a failed write leaves the new time in
				// memory while rc stays false.
				table.setLocalModifiedTime(userCode, currTime);
				sql = "UPDATE TableLastSync SET LocalLastModifiedDate = ? WHERE TableName = ? AND UserCode = ?";
				try (PreparedStatement stmt = db.prepareStatement(sql))
				{
			        AbstractCachedResultSet.setTimestamp(stmt, 1, currTime, false);
			        stmt.setString(2, tableName);
			        stmt.setInt(3, userCode);
			        stmt.executeUpdate(); 	            
				}
			}
			rc = true;
		} catch (Throwable e) {
			UVCLogger.logException(e, table.getTableName()+": ", true);
		}
		finally
		{
			table.release();
		}
		databaseManager.releaseConnection(db, true);

	    return rc;
   }

    /**
     * Non-per-user tables always store under the current user. The first record for a user inserts
     * rows for server ids 0 and 1 and always notifies the server. Later calls update both rows and
     * notify only if either date changed: stored (A, B) called with (A, B) just restamps, while
     * (A, C) also calls the server. A null table runs the UPDATE with the given user code and
     * never notifies.
     */
    final void updateLastSyncRecord(Connection db, SyncTable table, String tableName, int userCode, Date lastModifiedDate, Date contentLastModifiedDate, boolean isPerUser) throws SQLException
    {
    	Calendar cal = Calendar.getInstance();
    	String sql;
    	
    	boolean exists = true;
    	
    	if (table != null)
    	{
    		if (!table.isPerUser())
    		{
    			userCode = globalPool.getUserIDCode();
    		}
    		Date tableLastSyncDate = table.getLastSyncDate(userCode, 0);
    		Date tableLastModifiedDate = table.getLastSyncDate(userCode, 1);
    		if (tableLastSyncDate == null)
    		{
    			table.setLastSyncDates(userCode, 0, lastModifiedDate, cal.getTime());
    			table.setLastSyncDates(userCode, 1, contentLastModifiedDate, cal.getTime());

	    		sql = "INSERT INTO TableLastSync(TableName, UserCode, LastSyncServerID, LastSyncDateStamp, LastSyncLastModifiedDate, LocalLastModifiedDate) VALUES(?,?,?,?,?,?)";
	    		try (PreparedStatement stmt = db.prepareStatement(sql))
	    		{
	                stmt.setString(1, table.getTableName());
	                stmt.setInt(2, userCode);
	                stmt.setShort(3, (short)0);
	                AbstractCachedResultSet.setTimestamp(stmt, 4, cal.getTime(), false);
	                AbstractCachedResultSet.setTimestamp(stmt, 5, lastModifiedDate, false);
	                AbstractCachedResultSet.setTimestamp(stmt, 6, new Date(0), false);
	                stmt.executeUpdate(); 	            

	                // The statement is reused, so table name, user code, stamp and
	                // LocalLastModifiedDate keep their values and only the server id and modified
	                // date change.
	                stmt.setShort(3, (short)1);
	                AbstractCachedResultSet.setTimestamp(stmt, 5, contentLastModifiedDate, false);
	                stmt.executeUpdate(); 	            
	    		}
	            sendLastSyncToServer(tableName, userCode, lastModifiedDate, contentLastModifiedDate);
	            return;
    		}

			exists =  tableLastSyncDate != null && tableLastSyncDate.equals(lastModifiedDate)
					&& tableLastModifiedDate != null && tableLastModifiedDate.equals(contentLastModifiedDate);
			
			table.setLastSyncDates(userCode, 0, lastModifiedDate, cal.getTime());
			table.setLastSyncDates(userCode, 1, contentLastModifiedDate, cal.getTime());
			// The isPerUser argument, not the table's own setting, decides whether the full-sync
			// time is stamped.
			if (isPerUser)
			{
				table.setLastFullSync(userCode, cal.getTime());
			}
    	}
    	
		sql = "UPDATE TableLastSync SET LastSyncDateStamp = ?,  LastSyncLastModifiedDate = ? "
				+ "WHERE TableName = ? AND UserCode = ? AND LastSyncServerID = ?";
		
		try (PreparedStatement stmt = db.prepareStatement(sql))
		{
            AbstractCachedResultSet.setTimestamp(stmt, 1, cal.getTime(), false);
            AbstractCachedResultSet.setTimestamp(stmt, 2, lastModifiedDate, false);
            stmt.setString(3, tableName);
            stmt.setInt(4, userCode);
            stmt.setShort(5, (short)0);
            stmt.executeUpdate(); 	            

            AbstractCachedResultSet.setTimestamp(stmt, 2, contentLastModifiedDate, false);
            stmt.setShort(5, (short)1);
            stmt.executeUpdate(); 	            
		}
		catch (Throwable e)
		{
			UVCLogger.logException(e, tableName+": ", true);
			failedSyncCount++;
			return;
		}

       if (!exists)
       {
            sendLastSyncToServer(tableName, userCode, lastModifiedDate, contentLastModifiedDate);
       }
    }
    
    private void sendLastSyncToServer(String tableName, int userCode, Date lastModifiedDate, Date contentLastModifiedDate)
    {
    	// Sends nothing while offline or disconnected. Otherwise the update goes out through
    	// executeSqlNoWait and the procedure is closed right away, with no result checked.
    	if (globalPool.isWorkingOffline() || globalPool.isDisconnected()) return;
    	
    	RemoteProcedureInterface rpc;

        rpc = globalPool.getRemoteProcedure("GV_UpdateUserTableLastSync_630", 7, null);
        rpc.setShowWarningMessage(false);
        rpc.setParamValue(0, (short)0);
        rpc.setParamValue(1, globalPool.getUserIDCode());
        rpc.setParamValue(2, ((UserPreferences)application.getUserPreferenceData()).getUserLocalMachineCode());
        rpc.setParamValue(3, tableName);
        rpc.setParamValue(4, userCode);
        rpc.setParamValue(5, lastModifiedDate, false);	    
        rpc.setParamValue(6, contentLastModifiedDate, false);	    

        rpc.executeSqlNoWait(2);
        rpc.close();
    }
    
    @Override
    public boolean syncAllDirtyTables(boolean force)
    {
    	// Refused before initialization, after close, during a prepare pass, or while slow sync or
    	// archiving is active. Uninitialized tables get one initializeTables attempt first.
    	if (!initialized || closed || synchronizing || isSlowSyncActive() || isArchivingActive()) return false;
    	
    	ArrayList<String> init = new ArrayList<String>();
    	for (SyncTable table : tables)
    	{
    		if (!table.isInitialized())
    		{
    			init.add(table.getTableName());
    		}
    	}
    	if (init.size() > 0)
    	{
    		initializeTables(init.toArray(new String[init.size()]));
    	}
    	
    	boolean showPrefetchBusyStatus = false;
		boolean[] doneFlags = new boolean[tables.length];
		WaitableFlag[] waitEvents = new WaitableFlag[tables.length];

    	// Each table gets a WaitableFlag, and every branch in this loop and in the background task
    	// signals it, so the wait below does not run to its timeout.
    	for (int i = 0; i < tables.length; i++)
    	{
    		waitEvents[i] = new WaitableFlag();
    		SyncTable table = tables[i];
    		if (!table.acquire())
        	{
    			waitEvents[i].signal();
				continue;
        	}
		    	
    		try
    		{
				Date localModifiedDate = table.getLocalModifiedTime(globalPool.getUserIDCode());
	
				int userCode;
				// If the current user is not yet registered in the table, it is synced first;
				// otherwise the table picks the next user, and -1 means none.
				if (!table.isUserCodeSet(globalPool.getUserIDCode()))
			    {
					userCode = globalPool.getUserIDCode();
			    }
			    else
			    {
					userCode = table.nextUserToSync((Date)null);
			    }
				boolean hasChangesFromLocal = localModifiedDate != null && !(new Date(0)).equals(localModifiedDate);

				// Once a non-forced table without a full sync has been scheduled,
				// showPrefetchBusyStatus makes every later table in this pass count as done
				// without syncing.
				if (!table.isInitialized() || showPrefetchBusyStatus || (!hasChangesFromLocal && userCode == -1))
				{
					doneFlags[i] = true;
					waitEvents[i].signal();
					continue;
				}
					
				final int index = i;
				// The task runs after this loop releases the table lock, and the sync methods it
				// calls take the lock themselves. A failed local push ends it with that table not
				// done.
				application.getThreadPool().invokeInBackground(() -> {
					if (hasChangesFromLocal)
	    			{
						try
						{
							doneFlags[index] = syncLocalChangesToServer(table.getTableName());
						} catch (Throwable e) {
							UVCLogger.logException(e, table.getTableName()+": ", true);
						}
        		    	
	    				if (!doneFlags[index])
	    				{
	    			    	waitEvents[index].signal();
	    					return;
	    				}
						
        		    	 // always sync local changes prior to reading
	    			}
	    			
					int lastUserCode = -1;
					// Pulls per user until the table yields -1 or repeats the previous user; the
					// flag keeps the last pull's result, or the push result if there was no pull.
					while (true)
					{	
						int nextUserCode;
		        		if (lastUserCode == -1 && !table.isUserCodeSet(globalPool.getUserIDCode()))
		                {
		        			nextUserCode = globalPool.getUserIDCode();
		                }
						else
		                {
		                    nextUserCode = table.nextUserToSync((Date)null);
		                }
						
						if (nextUserCode == -1 || nextUserCode == lastUserCode) break;
						lastUserCode = nextUserCode;
						
						try
						{
							doneFlags[index] = syncServerChangesToLocal(nextUserCode, table.getTableName(), false, 0);
						} catch (Throwable e) {
							UVCLogger.logException(e, table.getTableName()+": ", true);
						}
					}
					
					waitEvents[index].signal();
				});

		        if (!force)
	            {
		        	Date lastFullSyncDate = table.getLastFullSyncDate(userCode);
		        	// Handles forcing first full sync
		    		if (lastFullSyncDate == null || lastFullSyncDate.equals(new Date(0)))
		    		{
	    				showPrefetchBusyStatus = true;
		    		}
	            }	    			    
    		}
    		finally
    		{
	    		table.release();
    		}
    	}
    	
    	// Flags are awaited one after another, up to 45 s each, so the total wait can reach 45 s
    	// times the table count.
    	for (WaitableFlag event : waitEvents)
    	{
			event.waitFor(45000);
    	}

    	boolean done = true;
    	for (int i = 0; i < doneFlags.length; i++)
    	{
    		// A table whose lock was not acquired keeps a false flag, so one busy table makes the
    		// whole pass report not done.
    		if (!doneFlags[i])
    		{
    			done = false;
    			break;
    		}
    	}
    	
    	if (done)
    	{
    		lastFullSyncDate = Calendar.getInstance().getTime();
    	}
    	
    	return done;
    }

    @SneakyThrows
    @Override
    public boolean syncServerChangesToLocal(int userCode, String tableName, boolean syncAndMerge, int completeTimeoutInterval)
    {
    	SyncTable table = getTable(tableName);
    	if (table == null) throw new Exception("Unknown table: "+tableName);
    
    	// Shared tables sync under the current user whatever code was passed in.
    	if (!table.isPerUser())
    	{
    		userCode = globalPool.getUserIDCode();
    	}
		boolean forceFullSync = true;
		boolean alreadySyncing = false;
		
    	if (isArchivingActive())
    	{
    		return false;
    	}
	    
	    // Both the ready wait and the lock wait use completeTimeoutInterval capped at 4000 ms, and
	    // 4000 ms when it is 0 or less: 1500 gives 1500, 0 or 9000 gives 4000.
	    if (!waitForTableReady(userCode, table, completeTimeoutInterval > 0 ? Math.min(completeTimeoutInterval, 4000) : 4000))
    	{
        	return false;
    	}

		if (!table.tryAcquire(completeTimeoutInterval > 0 ? Math.min(completeTimeoutInterval, 4000) : 4000, TimeUnit.MILLISECONDS))
		{
			return false;
		}
		Date startDate;
		try
		{
			if (closed)
			{
            	return false;
			}
			
			if (!table.isInitialized())
			{
    			throw new Exception("Table not initialized: "+tableName);
			}
			
			// skip tables without pending changes for this user
	    	if (!table.isDirtyForUser(userCode))
	    	{
            	// A table with nothing pending for this user counts as a success.
            	return true;
	    	}

    		// The reset request date, compared by identity after the sync (ServerToLocalSyncTask)
    		startDate = table.getResetRequestDate(userCode);
    		
    		Connection db = null;
    	
			try
			{
	    		// For a table never fully synced, an empty local copy clears forceFullSync; a
	    		// non-empty one, or a table already fully synced, leaves it true.
	    		Date lastFullSync = table.getLastFullSyncDate(userCode);
	    		if (lastFullSync == null || lastFullSync.equals(new Date(0)))
	    		{
	    			db = databaseManager.getPooledConnection(null, "TableManager.syncServerChangesToLocal: "+tableName);
	    			if (db == null) throw new Exception("Failed to get Connection: "+tableName);
					try (Statement stmt = db.createStatement())
					{
						String sql = "SELECT COUNT(*) FROM "+table.getTableName();
						try (ResultSet rs = stmt.executeQuery(sql))
						{
							if (rs.next())
							{
								int count=rs.getInt(1);
								if (count == 0) forceFullSync = false;
							}
						}
					}
					databaseManager.releaseConnection(db, false);
	    		}
			}
			catch (Throwable e)
			{
				UVCLogger.logException(e, table.getTableName()+": ", true);
				if (db != null)
				{
					databaseManager.releaseConnection(db, false);
				}
				return false;
			}

			// Marked while still holding the lock. If another sync already owns it, the thread
			// waits up to a second after releasing the lock and succeeds only if that sync
			// finished and left the table clean.
			if (!table.setSynchronizing(userCode, true))
			{
				alreadySyncing = true;
			}
		}
		finally
		{
			table.release();
		}
		
		if (alreadySyncing)
		{
			if (waitForTableReady(userCode, table, 1000) && !table.isDirtyForUser(userCode))
			{
				return true;
			}
			UVCLogger.logInfo("setSynchronizing(true) failed. Table is already being synchronized "+table.getTableName());
			return false;
		}
		
		// The return value is the task's succeeded field, read as soon as runAsync returns.
		ServerToLocalSyncTask stlSync = new ServerToLocalSyncTask(this, userCode, table, forceFullSync, syncAndMerge, startDate, completeTimeoutInterval);
		stlSync.runAsync();
		return stlSync.succeeded;
    }

    // returns true if local changes are successfully synced
    @SneakyThrows
    @Override
    public boolean syncLocalChangesToServer(String tableName)
    {
   		SyncTable table = getTable(tableName);
   		if (table == null) throw new Exception("Unknown table: "+tableName);
   		
		// Waits up to 4 s for other syncs on the current user. A null or epoch local-modified time
		// means nothing to push and returns true; otherwise the table is marked synchronizing
		// under its lock.
		if (!waitForTableReady(globalPool.getUserIDCode(), table, 4000))
    	{
        	return false;
    	}
    	
		if (!table.acquire()) return false;
		try
		{
			if (closed)
			{
    			return false;
			}
			
			if (!table.isInitialized())
			{
    			throw new Exception("Table not initialized: "+tableName);
			}
			Date localModifiedDate = table.getLocalModifiedTime(globalPool.getUserIDCode());
	    	if (localModifiedDate == null || (new Date(0)).equals(localModifiedDate))
	    	{
    			return true;
	    	}
	    	
	    	if (!table.setSynchronizing(globalPool.getUserIDCode(), true))
			{
    			UVCLogger.logInfo("setSynchronizing(true) failed. Table is already being synchronized "+table.getTableName());
    			return false;
			}
		}
		finally
		{
			table.release();
		}
		
		// Dependencies are initialized and pushed first, recursively; if one fails, this table's
		// synchronizing mark is cleared before returning false.
		String[] dependencies = table.getDependencies();
		if (dependencies.length > 0)
		{
			// need to initialize all the dependent tables
			initializeTables(dependencies);
		}
		
		for (String dependency : dependencies)
		{
			if (!syncLocalChangesToServer(dependency))
			{
				table.setSynchronizing(globalPool.getUserIDCode(), false);
				return false;
			}
		}

		boolean rc = false;
		Connection db = null;
		
		try
		{
			db = databaseManager.getPooledConnection(null, "TableManager.syncLocalChangesToServer: "+tableName);
			if (db == null) throw new Exception("Failed to get Connection.");
			rc = table.getHandler(false).syncLocalToServer(globalPool, db, table);
			// Success stores the epoch marker in memory and in TableLastSync. Failure clears only
			// the in-memory marker, so the row keeps its time and loadTableLastSync reads it back
			// on the next start.
			if (rc)
			{
				// change modifieddate to 0 if successful
				updateLocalLastModifiedDate(table.getTableName(), new Date(0));
			}
			else
			{
				table.setLocalModifiedTime(globalPool.getUserIDCode(), new Date(0));
			}
		} catch (Throwable e) {
			UVCLogger.logException(e, tableName+": ", true);
			rc = false;
		}
		if (db != null)
		{
			databaseManager.releaseConnection(db, true);
		}

		// Cleared on every path after the push attempt, failed or not, so later syncs of this
		// table are not refused.
		table.setSynchronizing(globalPool.getUserIDCode(), false);
				
		return rc;
	}
}
