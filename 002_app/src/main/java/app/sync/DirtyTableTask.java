/*
 * Runs one table's sync as a Runnable, stores the outcome in its slot of a shared results array
 * and signals the matching completion flag on every exit path. With pushFirst it first pushes
 * local changes and stops there if that fails. It then pulls server changes one user code at a
 * time, starting with the session user when the table does not know it yet.
 */
package app.sync;

import com.dorritix.CompletionFlag;
import com.dorritix.utils.UVCLogger;

class DirtyTableTask implements Runnable {
	final LocalTableManager owner;
	final boolean pushFirst;
	final boolean[] results;
	final int slot;
	final SyncTable tableSync;
	final CompletionFlag[] tasks;

	DirtyTableTask(LocalTableManager owner, boolean flag, boolean[] aflag, int i, SyncTable tableSync, CompletionFlag[] acompletionflag) {
		this.owner = owner;
		pushFirst = flag;
		results = aflag;
		slot = i;
		this.tableSync = tableSync;
		tasks = acompletionflag;
	}

	public void run() {
		int lastCode = -1;
		if (pushFirst) {
			try {
				results[slot] = owner.syncLocalChangesToServer(tableSync.getTableName());
			} catch (Throwable t) {
				UVCLogger.logException(t, tableSync.getTableName() + ": ", true);
			}
			// If the push threw, the slot keeps its earlier value, so a throw stops the task only
			// when that value is false.
			if (!results[slot]) {
				tasks[slot].signal();
				return;
			}
		}
		int code;
		// The session user goes first if the table does not know it yet
		while ((code = ((lastCode == -1)&&!tableSync.hasUser(owner.serverSession.getUserIDCode())?
				owner.serverSession.getUserIDCode() : tableSync.findUserCode(null))) != -1 && code != lastCode) {
			// Stopping when the same code comes back twice keeps the loop from repeating forever
			// if findUserCode keeps returning one user; each pass overwrites the slot, so the last
			// pull decides the result.
			lastCode = code;
			try {
				results[slot] = owner.syncServerChangesToLocal(code, tableSync.getTableName(), false, 0);
			} catch (Throwable t) {
				UVCLogger.logException(t, tableSync.getTableName() + ": ", true);
			}
		}
		tasks[slot].signal();
	}
}
