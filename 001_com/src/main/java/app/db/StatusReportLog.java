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
	
	private WebDevAppBase session2;

	public StatusReportLog(SessionInfo[][] statusURLs, int repostAttempts, int repostInterval, StatusBarInterface statusBar) {
		super(statusURLs, repostAttempts, repostInterval);
		this.statusBar = statusBar;
	}
	
	public void setSession(WebDevAppBase session) {
		this.session2 = session;
	}

	/**
	 * @see RecordSetPool#generateLog(StringWriter, boolean)
	 */
	@Override
	public void generateLog(StringWriter writer, boolean limitMessageLengths) {
		super.generateLog(writer, limitMessageLengths);

		if (session2 != null) {
			if (session2.getWebDevSession() != null) {
				writer.write(session2.getWebDevSession().getDebugInfo());
			}
			((UserPreferences) session2.getUserPreferenceData()).writeDebugInfo(writer);
			if (session2.getMenuBuilder() != null) {
				writer.write("Active Windows: " + session2.getStatusCode() + "\r\n");
			}
		}

		AttachmentSaver.writeDebugInfo(writer);
	}

	/**
	 * @see RecordSetPool#createSession()
	 */
	@Override
	protected InteractiveConnection createSession() {
		return new SessionReport(this, dataGrid, session2);
	}
	
	public void updateStatus(int j, String urlStatusMessage, Status status) {
		if (statusBar != null) {
			if (j == -1) {
				statusBar.updateStatusBar(ActionType.ONLINESTATUS, 0, urlStatusMessage, status, null);
			} else {
				statusBar.updateStatusBar(ActionType.BUSYSTATUS, 100 + j, urlStatusMessage, status, null);
			}
		}
	}
}
