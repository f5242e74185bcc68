/*
 * Serves query results either from the server or from a local cache database, and brings that
 * cache up to date with the server before reading it. getResult and getResultForUser check the
 * cache tables, then use dirty flags and slow-sync markers to choose between reading the server
 * now and reading the cache, and may then start a background slow sync. Syncing runs through four
 * steps: syncTablesForMode orders tables by priority, syncTableSet pushes local edits and fans out
 * per user, and syncTablesForUser and syncTable pull server changes per table. Subclasses supply
 * getServerResult and getOfflineResult. prepareStatement and executeQuery share one pooled local
 * connection, which close releases.
 */
package app.db;

import com.dorritix.WaitableFlag;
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

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

public abstract class AbstractCachedResultSet extends SqlResultSet {

	protected Connection connection;
	private PreparedStatement statement = null;

	/**
	 * Read by close to decide whether the released connection is closed; close resets it to false,
	 * so it must be set again for each use.
	 */
	protected boolean keepConnectionOpen = false;

	private ResultSetInterface currentResult = null;
	
	/**
	 * Static, so shared by every instance; syncTable sets it to the table being slow-synced.
	 */
	protected static String currentSyncTable = "";

	/**
	 * When non-null, getResult syncs for every listed user; when null it works for userId alone.
	 */
	protected UserInfoData[] users = null;
	protected int userId;

	protected GlobalPoolInterface globalPool;

	protected AbstractApplication application;

	protected boolean allowOtherUsers;

	/**
	 * Lock wait for foreground syncs; prepareLocalTables caps its own wait at 4000 ms.
	 */
	protected int lockWaitMillis = 5000;

	/**
	 * The tables this result depends on; every sync and dirty check iterates over this set, which
	 * setTableNames can replace.
	 */
	private String[] tableNames;

	private final String[] allTableNames;

	/**
	 * Multi-user form: allowOtherUsers is forced true and userId stays 0 until setUserId is
	 * called.
	 */
	public AbstractCachedResultSet(UserInfoData users[], AbstractApplication application, String[] currentTableNames, String[] allTableNames) {
		this.users = users;
		this.application = application;
		this.allowOtherUsers = true;
		this.allTableNames = allTableNames;
		this.tableNames = currentTableNames;
		this.globalPool = application.getGlobalPool();
	}

	public AbstractCachedResultSet(int userId, AbstractApplication application, boolean allowOtherUsers, String[] currentTableNames, String[] allTableNames) {
		this.userId = userId;
		this.application = application;
		this.allowOtherUsers = allowOtherUsers;
		this.allTableNames = allTableNames;
		this.tableNames = currentTableNames;
		this.globalPool = application.getGlobalPool();
	}

	protected void setTableNames(String[] tables) {
		this.tableNames = tables;
	}

	protected String[] getTableNames() {
		return this.tableNames;
	}

	public String[] getAllTableNames() {
		return this.allTableNames;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	protected boolean prepareLocalTables() {
		if (!globalPool.isLocalCachingEnabled()) {
			return false;
		}

		// A true result means the local database stayed locked; with the default lockWaitMillis of
		// 5000 the wait is min(5000, 4000) = 4000 ms.
		if (globalPool.getLocalDatabaseManager().getTableManager().checkDatabaseLocked(Math.min(lockWaitMillis, 4000))) {
			return false;
		}

		return globalPool.getLocalDatabaseManager().getTableManager().initializeTables(this.getTableNames());
	}

	@Override
	protected void finalize() throws Throwable {
		if (resultset != null) {
			UVCLogger.logInfo("Finalize called and resultset != null on AbstractLocalDatabaseObject!");
		}

		close();
		super.finalize();
	}

	@Override
	public boolean moveNext() {
		try {
			return moveNextCheckException();
		} catch (Throwable e) {
			UVCLogger.logException(e, null, true);
			reportFailure(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Recordset_Command_Failed(Network_Error)"),
					LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), 2);
			return false;
		}
	}

	@Override
	public boolean isRemoteResultSet() {
		return false;
	}

	protected Connection getLocalConnection() {
		// The connection is kept in the field so prepareStatement can reuse it and close can
		// release it.
		this.connection = globalPool.getLocalDatabaseManager().getPooledConnection(null, getClass().getName() + ".getLocalResultSet");
		return this.connection;
	}

