/*
 * Base for a local database backend built on the inherited SQL connection pool. It holds the
 * database name, the full-text support flag and an optional table manager. Most hooks here return
 * neutral defaults (null, false, 0, or the input unchanged) for subclasses to override. Temporary
 * tables created through it are recorded per connection in the pool's activeTempTables map.
 * cleanup shuts down the table manager before the pool.
 */
package com.dorritix.database;

import app.attachments.FileAttachmentQuery;

import com.dorritix.core.AbstractApplication;
import com.dorritix.utils.UVCLogger;

import app.db.AbstractCachedResultSet;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class AbstractLocalDatabaseManager extends SqlConnectionPool
{
	/**
	 * Error codes a subclass's getErrorCodeFromThrowable can map driver errors to. This base
	 * version always returns ErrorCode_UNKNOWN.
	 */
	public static final int ErrorCode_UNKNOWN=-1;
	public static final int ErrorCode_GENERAL_ERROR_1=50000;
	public static final int ErrorCode_LOCK_TIMEOUT_1=50200;
	public static final int ErrorCode_DEADLOCK_1=40001;
	public static final int ErrorCode_DUPLICATE_KEY_1=23505;
	public static final int ErrorCode_ERROR_CREATING_TRIGGER_OBJECT_3=90043;
	public static final int ErrorCode_ERROR_EXECUTING_TRIGGER_3=90044;

	protected AbstractLocalDatabaseTableManager tableManager;
	protected String dbName;
	protected boolean bFullTextEngineSupported;

	public AbstractLocalDatabaseManager(String dbName,final AbstractApplication application)
	{
		super(application.getGlobalPool(),application.getThreadPool());
		this.dbName=dbName;
	}
        
        /**
         * Only the exact name "FileAttachmentsDb" yields an object, a FileAttachmentQuery. Any
         * other name, null included, returns null.
         */
        public AbstractCachedResultSet getDatabaseObjectInstance(final String name,final int moduleID,final AbstractApplication application,final boolean bIsOnServer)
        {
        if("FileAttachmentsDb".equals(name))
			return(new FileAttachmentQuery(moduleID,application,bIsOnServer));
        return(null);
        }

	public int getErrorCodeFromThrowable(Throwable t)
	{
		return(ErrorCode_UNKNOWN);
	}

	public String convertScriptToNativeDb(String script)
	{
		return(script);
	}

	/**
	 * Create a temporary table in the database.
	 */
	@Override
	public boolean createTemporaryTable(Connection connection,String tableName,String columnsText)
	{
		// Any failure, whether creating the statement, running the script or recording the table,
		// is logged and reported as false. The statement is closed by try-with-resources in every
		// case.
		try
		{
			try(Statement statement=connection.createStatement())
			{
			statement.execute(getCreateTempTableScript(tableName,columnsText));
			// The table name is recorded only after the CREATE statement succeeds. The lists are
			// created lazily with room for 2 names, and access is guarded by the map's own lock.
			synchronized(activeTempTables)
			{
				ArrayList list=(ArrayList)activeTempTables.get(connection);
				if(list==null)
				{
					list=new ArrayList(2);
					activeTempTables.put(connection,list);
				}
				list.add(tableName);
			}
			return(true);
			}
		}
		catch(Throwable t)
		{
			UVCLogger.logThrowable(t,null,true);
			return(false);
		}
	}

	/**
	 * 
	 * @param tableName temporary table that needs to be created
	 * @param columnsText format of a  Create table script so should not contain the CREATE TABLE x (. assumes a ) at the end
	 */
	protected String getCreateTempTableScript(final String tableName,final String columnsText)
	{
		// Example: table "T1" with columns "ID INT" gives "CREATE LOCAL TEMPORARY TABLE T1 ( ID
		// INT )".
		String script="CREATE LOCAL TEMPORARY TABLE "+tableName+" ( "+columnsText+" )";
		return(script);
	}

        public boolean initialize(final boolean bResetDb)
        {
        return(false);
        }
        
        /**
         * Implement this to populate a new database.
         * @param statement 
         */
        public void initializeNewDatabase(final Statement statement)
        {
        }
        
	@Override
	public boolean isFullTextEngineSupported()
	{
		return(bFullTextEngineSupported);
	}
	public boolean rebuildFullTextIndexes()
	{
		return(false);
	}
	public boolean dropAllFullTextIndexes(final Statement statement)
	{
		return(false);
	}
	public boolean checkFullTextIndex(final Statement statement,final String indexName)
	{
		return(true);
	}
	public boolean dropFullTextIndex(final Statement statement,final String indexName)
	{
		return(true);
	}

	@Override
	public void cleanup()
	{
		// The table manager is cleaned up and cleared before the pool's own cleanup runs, and the
		// null check lets cleanup be called twice.
		if(tableManager!=null)
		{
			tableManager.cleanup();
			tableManager=null;
		}
		super.cleanup();
	}

	public abstract String getDBSystemDir();

	public AbstractLocalDatabaseTableManager getNewTableManagerInstance(final AbstractApplication app)
	{
		return(null);
	}

	protected void loadDatabaseDriver(final String className)
	{
		try
		{
			// Loading the class runs its static initializers, which is how JDBC drivers usually
			// register themselves. A missing class is logged, not thrown, so callers get no
			// failure signal.
			Class.forName(className);
		}
		catch(Throwable t)
		{
			UVCLogger.logThrowable(t,null,true);
		}
	}
	
	public boolean resetLocalDatabase()
	{
		return(false);
	}

	@Override
	public AbstractLocalDatabaseTableManager getTableManager()
	{
		return(tableManager);
	}

	public void setMaxPoolSize(int maxSize)
	{
		// Writes the pool's inherited maxPoolSize field directly.
		maxPoolSize=maxSize;
	}
        
        public int getDatabaseCacheMaxSize()
        {
        return(0);
        }

        public int getDatabaseCacheUsed()
        {
        return(0);
        }

        public void compact()
        {
        }
        
        public Object getDatabaseLockObject(Connection connection)
        {
        // Every connection gets this same manager as its lock object, so callers that lock on the
        // result are serialized across all connections.
        return(this);
        }
        
	public void generateLog(final StringWriter writer)
	{
		writer.write("Open DbConnections: "+getOpenDbConnectionCount()+". Availabled Pooled Connections: "+getAvailablePooledConnectionCount()+"\r\n");
		// Walks the active connections while holding the availableConnections lock, and writes
		// each non-null last caller description on its own line.
		synchronized(availableConnections)
		{
			final Iterator<PooledConnection> pools=activeConnections.values().iterator();
			while(pools.hasNext())
			{
				final PooledConnection pool=pools.next();
				if(pool.lastCallerDescription!=null) writer.write(pool.lastCallerDescription+"\r\n"); 
			}
		}
	}
}
