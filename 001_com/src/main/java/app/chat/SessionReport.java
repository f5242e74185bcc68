package app.chat;

import app.db.StatusReportLog;
import app.localdb.LocalDatabaseManager;

import com.dorritix.WebDevAppBase;
import com.dorritix.core.AbstractApplication;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.services.StatusBarInterface;
import com.dorritix.utils.UVCLogger;

import java.lang.reflect.Constructor;

/**
 * The application's server session: connects through the routers, hands
 * connection status to the status bar and opens the local cache database.
 */
public class SessionReport extends ServerConnector {

	private WebDevAppBase application;

	public SessionReport(StatusReportLog window, SessionInfo[][] serverList, WebDevAppBase application) {
		super(window, serverList);
		this.application = application;
	}

	@Override
	protected MessageConnection createConnection() {
		return new CommandHandler(application);
	}

	/**
	 * connectionHandler is cast to StatusReportLog, so it must be one.
	 */
	@Override
	public void onStatusChanged(int serIndex, String serInfo, StatusBarInterface.Status status) {
		((StatusReportLog) connectionHandler).updateStatus(serIndex, serInfo, status);
	}

	@Override
	public AbstractLocalDatabaseManager getLocalDatabaseAt(int number) {
		// Cleared first, so a missing class or a failed constructor returns null and leaves no
		// earlier database behind.
		localDatabase = null;
		if (LocalDatabaseManager.localDatabaseClass != null) {
			try {
				// The class needs a public (String, String, AbstractApplication) constructor. For
				// example, number 3 opens "UVCDb3".
				Constructor constructor = LocalDatabaseManager.localDatabaseClass.getConstructor(String.class,
						String.class,
						AbstractApplication.class);
				localDatabase = (AbstractLocalDatabaseManager) constructor.newInstance("UVCDb" + number, "Database", application);
			} catch (Throwable t) {
				UVCLogger.logException(t, null, true);
			}
		}
		return localDatabase;
	}

}
