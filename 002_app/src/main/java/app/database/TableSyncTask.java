/*
 * Runs slowSyncTable for one dirty table of a single-user sync on behalf of syncTablesForUser. It
 * stores the result in that table's slot and signals that table's flag. keepAlive holds the
 * caller's blockOnUserInput and is passed inverted as blockOnLocks.
 */
package app.database;

import com.dorritix.CompletionFlag;
import com.dorritix.database.AbstractLocalDatabaseTableManager;

class TableSyncTask implements Runnable {

	final boolean[] results;

	final int index;

	final AbstractLocalDatabaseTableManager manager;

	final int userCode;

	final String[] tableNames;

	final boolean keepAlive;

	final CompletionFlag[] pools;

	final DatabaseObject owner;

	TableSyncTask(DatabaseObject owner, boolean[] successPool, int i,
		AbstractLocalDatabaseTableManager tableMgr, int userCode,
		String[] tableNames1, boolean blockOnUserInput, CompletionFlag[] pool) {
		this.owner = owner;
		this.results = successPool;
		this.index = i;
		this.manager = tableMgr;
		this.userCode = userCode;
		this.tableNames = tableNames1;
		this.keepAlive = blockOnUserInput;
		this.pools = pool;
	}

	public void run() {
		results[index] = owner.slowSyncTable(manager, userCode, tableNames[index],
			!keepAlive);
		pools[index].signal();
	}
}
