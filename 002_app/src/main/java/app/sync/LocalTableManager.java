package app.sync;

import app.prefs.UserSettings;

import app.sync.tables.TableDefinitions;

import com.dorritix.CompletionFlag;
import com.dorritix.core.AbstractApplication;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.database.AbstractLocalDatabaseTableManager;
import com.dorritix.database.DatabaseUtils;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.StatusBarInterface;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.TimeSpan;
import com.dorritix.utils.UVCLogger;

import app.database.DatabaseObject;
import app.database.DatabaseSession;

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

/**
 * LocalTableManager contains all the functionality for managing local tables including initializing, upgrading, syncing, etc.
 */
public final class LocalTableManager extends AbstractLocalDatabaseTableManager
{
	public static final String SCHEMA_VERSION = "7.10";
	
	private final Object syncLock = new Object();
	
	private boolean schemaCreated = false;
	private boolean closed = false;

	/**
	 * Every managed table is fixed at construction; getTable resolves names only through
	 * tablesByName, so unknown names give null.
	 */
	private SyncTable[] tables = TableDefinitions.createTables();
	private HashMap tablesByName = new HashMap();
	
	private long databaseLockTime = 0;
	
	private boolean databaseLocked = false;

	private String machineId;

	private Date lastArchiveDate = Calendar.getInstance().getTime();
	
	private Date lastFullSyncDate;
	
	public int syncCounter = 0;

	DatabaseSession serverSession;

	AbstractLocalDatabaseManager localDatabase;
	
	AbstractApplication application;
	
	/**
	 * LocalTableManager constructor
	 * @param application application instance
	 */
	public LocalTableManager(AbstractApplication application)
	{
		super();
		this.application = application;
		this.serverSession = (DatabaseSession)application.getGlobalPool();
		this.localDatabase = serverSession.getLocalDatabase();
		
		// Initialize tables
		for (int i = 0; i < tables.length; i++)
			tablesByName.put(tables[i].getTableName(), tables[i]);
	}
	
	/**
	 * Get the application reference
	 * @return the application instance
	 */
	public AbstractApplication getApplication()
	{
		return application;
	}
	
	/**
	 * @see com.dorritix.database.AbstractLocalDatabaseTableManager#cleanup()
	 */	
	@Override
	public void cleanup()
	{
		// Setting closed first makes the methods that check it stop starting new work before the
		// tables are closed.
		closed = true;
		
		for (int i = 0; i < tables.length; i++)
		{
			tables[i].close();
			tables[i].reset(false);
		}
	}

	/**
	 * Get SyncTable for given table name
	 * @param tableName table name
	 * @return SyncTable instance
	 */	
	public SyncTable getTable(String tableName)
	{
		if (tableName == null)
			return null;
		
		return (SyncTable)tablesByName.get(tableName);
	}

	/*
	 * @see com.dorritix.database.AbstractLocalDatabaseTableManager#initialize()
	 */	
	@Override
	public boolean initialize()
	{
		if (closed)
			return false;
		
		// Get connection to local database
		Connection pooledConnection = localDatabase.getPooledConnection(null, "TableManager.initialize");
		
		if (pooledConnection == null)
			return false;
		
		// Ensure database schema is initialized
		if (!ensureSchema(pooledConnection))
		{
			localDatabase.releaseConnection(pooledConnection, false);
			return false;
		}
		
		localDatabase.releaseConnection(pooledConnection, true);
		return true;
	}
	
	/*
	 * Create schema if it doesn't exist and ensure schemaCreated is set.
	 * @param connection local database Connection instance
	 * @return true if the schema was created successfully or false otherwise.
	 */
	private synchronized boolean ensureSchema(Connection connection)
	{
		// Once the schema is set up, later calls return at once; the method is synchronized so two
		// first-time callers cannot both create the system tables.
		if (schemaCreated)
			return true;
		
		try
		{
			// Check whether schema is upto date
			boolean schemaValid = verifySchema(connection);
			if (!schemaValid && !serverSession.isWorkingOffline())
			{
					// Create schema:
					Statement statement = connection.createStatement();
					
					// The full-text engine and local database are initialized before any system
					// table is created.
					localDatabase.initialize(statement);
					
					// Create system tables
					statement.execute("CREATE TABLE TableVersions (TableName varchar(255) NOT NULL, Version varchar(255) NOT NULL, " +
							"LocalID int DEFAULT -1, LocalIDLastModifiedDate TIMESTAMP )");
	
					statement.execute("CREATE TABLE Settings (MachineID varchar(255) NOT NULL, Version varchar(255) NOT NULL, " +
							"LastArchiveDate TIMESTAMP, Timezone varchar(255) NOT NULL )");
					
					statement.execute("CREATE TABLE TableLastSync (TableName varchar(255) NOT NULL, UserCode int NOT NULL," +
							"LastSyncServerID smallint NOT NULL,LastSyncDateStamp TIMESTAMP,LastSyncLastModifiedDate TIMESTAMP," +
							"LocalLastModifiedDate TIMESTAMP)");
					
					// Current schema version
					statement.execute("INSERT INTO TableVersions (TableName, Version) VALUES ('TableVersions', '" +
							SCHEMA_VERSION + "')");
	
					statement.execute("INSERT INTO TableVersions (TableName, Version) VALUES ('TableLastSync', '" +
							SCHEMA_VERSION + "')");
					
					statement.execute("INSERT INTO TableVersions (TableName, Version) VALUES ('Settings', '" +
							SCHEMA_VERSION + "')");
					
					statement.execute("INSERT INTO Settings (MachineID, Version, LastArchiveDate, Timezone) " +
							"VALUES ('" + SystemUtils.getSystemInfo().getMachineUID() + "', '" + SCHEMA_VERSION + "', " +
							"CURRENT_TIMESTAMP, + " + DatabaseUtils.getDbString(TimeZone.getDefault().getID(), false) + ")");
					
					lastArchiveDate = Calendar.getInstance().getTime();
					
					schemaCreated = true;
					
					statement.close();
			}
			else if (schemaValid)
			{
				loadLastSyncState(connection);
				schemaCreated = true;
			}
		}
		catch (Throwable t)
		{
			// Any failure leaves schemaCreated false, so the next call tries again.
			UVCLogger.logException(t, null, true);
		}
		
		return schemaCreated;
	}

