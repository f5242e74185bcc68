/*
 * Manages the H2 local database for sync. At construction it wipes one stale database directory.
 * It builds FileAttachmentsDb and EmailAccountsDb objects itself and passes every other class name
 * to the superclass. It creates and registers a LocalTableManager, and a reset later drops all
 * tables through that same manager.
 */
package app.sync;

import app.fileattachments.FileAttachmentsDb;
import com.dorritix.core.AbstractApplication;
import com.dorritix.database.AbstractLocalDatabaseTableManager;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.Utils;
import app.database.DatabaseObject;
import app.database.H2DatabaseManager;
import email.accounts.EmailAccountsDb;

import java.io.File;

public final class LocalDatabaseManager
extends H2DatabaseManager {

    public LocalDatabaseManager(String databaseName, String subDirectory, AbstractApplication application) {
        super(databaseName, subDirectory, application);
        this.deleteStaleDatabase(databaseName, subDirectory);
    }

    private void deleteStaleDatabase(String databaseName, String subDirectory) {
        String iniDir = Utils.getIniDirectory();
        // The path is the ini directory, then the subdirectory, a separator, and "H2" plus the
        // name; for example, subdirectory "db" and name "UVCDb" give "<ini>db" + separator +
        // "H2UVCDb".
        String dbName = iniDir + subDirectory + File.separatorChar + "H2" + databaseName;
        // Only names containing "UVCDb" are deleted; any other name returns without touching the
        // disk.
        if (databaseName.indexOf("UVCDb") == -1) {
            return;
        }
        // The directory itself is removed only if clearing its contents reported success.
        if (FileUtils.deleteDirectoryContents(new File(dbName), true)) {
            new File(dbName).delete();
        }
    }

    @Override
    public DatabaseObject getDatabaseObjectInstance(String dbClassName, int dbID, AbstractApplication application, boolean readOnly) {
        if ("FileAttachmentsDb".equals(dbClassName)) {
            return new FileAttachmentsDb(dbID, application, readOnly);
        }
        if ("EmailAccountsDb".equals(dbClassName)) {
            return new EmailAccountsDb(dbID, application, readOnly);
        }
        return super.getDatabaseObjectInstance(dbClassName, dbID, application, readOnly);
    }

    @Override
    public AbstractLocalDatabaseTableManager getNewTableManagerInstance(AbstractApplication app) {
        LocalTableManager localTableManager = new LocalTableManager(app);
        // The manager is registered here, and resetLocalDatabase depends on this because it casts
        // getTableManager() to LocalTableManager.
        this.setTableManager(localTableManager);
        return localTableManager;
    }

    @Override
    public boolean resetLocalDatabase() {
        return ((LocalTableManager)this.getTableManager()).dropAllTables(true);
    }
}