	protected PreparedStatement prepareStatement(String sql) throws SQLException {
		// Only the first call fetches a pooled connection. Each call replaces statement, so close
		// closes only the latest one.
		if (this.connection == null) {
			if (this.getLocalConnection() == null) {
				throw new SQLException("prepareConnection returned NULL connection!");
			}
		}

		statement = this.connection.prepareStatement(sql);
		return statement;
	}

	protected void executeQuery(PreparedStatement ps) throws SQLException {
		this.resultset = ps.executeQuery();
	}

	public ResultSetInterface getResult() {
		// Without a user list this takes the single-user path. A false from prepareLocalTables
		// (caching off, database locked or table setup failed) falls back to the cached result.
		if (users == null) {
			return getResultForUser(this.userId);
		} else if (!prepareLocalTables()) {
			return getOfflineResult();
		} else if (globalPool.isWorkingOffline()) {
			return getServerResult();
		} else {
			AbstractLocalDatabaseTableManager tableManager;
			int userIDcodes[];
			boolean runInBackground = false;

			tableManager = globalPool.getLocalDatabaseManager().getTableManager();
			// Sized for all users, but only the first dirtyUserCount slots are filled; the rest
			// stay 0, which startSlowSync skips.
			userIDcodes = new int[users.length];

			int dirtyUserCount = 0;

			for (int i = 0; i < userIDcodes.length; i++) {
				if (hasDirtyData(users[i].getUserCode())) {
					userIDcodes[dirtyUserCount++] = users[i].getUserCode();
					// The sixth dirty user (count 6 > 5) moves the work to the background unless a
					// slow sync already runs. For example, with 7 users of whom 6 are dirty, the
					// cache is read and a slow sync follows.
					if (dirtyUserCount > 5 && !tableManager.isSlowSyncActive()) {
						runInBackground = true;
					}
				}
				// A failure while checking the slow-sync marker is logged and counts as not
				// marked, so the loop goes on with the next user.
				try {
				if (!(runInBackground || tableManager.isSlowSyncActive())
						&& tableManager.isMarkedForSlowSync(users[i].getUserCode(), getTableNames())) {
					runInBackground = true;
				}
				} catch (Throwable err) {
					UVCLogger.logException(err, null, true);
				}
			}

			// Reads from the server only when no slow sync is running and nothing was queued for
			// the background.
			boolean useServer = !tableManager.isSlowSyncActive() && !runInBackground;

			// When disconnected the server is still tried first; a null server result falls
			// through to the cache below.
			if (globalPool.isDisconnected()) {
				useServer = true;
			} else {

				if (dirtyUserCount > 0) {
					if (!useServer) {
						// Background case: only local edits are pushed now, and the
						// server-to-local pull is left to the slow sync.
						pushLocalChanges(getTableNames());
					} else {
						int[] updatedUsers = new int[dirtyUserCount];
						System.arraycopy(userIDcodes, 0, updatedUsers, 0, dirtyUserCount);
						// Foreground case: a full sync for just the dirty users; if it fails,
						// useServer becomes false and the cache is read instead.
						useServer = syncTablesForMode(SyncMode.ALL, updatedUsers, false);
					}
				}
			}
			
			if (useServer) {
				currentResult = getServerResult();
				if (currentResult != null) {
					return currentResult;
				}
			}

			currentResult = getOfflineResult();

			if (currentResult == null) {
				return null;
			}

			// The slow sync is started only after a cached result was obtained.
			if (runInBackground) {
				startSlowSync(userIDcodes);
			}

			return currentResult;
		}
	}

	public ResultSetInterface getResultForUser(int userId) {
		// Another user's data, when not allowed, is read from the cache without any sync.
		if (!allowOtherUsers && userId != globalPool.getUserIDCode()) {
			return getOfflineResult();
		} else if (!prepareLocalTables()) {
			return getOfflineResult();
		} else if (globalPool.isWorkingOffline()) {
			return getServerResult();
		} else {
			AbstractLocalDatabaseTableManager tableManager;

			tableManager = globalPool.getLocalDatabaseManager().getTableManager();
			boolean missingTable = false,
			runInForeground = false;

			// Any exception here is logged and leaves both flags as set so far, so a result is
			// still returned.
			try {
				if (!tableManager.isSlowSyncActive()) {
					missingTable = tableManager.isMarkedForSlowSync(userId, getTableNames());
				}

				if (globalPool.isDisconnected()) {
					runInForeground = true;
				} else {

					// While a slow sync runs or this user's tables are marked for one, only local
					// edits are pushed; otherwise a full sync decides whether the server is read.
					if (tableManager.isSlowSyncActive() || missingTable) {
						pushLocalChanges(getTableNames());
					} else {
						runInForeground = syncTablesForMode(SyncMode.ALL, new int[] { userId }, false);
					}
				}
			} catch (Throwable err) {
				UVCLogger.logException(err, null, true);
			}

			if (runInForeground) {
				currentResult = getServerResult();
				if (currentResult != null) {
					return currentResult;
				}
			}

			currentResult = getOfflineResult();

			if (currentResult == null) {
				return null;
			}

			if (missingTable) {
				startSlowSync(new int[] { userId });
			}

			return currentResult;
		}
	}

