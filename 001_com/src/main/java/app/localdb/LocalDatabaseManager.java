/*
 * H2 database manager for the local cache. Construction removes an existing on-disk database for
 * names containing "UVCDb". Table lookups send two table names to their own result-set classes and
 * pass the rest to the parent. The table manager it creates is a LocalTableManager, which
 * resetLocalDatabase then uses to drop all tables.
 */
package app.localdb;

import app.attachments.FileAttachmentsDb;
import app.db.AbstractCachedResultSet;
import app.db.H2DatabaseManager;
import com.dorritix.mail.procedures.EmailProcedures;
import com.dorritix.core.AbstractApplication;
import com.dorritix.database.AbstractLocalDatabaseTableManager;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.Utils;

import java.io.File;

public final class LocalDatabaseManager extends H2DatabaseManager
{
	// the class the session instantiates for the local cache database (set at start-up)
	public static Class localDatabaseClass = null;

	public LocalDatabaseManager(String name, String path, AbstractApplication application)
	{
		super(name, path, application);
		deleteDatabaseFile(name, path);
	}

	private void deleteDatabaseFile(String name, String path)
	{
		String iniDir = Utils.getIniDir();
		// The directory is built by plain concatenation, so iniDir must end with a separator:
		// iniDir "/ini/", path "db" and name "UVCDb1" give "/ini/db/H2UVCDb1".
		String dbPath = iniDir + path + File.separatorChar + "H2" + name;

		// delete only if name contains UVCDb
		if(!name.contains("UVCDb"))
			return;

		// The directory itself is removed only after deleteContents reports success.
		if(FileUtils.deleteContents(new File(dbPath), true))
			new File(dbPath).delete();

	}

	@Override
	public AbstractCachedResultSet getDatabaseObjectInstance(String tableName, int objectType, AbstractApplication application, boolean writable)
	{
		if ("FileAttachmentsDb".equals(tableName))
			return new FileAttachmentsDb(objectType, application, writable);
		else if("EmailAccountsDb".equals(tableName))
			return new EmailProcedures(objectType, application, writable);
		else
			return super.getDatabaseObjectInstance(tableName, objectType, application, writable);
	}

	@Override
	public AbstractLocalDatabaseTableManager getNewTableManagerInstance(AbstractApplication application)
	{
		LocalTableManager localTableManager = new LocalTableManager(application);
		setTableManager(localTableManager);
		return localTableManager;
	}

	@Override
	public boolean resetLocalDatabase()
	{
		// The cast relies on the table manager being the one set by getNewTableManagerInstance.
		return ((LocalTableManager) getTableManager()).dropAllTables(true);
	}
}
