/*
 * Runs the background download for each listed user, skipping entries equal to 0, and then clears
 * the shared slow-sync flag.
 */
package app.database;

class SlowSyncTask implements Runnable {

	final int[] users;

	final DatabaseObject owner;

	SlowSyncTask(DatabaseObject owner, int[] users) {
		this.owner = owner;
		this.users = users;
	}

	public void run() {
		for (int i = 0; i < users.length; ++i) {
			if (users[i] != 0)
				owner.syncTables(SyncDirection.SERVERTOLOCAL, new int[] { users[i] }, true);
		}
		synchronized (DatabaseObject.syncLock) {
			DatabaseObject.slowSyncRunning = false;
		}
	}
}
