/*
 * Uploads one table's local edits to the server on a worker thread for uploadDirtyTables. It
 * writes the outcome into its own slot of the shared results array and then signals its own flag.
 */
package app.database;

import com.dorritix.CompletionFlag;
import com.dorritix.database.AbstractLocalDatabaseTableManager;
import com.dorritix.utils.UVCLogger;

class LocalChangesUploadTask implements Runnable {

	final boolean[] results;

	final int index;

	final AbstractLocalDatabaseTableManager manager;

	final String[] tableNames;

	final CompletionFlag[] pools;

	final DatabaseObject owner;

	LocalChangesUploadTask(DatabaseObject owner, boolean[] successPool, int i,
		AbstractLocalDatabaseTableManager tableMgr, String[] tableNames,
		CompletionFlag[] pool) {
		this.owner = owner;
		this.results = successPool;
		this.index = i;
		this.manager = tableMgr;
		this.tableNames = tableNames;
		this.pools = pool;
	}

	public void run() {
		try {
			results[index] = manager.syncLocalChangesToServer(tableNames[index]);
		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
		}
		// The flag is signalled even after an exception, which leaves the slot false, so the
		// waiting caller is released.
		pools[index].signal();
	}
}
