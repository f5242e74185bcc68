package app.prefs;

import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.core.RefreshScreenInterface.RefreshType;

import java.util.ArrayList;

class FileRefreshNotifier implements Runnable {

	final FileChangeData request;
	final UserSettings owner;

	FileRefreshNotifier(UserSettings owner, FileChangeData request) {
	    this.owner = owner;
	    this.request = request;
	}

	public void run() {
		// Every registered listener gets the same FileChangeData, in list order.
		for (RefreshScreenInterface refreshed : (ArrayList<RefreshScreenInterface>) owner.refreshListeners) {
			refreshed.refreshScreen(RefreshType.REFRESHFILES, request);
		}
	}
}
