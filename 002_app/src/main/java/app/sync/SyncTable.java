/*
 * Tracks sync progress for one local table in UserSyncState records keyed by user code, and runs
 * the table's create, check and drop scripts through a Statement the caller supplies. The enabled
 * flag, set by setSyncAllowed and read by isPerUser, decides whether states are kept per user or
 * every lookup falls to defaultState. Whole-table work is guarded by tableLock through acquire and
 * release, the per-user locked flag by stateLock, and the table-wide syncing flag by syncStartTime
 * being non-null.
 */
package app.sync;

import app.localdb.DateIndex;
import app.localdb.SyncDatabaseObject;
import app.localdb.SyncMarker;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.database.AbstractLocalDatabaseTableManager;
import com.dorritix.utils.ArrayMap;
import com.dorritix.utils.UVCLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds the schema scripts, queries and per-user sync state for one local table. When the table is
 * not per user, every user lookup returns the single default state.
 */
public class SyncTable implements SyncMarker {
    /**
     * Non-null only between setSyncing(true) and setSyncing(false) or reset; isSyncing() tests
     * just that.
     */
    protected Calendar syncStartTime;

    protected String timestampColumn;
    /**
     * Maps user code to UserSyncState; entries are added lazily by getUserState with create set,
     * which happens only while isPerUser is true, and removed only by reset.
     */
    protected ArrayMap userStates = new ArrayMap();
    /**
     * Guards the locked and lockTime fields in setSynchronizing, isSyncing(int) and
     * getSyncStartTime; the other state accessors do not take it.
     */
    protected final Object stateLock = new Object();
    /**
     * Set through setSyncObject; while null, cancelSyncer does nothing.
     */
    private SyncDatabaseObject syncer;
    /**
     * Stands in for every user while the table is not per user. User code 0 in setDirty updates
     * it together with every stored state.
     */
    private final UserSyncState defaultState = new UserSyncState(0);
    protected int processedCount = 0;
    /**
     * Set by setSyncAllowed and returned by isPerUser, so it selects per-user states in
     * getUserState, nextUserToSync and isUserCodeSet.
     */
    private boolean enabled = true;
    private String tableName;
    private String displayName;
    private String downloadProcedure;
    private String uploadProcedure;
    /**
     * Passed to every handler built by getHandler and returned by getFieldNames.
     */
    private String[] keyFields;
    private String[] scripts;
    private String fullTextScript;
    private String targetVersion;
    /**
     * An empty array until setDependencies is called, so getDependencies does not return null by
     * default.
     */
    private String[] dependencies = new String[0];
    private String localChangesQuery;
    private boolean syncable = true;
    /**
     * Set by setUserScoped and read only by isBackgroundSyncEnabled.
     */
    private boolean backgroundSync = false;
    private int priority = AbstractLocalDatabaseTableManager.SYNCPRIORITYNORMAL;
    /**
     * Reentrant, so the holding thread may acquire again, but each successful acquire needs its
     * own release.
     */
    private Lock tableLock = new ReentrantLock();
    private String localVersion;
    private int localId = -1;
    /**
     * Becomes true through markSynced or setReady(true).
     */
    private boolean initialized = false;

    /**
     * scripts may be null, in which case createTable returns false without running anything.
     */
    public SyncTable(String[] keyFields, String[] scripts, String targetVersion) {
        this.keyFields = keyFields;
        this.scripts = scripts;
        this.targetVersion = targetVersion;
    }

    /**
     * Records the caller's user code on defaultState; in per-user mode nextUserToSync treats that
     * code as eligible whatever syncDate is, as long as its own state is enabled.
     */
    public void startSync(int userCode) {
        defaultState.userCode = userCode;
        setSyncing(true);
    }

    public void setTableNames(String tableName, String displayName) {
        this.tableName = tableName;
        this.displayName = displayName;
    }

    public void setFullTextScript(String fullTextScript) {
        this.fullTextScript = fullTextScript;
    }

    public boolean isBackgroundSyncEnabled() {
        return backgroundSync;
    }

    /**
     * Sets the backgroundSync flag read by isBackgroundSyncEnabled; it does not change isPerUser.
     */
    public void setUserScoped(boolean backgroundSync) {
        this.backgroundSync = backgroundSync;
    }

    /**
     * Waits up to 15 seconds for the table lock; tryAcquire lists the cases that give false.
     */
    public boolean acquire() {
        return tryAcquire(15, TimeUnit.SECONDS);
    }

