package app.prefs;

import com.dorritix.CompletionFlag;
import com.dorritix.utils.Utils;
import app.fileattachments.UserDataQuery;

class SyncInitializer implements Runnable {

    final CompletionFlag completion;
	final UserSettings owner;

	SyncInitializer(UserSettings owner, CompletionFlag completion) {
	    this.owner = owner;
	    this.completion = completion;
	}

	public void run() {
	    // A null or empty uniqueId is replaced before the machine record is saved, so the save
	    // always carries an id.
	    if (owner.uniqueId == null || owner.uniqueId.length() == 0) {
	        owner.uniqueId = "V1-" + Utils.getHostNameHash();
	    }
	    UserDataQuery.saveUserLocalMachine(owner.userDatabase, owner, false);

	    if (owner.userDatabase.isLocalCachingEnabled()) {
		 	// Set LastSyncDate override
	        owner.userDatabase.getLocalResultSet().getTableManager().initLastSyncDateOverride();
	    }

		completion.signal();
	}
}