	protected void startSlowSync(final int[] userIDcodes) {
		final AbstractLocalDatabaseTableManager tableManager;

		tableManager = globalPool.getLocalDatabaseManager().getTableManager();
		// A false return from setSlowSyncActive(true) skips the background run entirely.
		if (!tableManager.setSlowSyncActive(true)) {
			return;
		}

		application.getThreadPool().invokeInBackground(new Runnable() {
			public void run() {
				// Users are pulled one at a time, server to local, with forceSlowSync true, so
				// each user's tables sync in order on this background thread; zero codes are the
				// unused slots left by getResult.
				for (int i = 0; i < userIDcodes.length; i++) {
					if (userIDcodes[i] != 0) {
						syncTablesForMode(SyncMode.SERVERTOLOCAL, new int[] { userIDcodes[i] }, true);
					}
				}

				// Cleared after the loop, so later calls to getResult and getResultForUser stop
				// routing work to the background.
				tableManager.setSlowSyncActive(false);
			}
		});
	}

	protected boolean syncTablesForMode(SyncMode mode, int userIDcodes[], boolean forceSlowSync) {
		AbstractLocalDatabaseTableManager tableManager;
		String[] tableNames;

		tableManager = globalPool.getLocalDatabaseManager().getTableManager();

		tableNames = getTableNames();
		// Example with priorities A=8, B=3, C=0. Pass 1 (level 5) syncs {A} and keeps {B,C}. Pass
		// 2 (level 0) syncs {B} and keeps {C}. Pass 3 finds nothing above 0 and syncs {C}. Any
		// failing set ends the loop with false.
		int priorityLevel = 5;
		while (true) {
			ArrayList normalList = new ArrayList(tableNames.length),
			backgroundList = new ArrayList(tableNames.length);

			// Tables above the current priority level are synced first
			for (String tableName : tableNames) {
				// Priority is looked up with the userId field, not with the codes passed in.
				if (tableManager.getTableSyncPriority(userId, tableName) > priorityLevel) {
					backgroundList.add(tableName);
				} else {
					normalList.add(tableName);
				}
			}

			// With nothing above the level, all remaining tables sync as one set; an empty set
			// counts as success.
			if (backgroundList.isEmpty()) {
				if (tableNames.length > 0) {
					return syncTableSet(tableNames, mode, userIDcodes, globalPool, forceSlowSync);
				} else {
					return true;
				}
			} else {
				if (!syncTableSet((String[]) backgroundList.toArray(new String[backgroundList.size()]), mode, userIDcodes, globalPool, forceSlowSync)) {
					return false;
				} else {
					tableNames = (String[]) normalList.toArray(new String[normalList.size()]);
					// Later passes use level 0, so each pass peels off the tables above 0 until
					// none are left. With mode ALL, each subset's local edits are pushed again
					// inside syncTableSet.
					priorityLevel = 0;
					// Otherwise run the normal tables now
				}
			}
		}
	}

