package com.dorritix;

import app.db.StatusReportLog;
import com.dorritix.ui.SwingHelper;

class SignOutThread extends Thread {
	final WebDev webDev;

	SignOutThread(WebDev webdev) {
		this.webDev = webdev;
	}

	/**
	 * Signs out on its own thread, then tears down the desktop indicator.
	 */
	public void run() {
		if (!this.webDev.connection.isSignOutInProgress()) {
			SwingHelper.debugMode = true;
			StatusReportLog.shuttingDown = true;
		}

		// A Thread can only be started once, so it is started only if it has not been started yet.
		if (this.webDev.keepAliveThread != null
				&& this.webDev.keepAliveThread.getState() == Thread.State.NEW) {
			this.webDev.keepAliveThread.retryLimit = 14;
			this.webDev.keepAliveThread.start();
		}

		this.webDev.signOut(true, false);
		this.webDev.desktopIndicator.cleanup();
	}
}