    /**
     * Returns false on timeout and also on interruption or any other throwable. Call release
     * only after a true result: ReentrantLock.unlock throws IllegalMonitorStateException when the
     * thread does not hold the lock.
     */
    public boolean tryAcquire(long timeout, TimeUnit unit) {
        try {
            if (tableLock.tryLock(timeout, unit)) {
                return true;
            } else {
                UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE,
                    "Table lock timed out on " + this.getTableName());
                return false;
            }
        } catch (Throwable t) {
            return false;
        }
    }


    public void release() {
        tableLock.unlock();
    }

    /**
     * Any failure, including a missing table, is swallowed; because the DROP runs first, the
     * full-text index is dropped only when the DROP TABLE succeeded and fullTextScript is set.
     */
    public void dropTable(AbstractLocalDatabaseManager localDb, Statement stmt) {
        try {
            stmt.execute("DROP TABLE " + tableName);
            if (fullTextScript != null) {
                localDb.dropFullTextIndex(stmt, tableName);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Returns false only when there are no scripts, since createFullText always returns true.
     */
    public boolean createTable(AbstractLocalDatabaseManager localDb, Statement stmt)
        throws SQLException {
        String[] pscripts = getScripts();

        if (pscripts == null) {
            return false;
        }
        // Scripts run in array order after conversion for the local engine; an SQLException from
        // one propagates and leaves the later ones unrun.
        for (int i = 0; i < pscripts.length; i++) {
            stmt.execute(localDb.convertScriptToNativeDb(pscripts[i]));
        }
        return createFullText(localDb, stmt);
    }

    /**
     * Only the full-text index is checked, and only when the engine supports it and fullTextScript
     * is set; otherwise the table counts as valid.
     */
    public boolean checkTable(AbstractLocalDatabaseManager localDb, Statement stmt) {
        if (localDb.isFullTextEngineSupported() && fullTextScript != null) {
            return localDb.checkFullTextIndex(stmt, tableName);
        }
        return true;
    }

    /**
     * Always returns true: a failing full-text script is logged rather than reported, so table
     * creation still counts as successful.
     */
    protected boolean createFullText(AbstractLocalDatabaseManager localDb, Statement stmt) {
        if (fullTextScript == null) {
            return true;
        }
        if (localDb.isFullTextEngineSupported() == false) {
            return true;
        }
        String script = localDb.convertScriptToNativeDb(fullTextScript);

        try {
            stmt.execute(script);
        } catch (Throwable t) {
            UVCLogger.logException(t,
                "FullText create script failed! Attempting to reindex: "
                + t.toString(), false);
        }
        return true;
    }

    public boolean isExcluded(String columnName) {
        return false;
    }

    public boolean checkVersion(AbstractLocalDatabaseManager localDb, Statement stmt,
        String userCode) {
        return false;
    }

    public void setDependencies(String[] dependencies) {
        this.dependencies = dependencies;
    }

    public void setSyncPriority(int priority) {
        this.priority = priority;
    }

    public void setProcedures(String downloadProcedure, String uploadProcedure) {
        this.downloadProcedure = downloadProcedure;
        this.uploadProcedure = uploadProcedure;
    }

    public void setSyncAllowed(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSelectQuery(String localChangesQuery) {
        this.localChangesQuery = localChangesQuery;
    }

    public void setLocalSync(boolean syncable) {
        this.syncable = syncable;
    }

    /**
     * Returns the flag set by setSyncAllowed, not the one set by setUserScoped.
     */
    public boolean isPerUser() {
        return enabled;
    }

    public String[] getScripts() {
        return scripts;
    }

    /**
     * The table's fields in the order its download procedure returns them (Code, CreatedDate,
     * LastModifiedDate, LastUpdateServerID, then the data fields).
     */
    public String[] getFieldNames() {
        return keyFields;
    }

    public String getTargetVersion() {
        return targetVersion;
    }

    /**
     * The version recorded for this table in the local TableVersions table, or null when it has
     * no row there yet.
     */
    public String getLocalVersion() {
        return localVersion;
    }

    public void setLocalVersion(String localVersion) {
        this.localVersion = localVersion;
    }

    /**
     * The last local identity handed out; local identities count down from -1.
     */
    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    /**
     * A table whose local copy has another version than this class builds must be upgraded
     * (checkVersion) or recreated.
     */
    public boolean needsUpgrade(String version) {
        // A null version, as for a table with no TableVersions row, never needs an upgrade; for
        // example "2" against a targetVersion of "3" does.
        return version != null && !version.equals(targetVersion);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setReady(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Called once the local table is created or verified: the table is ready and the user's data
     * is marked for a sync.
     */
    public void markSynced(int userCode) {
        initialized = true;
        // With user code 0 this also flags every stored user state, as setDirty does for code 0.
        setDirty(userCode, true);
    }

    /**
     * Keys are int columns; the row readers read them as long only when this is true.
     */
    public boolean hasLongKeys() {
        return false;
    }

    public String getTableName() {
        return tableName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDownloadProcedureName() {
        return downloadProcedure;
    }

    public String getUploadProcedureName() {
        return uploadProcedure;
    }

    public String[] getDependencies() {
        return dependencies;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isSyncable() {
        return syncable;
    }

    /**
     * Restores defaultState's enabled flag, dates and startDate and drops every per-user state,
     * but keeps defaultState's userCode, syncTime, lastSync, endDate and lock fields.
     */
    public void reset() {
        syncStartTime = null;
        defaultState.enabled = true;
        defaultState.dates = new DateIndex[2];
        defaultState.startDate = null;
        userStates.clear();
    }

    public int getProcessedCount() {
        return processedCount;
    }

    public void setProcessedCount(int processedCount) {
        this.processedCount = processedCount;
    }

    public String getLocalChangesQuery() {
        return this.localChangesQuery;
    }

    public String getFetchProcedureName() {
        return null;
    }

    public String getKeyColumn() {
        return "Code";
    }

    public void setTimestampColumn(String timestampColumn) {
        this.timestampColumn = timestampColumn;
    }

    public String getTimestampColumn() {
        return this.timestampColumn;
    }

    /**
     * Stamps the current time as syncTime along with the new enabled flag; getResetRequestDate
     * reads that time back and isDirtyForUser reads the flag.
     */
    public void setDirty(int userCode, boolean enabled) {
        Date date = Calendar.getInstance().getTime();

        // Code 0 updates defaultState, which any other code also reaches when the table is not per
        // user, since getUserState then returns defaultState.
        if (userCode == 0) {
            defaultState.enabled = enabled;
            defaultState.syncTime = date;
            // User code 0 applies to every known user
            for (UserSyncState state : ((Collection<UserSyncState>) userStates.values())) {
                state.syncTime = date;
                state.enabled = enabled;
            }
        } else {
            // In per-user mode this creates the state if missing, so marking an unknown user adds
            // it.
            UserSyncState state = getUserState(userCode, true);

            state.syncTime = date;
            state.enabled = enabled;
        }
    }

    /**
     * Null only for an unknown user in per-user mode; a newly created state already carries its
     * creation time as syncTime.
     */
    public Date getResetRequestDate(int userCode) {
        UserSyncState state = getUserState(userCode, false);

        return (state == null) ? null : state.syncTime;
    }

    /**
     * Returns the first enabled state in the map's iteration order that either has no syncDate to
     * compare with, belongs to the user set by startSync, or has a last full sync date after
     * syncDate; -1 means none qualifies. For example, with syncDate at noon, a state whose endDate
     * is the epoch is passed over unless it is the startSync user.
     */
    public int nextUserToSync(Date syncDate) {
        UserSyncState state = null;

        if (this.isPerUser()) {
            for (UserSyncState u
                : (Collection<UserSyncState>) this.userStates.values()) {
                if (u.enabled && (syncDate == null || u.userCode == defaultState.userCode
                    || u.endDate != null &&
                    syncDate.before(
                    u.endDate))) {
                    state = u;
                    break;
                }
            }
        } else if (defaultState.enabled) {
            state = defaultState;
        }
        return (state == null) ? -1 : state.userCode;
    }

    /**
     * Per user, true once any call has created a state for the code; otherwise true only for the
     * code last passed to startSync, which is 0 until then.
     */
    public boolean isUserCodeSet(int userCode) {
        if (this.isPerUser()) {
            return ((UserSyncState) userStates.get(userCode) != null);
        } else {
            return (defaultState.userCode == userCode);
        }
    }

    /**
     * An unknown user counts as dirty.
     */
    public boolean isDirtyForUser(int userCode) {
        UserSyncState state = getUserState(userCode, false);

        return (state == null) ? true : state.enabled;
    }

    /**
     * Ignores down and builds a new handler from keyFields on every call.
     */
    public SyncDatabaseObject getHandler(boolean down) {
        return new SyncDatabaseObject(keyFields);
    }

    public void setSyncObject(SyncDatabaseObject syncer) {
        this.syncer = syncer;
    }

    public void cancelSyncer() {
        if (syncer != null) {
            syncer.cancel();
        }
    }

    public void setSyncing(boolean flag) {
        if (flag) {
            syncStartTime = Calendar.getInstance();
        } else {
            syncStartTime = null;
        }
    }

    public boolean isSyncing() {
        return syncStartTime != null;
    }

    /**
     * Works as a per-user try-lock: setting true fails while the user is already locked, setting
     * false always succeeds, and lockTime is stamped either way. A missing state is created first,
     * so the first call for a new user succeeds; when not per user, all users share one lock in
     * defaultState.
     */
    public boolean setSynchronizing(int userCode, boolean flag) {
        synchronized (stateLock) {
            UserSyncState userState = getUserState(userCode, true);

            if (flag && userState.locked) {
                return false;
            }
            userState.locked = flag;
            userState.lockTime = Calendar.getInstance().getTime();
            return true;
        }
    }

    /**
     * Creates the state if missing, so asking about an unknown user adds an unlocked entry in
     * per-user mode.
     */
    public boolean isSyncing(int userCode) {
        synchronized (stateLock) {
            return getUserState(userCode, true).locked;
        }
    }

    /**
     * lockTime is returned only while locked, since releasing through setSynchronizing(false) also
     * rewrites it.
     */
    public Date getSyncStartTime(int userCode) {
        synchronized (stateLock) {
            UserSyncState state = getUserState(userCode, true);

            if (!state.locked) {
                return null;
            }
            return state.lockTime;
        }
    }

    /**
     * A null date is stored as the epoch, and lastSync is replaced even when lastSyncDate is null.
     */
    public void setLastSyncDates(int userCode, int pindex, Date date, Date lastSyncDate) {
        if (date == null) {
            date = new Date(0);
        }
        UserSyncState state = getUserState(userCode, true);
        // An index past the end is clamped to the last slot: with two slots, pindex 5 writes slot
        // 1; a negative pindex is not clamped.
        int index = (pindex >= state.dates.length) ? state.dates.length - 1 : pindex;

        state.dates[index] = new DateIndex(date, index);
        state.lastSync = lastSyncDate;
    }

    /**
     * Returns the later of the two slot dates or whichever one is non-null; when both are equal
     * slot 1 is returned, which holds the same time.
     */
    public Date getLatestDate(int userCode) {
        Date d1 = getLastSyncDate(userCode, 0);
        Date d2 = getLastSyncDate(userCode, 1);

        if (d1 == null) {
            return d2;
        }
        if (d2 == null || d1.after(d2)) {
            return d1;
        }
        return d2;
    }

    /**
     * Null for an unknown user or a slot never written; the index is clamped exactly as in
     * setLastSyncDates.
     */
    public Date getLastSyncDate(int userCode, int pindex) {
        UserSyncState state = getUserState(userCode, false);

        if (state == null) {
            return null;
        }
        int index = (pindex >= state.dates.length) ? state.dates.length - 1 : pindex;

        if (state.dates[index] == null) {
            return null;
        }
        return state.dates[index].date;
    }

    public Date getLastSyncTime(int userCode) {
        UserSyncState state = getUserState(userCode, false);

        return (state == null) ? null : state.lastSync;
    }

    /**
     * A null date is stored as the epoch; reset clears startDate only on defaultState.
     */
    public void setLocalModifiedTime(int userCode, Date date) {
        if (date == null) {
            date = new Date(0);
        }
        getUserState(userCode, true).startDate = date;
    }

    public Date getLocalModifiedTime(int userCode) {
        UserSyncState state = getUserState(userCode, false);

        return (state == null) ? null : state.startDate;
    }

    /**
     * A null date is stored as the epoch. nextUserToSync then treats this user as ended for any
     * later syncDate.
     */
    public void setLastFullSync(int userCode, Date date) {
        if (date == null) {
            date = new Date(0);
        }
        getUserState(userCode, true).endDate = date;
    }

    public Date getLastFullSyncDate(int userCode) {
        UserSyncState state = getUserState(userCode, false);

        return (state == null) ? null : state.endDate;
    }

    /**
     * When the table is not per user this returns defaultState, whatever userCode and create are. When
     * enabled it returns null for an unknown user unless create is set.
     */
    private UserSyncState getUserState(int userCode, boolean create) {
        if (!isPerUser()) {
            return defaultState;
        }
        UserSyncState state = (UserSyncState) this.userStates.get(userCode);

        // Only a lookup with create set adds a state, so read-only getters never grow the map.
        if (state == null && create) {
            state = new UserSyncState(userCode);
            userStates.put(userCode, state);
        }
        return state;
    }
}
