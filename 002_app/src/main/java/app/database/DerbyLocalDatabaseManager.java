package app.database;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.database.AbstractLocalDatabaseTableManager;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Manages a JavaDB/Derby database
 */
public class DerbyLocalDatabaseManager extends AbstractLocalDatabaseManager {

	/**
	 * Read only to build URL attributes; it is never passed to DriverManager.
	 */
	protected Properties connectionProperties = null;

	private static final String DERBY_DRIVER_CLASS = "org.apache.derby.jdbc.EmbeddedDriver";

	private static final String DERBY_URL_PREFIX = "jdbc:derby:";

	/**************************************************************************************
	 * Creates a new database manager that can be used to access a database running
	 * on the local machine.
	 *               
	 * @param name the name of the database on the local machine to use
	 **************************************************************************************/
	public DerbyLocalDatabaseManager(String name, String databaseDir, AbstractApplication application) {
		super(name, application);
		// Must run before the driver loads, because embedded Derby reads derby.system.home when it
		// boots.
		setDatabaseDir(databaseDir);
		// createConnectionProperties() also assigns the field itself.
		connectionProperties = createConnectionProperties();
		loadDatabaseDriver(DERBY_DRIVER_CLASS);
	}

	public void setTableManager(AbstractLocalDatabaseTableManager tblMgr) {
		this.tableManager = tblMgr;
	}
	

	/**************************************************************************************
	 * Shuts down the JavaDB database upon application shut down:
	 **************************************************************************************/
	@Override
	public void cleanup() {
		super.cleanup();
		try {
			// Derby reports a successful shutdown by throwing an SQLException, so reaching the
			// catch is expected here.
			DriverManager.getConnection(DERBY_URL_PREFIX + dbName + ";shutdown=true;");
		} catch (Throwable t) {
			UVCLogger.logException(t, t.toString(), false);
		}
	}

	/**************************************************************************************
	 * This function performs any specific conversion required for the specific type of
	 * database that is being used.
	 * 
	 * @param sql the SQL script to run
	 * @return the same SQL script converted to run on the specific database that this
	 *         connection is managing
	 **************************************************************************************/
	@Override
	public String convertScriptToNativeDb(String sql) {
		return sql;
	}

	/**************************************************************************************
	 * Builds the script that declares a Derby temporary table.
	 **************************************************************************************/
	@Override
	protected String getCreateTempTableScript(String tableName, String columns) {
		// A Derby declared temporary table lives in the SESSION schema for one connection only.
		// PRESERVE ROWS keeps its rows across commits.
		return "DECLARE GLOBAL TEMPORARY TABLE " + tableName + " ( " + columns
			+ " ) ON COMMIT PRESERVE ROWS NOT LOGGED";
	}

	/**************************************************************************************
	 * Opens a connection to the embedded Derby database, creating the database if needed.
	 * 
	 * @param url not used; the URL is built from the database name
	 * @return a connection to the database
	 **************************************************************************************/
	@Override
	protected Connection getConnectionImpl(String url) throws SQLException {

		// The url argument is ignored. create=true makes the first connection create the database;
		// attributes are separated by ';'.
		String url2 = DERBY_URL_PREFIX + dbName + ";create=true;";

		if (connectionProperties.getProperty("dataEncryption") != null) {
			url2 += "dataEncryption=true;";
		}
		if (connectionProperties.getProperty("bootPassword") != null) {
			url2 += "bootPassword=" + connectionProperties.getProperty("bootPassword");
		}

		try {

			return DriverManager.getConnection(url2);

		} catch (Exception e) {

			// On a create failure, the existing directory is renamed to a unique name and one
			// retry is made. Otherwise the original exception is rethrown, and the old data stays
			// under the new name.
			if (e.toString().startsWith("java.sql.SQLException: Failed to create database")) {

				if (new File(System.getProperty("derby.system.home") + File.separatorChar + dbName)
					.renameTo(FileUtils.createUniqueFile(System.getProperty("derby.system.home"),
						dbName, true))) {
					return DriverManager.getConnection(url2);
				}
			}

			throw e;
		}
	}

	private Properties createConnectionProperties() {

		connectionProperties = new Properties();
		connectionProperties.setProperty("dataEncryption", "True");
		connectionProperties.setProperty("bootPassword", "BOOT_PASSWORD_PLACEHOLDER");

		return connectionProperties;
	}

	/**************************************************************************************
	 * Sets up a local database directory to use.
	 *               
	 * @param appHomeDir the name of the directory relative to the ini directory
	 *               to store application files
	 **************************************************************************************/
	protected final void setDatabaseDir(String appHomeDir) {
		String iniDir = Utils.getIniDirectory();
		// Joined with no separator, so iniDir must end with one; for example, "ini/" + "db" gives
		// "ini/db".
		String dbDir = iniDir + appHomeDir;
		// This JVM-wide property applies to every Derby database in the process.
		System.setProperty("derby.system.home", dbDir); //Sets db directory
		UVCLogger.log("Db Dir: " + dbDir);
	}

	/***************************************************************************
	 * Returns the local database directory.
	 **************************************************************************/
	@Override
	public String getDBSystemDir() {
		return System.getProperty("derby.system.home");
	}
}