	protected boolean pushLocalChanges(String[] tableNames) {
		WaitableFlag[] flags;
		AbstractLocalDatabaseTableManager tableManager;
		String[] dirtyTables;
		boolean[] success;
		tableManager = globalPool.getLocalDatabaseManager().getTableManager();

		// Only tables whose local data is marked dirty are pushed; if none are dirty, the result
		// is true.
		dirtyTables = new String[tableNames.length];
		int ttlDirty = 0;
		for (String tableName : tableNames) {
			if (tableManager.isTableLocalDataDirty(tableName)) {
				dirtyTables[ttlDirty++] = tableName;
			}
		}

		success = new boolean[ttlDirty];
		flags = new WaitableFlag[ttlDirty];
		for (int i = 0; i < flags.length; i++) {
			flags[i] = new WaitableFlag();
		}

		for (int i = 0; i < ttlDirty; i++) {
			final int index = i;

			// Each table is pushed on its own pool thread; its success entry stays false if the
			// push throws.
			application.getThreadPool().invokeInBackground(new Runnable() {
				public void run() {
					try {
						success[index] = tableManager.syncLocalChangesToServer(dirtyTables[index]);
					} catch (Throwable err) {
						UVCLogger.logException(err, null, true);
					}

					flags[index].signal();
				}
			});
		}

		// Each flag waits up to 3000 * 15 = 45000 ms. A push that has not set its entry by then
		// reads as failed.
		for (WaitableFlag flag : flags) {
			flag.waitFor(3000 * 15);
		}

		for (int i = 0; i < success.length; i++) {
			if (!success[i]) {
				return false;
			}
		}

		return true;
	}

	protected boolean syncTableSet(final String[] tableNames, SyncMode syncMode, final int[] userIDcodes, GlobalPoolInterface gp, boolean forceSlowSync) {
		// ALL and LOCALTOSERVER push local edits first, and a failed push returns before any pull;
		// LOCALTOSERVER stops after the push.
		if (syncMode == SyncMode.ALL || syncMode == SyncMode.LOCALTOSERVER) {
			if (!pushLocalChanges(tableNames)) {
				return false;
			}

			if (syncMode == SyncMode.LOCALTOSERVER) {
				return true;
			}
		}

		// A single user is synced directly on the calling thread.
		if (userIDcodes.length == 1) {
			return syncTablesForUser(tableNames, userIDcodes[0], forceSlowSync);
		} else {
			final boolean[] success = new boolean[userIDcodes.length];
			final WaitableFlag[] flags = new WaitableFlag[userIDcodes.length];

			for (int i = 0; i < flags.length; i++) {
				flags[i] = new WaitableFlag();
			}

			for (int i = 0; i < userIDcodes.length; i++) {
				final int index = i;

				Runnable task = new Runnable() {
					public void run() {
						success[index] = syncTablesForUser(tableNames, userIDcodes[index], forceSlowSync);
						flags[index].signal();
					}
				};

				// With forceSlowSync, users run one after another on this thread, so their flags
				// are already signaled before the wait loop; otherwise they run in parallel on the
				// pool.
				if (!forceSlowSync) {
					application.getThreadPool().invokeInBackground(task);
				} else {
					task.run();
				}
			}

			// The same 45000 ms wait per user as in pushLocalChanges; an unfinished user reads as
			// failed.
			for (WaitableFlag flag : flags) {
				flag.waitFor(3000 * 15);
			}

			for (int i = 0; i < success.length; i++) {
				if (!success[i]) {
					return false;
				}
			}

			return true;
		}
	}

	/**
	 * localTableAvailable receives forceSlowSync from syncTableSet.
	 */
	protected boolean syncTablesForUser(String[] tableNames, int userId, boolean localTableAvailable) {
		final AbstractLocalDatabaseTableManager tableManager;
		final String[] dirtyTables;
		final boolean[] success;
		final WaitableFlag[] flags;
		tableManager = globalPool.getLocalDatabaseManager().getTableManager();

		dirtyTables = new String[tableNames.length];
		int ttlDirty = 0;
		for (String tableName : tableNames) {
			// Only tables that are dirty for this user are pulled; if none are, the result is
			// true.
			if (tableManager.isTableDirty(userId, tableName, true)) {
				dirtyTables[ttlDirty++] = tableName;
			}
		}

		success = new boolean[ttlDirty];
		flags = new WaitableFlag[ttlDirty];
		for (int i = 0; i < flags.length; i++) {
			flags[i] = new WaitableFlag();
		}

		for (int i = 0; i < ttlDirty; i++) {
			// The last table is synced on the calling thread
			final int index = i;
			if (i < ttlDirty - 1) {
				Runnable task = new Runnable() {
					public void run() {
						success[index] = syncTable(tableManager, userId, dirtyTables[index], !localTableAvailable);
						flags[index].signal();
					}
				};

				// In a foreground sync (localTableAvailable false), tables run in parallel on the
				// pool with the progress-bar lock wait. In a slow sync, each table runs in order
				// on this thread with no lock wait.
				if (!localTableAvailable) {
					application.getThreadPool().invokeInBackground(task);
				} else {
					task.run();
				}
			} else {
				success[index] = syncTable(tableManager, userId, dirtyTables[index], !localTableAvailable);
				// Signaled directly because it ran synchronously, so the wait loop does not block
				// on it.
				flags[index].setSignaled(true);
			}
		}

		for (WaitableFlag flag : flags) {
			flag.waitFor(3000 * 15);
		}

		for (int i = 0; i < success.length; i++) {
			if (!success[i]) {
				return false;
			}
		}

		return true;
	}

