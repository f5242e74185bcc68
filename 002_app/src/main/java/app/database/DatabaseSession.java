/*
 * Manages one remote database session. It creates the server connection lazily, and builds and
 * caches a packet header from the connection's auth status and session id. It also hands out a
 * fixed number of record-set slots. Callers take a slot with acquireSlot and give it back with
 * releaseSlot; both synchronize on the slot array, report per-slot and session-wide status to the
 * connection, and coordinate through wait and notify. Slot timestamps let removeStaleRecordSets
 * free slots held past 15 minutes, and let generateLog dump current holders.
 */
package app.database;

import app.chat.net.ChatSession;
import app.chat.net.OfflineCapableConnection;
import app.chat.net.Record;
import app.chat.net.ServerListConnection;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.database.LocalDatabaseManagerInterface;
import com.dorritix.database.RecordSetInterface;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.AbstractThreadPool;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.services.StatusBarInterface.Status;
import com.dorritix.utils.UVCLogger;

import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;

/**
 * DatabaseSession represents an active remote database session
 * <p/>
 * The DatabaseSession contains a connection to the server
 */

public class DatabaseSession extends AbstractThreadPool implements GlobalPoolInterface {
    /***
     * Message header info
     */
    protected static final String HEADER_PREFIX = "JRS";
    /**
     * Option bits sent with requests; StoredProcedure passes MODE_COMPRESSED when compression is
     * requested.
     */
    public static final int MODE_ENCRYPTED = 0x02;
    public static final int MODE_COMPRESSED = 0x04;
    /**
     * Built by buildHeader and reused until the session id changes or clearCachedHeader resets it.
     */
    private PacketHeader cachedHeader = null;

    /**
     * Slot i is null when free. The array is also the monitor for every slot wait and release.
     */
    private final RecordSetInterface[] recordSets; // Statement pool (Array of RemoteRecordSets)
    private Calendar[] recordSetTimes;
    /**
     * Static, so one flag is shared by every session in the process.
     */
    public static boolean shutdownHookFlag = false;
    /**
     * Last slot handed out; findFreeSlot searches from the slot after it, so slots are used
     * round-robin.
     */
    private int nextSlot = 0;
    /**
     * Slots taken by acquireSlot and not yet released; the change from 0 to 1, and back to 0,
     * triggers a session-wide status report.
     */
    private int activeCount = 0;
    public static final int DEFAULT_POOL_SIZE = 8;

    private OfflineCapableConnection connection;

    // when set, the connection is created as a ServerListConnection
	protected Record[][] rowSources;

    public DatabaseSession(int sqlWorker_poolSize, int recordSetCount) {
        this((Record[][]) null, sqlWorker_poolSize, recordSetCount);
    } // end of method DatabaseSession(int, int)

	public DatabaseSession(Record[][] rowSourceList, int sqlWorker_poolSize, int recordSetCount) {
		super(sqlWorker_poolSize);
		rowSources = rowSourceList;
		// The array's runtime type is RemoteRecordSet[], so storing any other RecordSetInterface
		// implementation throws ArrayStoreException.
		recordSets = new RemoteRecordSet[recordSetCount];
        recordSetTimes = new Calendar[recordSetCount];

	}

	protected OfflineCapableConnection createConnection() {
		if (rowSources != null) {
			return new ServerListConnection(this, rowSources);
	    } else {
			return new OfflineCapableConnection(this);
	    }
	} // end of method createConnection()

    public void shutdown() {
        // The header is dropped unconditionally, so the next buildHeader rebuilds it from the
        // current connection.
        clearCachedHeader(); // release header
        // The inherited timer and worker pool are stopped at once only when the connection reports
        // it is reconnecting.
        if (isFullExitInProgress()) {
            if (timer != null)
                timer.shutdownNow();
            threadpool.shutdownNow();
        }
    }

    public OfflineCapableConnection getConnection() {
        // Created on the first call and then reused. buildHeader, acquireSlot and releaseSlot read
        // the field directly, so this must run before them.
        if (connection == null) {
            connection = createConnection();
        }
        return connection;
    }

    public int getCapacity() {
        return recordSets.length;
    }

