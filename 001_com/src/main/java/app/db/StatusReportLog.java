/*
 * Extends the record-set pool's log and session handling with the app's own debug output, session
 * type and status-bar updates. generateLog adds web session debug info, user preference details
 * and an active-window line after the base log, then ends with attachment-saver debug info.
 * setSession must be called first for the application parts to appear.
 */
package app.db;

import app.chat.InteractiveConnection;
import app.chat.SessionReport;
import app.chat.SessionInfo;
import app.contacts.UserPreferences;
import app.attachments2.AttachmentSaver;

import com.dorritix.WebDevAppBase;
import com.dorritix.services.StatusBarInterface;
import com.dorritix.services.StatusBarInterface.ActionType;
import com.dorritix.services.StatusBarInterface.Status;

import java.io.StringWriter;

public class StatusReportLog extends RecordSetPool {
	
	protected StatusBarInterface statusBar;
	
	private WebDevAppBase application;

	public StatusReportLog(SessionInfo[][] statusURLs, int repostAttempts, int repostInterval, StatusBarInterface statusBar) {
		super(statusURLs, repostAttempts, repostInterval);
		this.statusBar = statusBar;
	}
	
	public void setSession(WebDevAppBase session) {
		this.application = session;
	}

	/**
	 * @see RecordSetPool#generateLog(StringWriter, boolean)
	 */
	@Override
	public void generateLog(StringWriter writer, boolean limitMessageLengths) {
		super.generateLog(writer, limitMessageLengths);

		if (application != null) {
			if (application.getWebDevSession() != null) {
				writer.write(application.getWebDevSession().getDebugInfo());
			}
			((UserPreferences) application.getUserPreferenceData()).writeDebugInfo(writer);
			if (application.getMenuBuilder() != null) {
				writer.write("Active Windows: " + application.getStatusCode() + "\r\n");
			}
		}

		AttachmentSaver.writeDebugInfo(writer);
	}

	/**
	 * @see RecordSetPool#createSession()
	 */
	@Override
	protected InteractiveConnection createSession() {
		// The session receives this log, the inherited dataGrid and the application, which is null
		// until setSession is called.
		return new SessionReport(this, dataGrid, application);
	}
	
	public void updateStatus(int j, String urlStatusMessage, Status status) {
		if (statusBar != null) {
			// A j of -1 updates the online-status slot 0; any other j updates busy-status slot 100
			// + j, so j = 2 uses slot 102. Nothing happens without a status bar.
			if (j == -1) {
				statusBar.updateStatusBar(ActionType.ONLINESTATUS, 0, urlStatusMessage, status, null);
			} else {
				statusBar.updateStatusBar(ActionType.BUSYSTATUS, 100 + j, urlStatusMessage, status, null);
			}
		}
	}
}
