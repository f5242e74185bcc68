/*
 * Applies a single-field edit to an appointment, task, note or message, chosen by a numeric
 * updateType. Online, it sends the edit through a remote procedure and, when a row comes back,
 * marks the matching cache table dirty. Offline with local caching, it runs the matching UPDATE
 * from the arrays below on the local database and records the local change time. The updateType
 * ranges pick both the table and the statement: 0 to 6 for appointments, 10 to 19 and 110 to 119
 * for tasks, 20 to 29 for notes, and 153 or 154 for messages.
 */
package app.attachments;

import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.UVCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Calendar;

public class UpdateInPlaceDb {
    /**
     * Indexed directly by updateType 0 to 6; for example, 4 sets AccessType.
     */
    public final static String[] appointmentUpdateSql = new String[]{
            "UPDATE Appointment SET Description = ?, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?",
            "UPDATE Appointment SET Status = CAST(? AS smallint), localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?",
            "",
            "UPDATE Appointment SET CategoryLinks = ?, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?",
            "UPDATE Appointment SET AccessType = CAST(? AS smallint), localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?",
            "UPDATE Appointment SET ShowTimeAsFlag = CAST(? AS smallint), localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?",
            "UPDATE Appointment SET Category = CAST(? AS smallint), localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?"
    };

    /**
     * Indexed by updateType minus 10 or minus 110, so 15 and 115 both set CompletedPercentage.
     * Types 18, 19, 118 and 119 fall past the end.
     */
    public final static String[] taskUpdateSql = new String[]{
            "UPDATE Task SET Subject = ?, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?",
            "UPDATE Task SET Status = CAST(? AS smallint), localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?",
            "UPDATE Task SET Priority = CAST(? AS smallint), localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?",
            "UPDATE Task SET CategoryLinks = ?, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?",
            "UPDATE Task SET Notes = ?, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?",
            "UPDATE Task SET CompletedPercentage = CAST(? AS float), localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?",
            "",
            "UPDATE Task SET IndexOffset = CAST(? AS int), localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?"
    };

    /**
     * Indexed by updateType minus 20, so 26 sets NoteDate; 28 and 29 fall past the end.
     */
    public final static String[] noteUpdateSql = new String[]{
            "UPDATE Notes SET Description = ?, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?",
            "UPDATE Notes SET Status = CAST(? AS smallint), localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?",
            "",
            "UPDATE Notes SET CategoryLinks = ?, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?",
            "UPDATE Notes SET Notes = ?, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?",
            "UPDATE Notes SET NoteColor = CAST(? AS smallint), localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?",
            "UPDATE Notes SET NoteDate = CAST(? AS timestamp), localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?",
            "UPDATE Notes SET ExpiryDate = CAST(? AS timestamp), localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?"
    };

    /**
     * Index 0 (type 153) matches the recipient's copy by ToUserCode and MessageFolder. Index 1
     * (type 154) matches the sender's copy by FromUserCode and FromMessageFolder.
     */
    private final static String[] messageUpdateSql = new String[]{
            "UPDATE User_Messages SET Status = ? WHERE Code = ? AND ToUserCode = ? AND MessageFolder = ?",
            "UPDATE User_Messages SET Status = ? WHERE Code = ? AND FromUserCode = ? AND FromMessageFolder = ?"
    };

