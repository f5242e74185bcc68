/*
 * Runs an encrypted, file-based H2 database under the application's ini directory and manages its
 * Lucene full-text index. The constructor fixes the database directory, loads the driver and
 * removes a leftover Lucene write lock before any connection opens, so that initialize, which may
 * upgrade the full-text engine, can open the index. getConnectionImpl builds each connection,
 * while pooling comes from the superclass through getPooledConnection and releaseConnection. The
 * full-text helpers run FTL_ statements on a caller's Statement or on a pooled connection, and
 * they report failure through their return values or the log.
 */
package app.db;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.database.AbstractLocalDatabaseTableManager;
import com.dorritix.database.H2FullTextLucene;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.h2.jdbc.JdbcConnection;
import org.h2.jdbc.JdbcSQLException;

public class H2DatabaseManager extends AbstractLocalDatabaseManager {
   private static final String driverClassName = "org.h2.Driver";
   protected static String urlPrefix = "jdbc:h2:";
   protected String dbSystemDir;
   /**
    * Passed unchanged as the CACHE_SIZE URL setting, which H2 reads in kilobytes; both cache
    * getters return this value.
    */
   protected int cacheSize = 24576;

   public H2DatabaseManager(String name, String baseDir, AbstractApplication application) {
      super(name, application);
      // For name "main" the directory becomes the ini directory followed by baseDir, a separator,
      // "H2_2_main" and a trailing separator.
      this.setDbDirectory(baseDir + File.separatorChar + "H2_2_" + name);
      this.loadDatabaseDriver("org.h2.Driver");
      // A write.lock file left in the index directory is removed here, before any connection to
      // the database exists.
      this.deleteLuceneLockFile();
   }

   public int getErrorCodeFromThrowable(Throwable throwable) {
      if(throwable instanceof JdbcSQLException) {
         // The listed H2 codes are returned as they are; any other code, or a throwable that is
         // not a JdbcSQLException, falls through to the superclass mapping.
         switch (((JdbcSQLException)throwable).getErrorCode()) {
         case 23505:
            return 23505;
         case 40001:
            return 40001;
         case 50000:
            return 50000;
         case 50200:
            return 50200;
         case 90043:
            return 90043;
         case 90044:
            return 90044;
         }
      }

      return super.getErrorCodeFromThrowable(throwable);
   }

   private void deleteLuceneLockFile() {
      String systemDir = this.getDBSystemDir();
      if(systemDir != null) {
         // The index is looked for in a folder named after the database inside the database
         // directory; a missing lock file is not an error.
         String indexDir = systemDir + File.separatorChar + this.dbName;

         try {
            File lockFile = new File(indexDir, "write.lock");
            if(!lockFile.exists()) {
               return;
            }

            boolean deleted = lockFile.delete();
            if(deleted) {
               UVCLogger.logInfo("Succesfully deleted lucene lock file.");
            } else {
               UVCLogger.log(UVCLogger.SEVERE_LEVEL, "Failed to delete lucene lock file.");
            }
         } catch (Throwable e) {
            // Failures are only logged, so construction goes on even if the lock cannot be
            // removed.
            UVCLogger.logException(e, null, true);
         }

      }
   }

   public void initializeNewDatabase(Statement statement) {
      try {
         // Raises the size up to which H2 keeps LOB values inside the row; a failure is logged and
         // the new database is still used.
         statement.executeUpdate("SET MAX_LENGTH_INPLACE_LOB 32768");
      } catch (Exception e) {
         UVCLogger.logException(e, null, true);
      }

   }

   public boolean initialize(boolean enableFullText) {
      boolean result = false;
      // A null connection means the pool gave none, and the method reports failure without
      // touching the full-text engine.
      Connection connection = this.getPooledConnection(null, "DatabaseManager.initialize");
      if(connection == null) {
         return false;
      } else {
         try {
            if(enableFullText) {
               boolean upgradeNeeded = H2FullTextLucene.checkUpgradeFullTextEngine(connection);
               if(upgradeNeeded) {
                  // The upgrade needs a fresh connection and no stale Lucene lock.
                  this.releaseConnection(connection, false);
                  this.deleteLuceneLockFile();
                  connection = this.getPooledConnection(null, "DatabaseManager.initialize");
                  H2FullTextLucene.initializeFullTextEngine(this.threadPool, connection, true);
               } else {
                  H2FullTextLucene.initializeFullTextEngine(this.threadPool, connection, false);
               }

               // Set only after the engine initialized without throwing; with enableFullText false
               // it keeps its earlier value.
               this.bFullTextEngineSupported = true;
            }

            result = true;
         } catch (Exception e) {
            UVCLogger.logException(e, null, true);
         }

         // The connection, possibly the replacement one, is released with true even when
         // initialization threw.
         this.releaseConnection(connection, true);
         return result;
      }
   }

