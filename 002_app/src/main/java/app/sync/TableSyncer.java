/*
 * Moves rows for one SyncTable between a local JDBC database and server procedures.
 * syncServerChanges runs the table's fetch procedure, writes each returned row locally through
 * syncRemoteRow with prepared insert and update statements, then advances the caller's two-slot
 * date array. syncLocalChanges opens a local result set and sends each row through syncLocalRow to
 * the table's push procedure, renaming rows the server gives a new code. Both share the statement
 * and procedure fields, release them through closeStatements, and stop early after cancel, pool
 * shutdown or a connection status of 3 or below.
 */
package app.sync;

import com.dorritix.database.AbstractDatabaseObject;
import com.dorritix.database.ParamInterface;
import com.dorritix.database.RecordSetInterface;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import app.database.DatabaseObject;
import app.database.DatabaseSession;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TableSyncer extends AbstractDatabaseObject {
    /**
     * Checked before each row in both sync loops; nothing clears it, so once set this instance
     * stays cancelled for later calls.
     */
    protected boolean cancelled = false;
    /**
     * The local statement behind the result set returned by openLocalChanges.
     */
    protected Statement queryStatement = null;
    protected GlobalPoolInterface pool;
    protected SyncTable tableSync;
    /**
     * The fetch procedure during syncServerChanges and the push procedure during syncLocalChanges;
     * the RecordSetInterface readers and bindStatement read the current row from it.
     */
    protected RemoteProcedureInterface remoteProc;
    protected RemoteProcedureInterface uploadProc;
    protected int userCode;

    // Sync Statements
    protected PreparedStatement lastModifiedStatement = null;
    protected PreparedStatement insertStatement = null;
    protected PreparedStatement updateStatement = null;

    // Full Statements
    protected PreparedStatement updateLocalStatement = null;

    // Counters and Logging Details
    protected ArrayList insertedRows = new ArrayList();
    /**
     * Row keys land in these lists only for the totals logged at level 9 or above; they are never
     * cleared, so totals add up across calls on one instance.
     */
    protected ArrayList updatedRows = new ArrayList();
    protected ArrayList skippedRows = new ArrayList();
    /**
     * Static, so the clock warning is logged at most once across all instances.
     */
    private static boolean showFutureWarning = true;

    public TableSyncer(String[] keyFields) {
        super(keyFields);
        this.bUseRemoteProcParamValues = false;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Left empty: parameters are set directly in createRemoteProcedure and syncLocalRow.
     */
    @Override
    public void setParamValues(ParamInterface p, int type) {
    }

    /**
     * Marks every field dirty except index 3; prepareSync calls this before building the
     * statements, and bindStatement copies only dirty fields.
     */
    protected void markFieldsDirty() {
        this.setAllFieldsDirty(true);
        this.setFieldDirty(3, false);
    }

    @Override
    public String fieldValueToString(int i) {
        return "?";
    }

    protected Date readLastModifiedDate(ResultSet rs) throws SQLException {
        return DatabaseObject.getDate(rs, 1);
    }

    /**
     * In the local result set opened by openLocalChanges, column 2 holds the row code and column 3
     * the row id passed to isRowSkipped.
     */
    protected int readCode(ResultSet rs) throws SQLException {
        return rs.getInt(2);
    }

    protected int readRowId(ResultSet rs) throws SQLException {
        return rs.getInt(3);
    }

    /**
     * Fetched rows are read by 0-based position: key at 0, two dates at 1 and 2, and at 3 the
     * status that picks the date slot.
     */
    protected int readKey(RecordSetInterface rsi) throws SQLException {
        return rsi.getLong(0);
    }

    protected Date readModifiedDate(RecordSetInterface rsi) throws SQLException {
        return rsi.getDate(1);
    }

    protected Date readSecondDate(RecordSetInterface rsi) throws SQLException {
        return rsi.getDate(2);
    }

    protected int readStatus(RecordSetInterface rsi) throws SQLException {
        return rsi.getShort(3);
    }

    /**
     * Matches the four parameters createRemoteProcedure sets: a mode of 0, the user code and both
     * sync dates.
     */
    protected int getParamCount() {
        return 4;
    }

    public boolean canSync(Connection conn, SyncTable tableSync, int userCode)
        throws InterruptedException, SQLException {
        return true;
    }

    /**
     * Always returns true; a database error is thrown instead.
     */
    public boolean deleteUserRows(Connection conn, SyncTable tableSync, int userCode)
        throws SQLException {
        Statement stmt = conn.createStatement();

        stmt.executeUpdate(
            "DELETE FROM " + tableSync.getTableName() +
            " WHERE UserCode = " + userCode);
        stmt.close();
        return true;
    }

    /**
     * Stores the pool, table and user for the per-row calls, then prepares the three local
     * statements before the fetch procedure exists, so they are ready when the first row is read.
     */
    protected RemoteProcedureInterface prepareSync(GlobalPoolInterface pool, Connection conn,
        SyncTable tableSync, int userCode, Date[] syncDates) throws SQLException {
        this.pool = pool;
        this.tableSync = tableSync;
        this.userCode = userCode;

        markFieldsDirty();
        lastModifiedStatement = conn.prepareStatement(buildSelectLastModifiedQuery());
        insertStatement = conn.prepareStatement(buildQuery(true));
        updateStatement = conn.prepareStatement(buildQuery(false));
        return createRemoteProcedure(this.pool, this.userCode, syncDates);
    }

    protected RemoteProcedureInterface createRemoteProcedure(GlobalPoolInterface pool, int userCode,
        Date[] syncDates) {
        remoteProc =
            pool.getRemoteProcedure(tableSync.getFetchQuery(), getParamCount(),
            LocaleUtils.getString("Resources/LocaleInfo", "Synchronizing") + ' ' +
            tableSync.getDisplayName());
        remoteProc.setShowWarningMessage(false);
        // Mode 0 is the same short value syncLocalRow sends for new rows; both dates come from the
        // caller's array, so it must have at least two slots.
        remoteProc.setParamValue(0, (short)0);
        remoteProc.setParamValue(1, userCode);
        remoteProc.setParamValue(2, syncDates[0], false);
        remoteProc.setParamValue(3, syncDates[1], false);
        return remoteProc;
    }

    protected String buildQuery(boolean insert) {
        return insert ? this.buildAddQuery(tableSync.getTableName()) :
            this.buildUpdateQuery(tableSync.getTableName(), 0, null, null);
    }

    protected String buildSelectLastModifiedQuery() {
        return "SELECT LastModifiedDate FROM " + tableSync.getTableName() + " WHERE " +
            tableSync.getUserCodeColumn() + " = ?";
    }

    /**
     * dates is changed in place: each row may move its slot to a later server date, and at the end
     * any slot still null or older than fiveDaysAgo is reset. newDates is a copy used for the
     * request and as the fallback value, so raising dates does not change what was requested.
     */
    public boolean syncServerChanges(GlobalPoolInterface pool, Connection conn, int userCode,
        Date[] dates, SyncTable tableSync, boolean checkExisting) {
        boolean success = false;
        Date[] newDates = dates.clone();
        int errCount = 0;

        try {
            tableSync.setSyncer(this);
            RemoteProcedureInterface proc = prepareSync(pool, conn, tableSync, userCode, newDates);
            // A non-zero result from executeQuery counts as failure and leaves dates untouched.
            if (proc.executeQuery(false) != 0) {
                closeStatements();
                return false;
            }
            while (proc.moveNextCheckException()) {
                // Checked before every row; once the pool shuts down, the connection status drops
                // to 3 or below, or cancel is called, the whole call returns false with dates
                // partly raised.
                if (!pool.isShutdownHookActivated() &&
                    ((DatabaseSession)pool).getConnection().getStatus() > 3 &&
                    !cancelled) {
                    try {
                        // A failing row is logged and counted but does not stop the loop; errCount
                        // later decides how stale slots are reset.
                        DateIndex date = syncRemoteRow(conn, newDates, checkExisting);

                        // Keeps the latest date per slot: with dates[1] at 10:00, a status-1 row
                        // dated 10:05 raises it to 10:05, while one dated 9:55 leaves it.
                        if (date != null &&
                            (dates[date.index] == null || date.date.after(dates[date.index]))) {
                            dates[date.index] = date.date;
                        }
                    } catch (Throwable t) {
                        UVCLogger.logException(t, tableSync.getTableName() + " - " + userCode, true);
                        errCount++;
                    }
                } else {
                    closeStatements();
                    return false;
                }
            }
            // Set only after every row was read, so later failures in the date logic still return
            // true.
            success = true;
            if (((DatabaseSession)pool).getConnection().getLogLevel() >= 9 &&
                (insertedRows.size() > 0 || updatedRows.size() > 0 || skippedRows.size() > 0)) {
                UVCLogger.log(
                    tableSync.getTableName() +
                    " Total Inserted: " +
                    insertedRows.size() + " Updated: " + updatedRows.size() + " Skipped: " +
                    skippedRows.size());
            }

            // today ends up five days before now, or before server time when the local clock is
            // more than five days ahead of it, and fiveDaysAgo five days earlier still: with the
            // clock at day 20 and a close server time, today is day 15 and fiveDaysAgo day 10.
            Calendar date = Calendar.getInstance();
            Calendar serverTime = ((DatabaseSession)pool).getSessionInfo().getServerTime();

            date.add(Calendar.DATE, -5);

            // Fall back to the server time when the local clock is ahead of it
            if (serverTime != null && serverTime.before(date)) {
                if (showFutureWarning) {
                    UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE,
                        "Local Time is Set in the Future: " + date.getTime() + " Server Time: " +
                        serverTime.getTime());
                }
                date = serverTime;
                date.add(Calendar.DATE, -5);
                showFutureWarning = false;
            }
            Date today = date.getTime();

            date.add(Calendar.DATE, -5);

            Date fiveDaysAgo = date.getTime();

            // A stale slot moves to today when every row succeeded; after row errors it goes back
            // to the requested value, with an epoch request turned into one millisecond past the
            // epoch.
            if (dates[0] == null || dates[0].before(fiveDaysAgo)) {
                if (errCount > 0) {
                    dates[0] = (new Date(0).equals(newDates[0])? new Date(1) : newDates[0]);
                } else {
                    dates[0] = today;
                }
            }

            if (dates[1] == null || dates[1].before(fiveDaysAgo)) {
                if (errCount > 0) {
                    dates[1] = (new Date(0).equals(newDates[1])) ? new Date(1) : newDates[1];
                } else {
                    dates[1] = today;
                }
            }
        } catch (Throwable t) {
            // An exception here still returns true when it came after all rows were read, since
            // success was already set.
            UVCLogger.logException(t, tableSync.getTableName() + ": ", true);
        }
        closeStatements();
        return success;
    }

    /**
     * Returns null when no local row matches, which syncRemoteRow treats as an insert, and the
     * epoch when a row exists with a null date, so that row is updated.
     */
    protected Date getLocalLastModified(Connection conn, int code) throws SQLException {
        lastModifiedStatement.clearParameters();
        lastModifiedStatement.setInt(1, code);
        ResultSet rs = lastModifiedStatement.executeQuery();
        Date date = null;

        if (rs.next()) {
            date = DatabaseObject.getDate(rs, 1);
            if (date == null) {
                date = new Date(0);
            }
        }
        rs.close();
        return date;
    }

    /**
     * Can run more than once: every field is null-checked, close errors are ignored and every
     * field is nulled afterwards. It first detaches this object from the SyncTable.
     */
    protected void closeStatements() {
        if (tableSync != null) {
            tableSync.setSyncer(null);
        }
        // One failing statement close skips the remaining statement closes but not the procedure
        // closes in the next block.
        try {
            if (insertStatement != null) {
                insertStatement.close();
            }
            if (updateStatement != null) {
                updateStatement.close();
            }
            if (updateLocalStatement != null) {
                updateLocalStatement.close();
            }
            if (lastModifiedStatement != null) {
                lastModifiedStatement.close();
            }
            if (queryStatement != null) {
                queryStatement.close();
            }
        } catch (Throwable t) {
        }
        try {
            if (remoteProc != null) {
                remoteProc.close();
            }
            if (uploadProc != null) {
                uploadProc.close();
            }
        } catch (Throwable t) {
        }
        lastModifiedStatement = null;
        updateLocalStatement = null;
        updateStatement = null;
        insertStatement = null;
        queryStatement = null;
        uploadProc = null;
        remoteProc = null;
    }

    /**
     * Chooses insert or update for the current fetched row and returns its second date with the
     * slot picked by status, clamped to the last slot, so status 3 with two slots gives slot 1.
     */
    protected DateIndex syncRemoteRow(Connection conn, Date[] dates, boolean checkExisting)
        throws SQLException {
        int key = readKey(remoteProc);
        Date remoteDate = readSecondDate(remoteProc);
        int status = readStatus(remoteProc);
        PreparedStatement stmt = updateStatement;
        int index = (status >= dates.length) ? dates.length - 1 : status;

        // With checkExisting, a row absent locally is inserted, one whose local date equals the
        // remote date is skipped without a write, and any other is updated; without it every row
        // is inserted.
        if (checkExisting) {
            Date date = getLocalLastModified(conn, key);

            if (date == null) {
                stmt = insertStatement;
            } else if (date.equals(remoteDate)) {
                skippedRows.add(key);
                return new DateIndex(remoteDate, index);
            }
        } else {
            stmt = insertStatement;
        }

        (bindStatement(stmt, key)).executeUpdate();

        if (stmt == insertStatement) {
            insertedRows.add(key);
        } else {
            updatedRows.add(key);
        }
        // A null remote date returns null, so the caller leaves its dates as they are for this
        // row.
        if (remoteDate == null) {
            return null;
        }
        return new DateIndex(remoteDate, index);
    }

    /**
     * Clears old bindings before copying the current fetched row's dirty fields; for example an
     * update with six parameters gets the key as parameter 6.
     */
    protected PreparedStatement bindStatement(PreparedStatement stmt, int key) throws SQLException {
        stmt.clearParameters();
        DatabaseObject.copyDirtyFields(remoteProc, stmt, this);

        // The update statement takes the key as its last parameter
        if (stmt == updateStatement) {
            stmt.setInt(stmt.getParameterMetaData().getParameterCount(), key);
        }
        return stmt;
    }

    /**
     * Renames a row and resets its local timestamp; updateLastModified binds the new code, the
     * timestamp and the old code in that order.
     */
    protected String buildFullUpdateQuery() {
        return "UPDATE " + tableSync.getTableName() + " SET " + tableSync.getUserCodeColumn() +
            " = ?" + ", localLastModifiedDate = ?" + " WHERE " + tableSync.getUserCodeColumn() +
            " = ?";
    }

    /**
     * Resets only the timestamp; updateLastModified binds the timestamp, then the code.
     */
    protected String buildTimestampUpdateQuery() {
        return "UPDATE " + tableSync.getTableName() + " SET localLastModifiedDate = ?" +
            " WHERE " + tableSync.getUserCodeColumn() + " = ?";
    }

    /**
     * Replaces updateStatement with the renaming update, so it must not run while a server sync on
     * this instance still holds its statements.
     */
    protected ResultSet openLocalChanges(GlobalPoolInterface pool, Connection conn,
        SyncTable tableSync) throws SQLException {
        // Returns null before opening anything, which syncLocalChanges reports as false.
        if (tableSync.getPushQuery() == null) {
            return null;
        }
        this.pool = pool;
        this.tableSync = tableSync;
        queryStatement = conn.createStatement();
        updateStatement = conn.prepareStatement(buildFullUpdateQuery());
        updateLocalStatement = conn.prepareStatement(buildTimestampUpdateQuery());
        ResultSet rs = queryStatement.executeQuery(tableSync.getKeyColumn());

        // The push procedure is sized from the result's columns, so the result set must be open
        // first.
        remoteProc = createUploadProcedure(this.pool, rs);
        remoteProc.setShowWarningMessage(false);
        return rs;
    }

    /**
     * Sizes the procedure as one mode parameter plus the result columns after the leading ones:
     * five columns with one leading column give five parameters.
     */
    protected RemoteProcedureInterface createUploadProcedure(GlobalPoolInterface pool, ResultSet rs)
        throws SQLException {
        return pool.getRemoteProcedure(tableSync.getPushQuery(),
            1 + rs.getMetaData().getColumnCount() -
            getLeadingColumnCount(),
            LocaleUtils.getString("Resources/LocaleInfo", "Synchronizing")
            + ' ' + tableSync.getDisplayName());
    }

    protected RemoteProcedureInterface createDeleteProcedure(GlobalPoolInterface pool) {
        return pool.getRemoteProcedure(tableSync.getFilterQuery(), 2,
            LocaleUtils.getString("Resources/LocaleInfo", "Synchronizing")
            + ' ' + tableSync.getDisplayName());
    }

    /**
     * Leading result columns left out of the push procedure's parameter count; both copyColumns
     * calls in syncLocalRow receive it as well.
     */
    protected int getLeadingColumnCount() {
        return 1;
    }

    /**
     * Returns the outcome of the last row only: success is reset before each row, so an earlier
     * failure followed by a success returns true, an empty result returns true, and a stop for
     * cancel or shutdown returns false.
     */
    public boolean syncLocalChanges(GlobalPoolInterface pool, Connection conn, SyncTable tableSync) {
        try {
            boolean success = false;

            ResultSet rs = openLocalChanges(pool, conn, tableSync);

            if (rs == null) { // No query specified
                return false;
            }
            tableSync.setSyncer(this);
            success = true; // Initialize to Success
            ResultSetMetaData rsmd = rs.getMetaData();

            while (rs.next()) {
                success = false;

                if (!pool.isShutdownHookActivated() &&
                    ((DatabaseSession)pool).getConnection().getStatus() > 3 &&
                    !cancelled) {
                    try {
                        success = syncLocalRow(conn, rsmd, rs, true);
                        if (!success) {
                            UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE,
                                "processLocalToServerSyncRow failed on table: " +
                                tableSync.getTableName() + " - Code = " + this.readCode(rs));
                        }
                    } catch (Throwable t) {
                        // A row exception is logged and leaves success false for that row, and the
                        // loop moves on.
                        UVCLogger.logException(t, tableSync.getTableName(), true);
                    }
                } else {
                    break;
                }
            }
            rs.close();
            closeStatements();
            return success;
        } catch (Throwable t) {
            UVCLogger.logException(t, tableSync.getTableName() + ": ", true);
            closeStatements();
        }
        return false;
    }

    protected boolean isRowSkipped(int code, int rowId) {
        return false;
    }

    /**
     * Codes from -1 down to -999999 take the insert path with mode 0, where the server's first
     * returned column becomes the new code; for example code -5 answered with 812 renames the
     * local row to 812. A returned 0 means failure. Any other code is sent as an update with mode
     * 1 unless isRowSkipped filters it out.
     */
    protected boolean syncLocalRow(Connection conn, ResultSetMetaData rsmd, ResultSet rs,
        boolean checkParent) throws SQLException {
        int code = readCode(rs);

        // Rows with a temporary negative code are added on the server and receive a new code
        if (code < 0 && code > -1000000) {
            remoteProc.setParamValue(0, (short)0);
            DatabaseObject.copyColumns(rsmd, rs, remoteProc, 1, getLeadingColumnCount());
            int newCode = 0;

            remoteProc.executeQuery(true);
            if (remoteProc.moveNext()) {
                newCode = remoteProc.getLong(0);
            }
            // If the server returns the same code, nothing is written locally, though the row
            // still counts as sent.
            if (newCode != 0 && code != newCode) {
                updateLastModified(code, newCode, rs, remoteProc);
            }
            return newCode != 0;
        }
        // checkParent and a filter query must both be set before isRowSkipped is asked; a skipped
        // row returns false and is logged as a failure by syncLocalChanges.
        if (checkParent && tableSync.getFilterQuery() != null &&
            isRowSkipped(code, readRowId(rs))) {
            return false;
        }
        remoteProc.setParamValue(0, (short)1);
        DatabaseObject.copyColumns(rsmd, rs, remoteProc, 1, getLeadingColumnCount());
        // executeSql(2) returning 0 counts as success, and only then is the local timestamp reset.
        boolean success = (remoteProc.executeSql(2) == 0);

        if (success) {
            updateLastModified(code, code, rs, null);
        }
        return success;
    }

    /**
     * Sets the row's local modified date to the epoch, renaming code to newCode in the same update
     * when the two differ, and returns the number of rows updated.
     */
    protected int updateLastModified(int code, int newCode, ResultSet rs, ResultSetInterface rsi)
        throws SQLException {
        if (code != newCode) {
            updateStatement.clearParameters();
            updateStatement.setInt(1, newCode);
            DatabaseObject.setTimestamp(updateStatement, 2, new Date(0), false);
            updateStatement.setInt(3, code);
            return updateStatement.executeUpdate();
        }
        updateLocalStatement.clearParameters();
        DatabaseObject.setTimestamp(updateLocalStatement, 1, new Date(0), false);
        updateLocalStatement.setInt(2, code);
        return updateLocalStatement.executeUpdate();
    }
}
