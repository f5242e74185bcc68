/*
 * Chooses, for each query command, between a local cached copy of the data and the server, and
 * brings the local tables up to date with the server before it reads them. getResultSet and
 * getResultSetForUser first check whether the local cache can be opened, whether changes are
 * pending and whether a slow sync is due. They then upload dirty tables, sync tables in priority
 * order, or fall back to getServerResultSet. Sync work is split across LocalChangesUploadTask,
 * ServerSyncTask and TableSyncTask; each task writes one slot of a shared boolean array and
 * signals one CompletionFlag that the caller waits on. At most one background SlowSyncTask is
 * queued at a time, guarded by the static slowSyncRunning flag under syncLock.
 */
package app.database;

import com.dorritix.CompletionFlag;
import com.dorritix.core.AbstractApplication;
import com.dorritix.data.UserInfoData;
import com.dorritix.database.AbstractDatabaseObject;
import com.dorritix.database.AbstractLocalDatabaseTableManager;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.database.SqlResultSet;
import com.dorritix.richtext.DialogNotifier;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**************************************************************************************
 *  This class should be used by any command that needs to cache the result set
 *  in order to work over a poor connection.
 **************************************************************************************/
public abstract class DatabaseObject extends SqlResultSet {

	/** For local queries only */
	protected Connection connection;

	/**
	 * Holds the latest statement made by prepareQuery; close closes it and clears the field.
	 */
	private PreparedStatement statement = null;

	/**
	 * Passed inverted to releaseConnection in close and then reset to false, so it only affects
	 * the connection held at that moment.
	 */
	protected boolean keepAlive = false;

	/**
	 * Holds the result last returned by getResultSet or getResultSetForUser; close drops the
	 * reference without closing it, because the caller still uses it.
	 */
	private ResultSetInterface cachedResult = null;

	/**
	 * Shared by every instance: true while a SlowSyncTask is queued or running. It is read and
	 * written only under syncLock.
	 */
	static boolean slowSyncRunning = false;

	static final Object syncLock = new Object();

	/**
	 * When non-null, getResultSet syncs for every listed user; when null, getResultSet delegates
	 * to getResultSetForUser with userCode.
	 */
	protected UserInfoData[] users = null;

	protected int userCode;

	protected GlobalPoolInterface globalPool;

	protected AbstractApplication application;

	/**
	 * When false, getResultSetForUser goes straight to the server for any user other than the
	 * pool's current user.
	 */
	protected boolean cacheEnabled;

	/**
	 * Lock wait passed to syncServerChangesToLocal when it blocks on locks. initLocalCache caps it
	 * at 4000 for the lock check, so the default 15000 becomes 4000 there.
	 */
	protected int timeout = 15000;

	private String[] tableNames;

	private String[] remoteTableNames;
	
	/**
	 * Multi-user form: cacheEnabled is always true and userCode stays 0.
	 */
	public DatabaseObject(UserInfoData[] users, AbstractApplication application,
		String[] tableNames, String[] remoteTableNames) {
		this.users = users;
		this.application = application;
		this.cacheEnabled = true;
		this.remoteTableNames = remoteTableNames;
		this.tableNames = tableNames;
		globalPool = application.getGlobalPool();
	}

	/**
	 * Single-user form: users stays null, so getResultSet takes the getResultSetForUser path.
	 */
	public DatabaseObject(int userCode, AbstractApplication application, boolean cache,
		String[] tableNames, String[] remoteTableNames) {
		this.userCode = userCode;
		this.application = application;
		this.cacheEnabled = cache;
		this.remoteTableNames = remoteTableNames;
		this.tableNames = tableNames;
		globalPool = application.getGlobalPool();
	}

	protected void setTableNames(String[] names) {
		tableNames = names;
	}

	protected String[] getTableNames() {
		return tableNames;
	}

	public String[] getRemoteTableNames() {
		return remoteTableNames;
	}
	
	public void setUserCode(int code) {
		userCode = code;
	}

	/**
	 * Returns false, which sends the caller to the server, when caching is off or the local
	 * database stays locked for the capped wait; otherwise returns the result of initializing the
	 * tables named by getTableNames.
	 */
	protected boolean initLocalCache() {
		if (!globalPool.isLocalCachingEnabled())
			return false;
		if (globalPool.getLocalDatabaseManager().getTableManager()
			.checkDatabaseLocked(Math.min(timeout, 4000)))
			return false;
		return globalPool.getLocalDatabaseManager().getTableManager()
			.initializeTables(getTableNames());
	}