   public boolean rebuildFullTextIndexes() {
      Connection connection = this.getPooledConnection(null, "rebuildFullTextIndexes");
      if(connection == null) {
         return false;
      } else {
         Statement statement = null;
         boolean result = true;

         try {
            statement = connection.createStatement();
            // Any failure, including one from createStatement, turns the result false; the
            // exception itself is not logged.
            statement.execute("CALL FTL_REINDEX()");
         } catch (Throwable e) {
            result = false;
         }

         if(statement != null) {
            try {
               statement.close();
            } catch (Throwable e) {
               ;
            }
         }

         // The result is passed to the pool, so a failed reindex releases the connection with
         // false.
         this.releaseConnection(connection, result);
         return result;
      }
   }

   public boolean checkFullTextIndex(Statement statement, String tableName) {
      int count = 0;

      try {
         // H2 keeps unquoted identifiers in upper case, so the table name is upper-cased to match
         // a trigger named FTL_ plus the table name.
         ResultSet resultSet = statement.executeQuery("SELECT count(*) FROM INFORMATION_SCHEMA.TRIGGERS where TRIGGER_NAME = \'FTL_" + tableName.toUpperCase() + "\'");
         Throwable primaryException = null;

         try {
            if(resultSet.next()) {
               count = resultSet.getInt(1);
            }
         } catch (Throwable e) {
            primaryException = e;
            throw e;
         } finally {
            // Closes the result set in every case; if reading failed, a close error is attached to
            // that first exception as suppressed instead of replacing it.
            if(resultSet != null) {
               if(primaryException != null) {
                  try {
                     resultSet.close();
                  } catch (Throwable closeException) {
                     primaryException.addSuppressed(closeException);
                  }
               } else {
                  resultSet.close();
               }
            }

         }
      } catch (Throwable e) {
         UVCLogger.logException(e, null, true);
      }

      // A query failure leaves count at 0, so it is reported the same as a missing trigger.
      if(count == 0) {
         UVCLogger.log(UVCLogger.WARNING_LEVEL, "FullText trigger doesn\'t exist for table: " + tableName);
      }

      return count > 0;
   }

   public boolean dropFullTextIndex(Statement statement, String tableName) {
      try {
         // Removes the index registration before the trigger; errors are logged and true is
         // returned regardless.
         statement.execute("DELETE FROM FTL.INDEXES WHERE TABLE = \'" + tableName.toUpperCase() + "\'");
         statement.execute("DROP TRIGGER IF EXISTS FTL_" + tableName.toUpperCase());
      } catch (Exception e) {
         UVCLogger.logException(e, null, true);
      }

      return true;
   }

   public boolean dropAllFullTextIndexes(Statement statement) {
      try {
         // Any failure is swallowed and reported only as false.
         statement.execute("CALL FTL_DROP_ALL()");
         return true;
      } catch (Throwable e) {
         return false;
      }
   }

   public void setTableManager(AbstractLocalDatabaseTableManager tableManager) {
      this.tableManager = tableManager;
   }

   public void cleanup() {
      super.cleanup();
   }

   public String convertScriptToNativeDb(String script) {
      // Example: GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1) becomes IDENTITY, and
      // the descending form from -1 becomes IDENTITY (-1,-1); text that does not match exactly is
      // left as is.
      script = StringUtils.replaceString(script, "GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)", "IDENTITY");
      script = StringUtils.replaceString(script, "GENERATED BY DEFAULT AS IDENTITY (START WITH -1, INCREMENT BY -1)", "IDENTITY (-1,-1)");
      return script;
   }

   public Object getDatabaseLockObject(Connection connection) {
      // Works only with H2 connections; any other Connection type makes the cast throw
      // ClassCastException.
      return ((JdbcConnection)connection).getSession().getDataHandler();
   }

   protected Connection getConnectionImpl(String connectionName) throws SQLException {
      // dbSystemDir ends with a separator, so the URL is the directory path followed directly by
      // the database name, then fixed H2 options such as a 5000 ms lock timeout and the configured
      // cache size.
      String url = urlPrefix + this.dbSystemDir + this.dbName + ";MV_STORE=FALSE" + ";MVCC=FALSE" + ";CIPHER=AES" + ";LOCK_TIMEOUT=5000" + ";LOG=1" + ";QUERY_CACHE_SIZE=0" + ";CACHE_SIZE=" + this.cacheSize;
      Properties properties = new Properties();
      properties.setProperty("user", "sa");
      // With CIPHER the password holds the file password and the user password, separated by a space.
      char[] password = new char[]{'F', 'I', 'L', 'E', '_', 'P', 'W', 'D', ' ', 'U', 'S', 'E', 'R', '_', 'P', 'W', 'D'};
      properties.put("password", password);
      Connection connection = DriverManager.getConnection(url, properties);
      // Level 1 is Connection.TRANSACTION_READ_UNCOMMITTED.
      connection.setTransactionIsolation(1);
      return connection;
   }

   protected final void setDbDirectory(String subDir) {
      String dir = Utils.getIniDir();
      // The ini directory and subDir are joined with no separator between them; only a trailing
      // one is added.
      dir = dir + subDir + File.separatorChar;
      UVCLogger.logInfo("Db Dir: " + dir);
      this.dbSystemDir = dir;
   }

   public String getDBSystemDir() {
      return this.dbSystemDir;
   }

   public int getDatabaseCacheMaxSize() {
      return this.cacheSize;
   }

   public int getDatabaseCacheUsed() {
      return this.cacheSize;
   }
}
