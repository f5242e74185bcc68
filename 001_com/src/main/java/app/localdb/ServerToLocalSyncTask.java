/*
 * Downloads server changes for one table and user into the local database, either on a pool thread
 * or on the caller's thread. run borrows a pooled connection and fills the two last-sync dates. It
 * then lets the table's handler sync the rows and, under the table lock, records the advanced
 * dates. After the try block, both exit paths release the connection, clear the synchronizing flag
 * and signal the waiter that a timed runAsync waits on. The outcome is left in succeeded.
 */
package app.localdb;

import app.sync.SyncTable;
import com.dorritix.WaitableFlag;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.sql.Connection;
import java.util.Date;

class ServerToLocalSyncTask implements Runnable {
   private final SyncTable tableInfo;
   private final int userCode;
   private final boolean fullResync;
   private final boolean lockTable;
   private final Date lastSeen;
   private final int timeoutMillis;
   private final WaitableFlag waiter;
   final LocalTableManager owner;
   boolean succeeded;

   ServerToLocalSyncTask(LocalTableManager owner, int userCode, SyncTable tableInfo, boolean fullResync, boolean lockTable, Date lastSeen, int timeoutMillis) {
      this.owner = owner;
      this.succeeded = false;
      this.waiter = new WaitableFlag();
      this.userCode = userCode;
      this.tableInfo = tableInfo;
      this.fullResync = fullResync;
      this.lockTable = lockTable;
      this.lastSeen = lastSeen;
      this.timeoutMillis = timeoutMillis;
   }

   /**
    * Background mode needs both background sync enabled and a positive timeout, and returns what
    * the bounded wait reports. Otherwise run executes on the calling thread and this returns true
    * even if the sync failed, so callers must check succeeded.
    */
   boolean runAsync() {
      if(this.tableInfo.isBackgroundSyncEnabled() && this.timeoutMillis > 0) {
         this.owner.application.getThreadPool().invokeInBackground(this);
         return this.waiter.waitFor(this.timeoutMillis);
      } else {
         this.run();
         return true;
      }
   }

   @Override
   public void run() {
      Connection connection = null;

      cleanup: {
         try {
            connection = this.owner.databaseManager.getPooledConnection(null, new StringBuilder("TableManager.syncServerChangesToLocal: ").append(this.tableInfo.getTableName()).append(" - timeOut: ").append(this.timeoutMillis).append("ms").toString());
            if(connection == null) {
               throw new Exception("Failed to get Connection.");
            }

            // A missing date becomes the epoch, so syncTable always receives two non-null dates
            // that it can advance in place.
            Date[] syncDates = new Date[]{this.tableInfo.getLastSyncDate(this.userCode, 0), this.tableInfo.getLastSyncDate(this.userCode, 1)};
            if(syncDates[0] == null) {
               syncDates[0] = new Date(0L);
            }

            if(syncDates[1] == null) {
               syncDates[1] = new Date(0L);
            }

            // fullResync is passed as syncTable's checkExisting argument, so a full resync
            // compares local modified dates before writing. The dates array comes back advanced
            // and is what gets recorded below.
            this.succeeded = this.tableInfo.getHandler(false).syncTable(this.owner.globalPool, connection, this.userCode, syncDates, this.tableInfo, this.fullResync);
            if(!this.succeeded) {
               break cleanup;
            }

            if(LocalTableManager.debugFlag && this.tableInfo.getTableName().equalsIgnoreCase("User_Messages")) {
               // Clearing the flag first means the 60-second pause happens once each time the flag
               // is set.
               LocalTableManager.debugFlag = false;
               System.out.println("Debugging slow sync: sleeping for 60secs");
               SystemUtils.sleep(60000L);
            }

            // The table lock is taken only after the download and held only while the dirty flag
            // and last-sync record are written. The release sits in finally so a failed update
            // still unlocks.
            if(!this.tableInfo.acquire()) {
               throw new Exception("Failed to obtain table lock on " + this.tableInfo.getTableName());
            }

            try {
               if(this.lastSeen == this.tableInfo.getResetRequestDate(this.userCode)) {
                  this.tableInfo.setDirty(this.userCode, false);
               }

               this.owner.updateLastSyncRecord(connection, this.tableInfo, this.tableInfo.getTableName(), this.userCode, syncDates[0], syncDates[1], this.lockTable);
            } finally {
               this.tableInfo.release();
            }
         } catch (Throwable e) {
            UVCLogger.logException(e, this.tableInfo.getTableName() + ": ", true);
            this.succeeded = false;
            break cleanup;
         }

         if(connection != null) {
            this.owner.databaseManager.releaseConnection(connection, this.succeeded);
         }

         // The signal must be reached on each exit, or a caller in runAsync waits out its full
         // timeout.
         this.tableInfo.setSynchronizing(this.userCode, false);
         this.waiter.signal();
         return;
      }

      if(connection != null) {
         this.owner.databaseManager.releaseConnection(connection, this.succeeded);
      }

      this.tableInfo.setSynchronizing(this.userCode, false);
      this.waiter.signal();
   }
}