    synchronized PacketHeader buildHeader() {
        // Below state 3 a new header with status 0 and a fixed eight-byte payload is built on each
        // call and never cached.
        if (connection.getState() < 3) {
            return new PacketHeader(0, connection.getSessionId(), "00000000".getBytes());
        }

        // Rebuild when nothing is cached or the cached sequence differs from the current session
        // id.
        if (cachedHeader == null || cachedHeader.sequence != connection.getSessionId()) {
            // "JRS" + two hex digits of the status + three hex digits of the session id
            StringBuilder header = new StringBuilder(HEADER_PREFIX);
            int seq = connection.getSessionId();
            // A session id of 37 is encoded as sequence 0.
            if (seq == 37) seq = 0;

            // The status is masked to one byte. A single hex digit is padded at index 3, so status
            // 5 gives JRS05.
            header.append(Integer.toHexString(connection.getConnection().getAuthResult().status & 0xFF).toUpperCase());
            if (header.length() == 4) header.insert(3, "0");
            // The id is masked to 12 bits and padded at index 5 to three digits. Status 5 and id
            // 10 give JRS05A, then JRS050A, then JRS0500A.
            header.append(Integer.toHexString(seq & 0xFFF).toUpperCase());
            if (header.length() < 8) header.insert(5, "0");
            if (header.length() < 8) header.insert(5, "0");
            byte[] headerArray;
            try {
                headerArray = header.toString().getBytes("US-ASCII");
            } catch (Throwable t) {
                // Falls back to the platform charset if the US-ASCII lookup throws.
                headerArray = header.toString().getBytes();
            }
            // At exactly state 3 the header is returned without caching, so it is rebuilt on the
            // next call; above 3 it is cached.
            if (connection.getState() == 3) {
                // do not cache the header yet
                return new PacketHeader(connection.getConnection().getAuthResult().status, seq, headerArray);
            } else {
                cachedHeader = new PacketHeader(connection.getConnection().getAuthResult().status, seq, headerArray);
            }
        }
        return cachedHeader;
    }

    public void clearCachedHeader() {
        cachedHeader = null;
    }

    /**
     * Returns null for an out-of-range index or a free slot.
     */
    public RemoteRecordSet getActiveRecordSet(int activeIdx) {
        if (activeIdx < 0 || activeIdx >= getCapacity())
            return null;

        if (recordSets[activeIdx] instanceof RemoteRecordSet) {
            return (RemoteRecordSet) recordSets[activeIdx];
        }

        return null;
    }

    public RemoteProcedureInterface getRemoteProcedure(String procedureName, int nParams, String owner) {
        return new StoredProcedure(this, procedureName, nParams, owner);
    }

    public RecordSetInterface getRecordSet() {
        return new RemoteRecordSet(this);
    }

    /*
     * return the number of in use RecordSets
     */
    public int countActiveRecordSets() {
        int count = 0;
        for (int i = 0; i < recordSets.length; i++) {
            if (recordSets[i] != null)
                count++;
        }
        return count;
    }

    @Override
    public void generateLog(StringWriter writer, boolean isSessionLog) {
        // Session logs add local-cache state, prune stale slots and include the superclass log.
        // Every log then dumps the occupied slots with the time each was taken.
        if (isSessionLog) {
            if (isLocalCachingEnabled() && getLocalCacheManager() != null) {
                writer.write("LocalDatabaseManager Active. \r\n");
                getLocalCacheManager().generateLog(writer);
            } else {
                writer.write("LocalDatabaseManager is NULL!\r\n");
            }
            removeStaleRecordSets();  // clear stale recordsets
            super.generateLog(writer, isSessionLog);
        }

        for (int i = 0; i < recordSets.length; i++) {
            if (recordSets[i] != null)
                writer.write("Dump active recordset " + i + ": " + recordSets[i].toString() + " - " + recordSetTimes[i].getTime().toString() + "\r\n");
        }
    }

    /**
     * removeStaleRecordSets
     *
     * Remove recordsets that have been in use for more than 15 minutes
     */
    private void removeStaleRecordSets() {
        long now = Calendar.getInstance().getTimeInMillis();

        synchronized (recordSets) {
            for (int i = 0; i < recordSets.length; i++) {
                if (recordSets[i] != null) {
                    // 15 minute timeout for recordsets
                    if ((now - recordSetTimes[i].getTimeInMillis()) > (15 * 60 * 1000)) {
                        UVCLogger.log("Removing stale recordset " + i + ": " + recordSets[i].toString() + " - " + recordSetTimes[i].getTime().toString());
                        recordSets[i] = null;
                    }
                }
            }
        }
    }

