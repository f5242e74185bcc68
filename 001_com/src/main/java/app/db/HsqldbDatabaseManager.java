/*
 * Runs a file-based HSQLDB database whose files sit under the ini directory joined with baseDir.
 * The constructor sets that directory before loading the driver, and getConnectionImpl opens a new
 * connection on it, with no user properties, on each call.
 */
package app.db;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.database.AbstractLocalDatabaseTableManager;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class HsqldbDatabaseManager extends AbstractLocalDatabaseManager {
   private static final String driverClassName = "org.hsqldb.jdbcDriver";
   private static final String urlPrefix = "jdbc:hsqldb:file:";
   private String dbDirectory;

   public HsqldbDatabaseManager(String name, String baseDir, AbstractApplication application) {
      super(name, application);
      // Unlike the H2 manager, baseDir is used as is, with no per-database folder name added.
      this.setDbDirectory(baseDir);
      this.loadDatabaseDriver("org.hsqldb.jdbcDriver");
   }

   public void setTableManager(AbstractLocalDatabaseTableManager tableManager) {
      this.tableManager = tableManager;
   }

   public void cleanup() {
      super.cleanup();
   }

   public String convertScriptToNativeDb(String script) {
      // Only this exact ALWAYS identity primary-key phrase is rewritten, to IDENTITY PRIMARY KEY;
      // other identity forms pass through.
      script = StringUtils.replaceString(script, "PRIMARY KEY GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)", "IDENTITY PRIMARY KEY");
      return script;
   }

   protected Connection getConnectionImpl(String connectionName) throws SQLException {
      return DriverManager.getConnection("jdbc:hsqldb:file:" + this.dbDirectory + this.dbName);
   }

   protected final void setDbDirectory(String subDir) {
      String dir = Utils.getIniDir();
      dir = dir + subDir + File.separatorChar;
      UVCLogger.logInfo("Db Dir: " + dir);
      this.dbDirectory = dir;
   }

   public String getDBSystemDir() {
      return this.dbDirectory;
   }
}
