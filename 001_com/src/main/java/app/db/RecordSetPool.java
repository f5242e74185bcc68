/*
 * Runs the client's remote record sets over one lazily created session and limits how many can be
 * in flight at once. A fixed array of slots, guarded by its own monitor, holds each active record
 * set with a timestamp. acquireRecordSetSlot waits for a free slot, and releaseSlot frees it and
 * wakes a waiter; both push busy or idle status to the session. readRecordSetReply routes each
 * incoming reply frame to the record set in the slot its header names. getSessionKey builds and
 * caches the per-session key used to decrypt those frames, and the remaining methods expose
 * session state to callers.
 */
package app.db;

import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.database.LocalDatabaseManagerInterface;
import com.dorritix.database.RecordSetInterface;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.AbstractThreadPool;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.services.StatusBarInterface;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import app.chat.InteractiveConnection;
import app.chat.MessageConnection;
import app.chat.ServerConnector;
import app.chat.SessionInfo;
import app.message.StatusRecord;

import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;

public class RecordSetPool extends AbstractThreadPool implements GlobalPoolInterface {
   public static final int SIZE_SMALL = 2;
   public static final int SIZE_MEDIUM = 4;
   public static final int SIZE_LARGE = 8;
   /**
    * Static and shared across every pool; isShutdownHookActivated only reads it.
    */
   public static boolean shuttingDown = false;
   /**
    * A null entry is a free slot; each index pairs with the same index in recordSetTimes, which
    * holds when the slot was last touched.
    */
   private final RecordSetInterface[] recordSets;
   private Calendar[] recordSetTimes;
   protected static final String idPrefix = "JRS";
   private InteractiveConnection session;
   protected SessionInfo[][] dataGrid;
   private DatabaseContext cachedKey = null;
   /**
    * Index of the last slot handed out; the next search starts just after it, so slots are used in
    * rotation.
    */
   private int nextSlot = 0;
   /**
    * Counts slots taken through acquireRecordSetSlot minus those freed by releaseSlot; its moves
    * from 0 to 1 and back to 0 drive the overall status shown for slot -1.
    */
   private int activeCount = 0;

   public RecordSetPool(int poolSize, int recordSetCount) {
      this((SessionInfo[][])null, poolSize, recordSetCount);
   }

   public RecordSetPool(SessionInfo[][] dataGrid, int poolSize, int recordSetCount) {
      super(poolSize);
      this.dataGrid = dataGrid;
      // The runtime type is RemoteRecordSet[], so only RemoteRecordSet instances can be stored in
      // it.
      this.recordSets = new RemoteRecordSet[recordSetCount];
      this.recordSetTimes = new Calendar[recordSetCount];
   }

   protected InteractiveConnection createSession() {
      // With a data grid the session is a ServerConnector over it; otherwise it is a plain
      // InteractiveConnection.
      return this.dataGrid != null?new ServerConnector(this, this.dataGrid):new InteractiveConnection(this);
   }

   public void shutdown() {
      this.clearCachedKey();
      // The timer and thread pool are stopped at once only during a full exit; otherwise only the
      // cached key is dropped.
      if(this.isFullExitInProgress()) {
         if(this.timer != null) {
            this.timer.shutdownNow();
         }

         this.threadpool.shutdownNow();
      }

   }

   public InteractiveConnection getSession() {
      // Created on the first call and kept; most other methods read the field directly and need
      // this to have run first.
      if(this.session == null) {
         this.session = this.createSession();
      }

      return this.session;
   }

   public int getRecordSetCount() {
      return this.recordSets.length;
   }

   // Builds the key from "JRS", the server code and the session number as upper-case hex.
   synchronized DatabaseContext getSessionKey() {
      // Below state 3 a placeholder key with server code 0 and the eight ASCII characters
      // "00000000" is returned, and nothing is cached.
      if(this.session.getConnectionState() < 3) {
         return new DatabaseContext(0, this.session.getSessionNumber(), "00000000".getBytes());
      } else if(this.cachedKey != null && this.cachedKey.sessionNumber == this.session.getSessionNumber()) {
         return this.cachedKey;
      } else {
         StringBuilder builder = new StringBuilder("JRS");
         int sessionNumber = this.session.getSessionNumber();
         // Session number 37 is encoded as 0, both in the key and in the returned context.
         if(sessionNumber == 37) {
            sessionNumber = 0;
         }

         builder.append(Integer.toHexString(this.session.getConnection().getServerInfo().serverCode & 255).toUpperCase());
         // Example: server code 10 gives "JRSA", padded to "JRS0A"; session 5 then gives "JRS0A5",
         // and the two inserts below widen it to "JRS0A005".
         if(builder.length() == 4) {
            builder.insert(3, "0");
         }

         builder.append(Integer.toHexString(sessionNumber & 4095).toUpperCase());
         if(builder.length() < 8) {
            builder.insert(5, "0");
         }

         if(builder.length() < 8) {
            builder.insert(5, "0");
         }

         byte[] keyBytes;
         try {
            keyBytes = builder.toString().getBytes("US-ASCII");
         } catch (Throwable e) {
            keyBytes = builder.toString().getBytes();
         }

         // In state 3 the key is rebuilt on every call; only higher states store it for reuse
         // while the session number stays the same.
         if(this.session.getConnectionState() == 3) {
            return new DatabaseContext(this.session.getConnection().getServerInfo().serverCode, sessionNumber, keyBytes);
         } else {
            this.cachedKey = new DatabaseContext(this.session.getConnection().getServerInfo().serverCode, sessionNumber, keyBytes);
            return this.cachedKey;
         }
      }
   }

