/*
 * Pulls server changes for one table and sync type, then records the new sync dates under the
 * table lock. The caller either runs it inline or hands it to the thread pool and waits on a
 * CompletionFlag. The result is stored in the package-visible success field. Every path ends by
 * releasing the connection, clearing the user lock and signalling completion.
 */
package app.sync;

import com.dorritix.CompletionFlag;
import com.dorritix.utils.UVCLogger;

import java.sql.Connection;
import java.util.Date;

class ServerChangesSync
implements Runnable {

    boolean success;

    private SyncTable table;

    private Connection connection;

    private int syncType;

    private boolean forceSync;

    private boolean notifyChanged;

    private Date lastSyncDate;

    private int retryCount;

    private CompletionFlag completion;
    final LocalTableManager manager;

    ServerChangesSync(LocalTableManager manager, Connection connection, int syncType, SyncTable table, boolean forceSync, boolean notifyChanged, Date lastSyncDate, int retried) {
        this.manager = manager;
        this.success = false;
        this.completion = new CompletionFlag();
        this.connection = connection;
        this.syncType = syncType;
        this.table = table;
        this.forceSync = forceSync;
        this.notifyChanged = notifyChanged;
        this.lastSyncDate = lastSyncDate;
        this.retryCount = retried;
    }

    boolean startOrRun() {
        // hand the work to the thread pool and wait for it, otherwise run it on the calling thread
        if (this.table.isCancelled() && this.retryCount > 0) {
            this.manager.application.getThreadPool().invokeInBackground(this);
            return this.completion.awaitSignal(this.retryCount);
        }
        this.run();
        // The inline path returns true whatever happens; the outcome of the run is left in
        // success.
        return true;
    }

    public void run() {
        try {
            // Entries 0 and 1 are the table's two sync dates for this sync type, and a missing
            // date becomes the epoch, Date(0).
            Date[] lastSync = new Date[]{this.table.getSyncDate(this.syncType, 0), this.table.getSyncDate(this.syncType, 1)};
            if (lastSync[0] == null) {
                lastSync[0] = new Date(0L);
            }
            if (lastSync[1] == null) {
                lastSync[1] = new Date(0L);
            }
            // The same array is passed on to updateLastSync, so any values the syncer writes into
            // it are the ones recorded.
            this.success = this.table.createSyncer(false).syncServerChanges(this.manager.serverSession, this.connection, this.syncType, lastSync, this.table, this.forceSync);
            if (this.success) {
                // A lock failure throws, which is caught below, logged, and turned into success =
                // false.
                if (!this.table.lockTable()) {
                    throw new Exception("Failed to obtain table lock on " + this.table.getTableName());
                }
                try {
                    // This is a reference comparison, so user state is cleared only if the table
                    // still holds the exact Date object captured when this task was built.
                    if (this.lastSyncDate == this.table.getLastUserSync(this.syncType)) {
                        this.table.markUserState(this.syncType, false);
                    }
                    this.manager.updateLastSync(this.connection, this.table, this.table.getTableName(), this.syncType, lastSync[0], lastSync[1], this.notifyChanged);
                }
                finally {
                    this.table.unlockTable();
                }
            }
        }
        catch (Throwable e) {
            UVCLogger.logException(e, this.table.getTableName() + ": ", true);
            this.success = false;
        }
        // This runs after both success and failure, so the connection is released and the waiter
        // in startOrRun is always woken.
        this.manager.localDatabase.releaseConnection(this.connection, this.success);
        this.table.setUserLocked(this.syncType, false);
        this.completion.signal();
    }
}
