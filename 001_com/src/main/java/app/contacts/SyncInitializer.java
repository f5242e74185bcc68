/*
 * Runs background setup for the owner's session: it makes sure a machine id is set, records the
 * local machine through UserPreferencesQuery, and starts the last-sync-date override when local
 * caching is on. It then signals completion for waiting callers; if any step throws, completion is
 * not signalled.
 */
package app.contacts;

import com.dorritix.WaitableFlag;
import com.dorritix.utils.Utils;
import app.attachments.UserPreferencesQuery;

class SyncInitializer implements Runnable {

    final WaitableFlag completion;
	final UserPreferences owner;

	SyncInitializer(UserPreferences owner, WaitableFlag completion) {
	    this.owner = owner;
	    this.completion = completion;
	}

	public void run() {
	    if (owner.machineId == null || owner.machineId.length() == 0) {
	        owner.machineId = "V1-" + Utils.getHostNameHash();
	    }
	    UserPreferencesQuery.updateUserLocalMachine(owner.session, owner, false);

	    if (owner.session.isLocalCachingEnabled()) {
		 	// Set LastSyncDate override
	        owner.session.getLocalManager().getTableManager().initLastSyncDateOverride();
	    }

		completion.signal();
	}
}