    /**
     * acquireSlot
     *
     * Find a free slot in the array of active recordsets, waiting for one to be released
     *
     * @returns index of active recordset, -1 if no slots were available
     */
    int acquireSlot(RemoteRecordSet db) {
        // Counts one-second waits, which bounds the loop at about a minute.
        int count = 0;
        while (true) {
            synchronized (recordSets) {
                int newSlot = findFreeSlot(db);

                if (newSlot != -1) {
                    activeCount++;
                    // The first busy slot also reports BUSY for the whole session, using index -1.
                    if (activeCount == 1) {
                        connection.onStatusChanged(-1, "", Status.BUSY);
                    }
                    // The owner name shown for a StoredProcedure is its description.
                    connection.onStatusChanged(newSlot, db.getOwnerName(), Status.BUSY);
                    return newSlot;
                }

                // After more than 10 waits, each pass also prunes stale slots before waiting
                // again.
                if (count > 10) {
                    // in case there is a deadlock, check for expired requests to time out
                    removeStaleRecordSets();
                }
                // After more than 60 waits, logs a dump of the occupied slots and returns -1.
                // Passing false to generateLog skips its session-only part.
                if (count > 60) {
                    UVCLogger.logException(null, "Deadlock detected!", false);
                    StringWriter writer = new StringWriter();
                    generateLog(writer, false);
                    UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, writer.toString());
                    return -1;
                }
                try {
                    // wait for a slot to be released
                    recordSets.wait(1000);
                    count++;
                } catch (InterruptedException ie) {
                    UVCLogger.log(ie.toString());
                    return -1;
                }
            }
        }
    }

    private int findFreeSlot(RemoteRecordSet db) {
        // Visits each slot once, starting after nextSlot: with 8 slots and nextSlot 7, the order
        // is 0 through 7. It is only called from acquireSlot, under the recordSets monitor.
        for (int i = 0; i < recordSets.length; i++) {
            if (++nextSlot == recordSets.length) {
                nextSlot = 0;
            }
            if (recordSets[nextSlot] == null) {
                recordSets[nextSlot] = db;
                stampSlot(nextSlot);
                return (nextSlot);
            }
        }
        return -1;
    }

    /**
     * Records the take time that removeStaleRecordSets and generateLog read.
     */
    void stampSlot(int slotIdx) {
        recordSetTimes[slotIdx] = Calendar.getInstance();
    }

    /**
     * releaseSlot releases the RemoteRecordSet for use by another session
     *
     * @param slot
     */
    void releaseSlot(int slot) {
        // The slot must come from acquireSlot; the index is not checked.
        synchronized (recordSets) {
            recordSets[slot] = null;
            activeCount--;
            connection.onStatusChanged(slot, "", Status.CONNECTED);
            // When the last slot is released, a session-wide status is reported, chosen from the
            // connection's isActive and isConnected results.
            if (activeCount == 0) {
                if (connection.isActive()) {
                    connection.onStatusChanged(-1, "", connection.isConnected() ? Status.DISCONNECTED : Status.SIGNEDOUT);
                } else connection.onStatusChanged(-1, "", Status.CONNECTED);
            }
            // One freed slot can satisfy only one waiter, so notify wakes a single thread in
            // acquireSlot.
            recordSets.notify();
        }
    }

    public ChatSession getSessionInfo() {
        // Throws ClassCastException if the underlying connection is not a ChatSession.
        return (ChatSession) connection.getConnection();
    }

    public String getPublicIPAddress() {
        return getSessionInfo().getPublicIp();
    }

    /**
     * checks to see if the shutdown hook has installed
     *
     * @return true if the system is shutting down
     */
    public boolean isShutdownHookActivated() {
        return shutdownHookFlag;
    } // end of method isShutdownHookActivated


    public Calendar convertServerTimeToLocalTime(Date gmtDate) {
        ChatSession client = getSessionInfo();
        return client.toServerTime(gmtDate);
    }

    public int getUserIDCode() {
        return connection.getUserId();
    }

    /**
     * These state checks treat a missing connection as not signed in, not exiting and not caching;
     * isDisconnected treats it as disconnected.
     */
    public boolean isSignedIn() {
        return connection != null && connection.isConnected();
    }

    public boolean isDisconnected() {
        return connection == null || connection.isActive();
    }

    public boolean isFullExitInProgress() {
        return connection != null && connection.isReconnecting();
    }

    public boolean isSignOutInProgress() {
        return connection != null && connection.isRetryEnabled();
    }

    public AbstractLocalDatabaseManager getLocalCacheManager() {
        // Unlike the neighbouring checks, this one needs the connection to exist.
        return connection.getLocalDatabase();
    }

    public boolean isLocalCachingEnabled() {
        return connection != null && connection.isDatabaseEnabled();
    }

    public boolean isWorkingOffline() {
        return connection != null && connection.tryAcquireBusy();
    }

    public LocalDatabaseManagerInterface getLocalDatabaseManager() {
        return getLocalCacheManager();
    }
} // end of class DatabaseSession
