/*
 * Runs the local cache database on embedded Apache Derby. The constructor points derby.system.home
 * at a directory under the app's ini folder, fills connection properties that turn on encryption
 * with a boot password, and loads the embedded driver. getConnectionImpl then builds the JDBC URL
 * from the database name and those properties. If Derby cannot create the database, the existing
 * directory is renamed aside and the connection is retried once. cleanup shuts the database down.
 */
package app.db;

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

public class DerbyLocalDatabaseManager extends AbstractLocalDatabaseManager {
  /**
   * Filled by createDefaultProperties in the constructor; getConnectionImpl turns these entries
   * into URL attributes.
   */
  protected Properties connectionProperties = null;
	
	private static final String DRIVER_CLASS = "org.apache.derby.jdbc.EmbeddedDriver";
	private static final String URL_PREFIX = "jdbc:derby:";

	public DerbyLocalDatabaseManager(String dbName, String dbDirectory, AbstractApplication application) {
		super(dbName, application);
		setDbDirectory(dbDirectory);
		this.connectionProperties = createDefaultProperties();
		loadDatabaseDriver(DRIVER_CLASS);
	}
	
	public void setTableManager(AbstractLocalDatabaseTableManager tableManager) {
		this.tableManager = tableManager;
	}

	/**
	 * Shuts down the embedded Derby database.
	 */
	@Override
	public void cleanup() {
		super.cleanup();
		try {
			// Derby reports a completed shutdown by throwing an SQLException, so the catch also
			// logs the normal case.
			DriverManager.getConnection(URL_PREFIX + dbName + ";shutdown=true;");
		} catch (Throwable err) {
			UVCLogger.logException(err, err.toString(), false);
		}
	}
	
	@Override
	public String convertScriptToNativeDb(String createScript) {
		return createScript;
	}

	@Override
	protected String getCreateTempTableScript(String tableName, String columns) {
		return "DECLARE GLOBAL TEMPORARY TABLE " + tableName + " ( " + columns + " ) ON COMMIT PRESERVE ROWS NOT LOGGED";
	}

	@Override
	protected Connection getConnectionImpl(String dbDirectory) throws SQLException {
	    String connectionURL = URL_PREFIX + dbName + ";create=true;";
	    
		// Only whether each property is present is checked. With both set, the URL becomes
		// jdbc:derby:<dbName>;create=true;dataEncryption=true;bootPassword=<value>.
		if (connectionProperties.getProperty("dataEncryption") != null) {
			connectionURL = connectionURL + "dataEncryption=true;";
		}
		
		if (connectionProperties.getProperty("bootPassword") != null) {
			connectionURL = connectionURL + "bootPassword=" + connectionProperties.getProperty("bootPassword");
		}
		
		try {
			return DriverManager.getConnection(connectionURL);
		} catch (Exception err) {
			// Move an unusable database directory aside and retry once
			if (err.toString().startsWith("java.sql.SQLException: Failed to create database") && new File(System.getProperty("derby.system.home") + File.separatorChar + dbName).renameTo(FileUtils.createUniqueFile(System.getProperty("derby.system.home"), dbName, true))) {
				// The retry happens only if the rename succeeded, and a second failure propagates;
				// any other error is rethrown below.
				return DriverManager.getConnection(connectionURL);
			}
			
			throw err;
		}
	}
	
	private Properties createDefaultProperties() {
		connectionProperties = new Properties();
			connectionProperties.setProperty("dataEncryption","True");
			connectionProperties.setProperty("bootPassword","<BOOT_PASSWORD>");
			
		return connectionProperties;
	}
	
	protected final void setDbDirectory(String dbDirectory) {
        //Set the db system directory.
		String currentIniDrive = Utils.getIniDir();
		String fullPath = currentIniDrive + dbDirectory;
		// A JVM-wide setting, so it applies to every embedded Derby database in the process; the
		// constructor sets it before loading the driver.
		System.setProperty("derby.system.home", fullPath);
		UVCLogger.logInfo("Db Dir: " + fullPath);
	}

	@Override
	public String getDBSystemDir() {
		return System.getProperty("derby.system.home");
	}
}