    public static boolean updateInPlace(GlobalPoolInterface globalPool, int updateType, int code, int loggedInUserCode, int uCode, String newValue, boolean isTrashFolder) {
        boolean result = false;
        // Defaults to Appointment, so a type that matches no branch, such as 8, still marks
        // Appointment dirty after a successful online update.
        String[] tableNames = new String[]{"Appointment"};
        String sqlStr = null;

        // An updateType of 7, or any code past the end of its array, leaves sqlStr null.
        // The empty strings at indexes 2 and 16 or 116 and 22 are still returned.
        if (updateType < appointmentUpdateSql.length && updateType != 7) {
            sqlStr = appointmentUpdateSql[updateType];
        } else if (updateType >= 10 && updateType < 20 || updateType >= 110 && updateType < 120) {
            tableNames = new String[]{"Task"};
            // For example, 112 and 12 both give index 2, which sets Priority.
            int taskIndex = updateType >= 110 ? updateType - 110 : updateType - 10;
            if (taskIndex < taskUpdateSql.length) sqlStr = taskUpdateSql[taskIndex];
        } else if (updateType >= 20 && updateType < 30) {
            tableNames = new String[]{"Notes"};
            if (updateType - 20 < noteUpdateSql.length) sqlStr = noteUpdateSql[updateType - 20];
        } else if (updateType == 153 || updateType == 154) {
            tableNames = new String[]{"User_Messages"};
            sqlStr = messageUpdateSql[updateType - 153];
        }

        // The online path does not depend on sqlStr, so types with no local statement are still
        // sent to the server.
        if (!globalPool.isWorkingOffline()) {
            RemoteProcedureInterface remoteProc = null;

            // Types 14, 114 and 24 edit the Notes text field and use the note procedure. Every
            // other type uses the name procedure, and both receive the same five parameters.
            if (updateType == 14 || updateType == 114 || updateType == 24) remoteProc = globalPool.getRemoteProcedure("GV_UpdateInPlaceNote_380", 5, null);
            else remoteProc = globalPool.getRemoteProcedure("GV_UpdateInPlaceName_550", 5, null);

            // Warning messages are turned off unless the item is in the trash folder.
            if (!isTrashFolder) remoteProc.setShowWarningMessage(false);

            remoteProc.setParamValue(0, (short) updateType);
            remoteProc.setParamValue(1, code);
            remoteProc.setParamValue(2, newValue);
            remoteProc.setParamValue(3, loggedInUserCode);
            remoteProc.setParamValue(4, uCode);

            // Success needs both a zero return code and at least one returned row.
            if (remoteProc.executeQuery(true) == 0) {
                if (remoteProc.moveNext()) result = true;
            }

            // Closed on every outcome of the online path, before the dirty marking.
            remoteProc.close();
            if (result && globalPool.isLocalCachingEnabled()) {
                // mark the cached tables as changed
                globalPool.getLocalDatabaseManager().getTableManager().setTablesDirty(loggedInUserCode, tableNames);
            }
        } else if (globalPool.isLocalCachingEnabled() && sqlStr != null) {
            // The offline path. Every statement binds value, Code and UserCode in that order, with
            // the value as a string that SQL casts where needed; the message statements also bind
            // the message folder, uCode.
            boolean hasError = false;
            // The connection comes from the local pool and goes back at the end. The release call
            // receives !hasError as its second argument.
            Connection connection = globalPool.getLocalDatabaseManager().getPooledConnection(null, "UpdateInPlaceDb.updateInPlace");

            try {
                // Marking a task done (type 11 or 111 with value "1") swaps in a statement that
                // also stamps CompletedDate. Its placeholders keep the same order, so the bindings
                // below are unchanged.
                if ((updateType == 11 || updateType == 111) && "1".equals(newValue)) {
                    sqlStr = "UPDATE Task SET Status = CAST(? AS smallint), CompletedDate = CURRENT_TIMESTAMP, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?";
                }

                try (PreparedStatement statement = connection.prepareStatement(sqlStr)) {
                    statement.setString(1, newValue);
                    statement.setInt(2, code);
                    statement.setInt(3, loggedInUserCode);
                    if (updateType == 153 || updateType == 154) statement.setInt(4, uCode);
                    statement.executeUpdate();
                    // result becomes true once executeUpdate returns, even if no row matched Code
                    // and UserCode.
                    result = true;
                }

                // Records the local change time for the first table name, so the next sync sends
                // the change up.
                globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate(tableNames[0], Calendar.getInstance().getTime());
            } catch (Throwable t) {
                // A failure before executeUpdate returns leaves result false. A failure in the
                // timestamp update leaves result true, but the connection is still released with
                // the error flag.
                UVCLogger.logException(t, null, true);
                hasError = true;
            }

            if (connection != null) globalPool.getLocalDatabaseManager().releaseConnection(connection, !hasError);
        }

        // Stays false when working offline without local caching, or offline with no local
        // statement for updateType.
        return result;
    }
}
