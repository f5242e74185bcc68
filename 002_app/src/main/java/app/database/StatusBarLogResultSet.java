/*
 * Extends FileItemUpdater with a status bar and an associated user. It adds user details to the
 * diagnostic log and drives the status bar from status updates. generateLog and createConnection
 * both read the user field as it stands at call time, so setUser must be called first for the user
 * to be included.
 */
package app.database;

import app.attachments.AttachmentUploader;
import app.chat.net.DatabaseManagerFactory;
import app.chat.net.OfflineCapableConnection;
import app.chat.net.Record;
import app.prefs.UserSettings;

import com.dorritix.AppContext;
import com.dorritix.services.StatusBarInterface;

import java.io.StringWriter;

public class StatusBarLogResultSet extends FileItemUpdater {

	/***************************************************************************
	 * Status bar in which to display loading status.
	 **************************************************************************/
	protected StatusBarInterface statusBar;

	/***************************************************************************
	 * Associated user.
	 **************************************************************************/
	private AppContext user;

	/***************************************************************************
	 * Constructor.
	 **************************************************************************/
	public StatusBarLogResultSet(Record[][] arrayOfColumns, int indexOfSpecialMask,
		int indexOfSpecialField, StatusBarInterface statusBar) {
		super(arrayOfColumns, indexOfSpecialMask, indexOfSpecialField);
		this.statusBar = statusBar;
	}

	/***************************************************************************
	 * Sets the associated user.
	 **************************************************************************/
	public void setUser(AppContext user) {
		this.user = user;
	}

	/***************************************************************************
	 * Writes a log of this object's state.
	 **************************************************************************/
	@Override
	public void generateLog(StringWriter out, boolean extraVerbose) {
		super.generateLog(out, extraVerbose);
		// Without a user, only the inherited log and the active transfers are written. The email
		// summary is added only when present, and the preference data is cast to UserSettings.
		if (user != null) {
			if (user.getEmailUtils() != null) { //Add the last send email query results if there were any
				out.write(user.getEmailUtils().getSummary());
			}
			((UserSettings) user.getUserPreferenceData()).writeSettings(out);
		}
		AttachmentUploader.writeActiveTransfers(out);
	}

	/***************************************************************************
	 * Creates the connection used to execute the command.
	 **************************************************************************/
	@Override
	protected OfflineCapableConnection createConnection() {
		// The connection is built with the current user field, which is null if setUser has not
		// run yet.
		return new DatabaseManagerFactory(this, application, user);
	}

	/**
	 * A status of -1 shows the online state with progress 0; any other status shows the busy state
	 * at 100 + status, so 25 gives 125. Nothing happens when there is no status bar.
	 */
	public void updateStatus(int status, String msgKey, StatusBarInterface.Status statusType) {
		if (statusBar != null) {
			if (status == -1) {
				statusBar.updateStatusBar(StatusBarInterface.ActionType.ONLINESTATUS, 0, msgKey,
					statusType, null);
			} else {
				statusBar.updateStatusBar(StatusBarInterface.ActionType.BUSYSTATUS, 100 + status,
					msgKey, statusType, null);
			}
		}
	}
}
