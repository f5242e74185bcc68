/*
 * Base for a local pooled database that extends SqlConnectionPool with pool sizing, a table
 * manager, per-connection temporary tables and optional full-text support. Many hooks return fixed
 * defaults (no table manager instance, no cache, a fixed answer for each full-text call) for
 * subclasses to override. createTemporaryTable, generateLog and cleanup work on the inherited
 * connection maps.
 */
package com.dorritix.database;

import app.fileattachments.FileAttachmentDb;

import com.dorritix.core.AbstractApplication;
import com.dorritix.utils.UVCLogger;

import app.database.DatabaseObject;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractLocalDatabaseManager extends SqlConnectionPool {

    public abstract String getDBSystemDir();

    public AbstractLocalDatabaseTableManager getNewTableManagerInstance(AbstractApplication abstractApplication) {
        return null;
    }

    /**
     * Loading the class with Class.forName lets a JDBC driver register itself; a failure is
     * logged, not thrown.
     */
    protected void loadDatabaseDriver(String driverClassName) {
        try {
            Class.forName(driverClassName);
        } catch (Throwable t) {
            UVCLogger.logError(t, null, true);
        }
    }

    public boolean resetLocalDatabase() {
        return false;
    }

    protected AbstractLocalDatabaseTableManager tableManager;
    protected String dbName;
    protected boolean bFullTextEngineSupported;

    public AbstractLocalDatabaseManager(String dbName, AbstractApplication app) {
        // The application's global pool and thread pool go to the SqlConnectionPool constructor.
        super(app.getGlobalPool(), app.getThreadPool());
        this.dbName = dbName;
    }

    public DatabaseObject getDatabaseObjectInstance(String _dbName, int dbType, AbstractApplication abstractApplication, boolean isLocalCachingEnabled) {
        // Only the name FileAttachmentsDb yields an object; any other name, including null, gives
        // null.
        if ("FileAttachmentsDb".equals(_dbName)) {
            return new FileAttachmentDb(dbType, abstractApplication, isLocalCachingEnabled);
        }
        return null;
    }

    public String convertScriptToNativeDb(String script) {
        return script;
    }

    public AbstractLocalDatabaseTableManager getTableManager() {
        return tableManager;
    }

    public void setMaxPoolSize(int maxSize) {
        // Sets the maxPoolSize field inherited from SqlConnectionPool.
        this.maxPoolSize = maxSize;
    }

    public int getDatabaseCacheMaxSize() {
        return 0;
    }

    public int getDatabaseCacheUsed() {
        return 0;
    }

    public void compact() {
    }

    public void generateLog(StringWriter strLog) {
        strLog.write("Open DbConnections: " + this.getOpenDbConnectionCount() + ". Availabled Pooled Connections: " + this.getAvailablePooledConnectionCount() + "\r\n");
        // Holds the availableConnections lock while it walks activeConnections, and skips
        // connections with no caller description.
        synchronized (availableConnections) {
            for (PooledConnection pooledConnection : (Collection<PooledConnection>) activeConnections.values()) {
                if (pooledConnection.lastCallerDescription != null) {
                    strLog.write(pooledConnection.lastCallerDescription + "\r\n");
                }
            }
        }
    }

    public void initialize(Statement dbStatements) {
    }

    public boolean isFullTextEngineSupported() {
        return bFullTextEngineSupported;
    }

    public boolean initializeFullTextEngine(Statement dbStatements) {
        return false;
    }

    public boolean rebuildFullTextIndexes() {
        return false;
    }

    public boolean dropAllFullTextIndexes(Statement dbStatements) {
        return false;
    }

    public boolean checkFullTextIndex(Statement dbStatements, String tableName) {
        return true;
    }

    public boolean dropFullTextIndex(Statement dbStatements, String tableName) {
        return true;
    }

    /**
     * Example: "tmp" and "id INT" give "CREATE LOCAL TEMPORARY TABLE tmp ( id INT )"; a subclass
     * can override this for another SQL dialect.
     */
    protected String getCreateTempTableScript(String tableName, String columnDefinitions) {
        return "CREATE LOCAL TEMPORARY TABLE " + tableName + " ( " + columnDefinitions + " )";
    }

    public boolean createTemporaryTable(Connection databaseConnection, String tableName, String columnDefinitions) {
        try {
            Statement stmt = databaseConnection.createStatement();
            stmt.execute(getCreateTempTableScript(tableName, columnDefinitions));
            // Records each table name in activeTempTables under its connection, and creates the
            // list on that connection's first temporary table.
            synchronized (activeTempTables) {
                ArrayList<String> lstTempTables = (ArrayList<String>) activeTempTables.get(databaseConnection);
                if (lstTempTables == null) {
                    lstTempTables = new ArrayList<String>(2);
                    activeTempTables.put(databaseConnection, lstTempTables);
                }
                lstTempTables.add(tableName);
            }
            stmt.close();
            return true;
        } catch (Throwable t) {
            UVCLogger.logError(t, null, true);
            return false;
        }
    }
    
    @Override
    public void cleanup() {
        // The table manager is cleaned up and released before the inherited pool cleanup runs.
        if (tableManager != null) {
            tableManager.cleanup();
            tableManager = null;
        }
        super.cleanup();
    }
}