   public void clearCachedKey() {
      this.cachedKey = null;
   }

   public RemoteRecordSet getRecordSetAt(int index) {
      if(index >= 0 && index < this.getRecordSetCount()) {
         // Out-of-range indexes and empty slots both give null.
         return this.recordSets[index] instanceof RemoteRecordSet?(RemoteRecordSet)this.recordSets[index]:null;
      } else {
         return null;
      }
   }

   public RemoteProcedureInterface getRemoteProcedure(String name, int type, String parameters) {
      return new RemoteProcedure(this, name, type, parameters);
   }

   public RecordSetInterface getRecordSet() {
      // Creates a record set that holds no slot yet; slots are taken only through
      // acquireRecordSetSlot.
      return new RemoteRecordSet(this);
   }

   public int countActiveRecordSets() {
      int count = 0;
      RecordSetInterface[] sets = this.recordSets;
      int total = sets.length;

      for(int i = 0; i < total; ++i) {
         RecordSetInterface recordSet = sets[i];
         if(recordSet != null) {
            ++count;
         }
      }

      return count;
   }

   public void generateLog(StringWriter writer, boolean full) {
      if(full) {
         if(this.isLocalCachingEnabled() && this.getLocalManager() != null) {
            writer.write("LocalDatabaseManager Active. \r\n");
            this.getLocalManager().generateLog(writer);
         } else {
            writer.write("LocalDatabaseManager is NULL!\r\n");
         }

         // A full log first drops stale slots, so the dump below lists only record sets touched in
         // the last 15 minutes.
         this.removeStaleRecordSets();
         super.generateLog(writer, full);
      }

      for(int i = 0; i < this.recordSets.length; ++i) {
         if(this.recordSets[i] != null) {
            writer.write("Dump active recordset " + i + ": " + this.recordSets[i].toString() + " - " + LocaleUtils.getDateTimeFormat().format(this.recordSetTimes[i].getTime()) + "\r\n");
         }
      }

   }

   private void removeStaleRecordSets() {
      long now = Calendar.getInstance().getTimeInMillis();
      synchronized (this.recordSets) {
         for(int i = 0; i < this.recordSets.length; ++i) {
            if(this.recordSets[i] != null) {
               long age = now - this.recordSetTimes[i].getTimeInMillis();
               // 900000 ms is 15 minutes since the slot was last touched.
               if(age > 900000L) {
                  UVCLogger.logInfo("Removing stale recordset " + i + ": " + this.recordSets[i].toString() + " - " + LocaleUtils.getDateTimeFormat().format(this.recordSetTimes[i].getTime()));
                  this.recordSets[i] = null;
               }
            }
         }

      }
   }

   int acquireRecordSetSlot(RemoteRecordSet recordSet) {
      int waitCount = 0;

      while(true) {
         synchronized (this.recordSets) {
            // The search and the count update happen under the recordSets monitor, the same one
            // releaseSlot notifies.
            int slot = this.findFreeSlot(recordSet);
            if(slot != -1) {
               ++this.activeCount;
               // The first active record set also marks the overall status, slot -1, as busy.
               if(this.activeCount == 1) {
                  this.session.onStatusChanged(-1, "", StatusBarInterface.Status.BUSY);
               }

               this.session.onStatusChanged(slot, recordSet.getStatusText(), StatusBarInterface.Status.BUSY);
               return slot;
            }

            // After more than 10 waits, stale slots are swept on each pass; after more than 60,
            // the state is logged and -1 is returned, so a caller makes at most 61 waits of up to
            // one second each.
            if(waitCount > 10) {
               this.removeStaleRecordSets();
            }

            if(waitCount > 60) {
               UVCLogger.logException((Throwable)null, "Deadlock detected!", false);
               StringWriter writer = new StringWriter();
               this.generateLog(writer, false);
               UVCLogger.log(UVCLogger.SEVERE_LEVEL, writer.toString());
               return -1;
            }

            try {
               // Wakes early when releaseSlot calls notify; an interrupt gives up with -1.
               this.recordSets.wait(1000L);
               ++waitCount;
            } catch (InterruptedException e) {
               UVCLogger.logInfo(e.toString());
               return -1;
            }
         }
      }
   }