	protected boolean syncTable(AbstractLocalDatabaseTableManager tableManager, int userId, String tableName, boolean showProgressBar) {
		try {
			if (!showProgressBar) {
				UVCLogger.logInfo("Initiating slow sync on " + tableName);
				currentSyncTable = tableName;
			}
			// The lock wait is lockWaitMillis (5000 by default) for foreground syncs and 0 for
			// slow syncs; any exception is logged and counts as failure.
			boolean success = tableManager.syncServerChangesToLocal(userId, tableName, true, (showProgressBar ? lockWaitMillis : 0));
			if (!showProgressBar) {
				UVCLogger.logInfo("Slow sync finished on " + tableName);
			}

			return success;
		} catch (Throwable err) {
			UVCLogger.logException(err, null, true);
			return false;
		}
	}

	public boolean hasDirtyData(int userId) {
		AbstractLocalDatabaseTableManager tableManager;

		tableManager = globalPool.getLocalDatabaseManager().getTableManager();
		for (String tableName : getTableNames()) {
			// True if any table has dirty local data, whatever the user, or is dirty for this
			// user.
			if (tableManager.isTableLocalDataDirty(tableName)) {
				return true;
			}
			if (tableManager.isTableDirty(userId, tableName, false)) {
				return true;
			}
		}

		return false;
	}

	public abstract ResultSetInterface getServerResult();

	public abstract ResultSetInterface getOfflineResult();

	protected void reportFailure(String title, String message, int icon) {
		new DialogNotifier(null, title, "Command failed - " + toString(), message, icon);
	}

	@Override
	public void close() {
		// Errors while closing the statement are ignored so that the connection is still released.
		// The pool closes the connection unless keepConnectionOpen was set.
		super.close();

		if (statement != null) {
			try {
				statement.close();
			} catch (Throwable err) {
			}
			statement = null;
		}

		if (connection != null) {
			globalPool.getLocalDatabaseManager().releaseConnection(connection, !keepConnectionOpen);
			keepConnectionOpen = false;
			connection = null;
		}

		currentResult = null;
	}

	public static void bindFields(ResultSetInterface resultSet, PreparedStatement statement, AbstractDatabaseObject dbObj)
		throws UnsupportedEncodingException, SQLException {
		// Parameters are numbered over dirty fields only, so the statement's placeholders must
		// follow the dirty fields in field order. For example, with fields 1 and 3 dirty, field 1
		// binds to parameter 1 and field 3 to parameter 2.
		int paramCounter = 0;
		for (int i = 0; i < dbObj.getNumFields(); i++) {
			if (dbObj.isFieldDirty(i)) {
				paramCounter++;
				byte fType = resultSet.getFieldType(i);
				// A null field is bound as SQL NULL with the type mapped by
				// getSqlTypeForParamType.
				if (resultSet.isFieldNull(i)) {
					statement.setNull(paramCounter, getSqlTypeForParamType(fType));
				} else {
					if (fType == DBVT_BOOL) {
						statement.setBoolean(paramCounter, resultSet.getBoolean(i));
					} else if (fType == DBVT_BYTE) {
						statement.setByte(paramCounter, resultSet.getByte(i));
					} else if (fType == DBVT_SHORT) {
						statement.setShort(paramCounter, resultSet.getShort(i));
					} else if (fType == DBVT_LONG) {
						statement.setInt(paramCounter, resultSet.getLong(i));
					} else if (fType == DBVT_SINGLE) {
						statement.setFloat(paramCounter, resultSet.getFloat(i));
					} else if (fType == DBVT_DATE) {
						setTimestamp(statement, paramCounter, resultSet.getDate(i), false);
					} else if (fType == DBVT_STRING
							|| fType == DBVT_BIGSTRING
							|| fType == DBVT_ASTRING
							|| fType == DBVT_WSTRING) {
						statement.setString(paramCounter, resultSet.getString(i));
					} else if (fType == DBVT_BINARY) {
						statement.setBytes(paramCounter, resultSet.getBlob(i));
					} else if (fType == DBVT_BIGLONG) {
						statement.setLong(paramCounter, resultSet.getBigLong(i));
					}
				}
			}
		}
	}

