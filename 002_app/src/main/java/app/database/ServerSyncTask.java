/*
 * Runs syncTablesForUser for one user of a multi-user sync. It stores the outcome in that user's
 * slot and signals that user's flag, so syncTablesForUsers can collect every result.
 */
package app.database;

import com.dorritix.CompletionFlag;

class ServerSyncTask implements Runnable {

	final boolean[] results;

	final int index;

	final String[] tableNames;

	final int[] userCodes;

	final boolean keepAlive;

	final CompletionFlag[] pools;

	final DatabaseObject owner;

	ServerSyncTask(DatabaseObject owner, boolean[] successPool, int i, String[] tableNames1,
		int[] users, boolean blockOnUserInput, CompletionFlag[] pool) {
		this.owner = owner;
		this.results = successPool;
		this.index = i;
		this.tableNames = tableNames1;
		this.userCodes = users;
		this.keepAlive = blockOnUserInput;
		this.pools = pool;
	}

	public void run() {
		results[index] = owner.syncTablesForUser(tableNames, userCodes[index], keepAlive);
		pools[index].signal();
	}
}