	/*
	 * @see com.dorritix.database.AbstractLocalDatabaseTableManager#initializeTables(java.lang.String[])
	 */
	@Override
	public boolean initializeTables(String[] tables)
	{
		if (closed)
			return false;
		
		// Check if everything has been initialized
		boolean dirty = false;
		
		for (int i = 0; i < tables.length; i++)
		{
			SyncTable table = getTable(tables[i]);
			
			if (table != null && !table.isInitialized())
			{
				dirty = true;
				break;
			}
		}
		
		if (!dirty)
			return true;
		
		// Get connection to local database
		Connection pooledConnection = localDatabase.getPooledConnection(null, "TableManager.initializeTables");
		
		if (pooledConnection == null)
			return false;
		
		// Ensure that schema is initialized
		boolean success = ensureSchema(pooledConnection);
		
		// Initialize tables
		if (success)
			success = prepareTables(pooledConnection, tables);
		
		localDatabase.releaseConnection(pooledConnection, success);
		return success;
	}
	
	/**
	 * Check whether local database is being updated and return true if it is being updated
	 * @param locktimeout time in milliseconds to wait for database to complete the update
	 * @return true if database update is in progress (busy).
	 */
	@Override
	public boolean checkDatabaseLocked(int locktimeout)
	{
		// A lock held longer than locktimeout is reported as busy at once, without waiting.
		if (databaseLocked && System.currentTimeMillis() - databaseLockTime > locktimeout)
			return true;
		
		int count;
		// This polls up to 10 times at locktimeout/10 intervals; for example, 2000 ms gives ten
		// 200 ms sleeps. Returning true means the lock was still held after every poll, or a sleep
		// was interrupted.
		for (count = 0; count < 10 && databaseLocked; count++)
		{
			if (!SystemUtils.sleep(locktimeout / 10))
				return true;
		}
		
		return (count >= 10);
	}

