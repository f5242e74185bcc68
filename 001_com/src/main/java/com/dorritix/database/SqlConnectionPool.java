/*
 * Pools JDBC connections by database name. getPooledConnection reuses an idle connection with a
 * matching name or opens one through the subclass's getConnectionImpl. releaseConnection drops the
 * connection's registered temp tables, then returns it to the idle list or closes it. A timer set
 * up in the constructor closes idle connections left unused too long, and cleanup cancels that
 * timer and closes the idle connections. The availableConnections lock guards both the idle list
 * and the active map.
 */
package com.dorritix.database;

import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.services.ThreadPoolInterface;
import com.dorritix.utils.ArrayMap;
import com.dorritix.utils.UVCLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.concurrent.ScheduledFuture;

public abstract class SqlConnectionPool implements LocalDatabaseManagerInterface {

	protected final ArrayList					availableConnections = new ArrayList();
	protected final ArrayMap					activeConnections = new ArrayMap(); // key = Connection, Value = PooledConnection
	/**
	 * Maps a Connection to an ArrayList of temp table names that are dropped when that connection
	 * is released.
	 */
	protected final ArrayMap					activeTempTables = new ArrayMap();
	protected int								maxPoolSize = 25;
	protected int								numOpenDbConnections = 0;
	protected ThreadPoolInterface				threadPool;
	private ScheduledFuture						timerFuture = null;


	public SqlConnectionPool(final GlobalPoolInterface gpi, final ThreadPoolInterface threadPool) {
		this.threadPool = threadPool;
		
		//Cleanup timed out connections
		timerFuture = threadPool.scheduleTimer(() -> {
			if (gpi.isSignOutInProgress()) {
				return;
			}
			ArrayList abandonedConnections = new ArrayList(5);

			long now =  Calendar.getInstance().getTimeInMillis();
			synchronized (availableConnections) {
				PooledConnection pConnection;
				for (Iterator iterator = availableConnections.iterator(); iterator.hasNext();) {
					pConnection = (PooledConnection)iterator.next();
					// The limit is recomputed after each removal: with five idle connections the
					// first check uses 120000 ms, and once one is removed the remaining four are
					// checked against 300000 ms.
					if ((now - pConnection.getLastAccessTime().getTimeInMillis()) > getConnectionPoolTimeout(availableConnections.size())) {
						abandonedConnections.add(pConnection);
						iterator.remove();
					}
				}
			}
			for (Iterator iterator = abandonedConnections.iterator(); iterator.hasNext();) {
				closeConnection(((PooledConnection)iterator.next()).getConnection());
			}
		}, 60000L, 60000L, true, true);
	}

	/**
	 * Idle limit in milliseconds: one pooled connection may wait 3600000, two wait 600000, three
	 * or four wait 300000, and zero or five or more wait 120000, so a small pool keeps its
	 * connections longer.
	 */
	protected int getConnectionPoolTimeout(int numPooledConnections) {
		if (numPooledConnections == 1) {
			return 3600000;
		}
		if (numPooledConnections == 2) {
			return 600000;
		}
		if (numPooledConnections < 5) {
			return 300000;
		}
		return 120000;
	}

	/**
	 * Active connections are forgotten, not closed. The counter is reset first, so the decrements
	 * in closeConnection stay at zero.
	 */
	public void cleanup() {
		if (timerFuture != null) {
			timerFuture.cancel(true);
		}
		ArrayList connections = new ArrayList(availableConnections.size());
		synchronized (availableConnections) {
			connections.addAll(availableConnections);
			availableConnections.clear();
			activeConnections.clear();
			numOpenDbConnections = 0;
		}
		synchronized (activeTempTables) {
			activeTempTables.clear();
		}
		for (Iterator iterator = connections.iterator(); iterator.hasNext();) {
			closeConnection(((PooledConnection)iterator.next()).getConnection());
		}
	}

