/*
 * Sends one FileAttachmentEvent, tagged as a file refresh, to every refresh listener held by
 * UserPreferences.
 */
package app.contacts;

import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.core.RefreshScreenInterface.RefreshType;

import java.util.ArrayList;

class FileRefreshNotifier implements Runnable {

	final FileAttachmentEvent request;
	final UserPreferences owner;

	FileRefreshNotifier(UserPreferences owner, FileAttachmentEvent request) {
	    this.owner = owner;
	    this.request = request;
	}

	public void run() {
		// Every registered listener gets the same FileAttachmentEvent, in list order.
		for (RefreshScreenInterface refreshed : (ArrayList<RefreshScreenInterface>) owner.refreshListeners) {
			refreshed.refreshScreen(RefreshType.REFRESHFILES, request);
		}
	}
}
