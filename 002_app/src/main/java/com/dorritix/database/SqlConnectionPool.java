/*
 * Pools JDBC connections by connection name. getPooledConnection reuses an idle connection with
 * the same name or opens a new one through getConnectionImpl. releaseConnection drops the
 * temporary tables recorded for a connection, then either returns it to the idle list or closes
 * it. A repeating timer closes connections idle past two minutes, and cleanup stops the timer and
 * closes every idle connection.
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
    /**
     * The availableConnections lock also guards activeConnections. activeTempTables has its own
     * lock and maps a connection to the temporary table names dropped on release.
     */
    protected final ArrayList availableConnections = new ArrayList(); // elements are PooledConnection
    protected final ArrayMap activeConnections = new ArrayMap(); // elements PooledConnection
    protected final ArrayMap activeTempTables = new ArrayMap(); // elements ArrayList

    /**
     * Measured from when a connection was last handed out, because release does not refresh the
     * access time.
     */
    private static final int IDLE_TIMEOUT_MS = 120 * 1000; // 120 seconds
    /**
     * Release closes a connection instead of pooling it while more than maxPoolSize + 5 are idle,
     * which is 30 with the default.
     */
    protected int maxPoolSize = 25;

    private ScheduledFuture timerFuture = null;

    /**
     * Incremented by getConnection and decremented by closeConnection, never below zero.
     */
    protected int numOpenDbConnections = 0;

    public SqlConnectionPool(final GlobalPoolInterface gp, ThreadPoolInterface tp) {
        // Runs every 60 seconds after a first 60-second delay, and does nothing while sign-out is
        // in progress. Expired entries are removed under the lock but closed after it is released,
        // so slow closes do not hold up getPooledConnection.
        timerFuture = tp.scheduleTimer(new Runnable() {

            public void run() {
                if (gp.isSignOutInProgress()) {
                    return;
                }
                ArrayList killConnList = new ArrayList(5);

                long now_millis = Calendar.getInstance().getTimeInMillis();

                synchronized (availableConnections) {
                    Iterator itr = availableConnections.iterator();
                    while (itr.hasNext()) {
                        PooledConnection pooledConn = (PooledConnection) itr.next();
                        if (((now_millis - pooledConn.getLastAccessTime().getTimeInMillis()) > IDLE_TIMEOUT_MS)) {
                            killConnList.add(pooledConn);
                            itr.remove();
                        }
                    }
                }

                // It's ok to actually close what we removed
                Iterator itr = killConnList.iterator();
                while (itr.hasNext()) {
                    PooledConnection pooledConn = (PooledConnection) itr.next();
                    closeConnection(pooledConn.getConnection());
                }
            }

        }, 60 * 1000, 60 * 1000, true, true);
    }

    /**
     * Lent connections are only forgotten here. Because activeConnections is cleared, a later
     * releaseConnection finds no entry for them and closes them.
     */
    public void cleanup() {
        if (timerFuture != null) {
            timerFuture.cancel(true);
        }

        ArrayList allConnection = new ArrayList(availableConnections.size());
        synchronized (availableConnections) {
            allConnection.addAll(availableConnections);
            availableConnections.clear();
            activeConnections.clear();
            numOpenDbConnections = 0;
        }
        synchronized (activeTempTables) {
            activeTempTables.clear();
        }

        Iterator itr = allConnection.iterator();
        while (itr.hasNext()) {
            PooledConnection pooledConn = (PooledConnection) itr.next();
            closeConnection(pooledConn.getConnection());
        }

    }

    /**
     * A null name means UVCDb. The first idle connection with that name moves to activeConnections
     * with a fresh access time and caller. Removing it through the list rather than the iterator
     * works because the method returns at once. Otherwise a new connection is opened outside the
     * lock and recorded only if it is non-null.
     */
    public Connection getPooledConnection(String connectionName, String callerName) {
        if (connectionName == null) {
            connectionName = "UVCDb";
        }

        synchronized (availableConnections) {
            Iterator itr = availableConnections.iterator();
            while (itr.hasNext()) {
                PooledConnection pooledConn = (PooledConnection) itr.next();
                if (pooledConn.getConnectionName().equals(connectionName)) {
                    Connection conn = pooledConn.getConnection();
                    availableConnections.remove(pooledConn);
                    activeConnections.put(pooledConn.getConnection(), pooledConn);

                    pooledConn.lastAccessTime = Calendar.getInstance();
                    pooledConn.lastCallerDescription = callerName;

                    return conn;
                }
            }
        }

        // If we hit here, there wasn't a pre-created connection, so we need to make one
        Connection conn = getConnection(connectionName);
        if (conn != null) {
            synchronized (availableConnections) {
                activeConnections.put(conn, new PooledConnection(conn, connectionName));
            }
        }
        return conn;
    }

    /**
     * The connection is closed if its temporary tables can't be dropped, if activeConnections has
     * no entry for it, or if the idle list is over the limit. Otherwise it goes back to the idle
     * list.
     */
    public void releaseConnection(Connection conn, boolean keepConnection) {
        PooledConnection pooledConn = null;
        synchronized (availableConnections) {
            pooledConn = (PooledConnection) activeConnections.remove(conn);
        }

        if (!dropTempTables(conn)) {
            keepConnection = false;
        }

        if (!keepConnection || pooledConn == null || (availableConnections.size() > maxPoolSize + 5)) {
            if (availableConnections.size() > maxPoolSize + 5) {
                UVCLogger.a("Closing dbConnection due to too many connections. Num Pooled Connections: " + availableConnections.size());
            }
            keepConnection = false;
            closeConnection(conn);
        }

        if (keepConnection) {
            synchronized (availableConnections) {
                availableConnections.add(pooledConn);
            }
        }
    }

    /**
     * Removing the list first means each name is dropped at most once. Any failure is logged and
     * returns false, which makes releaseConnection close the connection. A connection with no
     * recorded tables returns true.
     */
    private boolean dropTempTables(Connection conn) {
        synchronized (activeTempTables) {
            ArrayList tempTableList = (ArrayList) activeTempTables.remove(conn);
            if (tempTableList != null) {
                Statement stmt = null;
                try {
                    stmt = conn.createStatement();
                    Iterator itr = tempTableList.iterator();
                    while (itr.hasNext()) {
                        String tableName = (String) itr.next();
                        stmt.execute("DROP TABLE " + tableName);
                    }
                    stmt.close();
                } catch (Throwable t) {
                    UVCLogger.a(t, null, true);
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Close errors are only logged, and the count still drops.
     */
    public void closeConnection(Connection conn) {
        if (conn == null) {
            return;
        }
        try {
            conn.close();
        } catch (Throwable t) {
            UVCLogger.a(t, null, true);
        }

        if (numOpenDbConnections > 0) {
            numOpenDbConnections--;
        }
    }

    protected abstract Connection getConnectionImpl(String connectionName) throws SQLException;

    /**
     * Sets READ_UNCOMMITTED isolation. Going over maxPoolSize only logs a warning. Any exception
     * is logged, and the result is null if getConnectionImpl itself failed.
     */
    public Connection getConnection(String connectionName) {
        Connection conn = null;
        try {
            conn = getConnectionImpl(connectionName);
            conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

            numOpenDbConnections++;
            if (numOpenDbConnections > maxPoolSize) {
                UVCLogger.a(UVCLogger.a, "Too many Open dbConnections: " + numOpenDbConnections);

            }
        } catch (Throwable t) {
            UVCLogger.a(t, null, true);
        }
        return conn;
    }

    public int getAvailablePooledConnectionCount() {
        return availableConnections.size();
    }


    public int getOpenDbConnectionCount() {
        int numOpenConnections = numOpenDbConnections;
        return numOpenConnections;
    }

    /**
     * lastAccessTime is set on creation and on each checkout, and the idle timer reads it.
     */
    public static class PooledConnection {

        private Connection connection;
        private String connectionName;
        Calendar lastAccessTime;
        public String lastCallerDescription;

        PooledConnection(Connection connection, String connectionName) {
            this.connection = connection;
            this.connectionName = connectionName;
            this.lastAccessTime = Calendar.getInstance();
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