	@Override
	public Connection getPooledConnection(String localDbName, String callerDescription) {
		if (localDbName == null) {
			localDbName = "UVCDb";
		}

		// try to get a connection from the pool first
		synchronized (availableConnections) {
			PooledConnection pConnection;
			for (Iterator iterator = availableConnections.iterator(); iterator.hasNext();) {
				pConnection = (PooledConnection)iterator.next();
				// Removing through the list instead of the iterator is harmless only because the
				// method returns at once. The new access time restarts the idle clock used by the
				// sweep.
				if (pConnection.getConnectionName().equals(localDbName)) {
					availableConnections.remove(pConnection);
					activeConnections.put(pConnection.getConnection(), pConnection);
					pConnection.lastAccessTime = Calendar.getInstance();
					pConnection.lastCallerDescription = callerDescription;
					return pConnection.getConnection();
				}
			}
		}

		// no pooled connections, create new connection
		Connection connection = getConnection(localDbName);
		if (connection != null) {
			synchronized (availableConnections) {
				activeConnections.put(connection, new PooledConnection(connection, localDbName, callerDescription));
			}
		}
		return connection;
	}

	@Override
	public void releaseConnection(Connection connection, boolean closeConnection) {
		PooledConnection pConnection;
		synchronized (availableConnections) {
			pConnection = (PooledConnection)activeConnections.remove(connection);
		}
		// drop the temp tables registered for this connection; on failure the connection is not pooled again
		if (!dropTempTables(connection)) {
			closeConnection = false;
		}
		if (!closeConnection || pConnection == null || availableConnections.size() > maxPoolSize+5) {
			if (availableConnections.size() > maxPoolSize+5) {
				UVCLogger.logInfo("Closing dbConnection due to too many connections. Num Pooled Connections: " + availableConnections.size());
			}
			closeConnection = false;
			closeConnection(connection);
		}
		if (closeConnection) {
			synchronized (availableConnections) {
				availableConnections.add(pConnection);
			}
		}
	}

	/**
	 * The table list is removed before the drops, so it is not retried. Returns true when no
	 * tables are registered, and false at the first failing DROP, which leaves any later tables in
	 * that list undropped.
	 */
	private boolean dropTempTables(Connection connection) {
		synchronized (activeTempTables) {
			ArrayList tables = (ArrayList)activeTempTables.remove(connection);
			if (tables != null) {
				try (Statement dropStmt = connection.createStatement()) {
					for (String table : (ArrayList<String>)tables) {
						dropStmt.execute("DROP TABLE " + table);
					}
				} catch (Throwable e) {
					UVCLogger.logException(e, null, true);
					return false;
				}
			}
		}
		return true;
	}

	public void closeConnection(Connection connection) {
		if (connection == null) {
			return;
		}
		try {
			connection.close();
		} catch (Throwable e) {
			UVCLogger.logException(e, null, true);
		}
		if (numOpenDbConnections > 0) {
			numOpenDbConnections--;
		}
	}

	protected abstract Connection getConnectionImpl(String localDbName) throws SQLException;

	/**
	 * Returns null, without counting it, when getConnectionImpl throws; going past maxPoolSize
	 * only logs a message.
	 */
	public Connection getConnection(String localDbName) {
		Connection connection = null;
		try {
			connection = getConnectionImpl(localDbName);
			numOpenDbConnections++;
			if (numOpenDbConnections > maxPoolSize) {
				UVCLogger.log(UVCLogger.INFO_LEVEL, "Too many Open dbConnections: " + numOpenDbConnections);
			}
		} catch (Throwable e) {
			UVCLogger.logException(e, null, true);
		}
		return connection;
	}

	public int getAvailablePooledConnectionCount() {
		return availableConnections.size();
	}

	public int getOpenDbConnectionCount() {
		return numOpenDbConnections;
	}

	public static class PooledConnection
	{
		private final String				connectionName;
		private final Connection			connection;
		Calendar							lastAccessTime;
		public String						lastCallerDescription;

		PooledConnection(Connection dbConnection, String connectionName, String lastCallerDescription)
		{
			this.connection = dbConnection;
			this.connectionName = connectionName;
			this.lastCallerDescription = lastCallerDescription;
			lastAccessTime = Calendar.getInstance();
		}

		public String getConnectionName() {
			return connectionName;
		}

		public Connection getConnection() {
			return connection;
		}

		public Calendar getLastAccessTime() {
			return lastAccessTime;
		}

	}

}