	/**
	 * Get next local identity value in the sequence
	 * @param tableName table name for which local identity is being requested
	 * @return next local identity number
	 */
	@Override
	public int getNextLocalIdentity(String tableName)
	{
		try
		{
			int index = 0;
			Connection pooledConnection;
			
			// syncLock serializes identity allocation with the TableVersions inserts and updates
			// in prepareTables, so two callers cannot draw the same ID.
			synchronized (syncLock)
			{
				// Get remoteTable
				SyncTable table = getTable(tableName);
				
				if (table == null)
					throw new Exception("Unknown table: " + tableName);
				
				// Get connection to local database
				pooledConnection = localDatabase.getPooledConnection(null, "TableManager.getNextLocalIdentity");
				
				if (pooledConnection == null)
					throw new Exception("Failed to get Connection: " + tableName);
				
				try
				{
					// Decrement local identity
					index = table.getLocalIdentity();
					
					// Local identities count down from -1 so they stay negative and apart from
					// positive server-assigned IDs; a table whose stored LocalID is -1 hands out
					// -2 next.
					index = index - 1;
					
					Statement statement = pooledConnection.createStatement();
					
					statement.execute("UPDATE TableVersions SET LocalID = " + index + ", LocalIDLastModifiedDate = CURRENT_TIMESTAMP " +
							"WHERE TableName = '" + tableName + "'");
					
					// The in-memory version and ID are updated only after the UPDATE succeeds; on
					// an SQL failure the error is logged and thrown, and no index is returned.
					table.setStoredVersion(table.getVersion());
					table.setLocalId(index);
					
					statement.close();
				}
				catch (Throwable t)
				{
					UVCLogger.logException(t, null, true);
					localDatabase.releaseConnection(pooledConnection, false);
					throw t;
				}
			}
			
			if (pooledConnection != null)
				localDatabase.releaseConnection(pooledConnection, true);
			
			return index;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/*
	 * Drop all local system and dependent tables from the local database.
	 */
	public synchronized boolean dropAllTables(boolean close)
	{
		// With close true, the manager refuses all later initialization; with false, it only
		// clears data so that the schema can be rebuilt.
		if (close)
			closed = true;
		
		// Get connection to local database
		Connection pooledConnection = localDatabase.getPooledConnection(null, "TableManager.dropAllTables");
		
		if (pooledConnection == null)
			return false;
		
		Statement statement;
		try
		{
			statement = pooledConnection.createStatement();
		}
		catch (Throwable t)
		{
			localDatabase.releaseConnection(pooledConnection, false);
			return false;
		}
		
		// Remove system tables
		try {statement.execute("DROP TABLE TableVersions");} catch (Throwable t) {}
		try {statement.execute("DROP TABLE TableLastSync");} catch (Throwable t) {}
		try {statement.execute("DROP TABLE Settings");} catch (Throwable t) {}
		
		localDatabase.dropAllFullTextIndexes(statement);

		schemaCreated = false;

		// Remove dependent tables
		for (int i = 0; i < tables.length; i++)
		{
			try
			{
				statement.execute("DROP TABLE " + tables[i].getTableName());
				// The in-memory state of a table is reset only when its DROP succeeded.
				tables[i].reset(false);
			}
			catch (Throwable t)
			{
			}
		}
		
		try {statement.close();} catch (Throwable t) {}
		
		localDatabase.releaseConnection(pooledConnection, false);
		
		return true;
	}

	/*
	 * Verify database schema and return true if the existing schema is current, false if it needs to be created.
	 */
	private boolean verifySchema(Connection connection)
	{
		try
		{
			Statement statement = connection.createStatement();
			
			localDatabase.initializeFullTextEngine(statement);
			
			// Check schema version
			ResultSet rs = statement.executeQuery("SELECT TableName, Version, LocalID FROM TableVersions");
			
			while (rs.next())
			{
				String tableName = rs.getString(1);
				String tableVersion = rs.getString(2);
				int localId = rs.getInt(3);
				
				// Rows for data tables only seed each SyncTable's stored version and local ID;
				// version checks for those tables happen later in prepareTables.
				if (!"TableVersions".equals(tableName) && !"TableLastSync".equals(tableName) && !"Settings".equals(tableName))
				{
					SyncTable table = getTable(tableName);
					
					if (table != null)
					{
						table.setStoredVersion(tableVersion);
						table.setLocalId(localId);
					}
				}
				else if (!serverSession.isWorkingOffline() && !SCHEMA_VERSION.equals(tableVersion))
				{
					// Drop all tables and force schema creation if the versions don't match
					rs.close();
					// dropAllTables runs with close false, so the manager stays usable and
					// ensureSchema recreates the schema.
					dropAllTables(false);
					statement.close();
					return false;
				}
			}

			rs.close();
			
			// The current machine ID replaces the stored one and is written back on the next
			// archive.
			machineId = Long.toString(SystemUtils.getSystemInfo().getMachineUID());
			
			rs = statement.executeQuery("SELECT MachineID, Version, LastArchiveDate, Timezone FROM Settings");
			
			if (rs.next())
			{
				String storedMachineId = rs.getString(1);
				String schemaVersion = rs.getString(2);
				lastArchiveDate = DatabaseObject.getDate(rs, 3);
				String timezone = rs.getString(4);
				
				// Log machineId and timezone mismatch
				if (!storedMachineId.equals(machineId))
					UVCLogger.log(UVCLogger.WARNING, "MachineID mismatch. Old ID: " + storedMachineId + ". New ID: " + machineId);
				
				if (!timezone.equals(TimeZone.getDefault().getID()))
				{
					UVCLogger.log(UVCLogger.WARNING, "Timezone mismatch. Old ID: " + timezone + ". " +
							"New ID: " + TimeZone.getDefault().getID());
					
					// Stored timestamps depend on the old time zone, so local data is dropped and
					// rebuilt while online; offline it is kept and only logged.
					if (!serverSession.isWorkingOffline())
					{
						rs.close();
						statement.close();
						
						dropAllTables(false);
						
						return false;
					}
				}
			}
			
			rs.close();
			statement.close();
			
			return true;
		}
		catch (Throwable t)
		{
			// A missing TableVersions table, as on first run, lands here; dropAllTables clears
			// leftovers so that creation starts clean.
			UVCLogger.log("Local Table TableVersions doesn't exist..." + t.toString());
			
			if (!serverSession.isWorkingOffline())
				dropAllTables(false);
		}

		return false;
	}
	
	/*
	 * Load stored last sync state.
	 */
	private boolean loadLastSyncState(Connection connection)
	{
		try
		{
			SyncTable table;
			Statement statement = connection.createStatement();
			
			ResultSet rs = statement.executeQuery("SELECT TableName, UserCode, LastSyncServerID, LastSyncDateStamp, " +
					"LastSyncLastModifiedDate, LocalLastModifiedDate FROM TableLastSync");
			
			while (rs.next())
			{
				String tableName = rs.getString(1);
				int userCode = rs.getInt(2);
				short lastSyncServerId = rs.getShort(3);
				Date syncDate = DatabaseObject.getDate(rs, 4);
				Date lastModifiedDate = DatabaseObject.getDate(rs, 5);
				Date localLastModifiedDate = DatabaseObject.getDate(rs, 6);
				
				table = getTable(tableName);
				
				// Rows for unknown tables, and tables whose lock is busy, are skipped silently, so
				// their last-sync state stays empty.
				if (table != null && table.tryLock())
				{
					try
					{
						table.setLastSync(userCode, lastSyncServerId, lastModifiedDate, syncDate);
						table.setLocalLastModified(userCode, localLastModifiedDate);
					}
					finally
					{
						table.unlock();
					}
				}
			}
			
			rs.close();
			statement.close();
			return true;
		}
		catch (Throwable t)
		{
			UVCLogger.logException(t, "Local Table TableVersions doesn't exist...", false);
		}

		return false;
	}

	/**
	 * Initialize LastSync date override for all the tables
	 */
	@Override
	public void initLastSyncDateOverride()
	{
		// Return if working offline or schema hasn't been created
		if (serverSession.isWorkingOffline() || !schemaCreated)
			return;
		
		try
		{
			// Get remote procedure instance to fetch lastSyncDateOverride for each of the tables
			RemoteProcedureInterface rp = serverSession.getRemoteProcedure("GV_SelectUserTableLastSyncOverride_630", 3, null);
			
			rp.setShowWarningMessage(false);
			rp.setRecordReqCount(500);
			// The parameters are server ID 0, the current user, and the local machine code,
			// matching the procedure's three declared parameters.
			rp.setParamValue(0, (short)0);								// Current server ID
			rp.setParamValue(1, serverSession.getUserIDCode());			// Current UserID
			rp.setParamValue(2, ((UserSettings)application.getUserPreferenceData()).getUserLocalMachineCode());	// MachineID
	
			// execute stored procedure synchronously
			if (rp.executeQuery(true) != 0)
			{
				UVCLogger.logException(null, "getLastSyncDateOverride failed.", false);
				return;
			}
			
			// Get last sync date override for each of the local tables
			while (rp.moveNext())
			{
				try
				{
					String tableName = rp.getString(0);	// tableName
					int userCode = rp.getLong(1);  // userCode
					Date lastModifiedDate = rp.getDate(2);	// lastSyncLastModifiedDate
					Date localLastModifiedDate = rp.getDate(3);	// localLastModifiedDate
					
					// Get table and lock it
					SyncTable table = getTable(tableName);
					
					if (table == null || !table.tryLock())
						continue;
					
					try
					{
						// Get existing lastSync date override value in localTableLastSync object
						Date lastDate = table.getLastSync(userCode, 0);				// SyncServerID 0
						Date lastLocalDate = table.getLastSync(userCode, 1);		// SyncServerID 1
						
						// Add if lastmodifieddate override is < existing value
						if (lastModifiedDate != null && lastDate != null && lastModifiedDate.before(lastDate))
						{
							table.setLastSync(userCode, 0, lastModifiedDate, table.getSyncDate(userCode));
						}
						
						// Add if localLastModifiedDate override is < existing value
						if (localLastModifiedDate != null && lastLocalDate != null && localLastModifiedDate.before(lastLocalDate))
						{
							table.setLastSync(userCode, 1, localLastModifiedDate, table.getSyncDate(userCode));
						}
					}
					finally
					{
						table.unlock();
					}
				}
				catch (Throwable t)
				{
					UVCLogger.logException(t, null, true);
				}
			}
		}
		catch (Throwable t)
		{
			UVCLogger.logException(t, null, true);
		}
	}

	/*
	 * Initializes a set of tables. Creates the tables required by the list of tables.
	 */
	private boolean prepareTables(Connection connection, String[] tables)
	{
		SyncTable table;
		String tableName;
		boolean success = false;
		Statement statement = null;
		
		try
		{
			statement = connection.createStatement();
			
			for (int i = 0; i < tables.length; i++)
			{
				table = getTable(tables[i]);
				
				if (table == null)
					throw new Exception("Unknown table: " + tables[i]);
				
				// A busy table lock aborts the whole batch through the outer catch, so the
				// remaining tables stay uninitialized and the method returns false.
				if (!table.tryLock())
					throw new Exception("Failed to obtain table lock on " + table.getTableName());
				
				try
				{
					// Skip if table is already initialized
					if (table.isInitialized())
						continue;
					
					tableName = tables[i];
					
					try
					{
						// Verify primary key
						statement.execute("SELECT " + table.getIdColumn() + " FROM " + tableName + " WHERE " +
								table.getIdColumn() + " = 0");
						
						// Verify structure
						if (table.getVersion().equals(table.getStoredVersion()) &&
								table.verifyStructure(localDatabase, statement))
						{
							table.markSynced(serverSession.getUserIDCode());
							continue;
						}
						else
						{
							// Upgrade the table if possible
							if (table.canUpgrade(table.getStoredVersion()))
							{
								boolean upgraded = false;
								
								synchronized (this)
								{
									// databaseLocked makes checkDatabaseLocked and
									// waitForTableIdle callers wait while an upgrade changes the
									// table.
									databaseLockTime = System.currentTimeMillis();
									databaseLocked = true;
								}
								
								try
								{
									if (table.upgrade(localDatabase, statement, table.getStoredVersion()))
									{
										statement.execute("UPDATE TableVersions SET Version = '" + table.getVersion() +
												"' WHERE TableName = '" + table.getTableName() + "'");
										
										table.setStoredVersion(table.getVersion());
										table.markSynced(serverSession.getUserIDCode());
										upgraded = true;
									}
								}
								finally
								{
									synchronized (this)
									{
										databaseLocked = false;
									}
								}

								if (upgraded)
									continue;
							}
							
							// Drop the table completely and recreate it
							table.prepareDrop();
							
							UVCLogger.log("Dropping table: " + tables[i]);
							
							table.drop(localDatabase, statement);
							statement.execute("DELETE FROM TableLastSync WHERE TableName = '" + tables[i] + "'");
						}
					}
					catch (Throwable t)
					{
						// An error here is only logged; createTable is still tried so the table
						// can be rebuilt.
						UVCLogger.log(t.toString());
					}
					
					if (table.createTable(localDatabase, statement))
					{
						synchronized (syncLock)
						{
							// A null stored version means TableVersions has no row for this table
							// yet, so it is inserted; otherwise the existing row is reset. In both
							// cases LocalID starts again at -1.
							if (table.getStoredVersion() == null)
							{
								statement.execute("INSERT INTO TableVersions (TableName, Version, LocalID, " +
										"LocalIDLastModifiedDate) VALUES ('" + table.getTableName() + "', '" +
										table.getVersion() + "',-1,CURRENT_TIMESTAMP)");
							}
							else
							{
								statement.execute("UPDATE TableVersions SET Version = '" + table.getVersion() + "', " +
										"LocalID = -1, LocalIDLastModifiedDate = CURRENT_TIMESTAMP WHERE TableName = " +
										"'" + table.getTableName() + "'");
							}
							
							table.setStoredVersion(table.getVersion());
							table.setLocalId(-1);
						}
					}
					
					// The table is marked synced even if createTable returned false.
					table.markSynced(serverSession.getUserIDCode());
				}
				finally
				{
					table.unlock();
				}
			}
			
			success = true;
		}
		catch (Throwable t)
		{
			UVCLogger.logException(t, null, true);
		}
		
		if (statement != null)
		{
			try {statement.close();} catch (Throwable t) {}
		}

		return success;
	}
	
	/**
	 * Check whether the given tables need a slow sync.
	 * @param userCode user for which this method is invoked
	 * @param tables list of tables to be checked
	 * @return true if the list of tables need to be synced.
	 */
	@Override
	public boolean isMarkedForSlowSync(int userCode, String[] tables)
	{
		try
		{
			SyncTable table;
			
			for (int i = 0; i < tables.length; i++)
			{
				// Get table
				table = getTable(tables[i]);
				
				if (table == null)
					throw new Exception("Unknown table: " + tables[i]);
				
				// Lock contention is raised to the caller as an exception rather than returned as
				// false.
				if (!table.tryLock())
					throw new Exception("Failed to obtain table lock on " + table.getTableName());
				
				try
				{
					if (!table.isInitialized())
						return true;
					
					if (!table.isSyncable())
						continue;
					
					Date lastFullSync = table.getFullSyncDate(userCode);

					// A full-sync date equal to the epoch counts as never fully synced.
					if (lastFullSync == null || lastFullSync.equals(new Date(0)))
						return true;
					
					// Slow sync if the last sync is missing or older than a week
					Date lastSync = table.getSyncDate(userCode);
					
					// A slow sync is needed when the last sync is missing or more than 7 days old.
					if (lastSync == null || TimeSpan.daysBetween(lastSync, Calendar.getInstance().getTime()) > 7)
						return true;
				}
				finally
				{
					table.unlock();
				}
			}
			
			return false;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Check whether the table is being synced by this user
	 * @param userCode user code
	 * @param tableName table name
	 * @return true if table is being synced, false otherwise
	 */
	@Override
	public boolean isTableSyncInProgress(int userCode, String tableName)
	{
		SyncTable table = getTable(tableName);
		
		if (table == null)
			return false;
		
		return table.isSyncing(userCode);
	}

	/**
	 * Check whether user code is in preferred list for the table
	 * @param userCode user code
	 * @param tableName table name
	 * @return true if the user is in preferred list, false otherwise
	 */
	@Override
	public boolean isUserCodeInTable(int userCode, String tableName)
	{
		SyncTable table = getTable(tableName);
		
		if (table == null)
			return false;
		
		if (!table.tryLock())
			return false;
		
		try
		{
			return table.isDirtyFor(userCode);
		}
		finally
		{
			table.unlock();
		}
	}

	/**
	 * Check whether table has any local data that needs to be synced to server.
	 * @param tableName table name
	 * @return true if local data needs to be synced to server, false otherwise
	 */	
	@Override
	public boolean isTableLocalDataDirty(String tableName)
	{
		SyncTable table = getTable(tableName);
		
		// An unknown or busy table is reported dirty, so callers choose to sync rather than skip.
		if (table == null)
			return true;
		
		if (!table.tryLock())
			return true;
		
		try
		{
			// Check if is initialized
			if (!table.isInitialized())
				return true;
			
			// Check if we have any local changes
			Date localLastModification = table.getDirtyDate(serverSession.getUserIDCode());
			
			// Return that needs sync if local changes exist
			if (localLastModification != null && !new Date(0).equals(localLastModification))
				return true;
			
			return false;
		}
		finally
		{
			table.unlock();
		}
	}

	/**
	 * Check whether server data is superset of local data and mark the dirty flag accordingly
	 * @param userCode user code
	 * @param tableName table name
	 * @param wait Whether to wait until local data is synced to server before making determination
	 * @return true table is dirty, false otherwise
	 */	
	@Override
	public boolean isTableDirty(int userCode, String tableName, boolean wait)
	{
		SyncTable table = getTable(tableName);
		
		if (table == null)
			return true;
		
		if (!table.tryLock())
			return true;
		
		try
		{
			// Check if is initialized
			if (!table.isInitialized())
				return true;
			
			// Check if we have any local changes
			Date localLastModification = table.getDirtyDate(serverSession.getUserIDCode());
			
			// Return that needs sync if local changes exist
			if (localLastModification != null && !new Date(0).equals(localLastModification))
				return true;
			
			// Check if table is marked dirty via a previous sync
			if (!table.needsSync(userCode))
				return false;
			
			// Without wait, a pending needsSync flag is returned as dirty at once.
			if (!wait)
				return true;
		}
		finally
		{
			table.unlock();
		}
		
		// Else we wait for local changes to be synced
		waitForTableIdle(userCode, table, 2000);
		
		// Recheck dirty flag again
		if (!table.tryLock())
			return true;
		
		try
		{
			return table.needsSync(userCode);
		}
		finally
		{
			table.unlock();
		}
	}

	/**
	 * Get the sync priority order of the given table
	 * @param userCode code
	 * @param tableName Name of table
	 * @return priority order number of the table being synced
	 */	
	@Override
	public int getTableSyncPriority(int userCode, String tableName)
	{
		SyncTable table = getTable(tableName);
		
		// Unknown tables get priority 5.
		if (table == null)
			return 5;
		
		return table.getPriority();
	}

	/*
	 * Waits for table to go into IDLE state. i.e. - not synchronizing
	 */	
	private boolean waitForTableIdle(int userCode, SyncTable table, int locktimeout)
	{
		Date syncInProgressSince = table.getLockedSince(userCode);
		
		// Give up if a sync has been in progress for more than 10 seconds
		if (syncInProgressSince != null &&
				Calendar.getInstance().getTimeInMillis() - syncInProgressSince.getTime() > 10000)
			return false;
		
		// Wait for dependent tables to get synced first
		int count;
		
		// This waits while the database is being upgraded or this user's sync is running, polling
		// 10 times at locktimeout/10 intervals.
		for (count = 0; count < 10 && (databaseLocked || table.isSyncing(userCode)); count++)
		{
			if (!SystemUtils.sleep(locktimeout / 10))
				return false;
		}
		
		// True only when the loop stopped early because the table became idle.
		return (count < 10);
	}

	/**
	 * Set the tables to dirty for given user
	 * @param userCode user code
	 * @param tableNames table names
	 * @return true if tables are successfully marked dirty, false otherwise
	 */	
	@Override
	public boolean setTablesDirty(int userCode, String[] tableNames)
	{
		SyncTable table;

		for (int i = 0; i < tableNames.length; i++)
		{
			table = getTable(tableNames[i]);
			
			if (table == null || !table.tryLock())
				continue;
		
			try
			{
			if (!table.isInitialized())
				continue;
			
			// User code 0 marks the table dirty for all users; other codes mark it only where the
			// table is already dirty for that user.
			if (userCode == 0 || table.isDirtyFor(userCode))
				table.setDirty(userCode, true);
		}
			finally
			{
				table.unlock();
			}
		}
		
		return true;
	}

	/**
	 * Timer callback. Used by the table manager to sync local changes to server, archive old data, etc.
	 */	
	public void tick()
	{
		syncCounter = syncCounter + 1;
		
		// Sync and archive checks run every sixth tick.
		if (syncCounter == 6)
		{
			syncCounter = 0;
			
			// Sync dirty tables to server
			if (!serverSession.isDisconnected())
				syncAllDirtyTables(false);
			
			// Check archive date stamp
			int archiveDays = TimeSpan.daysBetween(lastArchiveDate, Calendar.getInstance().getTime());
			
			// Archive if needed
			if (archiveDays >= 7)
			{
				try
				{
					archiveData(archiveDays);
				}
				catch (Throwable t)
				{
					UVCLogger.logException(t, null, true);	// clear exception by resetting the anchor date
					// The anchor date is reset even on failure, so a failing archive waits another
					// 7 days instead of retrying every sixth tick.
					lastArchiveDate = Calendar.getInstance().getTime();
				}
			}
		}
	}
	
	/*
	 * Archive local data. 
	 */
	public void archiveData(int archiveDays)
	{
		try
		{
			// Get connection to local database
			Connection pooledConnection = localDatabase.getPooledConnection(null, "TableManager.archivingInitiated");
			
			if (pooledConnection == null)
				throw new Exception("Failed to get Connection");

			UVCLogger.log("Archiving initiated...");
			
			// Archive each table
			for (int i = 0; i < tables.length; i++)
			{
				// Discard archiving if application is being closed
				if (closed)
				{
					localDatabase.releaseConnection(pooledConnection, false);
					return;
				}
				
				// Set state to be 'Archiving [TableDisplayName]'
				application.getStatusBar().updateStatusBar(StatusBarInterface.ActionType.BUSYSTATUS, 4, LocaleUtils.getString("Resources/LocaleInfo", "Archiving") + ' ' + tables[i].getDisplayName(), StatusBarInterface.Status.BUSY, null);

				try
				{
					tables[i].getOperation(true).archive(pooledConnection, tables[i], archiveDays); 
				}
				catch (Throwable t)
				{
					UVCLogger.logException(t, null, true);
				}
				
				// Set state to be 'Connected'
				application.getStatusBar().updateStatusBar(StatusBarInterface.ActionType.BUSYSTATUS, 4, "", StatusBarInterface.Status.CONNECTED, null);
			}
			
			// Update last archive date
			try
			{
				lastArchiveDate = Calendar.getInstance().getTime();
				
				// This UPDATE has no WHERE clause because Settings holds a single row.
				PreparedStatement statement = pooledConnection.prepareStatement("UPDATE Settings SET MachineID = ?, " +
						"LastArchiveDate = CURRENT_TIMESTAMP");
				
				statement.setString(1, machineId);
				statement.executeUpdate();
				statement.close();
			}
			catch (Throwable t)
			{
				UVCLogger.logException(t, null, true);
			}
			
			localDatabase.releaseConnection(pooledConnection, false);
			
			UVCLogger.log("Archiving completed...");
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Reset permissions and last sync state of the given tables for the user
	 * @param userCode user code
	 * @param tables table names
	 * @return true
	 */	
	@Override
	public boolean resetUserPermissions(int userCode, String[] tables)
	{
		try
		{
			// Initialize tables
			initializeTables(tables);
			
			SyncTable table;
			Connection pooledConnection = null;
			
			for (int i = 0; i < tables.length; i++)
			{
				table = getTable(tables[i]);
				
				if (table == null)
					continue;
				
				if (!table.tryLock())
					continue;
				
				try
				{
				if (!table.isInitialized())
					{
						if (pooledConnection != null)
							localDatabase.releaseConnection(pooledConnection, false);
						
						throw new Exception("Table not initialized: " + tables[i]);
					}

				// Get connection to local database
					if (pooledConnection == null)
						pooledConnection = localDatabase.getPooledConnection(null, "TableManager.resetUserPermissions");
					
					if (pooledConnection == null)
						throw new Exception("Failed to get Connection: " + tables[i]);
				
					try
					{
						if (table.isDirtyFor(userCode))
						{
							// Reset permissions
							table.getOperation(false).resetPermissions(pooledConnection, table, userCode);
							
							// Reset last sync
							updateLastSync(pooledConnection, table, table.getTableName(), userCode, new Date(0), new Date(0), false);
							
							// Mark the table dirty
							table.setDirty(userCode, true);
						}
					}
					catch (Throwable t)
					{
						UVCLogger.logException(t, table.getTableName() + ": ", true);
					}
				}
				finally
				{
					table.unlock();
				}
			}
			
			if (pooledConnection != null)
				localDatabase.releaseConnection(pooledConnection, false);
			
			return true;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Reset the "LastModifiedDate" for given tables
	 * @param userCode user code
	 * @param tables table names
	 * @return true if successful, false otherwise
	 */
	@Override
	public boolean resetTablesLastModifiedDate(int userCode, String[] tables)
	{
		try
		{
			Connection pooledConnection;
			SyncTable table;
			
			pooledConnection = null;
			
			for (int i = 0; i < tables.length; i++)
			{
				table = getTable(tables[i]);
				
				if (table == null || !table.tryLock())
					continue;
				
				try
				{
					if (!table.isInitialized())
						continue;
					
					// Get connection to local database
				if (pooledConnection == null)
						pooledConnection = localDatabase.getPooledConnection(null, "TableManager.resetTablesLastModifiedDate");
					
					if (pooledConnection == null)
						throw new Exception("Failed to get Connection: " + tables[i]);
					
					try
					{
				if (table.isDirtyFor(userCode))
				{
					// Reset last sync
							updateLastSync(pooledConnection, table, table.getTableName(), userCode, new Date(0), new Date(0), false);
				}
					}
					catch (Throwable t)
					{
						UVCLogger.logException(t, table.getTableName() + ": ", true);
					}
					}
					finally
					{
						table.unlock();
					}
			}
			
			if (pooledConnection != null)
				localDatabase.releaseConnection(pooledConnection, true);
			
			return true;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Update local last modified date for given table.
	 * @param tableName table name
	 * @param localLastModifiedDate local last modified date
	 * @return true if successful, false otherwise
	 */
	@Override
	public boolean updateLocalLastModifiedDate(String tableName, Date localLastModifiedDate)
	{
		try
		{
			boolean success = false;
			SyncTable table = getTable(tableName);
			
			if (table == null)
				throw new Exception("Unknown table: " + tableName);
		
			// Get connection to local database
			Connection pooledConnection = localDatabase.getPooledConnection(null, "TableManager.updateLocalLastModifiedDate");
			
			if (pooledConnection == null)
				throw new Exception("Failed to get Connection: " + tableName);
			
			// The connection is taken before the lock attempt, so a failed lock here releases it
			// before throwing.
			if (!table.tryLock())
			{
				localDatabase.releaseConnection(pooledConnection, false);
				throw new Exception("Failed to obtain table lock on " + table.getTableName());
			}
			
			try
			{
				try
				{
					int userCode = serverSession.getUserIDCode();
					PreparedStatement statement;
					
					// A null dirty date means no TableLastSync row exists for this user yet, so
					// one is inserted with epoch last-sync dates; otherwise only the local date is
					// updated.
					if (table.getDirtyDate(userCode) == null)
					{
						table.setLocalLastModified(userCode, localLastModifiedDate);
						
						statement = pooledConnection.prepareStatement("INSERT INTO TableLastSync(TableName, UserCode, " +
								"LastSyncServerID, LastSyncDateStamp, LastSyncLastModifiedDate, LocalLastModifiedDate) " +
								"VALUES(?,?,?,?,?,?)");
						
						statement.setString(1, table.getTableName());
						statement.setInt(2, userCode);
						statement.setShort(3, (short)0);
						DatabaseObject.setTimestamp(statement, 4, new Date(0), false);
						DatabaseObject.setTimestamp(statement, 5, new Date(0), false);
						DatabaseObject.setTimestamp(statement, 6, localLastModifiedDate, false);
						statement.executeUpdate();
						statement.close();
			}
					else 
					{
						table.setLocalLastModified(userCode, localLastModifiedDate);
						
						statement = pooledConnection.prepareStatement("UPDATE TableLastSync SET LocalLastModifiedDate = ? " +
								"WHERE TableName = ? AND UserCode = ?");
						
						DatabaseObject.setTimestamp(statement, 1, localLastModifiedDate, false);
						statement.setString(2, tableName);
						statement.setInt(3, userCode);
						statement.executeUpdate();
						statement.close();
					}
					
					success = true;
				}
				catch (Throwable t)
				{
					UVCLogger.logException(t, table.getTableName() + ": ", true);
				}
			}
			finally
			{
		table.unlock();
			}
		
				localDatabase.releaseConnection(pooledConnection, true);

			return success;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/*
	 * Update last sync information in local database and update local table object.
	 */	
	final void updateLastSync(Connection connection, SyncTable table, String tableName, int userCode, Date lastSyncDate, Date localLastModifiedDate, boolean touchLastModifiedDate) throws SQLException
	{
		boolean updated = false;
		Calendar cal = Calendar.getInstance();
		
		if (table != null)
		{
			// Non-shared tables always use the current user
			if (!table.isShared())
				userCode = serverSession.getUserIDCode();
			
			// Get current values
			Date lastDate = table.getLastSync(userCode, 0);
			Date lastLocalDate = table.getLastSync(userCode, 1);
			
			PreparedStatement statement;
			
			// Update row if needed or otherwise insert a new row
			if (lastDate != null)
			{
				// This branch is entered only when lastDate is non-null, so the null check on
				// lastDate never fires; the push to the server depends on either the remote or the
				// local date having changed.
				if (lastDate == null || !lastDate.equals(lastSyncDate) || lastLocalDate == null || !lastLocalDate.equals(localLastModifiedDate))
					updated = true;
				
				table.setLastSync(userCode, 0, lastSyncDate, cal.getTime());
				table.setLastSync(userCode, 1, localLastModifiedDate, cal.getTime());
				
				if (touchLastModifiedDate)
					table.setSyncTime(userCode, cal.getTime());
			}
			else
			{
				table.setLastSync(userCode, 0, lastSyncDate, cal.getTime());
				table.setLastSync(userCode, 1, localLastModifiedDate, cal.getTime());
				
				// Insert new row
				statement = connection.prepareStatement("INSERT INTO TableLastSync(TableName, UserCode, LastSyncServerID, " +
						"LastSyncDateStamp, LastSyncLastModifiedDate, LocalLastModifiedDate) VALUES(?,?,?,?,?,?)");
				
				statement.setString(1, table.getTableName());
				statement.setInt(2, userCode);
				statement.setShort(3, (short)0);
				// On insert, the stamp is the current time and LastSyncLastModifiedDate carries
				// the date being stored; LocalLastModifiedDate starts at the epoch sentinel.
				DatabaseObject.setTimestamp(statement, 4, cal.getTime(), false);
				DatabaseObject.setTimestamp(statement, 5, lastSyncDate, false);
				DatabaseObject.setTimestamp(statement, 6, new Date(0), false);
				statement.executeUpdate();
				
				// The same prepared statement is reused for the second row, so parameters 1, 2, 4
				// and 6 keep their earlier values and only the server ID and date change.
				statement.setShort(3, (short)1);
				DatabaseObject.setTimestamp(statement, 5, localLastModifiedDate, false);
				statement.executeUpdate();
				statement.close();
				
				pushLastSyncToServer(tableName, userCode, lastSyncDate, localLastModifiedDate);
				
				return;
			}
		}

		// Update local rows with sync information
		PreparedStatement statement = connection.prepareStatement("UPDATE TableLastSync SET LastSyncDateStamp = ?, " +
				" LastSyncLastModifiedDate = ? WHERE TableName = ? AND UserCode = ? AND LastSyncServerID = ?");
		
		DatabaseObject.setTimestamp(statement, 1, cal.getTime(), false);
		DatabaseObject.setTimestamp(statement, 2, lastSyncDate, false);
		statement.setString(3, tableName);
		statement.setInt(4, userCode);
		statement.setShort(5, (short)0);
		statement.executeUpdate();

		DatabaseObject.setTimestamp(statement, 2, localLastModifiedDate, false);
		statement.setShort(5, (short)1);
		statement.executeUpdate();
		statement.close();

		if (updated)
			pushLastSyncToServer(tableName, userCode, lastSyncDate, localLastModifiedDate);
	}

	/*
	 * Push last sync information to server by calling remote procedure.
	 */
	private void pushLastSyncToServer(String tableName, int userCode, Date lastSyncDate, Date localLastModifiedDate)
	{
		// Last-sync state is pushed only when online and connected; otherwise only the local row
		// changes.
		if (!serverSession.isWorkingOffline() && !serverSession.isDisconnected())
		{
			// Create remote procedure object to execute
			RemoteProcedureInterface rp = serverSession.getRemoteProcedure("GV_UpdateUserTableLastSync_630", 7, null);
			
			rp.setShowWarningMessage(false);
			rp.setParamValue(0, (short)0);								// Current ServerID
			rp.setParamValue(1, serverSession.getUserIDCode());			// Current UserID
			rp.setParamValue(2, ((UserSettings)application.getUserPreferenceData()).getUserLocalMachineCode());	// MachineID
			rp.setParamValue(3, tableName);								// Current table
			rp.setParamValue(4, userCode);								// User code
			rp.setParamValue(5, lastSyncDate, false);					// lastsyncLastModifiedDate
			rp.setParamValue(6, localLastModifiedDate, false);			// localLastModifiedDate
			
			// execute stored procedure without waiting
			rp.executeSqlNoWait(2);
			rp.close();
		}
	}
	
	/**
	 * Sync all tables that are marked as dirty
	 * @param skipFullSyncDateCheck whether to skip checking for fullSyncDate
	 * @return true if successful, false otherwise
	 */
	@Override
	public boolean syncAllDirtyTables(boolean skipFullSyncDateCheck)
	{
		if (!schemaCreated || closed)
			return false;
		
		ArrayList staleTables = new ArrayList();

		for (int i = 0; i < tables.length; i++)
		{
			if (!tables[i].isInitialized())
				staleTables.add(tables[i].getTableName());
		}
		
		if (staleTables.size() > 0)
			initializeTables((String[])staleTables.toArray(new String[staleTables.size()]));
		
		Date lastSync;
		SyncTable table;
		boolean[] status = new boolean[tables.length];
		CompletionFlag[] flags = new CompletionFlag[tables.length];
		boolean slowSync = false;
		
		for (int i = 0; i < tables.length; i++)
		{
			flags[i] = new CompletionFlag();
			table = tables[i];
		
			if (!table.tryLock())
			{
				// Every flag must end up complete, including for tables that could not be locked,
				// or the await loop below would wait its full timeout.
				flags[i].complete();
				continue;
			}

		try
		{
				// Check if local changes exist
				lastSync = table.getDirtyDate(serverSession.getUserIDCode());
				
				int userCode;
				
				if (!table.isDirtyFor(serverSession.getUserIDCode()))
					userCode = serverSession.getUserIDCode();
				else
					userCode = table.pickUserCode(null);

				// A dirty date equal to the epoch (new Date(0)) is the "nothing local to push"
				// sentinel, the same as null.
				boolean doWork = (lastSync != null && !new Date(0).equals(lastSync));
				
				// Skip tables that are not initialized or have nothing to sync
				if (!table.isInitialized() || slowSync || (!doWork && userCode == -1))
				{
					status[i] = true;
					flags[i].complete();
				}
				else
				{
					application.getThreadPool().invokeInBackground(new DirtyTableTask(this, doWork, status, i, table, flags));
					
					if (!skipFullSyncDateCheck)
					{
					Date lastFullSync = table.getFullSyncDate(userCode);
					
						if (lastFullSync == null || lastFullSync.equals(new Date(0)))
							slowSync = true;
				}
				}
			}
			finally
			{
				table.unlock();
			}
		}
		
		for (int i = 0; i < flags.length; i++)
			flags[i].await(45000);	// Wait 45 seconds for the tasks to complete
		
		// Return false if any sync operations failed
		for (int i = 0; i < status.length; i++)
		{
			// A table skipped because its lock was busy never sets its status, so any contended
			// table makes the whole pass report false and leaves lastFullSyncDate unchanged.
			if (status[i] == false)
				return false;
		}
		
		// Set the last full sync date time
		lastFullSyncDate = Calendar.getInstance().getTime();
		
		return true;
	}

	/**
	 * Sync local data with remote table based on changes from last sync time and only if remote table has changes
	 * @param userCode user code
	 * @param tableName table name
	 * @param slowSync do a full sync regardless lastsyncdatetime
	 * @param locktimeout timeout in milliseconds to wait for the database update to complete
	 * @return true if successful, false otherwise
	 */
	@Override
	public boolean syncServerChangesToLocal(int userCode, String tableName, boolean slowSync, int locktimeout)
	{
		try
		{
			SyncTable table = getTable(tableName);
			Date lastModified = null;
			boolean hasData = true;
			
			if (table == null)
				throw new Exception("Unknown table: " + tableName);
			
			Connection pooledConnection = null;
			
			// Wait for all sync operations in this table to complete
			int timeout = 4000;
			
			// Use locktimeout as the timeout if it is greater than 0
			if (locktimeout > 0)
				timeout = Math.min(locktimeout, timeout);
			
			if (!waitForTableIdle(userCode, table, timeout))
				return false;
			
			if (!table.tryLock())
				return false;
			
			boolean lockFailed = false;
			
			try
			{
				if (closed)
					return false;
				
				if (!table.isInitialized())
					throw new Exception("Table not initialized: " + tableName);
				
				if (!table.needsSync(userCode))
					return true;
				
				lastModified = table.getServerDate(userCode);
				
				// Get connection to local database
				pooledConnection = localDatabase.getPooledConnection(null, "TableManager.syncServerChangesToLocal");
				
				if (pooledConnection == null)
					throw new Exception("Failed to get Connection: " + tableName);
				
				try
				{
					// Check whether data actually exists in the table if it has never been fully synced
					Date lastFullSync = table.getFullSyncDate(userCode);
					
					// Never fully synced, so the row count decides hasData; an empty local table
					// is reported as having no data.
					if (lastFullSync == null || lastFullSync.equals(new Date(0)))
					{
						Statement statement = pooledConnection.createStatement();
						ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM " + table.getTableName());
						
						if (rs.next() && rs.getInt(1) == 0)
							hasData = false;
						
						rs.close();
						statement.close();
					}
				}
				catch (Throwable t)
				{
					UVCLogger.logException(t, table.getTableName() + ": ", true);
					localDatabase.releaseConnection(pooledConnection, false);
					return false;
				}

				// Lock table
				if (!table.setSynchronizing(userCode, true))
				{
					lockFailed = true;
					localDatabase.releaseConnection(pooledConnection, false);
				}
			}
			finally
			{
				table.unlock();
			}
			
			// If lock failed, but the table doesn't need to be synced, then 
			// it means the table is already up-to-date.
			if (lockFailed)
			{
				// A lost claim still counts as success when the other sync finishes within about a
				// second and leaves the table no longer needing sync.
				if (!waitForTableIdle(userCode, table, 1000) || table.needsSync(userCode))
				{
					UVCLogger.log("setSynchronizing(true) failed. Table is already being synchronized " + table.getTableName());
					return false;
				}
				
				return true;
			}

			// The connection obtained under the table lock is handed to ServerChangesSync, which
			// runs outside that lock.
			ServerChangesSync sync = new ServerChangesSync(this, pooledConnection, userCode, table, hasData, slowSync, lastModified, locktimeout);
			sync.run();
			
			return sync.result;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Sync local data with remote table and only if table has data that needs to be synced
	 * @param tableName table name
	 * @return true if successful, false otherwise
	 */
	@Override
	public boolean syncLocalChangesToServer(String tableName)
	{
		try
		{
			SyncTable table = getTable(tableName);
			
			if (table == null)
				throw new Exception("Unknown table: " + tableName);
			
			Connection pooledConnection = null;
			
			// Wait for all sync operations in this table to complete
			if (!waitForTableIdle(serverSession.getUserIDCode(), table, 4000))
				return false;
			
			if (!table.tryLock())
				return false;
			
			boolean success;
			
			try
			{
				if (closed)
					return false;
				
				if (!table.isInitialized())
					throw new Exception("Table not initialized: " + tableName);
				
				// Check if we have any local changes
				Date localLastModification = table.getDirtyDate(serverSession.getUserIDCode());
				
				// Nothing to sync if there are no local changes
				if (localLastModification == null || new Date(0).equals(localLastModification))
					return true;
				
				// Lock table
				if (!table.setSynchronizing(serverSession.getUserIDCode(), true))
				{
					UVCLogger.log("setSynchronizing(true) failed. Table is already being synchronized " + table.getTableName());
					localDatabase.releaseConnection(pooledConnection, false);
					return false;
				}
			}
			finally
			{
				table.unlock();
			}

			String[] tables = table.getDependencies();
			
			// Check dependent tables versions and initialize if necessary
			if (tables.length > 0)
				initializeTables(tables);
			
			for (int i = 0; i < tables.length; i++)
			{
				// Dependencies are pushed first, recursively, so rows they reference reach the
				// server before this table's rows.
				if (!syncLocalChangesToServer(tables[i]))
				{
					table.setSynchronizing(serverSession.getUserIDCode(), false);
					return false;
				}
			}
			
			// Get connection to local database
			pooledConnection = localDatabase.getPooledConnection(null, "TableManager.syncLocalChangesToServer");
			
			try
			{
				success = table.getOperation(false).syncToServer(serverSession, pooledConnection, table);
				
				if (success)
				{
					// Clear the local last modified date
					updateLocalLastModifiedDate(table.getTableName(), new Date(0));
				}
				else
				{
					// On failure, only the in-memory dirty date is reset to the epoch and the
					// stored row is left unchanged.
					table.setLocalLastModified(serverSession.getUserIDCode(), new Date(0));
				}
			}
			catch (Throwable t)
			{
				UVCLogger.logException(t, table.getTableName() + ": ", true);
				success = false;
			}
			
			if (pooledConnection != null)
				localDatabase.releaseConnection(pooledConnection, true);
			
			table.setSynchronizing(serverSession.getUserIDCode(), false);

			return success;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	
	/*
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// Casting to the unchecked type variable T lets a checked exception leave methods that
		// declare none; the cast is erased, so the original throwable propagates unchanged and the
		// declared RuntimeException return exists only so callers can write "throw
		// sneakyThrow(t)".
		throw (T) thrown;
	}
}
