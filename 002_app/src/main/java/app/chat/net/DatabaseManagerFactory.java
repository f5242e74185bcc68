/*
 * Supplies the server-list connection with admin command connections, status-bar updates and local
 * database managers. Managers are built by reflection from the shared static databaseClass, which
 * must be assigned before getDatabase can return anything but null.
 */
package app.chat.net;

import com.dorritix.AppContext;
import com.dorritix.core.AbstractApplication;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.services.StatusBarInterface;
import com.dorritix.utils.UVCLogger;
import app.database.StatusBarLogResultSet;

import java.lang.reflect.Constructor;

public class    DatabaseManagerFactory extends ServerListConnection {

    /**
     * Shared by every instance, so assigning it changes which class all factories build.
     */
    public static Class databaseClass = null;
    private AppContext application2;

    public DatabaseManagerFactory(StatusBarLogResultSet window, Record serverList[][], AppContext application2) {
        super(window, serverList);
        this.application2 = application2;
    }

    @Override
    protected MessengerConnection createConnection() {
        return new AdminCommandHandler(application2);
    }

    @Override
    public void onStatusChanged(int serIndex, String serInfo, StatusBarInterface.Status status) {
        ((StatusBarLogResultSet)resultSet).updateStatus(serIndex, serInfo, status);
    }

    @Override
    public AbstractLocalDatabaseManager getDatabase(int number) {
        // Clearing the inherited field first means a skipped or failed build returns null, not an
        // earlier manager.
        localDatabase = null;
        if (databaseClass != null) {
            try {
                // The class needs a public (String, String, AbstractApplication) constructor, and
                // application2 must be an AbstractApplication at runtime.
                Constructor constructor = databaseClass.getConstructor(String.class,
                        String.class,
                        AbstractApplication.class);
                // For number 3 the database name is "UVCDb3".
                localDatabase = (AbstractLocalDatabaseManager) constructor.newInstance("UVCDb"+number, "Database",application2);
            } catch (Throwable t) {
               // Any reflection or constructor failure is logged here, and null is returned.
               UVCLogger.logException(t, null,true);
            }
        }
        return localDatabase;
    }

}
