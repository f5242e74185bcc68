/*
 * Holds per-account counts by code and file-store byte figures, each filled from a
 * stored-procedure query run through a pool's remote procedure. loadCounts and loadFileStore reset
 * the figures and read the rows; adjustCount and addUsedBytes then apply local changes between
 * reloads. The countsLoaded and fileStoreLoaded flags start true, are cleared by a successful
 * query, and are set again once local changes pass a limit or, for counts, when code 100 is
 * adjusted.
 */
package app.login;

import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.UVCLogger;

import java.util.Arrays;

public class FileStoreAccount {
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_6 = 6;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;
    public static final int CODE_30 = 30;
    public static final int CODE_31 = 31;
    public static final int CODE_33 = 33;
    public static final int CODE_34 = 34;
    public static final int CODE_35 = 35;
    public static final int CODE_36 = 36;
    public static final int CODE_37 = 37;
    public static final int SPECIAL_CODE = 100;
    private int accountId;
    /**
     * True until a query succeeds, and set again by adjustCount after more than 100 changes or on
     * a change for code 100.
     */
    private boolean countsLoaded = true;
    private boolean fileStoreLoaded = true;
    private int updateCount = 0;
    private int fileStoreUpdateCount = 0;
    /**
     * Indexed by code, so row codes must lie in 0 to 49; a row with another code throws inside the
     * loop, is logged and skipped, and adds nothing to total.
     */
    private int[] counts = new int[50];
    private int[] countFlags = new int[50];
    /**
     * Sum of counts for codes above 0 only; getCount(0) returns this instead of counts[0].
     */
    private int total;
    private long maxBytes;
    private long reservedBytes;
    private long usedBytes;
    private long specialBytes;

    public FileStoreAccount(int accountId) {
        this.accountId = accountId;
        this.total = 0;
    }

    public int loadCounts(GlobalPoolInterface pool) {
        this.updateCount = 0;
        this.total = 0;
        // The query takes two parameters, a short 0 and the account id, and each row gives count,
        // flag and code in columns 0 to 2.
        RemoteProcedureInterface rpc = pool.getRemoteProcedure("GV_SelectUserAccountMaintenance_301", 2, null);
        rpc.setParamValue(0, (short)0);
        rpc.setParamValue(1, this.accountId);
        // Only a zero result reads rows; on any other result the counts keep their old values
        // while total stays 0 and countsLoaded is unchanged.
        if (rpc.executeQuery(true) == 0) {
            this.countsLoaded = false;
            Arrays.fill(this.counts, 0);
            while (rpc.moveNext()) {
                try {
                    int count2 = rpc.getLong(0);
                    int flag = rpc.getLong(1);
                    int code = rpc.getLong(2);
                    // Rows with the same code add up while the last row's flag wins: rows (3, a,
                    // 2) and (4, b, 2) leave counts[2] = 7, countFlags[2] = b, and total 7 higher.
                    this.counts[code] = this.counts[code] + count2;
                    this.countFlags[code] = flag;
                    if (code > 0) {
                        this.total += count2;
                    }
                }
                catch (Throwable e) {
                    UVCLogger.logException(e, "GV_SelectUserAccountMaintenance_301: " + e, false);
                }
            }
        }
        rpc.close();
        return this.total;
    }

    public int getCount(int f) {
        if (f == 0) {
            return this.total;
        }
        return this.counts[f];
    }

    public int getCountFlag(int f) {
        return this.countFlags[f];
    }

    public int getAccountId() {
        return this.accountId;
    }

    public boolean getCountsLoaded() {
        return this.countsLoaded;
    }

    /**
     * Applies one local change to a code's count and to total. From the 101st call since
     * loadCounts, or for code 100, nothing is changed and countsLoaded is set instead.
     */
    public void adjustCount(int f, boolean down) {
        ++this.updateCount;
        if (this.updateCount > 100 || f == 100) {
            this.countsLoaded = true;
            return;
        }
        if (this.counts == null) {
            return;
        }
        if (down) {
            int n = f;
            this.counts[n] = this.counts[n] - 1;
            --this.total;
        } else {
            int n = f;
            this.counts[n] = this.counts[n] + 1;
            ++this.total;
        }
    }

    public boolean getFileStoreLoaded() {
        return this.fileStoreLoaded;
    }

    public long loadFileStore(GlobalPoolInterface pool) {
        this.fileStoreUpdateCount = 0;
        // reservedBytes and specialBytes are not reset, so a failed query keeps their earlier
        // values.
        this.usedBytes = 0L;
        this.maxBytes = 0L;
        RemoteProcedureInterface rpc = pool.getRemoteProcedure("GV_SelectUserAccountMaintenanceFileStore_560", 2, null);
        rpc.setParamValue(0, (short)0);
        rpc.setParamValue(1, this.accountId);
        if (rpc.executeQuery(true) == 0) {
            this.fileStoreLoaded = false;
            if (rpc.moveNext()) {
                try {
                    // Three columns are scaled by 1024 × 1024 (5 becomes 5,242,880), while column
                    // 2 is taken as a byte count as it stands.
                    this.maxBytes = rpc.getLong(0) * 1024L * 1024L;
                    this.reservedBytes = rpc.getLong(1) * 1024L * 1024L;
                    this.usedBytes = rpc.getBigLong(2);
                    this.specialBytes = rpc.getLong(3) * 1024L * 1024L;
                }
                catch (Throwable e) {
                    UVCLogger.logException(e, "GV_SelectUserAccountMaintenanceFileStore_560: " + e, false);
                }
            }
        }
        rpc.close();
        return this.usedBytes;
    }

    public long getMaxBytes() {
        return this.maxBytes;
    }

    public long getUsedBytes() {
        return this.usedBytes;
    }

    /**
     * Code 100 maps to specialBytes; every other code gets reservedBytes.
     */
    public long getBytes(int f) {
        if (f == 100) {
            return this.specialBytes;
        }
        return this.reservedBytes;
    }

    /**
     * From the 51st call since loadFileStore, the bytes are no longer added and fileStoreLoaded is
     * set instead.
     */
    public void addUsedBytes(long bytes) {
        ++this.fileStoreUpdateCount;
        if (this.fileStoreUpdateCount > 50) {
            this.fileStoreLoaded = true;
            return;
        }
        this.usedBytes += bytes;
    }
}
