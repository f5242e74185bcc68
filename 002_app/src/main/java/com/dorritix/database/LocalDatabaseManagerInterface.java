/*
 * Lends and takes back JDBC connections, creates temporary tables on a connection and exposes a
 * table manager.
 */
package com.dorritix.database;

import java.sql.Connection;

public interface LocalDatabaseManagerInterface {
    Connection getPooledConnection(String connectionName, String callerName);

    void releaseConnection(Connection conn, boolean keepConnection);

    boolean createTemporaryTable(Connection conn, String sName, String sBaseTableOrTypes);

    boolean isFullTextEngineSupported();

    AbstractLocalDatabaseTableManager getTableManager();
}