   private int findFreeSlot(RemoteRecordSet recordSet) {
      for(int i = 0; i < this.recordSets.length; ++i) {
         // Example with 4 slots and nextSlot 3: the checks run on slots 0, 1, 2 and 3, and the
         // first empty one is claimed and timestamped.
         ++this.nextSlot;
         if(this.nextSlot == this.recordSets.length) {
            this.nextSlot = 0;
         }

         if(this.recordSets[this.nextSlot] == null) {
            this.recordSets[this.nextSlot] = recordSet;
            this.touchSlot(this.nextSlot);
            return this.nextSlot;
         }
      }

      return -1;
   }

   /**
    * Refreshing the timestamp resets the 15-minute stale age for that slot.
    */
   void touchSlot(int slot) {
      this.recordSetTimes[slot] = Calendar.getInstance();
   }

   void releaseSlot(int slot) {
      synchronized (this.recordSets) {
         this.recordSets[slot] = null;
         // When the last active record set finishes, the overall status falls back to connected,
         // or to disconnected or signed out once the session is stopped.
         --this.activeCount;
         this.session.onStatusChanged(slot, "", StatusBarInterface.Status.CONNECTED);
         if(this.activeCount == 0) {
            if(this.session.isStopped()) {
               this.session.onStatusChanged(-1, "", this.session.isConnected()?StatusBarInterface.Status.DISCONNECTED:StatusBarInterface.Status.SIGNEDOUT);
            } else {
               this.session.onStatusChanged(-1, "", StatusBarInterface.Status.CONNECTED);
            }
         }

         // notify wakes only one thread waiting in acquireRecordSetSlot, matching the single slot
         // freed.
         this.recordSets.notify();
      }
   }

   /**
    * Reads one record-set reply frame (its header and rows) off the session and hands it to the
    * record set waiting in the slot the header names.
    * @return the number of body bytes read
    */
   public int readRecordSetReply(String text) throws java.io.IOException {
      StatusRecord header = new StatusRecord();
      // The header is read first; its size plus the body length is the value returned.
      int size = header.readFrom(this.session);
      RecordBuffer buffer = new RecordBuffer();
      buffer.copySnapshot(header, text);
      // The FLAG_ENCRYPTED bit of codeD decides whether the body is decrypted with the session
      // key.
      buffer.readBuffer(this, (header.codeD & RemoteRecordSet.FLAG_ENCRYPTED) != 0);
      RemoteRecordSet recordSet = this.getRecordSetAt(header.codeA);
      // codeA names the slot, and codeB must equal the low 16 bits of the session number;
      // otherwise the buffer is read but dropped.
      if(recordSet != null && header.codeB == (short) this.session.getSessionNumber()) {
         recordSet.addBuffer(buffer, text);
      }

      return size + buffer.length;
   }

   public MessageConnection getServerSession() {
      return this.session.getConnection();
   }

   public String getPublicIPAddress() {
      return this.getServerSession().getPublicIPAddress();
   }

   public boolean isShutdownHookActivated() {
      return shuttingDown;
   }

   public Calendar convertServerTimeToLocalTime(Date date) {
      return this.getServerSession().toLocalTime(date);
   }

   public Calendar getServerTime() {
      return this.getServerSession().getServerTime();
   }

   public int getUserIDCode() {
      // Reports the session's server index as the user code.
      return this.session.getServerIndex();
   }

   public long getConnectionIDCode() {
      // The timestamp from the server socket header serves as the connection code.
      return this.getServerSession().getSocketHeader().timestamp;
   }

   /**
    * These state checks give a fixed answer when no session exists yet, while getLocalManager and
    * the server-session getters need one.
    */
   public boolean isSignedIn() {
      return this.session != null && this.session.isConnected();
   }

   public boolean isDisconnected() {
      return this.session == null || this.session.isStopped();
   }

   public boolean isFullExitInProgress() {
      return this.session != null && this.session.isDirectDisconnect();
   }

   public boolean isSignOutInProgress() {
      return this.session != null && this.session.isNoReconnect();
   }

   public AbstractLocalDatabaseManager getLocalManager() {
      return this.session.getLocalDatabase();
   }

   public boolean isLocalCachingEnabled() {
      return this.session != null && this.session.isLocalDatabaseEnabled();
   }

   public boolean isWorkingOffline() {
      return this.session != null && this.session.isOffline();
   }

   public LocalDatabaseManagerInterface getLocalDatabaseManager() {
      return this.getLocalManager();
   }
}