	/**************************************************************************************
	 * This method is called to close down this instance of the class.
	 **************************************************************************************/
	@Override
	protected void finalize() throws Throwable {
		if (resultset != null) {
			UVCLogger.log("Finalize called and resultset != null on AbstractLocalDatabaseObject!");
		}
		close();
		super.finalize();
	}

	/**************************************************************************************
	 * This method navigates to the next record in the result set.
	 * 
	 * @return true if there are more data records to move on to; false otherwise.
	 **************************************************************************************/
	@Override
	public boolean moveNext() {
		// Any failure while moving is logged, shown to the user in a dialog, and reported as end
		// of data by returning false.
		try {
			return moveNextCheckException();
		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
			reportFailure(LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
				"Recordset_Command_Failed(Network_Error)"), LocaleUtils.getString(
				"Resources/MainPackage/LocaleInfo", "Error"), 2);
			return false;
		}
	}

	/**************************************************************************************
	 * Returns true if this result set should be retrieving its data
	 * from the server.
	 **************************************************************************************/
	@Override
	public boolean isRemoteResultSet() {
		return false;
	}

	protected boolean isSlowSyncRunning() {
		boolean running;
		// The shared flag is read under syncLock so that a value set by another thread's
		// startBackgroundSync or SlowSyncTask is seen.
		synchronized (syncLock) {
			running = slowSyncRunning;
		}
		return running;
	}

	protected Connection openConnection() {
		// Takes a pooled local connection tagged with the subclass name; the connection stays in
		// the connection field until close releases it.
		connection = globalPool.getLocalDatabaseManager().getPooledConnection(null,
			this.getClass().getName() + ".getLocalResultSet");
		return connection;
	}

	protected PreparedStatement prepareQuery(String query) throws SQLException {

		// Opens the connection lazily on the first query and reuses it afterwards; the statement
		// field keeps only the latest statement for close.
		if (connection == null) {
			openConnection();
		}

		statement = connection.prepareStatement(query);

		return statement;
	}

	protected void executeQuery(PreparedStatement pstmt) throws SQLException {

		// Stores the result in the inherited resultset field, which super.close and finalize then
		// see.
		resultset = pstmt.executeQuery();
	}

	/**************************************************************************************
	 * Returns the local result set when the local tables could be synced, otherwise
	 * the server result set.
	 **************************************************************************************/
	public ResultSetInterface getResultSet() {

		if (users == null)
			return getResultSetForUser(userCode);

		if (!initLocalCache()) {
			return getServerResultSet();
		}

		// In offline mode the local data is read without any sync attempt.
		if (globalPool.isWorkingOffline()) {
			return getLocalResultSet();
		}

		// The first usersIndex slots of usersToSync hold the codes of users with pending changes;
		// the remaining slots stay 0, which SlowSyncTask skips.
		int[] usersToSync = new int[users.length];
		int usersIndex = 0; // for use with usersToSync
		boolean slowSyncNecessary = false;

		for (int i = 0; i < usersToSync.length; ++i) {
			if (hasPendingChanges(users[i].getUserCode())) {
				usersToSync[usersIndex++] = users[i].getUserCode();
				// Six or more users with pending changes make a background slow sync necessary,
				// unless one is already running. For example, with 8 dirty users the flag is set
				// when the sixth user is added.
				if (usersIndex > 5 && !isSlowSyncRunning()) {
					slowSyncNecessary = true;
				}
			}
			try {
				// Once a slow sync is found to be necessary, the per-user mark check is skipped; a
				// failure in that check is logged and treated as not marked.
				if (!slowSyncNecessary && !isSlowSyncRunning()) {
					slowSyncNecessary = globalPool.getLocalDatabaseManager().getTableManager()
						.isMarkedForSlowSync(users[i].getUserCode(), getTableNames());
				}
			} catch (Throwable t) {
				UVCLogger.logException(t, null, true);
			}
		}

		boolean useLocal = !isSlowSyncRunning() && !slowSyncNecessary;

		// When disconnected, the local copy is the only source, whatever its state.
		if (globalPool.isDisconnected()) {

			useLocal = true;

		} else if (usersIndex > 0) {

			// A slow sync is due or already running, so only local edits are pushed now and the
			// data is read from the server; the full download is left to the background sync.
			if (!useLocal) {
				//Sync just the dirty tables.
				uploadDirtyTables(getTableNames());
			} else {
				//Sync the tables for all users involved in this result set.
				int[] temp = new int[usersIndex];
				System.arraycopy(usersToSync, 0, temp, 0, usersIndex);
				// useLocal takes the sync outcome, so a failed sync sends the read to the server.
				useLocal = syncTables(SyncDirection.ALL, temp, false);
			}
		}

		// A null local result also falls back to the server.
		if (useLocal) {
			cachedResult = getLocalResultSet();
			if (cachedResult != null) {
				return cachedResult;
			}
		}

		//We now use the server result set
		cachedResult = getServerResultSet();

		if (cachedResult == null) {
			return null;
		}

		// The background sync starts only after a server result has been obtained.
		if (slowSyncNecessary) {
			startBackgroundSync(usersToSync);
		}

		return cachedResult;
	}

	public ResultSetInterface getResultSetForUser(int userCode) {

		if (!cacheEnabled && userCode != globalPool.getUserIDCode()) {
			return getServerResultSet();
		}

		if (!initLocalCache()) {
			return getServerResultSet();
		}

		boolean slowSyncNecessary = false;

		if (globalPool.isWorkingOffline()) {
			return getLocalResultSet();
		}

		boolean useLocal = false;

		// Any failure in the checks or syncs leaves useLocal false, so the server is used.
		try {

			if (!isSlowSyncRunning()) {
				slowSyncNecessary = globalPool.getLocalDatabaseManager().getTableManager()
					.isMarkedForSlowSync(userCode, getTableNames());
			}

			if (globalPool.isDisconnected()) {
				useLocal = true;
			} else if (isSlowSyncRunning() || slowSyncNecessary) {
				uploadDirtyTables(getTableNames());
			} else {
				useLocal = syncTables(SyncDirection.ALL, new int[] { userCode }, false);
			}

		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
		}

		if (useLocal) {
			cachedResult = getLocalResultSet();
			if (cachedResult != null) {
				return cachedResult;
			}
		}

		//We now use the server result set
		cachedResult = getServerResultSet();

		if (cachedResult == null) {
			return null;
		}

		if (slowSyncNecessary) {
			startBackgroundSync(new int[] { userCode });
		}

		return cachedResult;
	}

	protected void startBackgroundSync(int[] users) {
		// The check-and-set under syncLock lets at most one SlowSyncTask be queued across all
		// instances; SlowSyncTask clears the flag when it ends.
		synchronized (syncLock) {
			if (slowSyncRunning) {
				return;
			}
			slowSyncRunning = true;
		}
		application.getThreadPool().invokeInBackground(new SlowSyncTask(this, users));
	}

	/**
	 * Syncs the tables in passes ordered by sync priority, looked up for this object's userCode:
	 * first tables above 5, then tables above 0, then the rest. It stops with false at the first
	 * failed pass. For example, with A at 7, B at 3 and C at 0, it syncs A, then B, then C through
	 * the empty-set2 branch. An empty table list returns true.
	 */
	protected boolean syncTables(SyncDirection direction, int[] users, boolean blockOnUserInput) {

		AbstractLocalDatabaseTableManager tableMgr = globalPool.getLocalDatabaseManager()
			.getTableManager();

		String[] tableNames1 = getTableNames();

		// The loop repeats with priority 0 until no table is above it, which always ends in the
		// set2.isEmpty branch.
		for (int priority = 5;; priority = 0) {

			ArrayList<String> set2 = new ArrayList<String>(tableNames1.length);
			ArrayList<String> set1 = new ArrayList<String>(tableNames1.length);

			for (int i = 0; i < tableNames1.length; ++i) {
				if (tableMgr.getTableSyncPriority(userCode, tableNames1[i]) > priority) {
					set2.add(tableNames1[i]);
				} else {
					set1.add(tableNames1[i]);
				}
			}

			if (set2.isEmpty()) {
				if (tableNames1.length > 0) {
					return syncTablesForUsers(tableNames1, direction, users, globalPool,
						blockOnUserInput);
				} else {
					return true;
				}
			}

			//Sync tables with higher sync priority first

			if (!syncTablesForUsers((String[]) set2.toArray(new String[set2.size()]), direction,
				users, globalPool, blockOnUserInput))
				return false;

			//...then sync tables with lower (or equal) sync priority

			tableNames1 = (String[]) set1.toArray(new String[set1.size()]);
		}
	}

	/**
	 * Uploads every table that has unsynced local edits in parallel, one LocalChangesUploadTask
	 * per dirty table; clean tables count as a success at once. It waits on each flag with
	 * awaitSignal(45000) and returns false if any slot is false, including a slot still unset when
	 * the wait ends.
	 */
	protected boolean uploadDirtyTables(String[] tableNames) {
		boolean[] successPool = new boolean[tableNames.length];
		CompletionFlag[] pool = new CompletionFlag[tableNames.length];

		AbstractLocalDatabaseTableManager tableMgr = globalPool.getLocalDatabaseManager()
			.getTableManager();

		for (int i = 0; i < pool.length; ++i) {
			pool[i] = new CompletionFlag();
		}

		for (int i = 0; i < tableNames.length; ++i) {

			if (!tableMgr.isTableLocalDataDirty(tableNames[i])) {

				successPool[i] = true;
				pool[i].signal();

			} else {

				application.getThreadPool().invokeInBackground(
					new LocalChangesUploadTask(this, successPool, i, tableMgr, tableNames, pool));

			}
		}

		for (int i = 0; i < pool.length; ++i) {
			pool[i].awaitSignal(45000);
		}

		for (int i = 0; i < successPool.length; ++i) {
			if (!successPool[i])
				return false;
		}
		return true;
	}

	protected boolean syncTablesForUsers(String[] tableNames, SyncDirection direction,
		int[] users, GlobalPoolInterface connection, boolean blockOnUserInput) {

		// LOCALTOSERVER only uploads. ALL uploads first and returns false if the upload fails.
		// SERVERTOLOCAL skips straight to the download.
		if (direction == SyncDirection.ALL || direction == SyncDirection.LOCALTOSERVER) {
			if (!uploadDirtyTables(tableNames))
				return false;

			if (direction == SyncDirection.LOCALTOSERVER) {
				return true;
			}
		}

		if (users.length == 1) {
			return syncTablesForUser(tableNames, users[0], blockOnUserInput);
		}

		boolean[] successPool = new boolean[users.length];
		CompletionFlag[] pool = new CompletionFlag[users.length];

		for (int i = 0; i < pool.length; ++i) {
			pool[i] = new CompletionFlag();
		}

		// Runs one ServerSyncTask per user, in the thread pool, or one after another in this
		// thread when blockOnUserInput is true.
		for (int i = 0; i < users.length; ++i) {

			Runnable task = new ServerSyncTask(this, successPool, i, tableNames, users,
				blockOnUserInput, pool);

			if (!blockOnUserInput) {
				application.getThreadPool().invokeInBackground(task);
			} else {
				task.run();
			}
		}
		for (int i = 0; i < pool.length; ++i) {
			pool[i].awaitSignal(45000);
		}
		for (int i = 0; i < successPool.length; ++i) {
			if (!successPool[i])
				return false;
		}
		return true;
	}

	/**
	 * Downloads server changes for one user. Each dirty table except the last gets a
	 * TableSyncTask, run in the background or inline as in syncTablesForUsers, while the last
	 * table is synced in this thread. Tables that are not dirty count as a success.
	 */
	protected boolean syncTablesForUser(String[] tableNames, int userCode, boolean blockOnUserInput) {

		AbstractLocalDatabaseTableManager tableMgr = globalPool.getLocalDatabaseManager()
			.getTableManager();

		boolean[] successPool = new boolean[tableNames.length];
		CompletionFlag[] pool = new CompletionFlag[tableNames.length];

		for (int i = 0; i < pool.length; ++i) {
			pool[i] = new CompletionFlag();
		}

		for (int i = 0; i < tableNames.length; ++i) {

			if (i < tableNames.length - 1) {

				if (!tableMgr.isTableDirty(userCode, tableNames[i], true)) {
					//Nothing to sync for this table

					successPool[i] = true;
					pool[i].signal();

				} else {

					Runnable task = new TableSyncTask(this, successPool, i, tableMgr, userCode,
						tableNames, blockOnUserInput, pool);

					if (!blockOnUserInput) {
						application.getThreadPool().invokeInBackground(task);
					} else {
						task.run();
					}
				}

			} else { //Slow sync last table in the current thread

				if (tableMgr.isTableDirty(userCode, tableNames[i], true)) {

					successPool[i] = slowSyncTable(tableMgr, userCode, tableNames[i],
						!blockOnUserInput);

				} else {
					successPool[i] = true;
				}
				// The last table's flag is signalled here so that the wait loop below does not
				// stall on it.
				pool[i].signal();
			}
		}

		for (int i = 0; i < pool.length; ++i) {
			pool[i].awaitSignal(45000);
		}

		for (int i = 0; i < successPool.length; ++i) {
			if (!successPool[i])
				return false;
		}
		return true;
	}

	/**
	 * blockOnLocks true passes the object's timeout to syncServerChangesToLocal; false passes 0
	 * and logs the start and finish. Callers pass !blockOnUserInput, so the inline path taken from
	 * SlowSyncTask uses 0. Exceptions are logged and reported as false.
	 */
	protected boolean slowSyncTable(AbstractLocalDatabaseTableManager tableMgr, int userCode,
		String tableName, boolean blockOnLocks) {
		try {
			if (!blockOnLocks) {
				UVCLogger.log("Initiating slow sync on " + tableName);
			}
			boolean ok = tableMgr.syncServerChangesToLocal(userCode, tableName, true,
				(blockOnLocks) ? timeout : 0);
			if (!blockOnLocks) {
				UVCLogger.log("Slow sync finished on " + tableName);
			}
			return ok;
		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
			return false;
		}
	}

	/**
	 * Returns true at the first table with unsynced local edits or with server changes for the
	 * user; returns false for an empty table list.
	 */
	public boolean hasPendingChanges(int userCode) {
		AbstractLocalDatabaseTableManager tableMgr = globalPool.getLocalDatabaseManager()
			.getTableManager();

		String[] tableNames = getTableNames();

		//Check for local dirty rows and for server changes on any of the relevant tables

		for (String tableName : tableNames) {

			if (tableMgr.isTableLocalDataDirty(tableName)) {
				return true;
			}

			if (tableMgr.isTableDirty(userCode, tableName, false)) {
				return true;
			}

		}

		return false;
	}

	/**************************************************************************************
	 * Gets the result set from the local database corresponding to this command.
	 * 
	 * @return the result set from the local database corresponding to this command
	 **************************************************************************************/
	public abstract ResultSetInterface getLocalResultSet();

	/**************************************************************************************
	 * Gets the result set from the server corresponding to this command. 
	 * 
	 * @return the result set from the server corresponding to this command
	 **************************************************************************************/
	public abstract ResultSetInterface getServerResultSet();

	/**
	 * msgType is passed through to DialogNotifier unchanged; moveNext uses 2.
	 */
	protected void reportFailure(String exceptionMsg, String userMessage, int msgType) {
		new DialogNotifier(null, exceptionMsg, "Command failed - " + toString(), userMessage,
			msgType);
	}

	/**************************************************************************************
	 * This method cleans up the contents of this object, and any local result data that
	 * is being held by this record set.
	 **************************************************************************************/
	@Override
	public void close() {
		super.close();
		if (statement != null) {
			// Errors while closing the statement are ignored, so the connection below is still
			// released.
			try {
				statement.close();
			}
			catch (Throwable t) {
			}
			statement = null;
		}
		if (connection != null) {
			// Releases the connection with !keepAlive, then resets keepAlive so that a later
			// connection is not kept by default.
			globalPool.getLocalDatabaseManager().releaseConnection(connection, !keepAlive);
			keepAlive = false;
			connection = null;
		}
		//Don't close cached result:
		cachedResult = null;
	}

	public static void copyDirtyFields(ResultSetInterface localRs, PreparedStatement pstmt,
		AbstractDatabaseObject obj) throws SQLException {
		// Binds only dirty fields, numbering the parameters from 1 in field order. With fields 0
		// to 3 and fields 1 and 3 dirty, field 1 fills parameter 1 and field 3 fills parameter 2,
		// so pstmt must have its placeholders in that order.
		int paramIndex = 0;
		byte type;
		for (int i = 0; i < obj.getNumFields(); ++i) {

			if (obj.isFieldDirty(i)) {

				++paramIndex;
				type = localRs.getFieldType(i);

				// A null field binds SQL NULL with the type given by getSqlTypeForParamType.
				if (localRs.isFieldNull(i)) {
					pstmt.setNull(paramIndex, getSqlTypeForParamType(type));
					continue;
				}

				if (type == 1) { // Boolean
					pstmt.setBoolean(paramIndex, localRs.getBoolean(i));
				} else if (type == 2) { // Byte
					pstmt.setByte(paramIndex, localRs.getByte(i));
				} else if (type == 3) { // Short
					pstmt.setShort(paramIndex, localRs.getShort(i));
				} else if (type == 4) { // Long
					pstmt.setInt(paramIndex, localRs.getLong(i));
				} else if (type == 5) { // Float
					pstmt.setFloat(paramIndex, localRs.getFloat(i));
				} else if (type == 7) { // Date
					setTimestamp(pstmt, paramIndex, localRs.getDate(i), false);
				} else if (type == 8 || type == 13 || type == 10
					|| type == 11) { // String types
					pstmt.setString(paramIndex, localRs.getString(i));
				} else if (type == 9) { // Binary
					pstmt.setBytes(paramIndex, localRs.getBlob(i));
				} else if (type == 12) { // Big long
					pstmt.setLong(paramIndex, localRs.getBigLong(i));
				}
			}
		}
	}

	/**************************************************************************************
	 * Copies the columns of the current row, starting after the given column index,
	 * into the parameters of the given procedure.
	 **************************************************************************************/
	public static void copyColumns(ResultSetMetaData resultSetMetaData, ResultSet rs,
		RemoteProcedureInterface stmt, int startParamIndex, int startColumnIndex)
		throws SQLException {

		int type;
		int colIndex = startColumnIndex;
		int paramIndex;

		// Column indexes are 1-based. With 5 columns and startColumnIndex 2, columns 3, 4 and 5 go
		// to parameters startParamIndex, startParamIndex + 1 and startParamIndex + 2.
		for (int i = 0; i + startColumnIndex < resultSetMetaData.getColumnCount(); ++i) {

			++colIndex;
			paramIndex = i + startParamIndex;

			type = resultSetMetaData.getColumnType(colIndex);

			// Each parameter is first set to a String null. SQL NULL columns, detected with
			// wasNull after the primitive getters, therefore stay null, as do column types not
			// listed below.
			stmt.setParamValue(paramIndex, (String) null); // Set all parameter types to String

			if (type == Types.BOOLEAN) { // Boolean

				boolean b = rs.getBoolean(colIndex);
				if (!rs.wasNull()) {
					stmt.setParamValue(paramIndex, b);
				}

			} else if (type == Types.TINYINT) { // Byte

				byte b = rs.getByte(colIndex);
				if (!rs.wasNull()) {
					stmt.setParamValue(paramIndex, b);
				}

			} else if (type == Types.SMALLINT) { // Short

				short s = rs.getShort(colIndex);
				if (!rs.wasNull()) {
					stmt.setParamValue(paramIndex, s);
				}

			} else if (type == Types.INTEGER) { // Integer

				int l = rs.getInt(colIndex);
				if (!rs.wasNull()) {
					stmt.setParamValue(paramIndex, l);
				}

			} else if (type == Types.REAL) { // Float

				float f = rs.getFloat(colIndex);
				if (!rs.wasNull()) {
					stmt.setParamValue(paramIndex, f);
				}

			} else if (type == Types.TIMESTAMP) { // Date

				stmt.setParamValue(paramIndex, getDate(rs, colIndex), false);

			} else if (type == Types.VARCHAR || type == Types.CLOB) { // String

				stmt.setParamValue(paramIndex, rs.getString(colIndex));

			} else if (type == Types.BLOB) { // Byte Array

				stmt.setParamValue(paramIndex, rs.getBytes(colIndex));

			} else if (type == Types.BIGINT) { // Numeric

				long l = rs.getLong(colIndex);
				if (!rs.wasNull()) {
					stmt.setParamValue(paramIndex, l);
				}
			}
		}
	}

	/**
	 * Wraps the value in single quotes, doubling each lone quote and quadrupling each pair of
	 * quotes, so O'Brien becomes 'O''Brien'; null gives ''. With escapeWildCards set, ? becomes _
	 * and * becomes %.
	 */
	public static String quoteSqlString(String value, boolean escapeWildCards) {

		if (value == null) {
			return "''";
		}

		StringBuilder sb = new StringBuilder(value);

		for (int i = 0; i < sb.length(); ++i) {

			if (escapeWildCards) {
				if (sb.charAt(i) == '?') {
					sb.setCharAt(i, '_');
				} else if (sb.charAt(i) == '*') {
					sb.setCharAt(i, '%');
				}
			}

			if (sb.charAt(i) == '}') {
				sb.setCharAt(i, '1');
				sb.insert(i, "<UVC ESC>");
			} else if (sb.charAt(i) == '\'') {
				// i is moved past the inserted and original quotes so that they are not processed
				// again.
				if (i + 1 != sb.length() && sb.charAt(i + 1) == '\'') {
					sb.insert(i, "''");
					i += 2;
				} else {
					sb.insert(i, '\'');
				}
				i++;
			}
		}
		sb.insert(0, '\'');
		sb.append('\'');
		return sb.toString();
	}
}