	public static void copyRowParams(ResultSetMetaData rsmd, ResultSet rs,
		RemoteProcedureInterface rpi, int startIndex, int startColumn) throws SQLException {
		// JDBC columns are 1-based, so sqlField is startColumn + 1 + i. For example, with
		// startColumn 2 and 5 columns, columns 3, 4 and 5 go to parameters startIndex to
		// startIndex + 2.
		int sqlField = startColumn;
		for (int i = 0; i + startColumn < rsmd.getColumnCount(); i++) {
			sqlField++;
			int index = i + startIndex;
			int fieldType = rsmd.getColumnType(sqlField);
			// Each parameter is cleared to null first, so a SQL NULL (wasNull) or an unhandled
			// column type leaves it null.
			rpi.setParamValue(index, (String) null);
			if (fieldType == Types.BOOLEAN) {
				boolean val = rs.getBoolean(sqlField);
                if (!rs.wasNull()) {
                    rpi.setParamValue(index, val);
                }
			} else if (fieldType == Types.TINYINT) {
				byte val = rs.getByte(sqlField);
                if (!rs.wasNull()) {
                    rpi.setParamValue(index, val);
                }
			} else if (fieldType == Types.SMALLINT) {
				short val = rs.getShort(sqlField);
                if (!rs.wasNull()) {
                    rpi.setParamValue(index, val);
                }
			} else if (fieldType == Types.INTEGER) {
				int val = rs.getInt(sqlField);
                if (!rs.wasNull()) {
                    rpi.setParamValue(index, val);
                }
			} else if (fieldType == Types.REAL) {
				float val = rs.getFloat(sqlField);
                if (!rs.wasNull()) {
                    rpi.setParamValue(index, val);
                }
			} else if (fieldType == Types.TIMESTAMP) {
				rpi.setParamValue(index, getDate(rs, sqlField), false);
			} else if (fieldType == Types.VARCHAR
				|| fieldType == Types.CLOB
				) {
				rpi.setParamValue(index, rs.getString(sqlField));
			} else if (fieldType == Types.BLOB) {
				rpi.setParamValue(index, rs.getBytes(sqlField));
			} else if (fieldType == Types.BIGINT) {
				long val = rs.getLong(sqlField);
                if (!rs.wasNull()) {
                    rpi.setParamValue(index, val);
                }
			} // Else intentionally ignore
		}
	}

	/**
	 * A null phrase gives an empty quoted SQL literal.
	 */
	public static String toSqlLiteral(String phrase, boolean processWildcardChars) {
		if (phrase == null) {
			return "''";
		}

		StringBuilder literal;

		// User wildcards map to SQL LIKE wildcards: a*b? becomes a%b_.
		if (processWildcardChars) {
			literal = new StringBuilder(phrase);
			for (int i = 0; i < literal.length(); i++) {
				if (literal.charAt(i) == '?') {
					literal.setCharAt(i, '_');
				} else if (literal.charAt(i) == '*') {
					literal.setCharAt(i, '%');
				}
			}
		} else {
			literal = new StringBuilder(phrase);
		}

		for (int i = 0; i < literal.length(); i++) {
			if (literal.charAt(i) == '}') {
				// Replace '}' with an escape marker
				literal.setCharAt(i, '1');
				// For example, a}b becomes a<UVC ESC>1b; the loop then walks over the inserted
				// marker, which contains no character it changes.
				literal.insert(i, "<UVC ESC>");
			} else if (literal.charAt(i) == '\'') {
				// A lone quote is doubled (it's becomes it''s) and i skips the pair. An existing
				// pair gets two more quotes, making four, and i skips all four.
				if (i + 1 != literal.length() && literal.charAt(i + 1) == '\'') {
					literal.insert(i, "''");
					i += 2;
				} else {
					literal.insert(i, '\'');
				}
				i++;
			}
		}

		// The result is wrapped in single quotes, so a*b with wildcards on gives 'a%b'.
		literal.insert(0, '\'');
		literal.append('\'');
		return literal.toString();
	}
}
