/*
 * Reads and saves the follow-up settings of a record together with its optional alert. Reading
 * takes one of two paths with the same inputs. getLocalResultSet runs a SELECT on the local cache,
 * choosing the Contact or FollowUp query by selector. getServerResultSet calls a server procedure
 * and hands the open procedure back as the result set. updateFollowUpFlag writes: online through a
 * server procedure, after which the three tables are flagged dirty, and offline by editing the
 * cached Contact or FollowUp row and inserting or updating the Alert row. It then stamps each
 * touched table's local modified time.
 */
package app.fileattachments;

import app.prefs.AppointmentData;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.DatabaseUtils;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.UVCLogger;

import app.database.DatabaseObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;

public class FollowUpSaver
extends DatabaseObject
{
    private static final String[] remoteProcedureNames = new String[] { "GV_SelectFollowUp_410" };
    /**
     * The queries read these tables and updateFollowUpFlag writes them, and markTablesDirty flags
     * all three for a user.
     */
    private static final String[] tableNames5 = new String[] { "Contact", "FollowUp", "Alert" };

    /**
     * Entry 0 reads a follow-up kept on the Contact row and entry 1 one kept in FollowUp. Both
     * LEFT JOIN Alert, so a record with no alert below Status 128 still yields one row whose alert
     * columns are null.
     */
    private static final String[] queries = new String[]
    {
        "SELECT Contact.FollowUpFlag, Contact.FollowUpMessage, Contact.FollowUpDate, "
        + "Alert.Code, Alert.AlertType, Alert.AlertDate, Alert.MobileFlag, Alert.MobileAddress, "
        + "Alert.EmailFlag, Alert.EmailAddress, Alert.UVCMessageFlag "
        + "FROM Contact LEFT JOIN Alert ON Contact.Code = Alert.TableRefCode AND Alert.TableRef = 0 AND Alert.Status < 128 "
        + "WHERE Contact.Code = ? AND Contact.TableRefCode = ?",
        
        "SELECT FollowUpFlag, FollowUpMessage, FollowUpDate, Alert.Code, Alert.AlertType, Alert.AlertDate, Alert.MobileFlag, "
        + "Alert.MobileAddress, Alert.EmailFlag, Alert.EmailAddress, Alert.UVCMessageFlag "
        + "FROM FollowUp LEFT JOIN Alert ON FollowUp.TableRef = Alert.TableRef "
        + "AND FollowUp.TableRefCode = Alert.TableRefCode AND Alert.Status < 128 "
        + "WHERE ( (? = 0 AND FollowUp.Code = ?) OR (? = 1 AND FollowUp.TableRefCode = ? AND FollowUp.TableRef = ?) ) AND "
        + "   FollowUp.UserCode = ?"
    };
    
    private int mode = MODE_DEFAULT;
    /**
     * Zero selects the Contact query; any other value selects the FollowUp query and is bound
     * there as a short.
     */
    private int selector;
    private int tableRef;
    private int tableRefCode;
    private int code;
    
    public static final int MODE_DEFAULT = 0;

    public FollowUpSaver(int mode, int selector, int tableRef, int tableRefCode, int code, int userCode,
                        AbstractApplication app)
    {
        super(userCode, app, true, tableNames5, remoteProcedureNames);
        this.mode = mode;
        
        this.selector = selector;
        this.tableRef = tableRef;
        this.tableRefCode = tableRefCode;
        this.code = code;
    }
    
    public static void markTablesDirty(GlobalPoolInterface globalPool, int userCode)
    {
        if (globalPool.isLocalCachingEnabled())
            globalPool.getLocalDatabaseManager().getTableManager().setTablesDirty(userCode, tableNames5);
    }

    @Override
    public ResultSetInterface getLocalResultSet()
    {
        try {
            PreparedStatement pstmt = null;
            if (mode == MODE_DEFAULT)
            {
                // code and userCode bind to Contact.Code and Contact.TableRefCode, the same pair
                // the offline Contact update in updateFollowUpFlag uses in its WHERE clause.
                if (selector == 0)
                {
                    pstmt = prepareQuery(queries[0]);
                    pstmt.setInt(1, code);
                    pstmt.setInt(2, userCode);
                }
                else
                {
                    // The FollowUp query's first branch needs selector 0, which never reaches this
                    // point, so only selector 1 can match rows here and any other nonzero value
                    // matches nothing. The short casts cut values outside -32768..32767.
                    pstmt = prepareQuery(queries[1]);
                    pstmt.setShort(1, (short)selector);
                    pstmt.setInt(2, tableRef);
                    pstmt.setShort(3, (short)selector);
                    pstmt.setInt(4, code);
                    pstmt.setShort(5, (short)tableRefCode);
                    pstmt.setInt(6, userCode);
                }
            }
            executeQuery(pstmt);
        }
        catch (Throwable e) {
            UVCLogger.logException(e, null, true);
            keepAlive = true;
            close();
            return null;
        }
        return this;
    }
    
    @Override
    public ResultSetInterface getServerResultSet()
    {
        RemoteProcedureInterface remoteProcedure = null;
        boolean hasParameters = false;
        // Only MODE_DEFAULT builds a procedure. For any other mode remoteProcedure stays null and
        // the method returns null.
        if (mode == MODE_DEFAULT)
        {
            hasParameters = true;
            // The five procedure parameters take selector, tableRef, tableRefCode, code and
            // userCode in that order.
            remoteProcedure = globalPool.getRemoteProcedure(remoteProcedureNames[mode], 5, null);
            remoteProcedure.setParamValue(0, (short)selector);
            remoteProcedure.setParamValue(1, tableRef);
            remoteProcedure.setParamValue(2, tableRefCode);
            remoteProcedure.setParamValue(3, code);
            remoteProcedure.setParamValue(4, userCode);
        }
            
        if (remoteProcedure == null)
            return null;
        else if (remoteProcedure.executeQuery(hasParameters) != 0)
        {
            // Any nonzero status from executeQuery counts as failure. The procedure is closed
            // here, so only a successful one is handed back open as the result set.
            UVCLogger.logException(null, "getRemoteResultSet failed for: " + remoteProcedure.toString(), false);
            remoteProcedure.close();
            return null;
        }
        else
            return remoteProcedure;
    }
    
    @Override
    public String toString()
    {
        return remoteProcedureNames[mode];
    }

    /**
     * Saves a follow-up flag, message and date plus an optional alert, and returns the follow-up
     * key, or 0 when nothing was saved. Online it uses the server procedure and offline it writes
     * the local cache directly. With neither available it returns 0 and changes nothing.
     */
    public static int updateFollowUpFlag(GlobalPoolInterface globalPool, int selector, int pk, int tableRef,
                                         int tableRefCode, int flag, String message, Date followUpDate, AppointmentData alert,
                                         int userCode)
    {
        int result = 0;
        if (!globalPool.isWorkingOffline())
        {
            RemoteProcedureInterface remoteProcedure =
                globalPool.getRemoteProcedure("GV_UpdateFollowUpFlag_550", 8 + alert.getNumFields(), null);
            remoteProcedure.setParamValue(0, (short)selector);
            remoteProcedure.setParamValue(1, pk);
            remoteProcedure.setParamValue(2, (short)tableRef);
            remoteProcedure.setParamValue(3, tableRefCode);
            remoteProcedure.setParamValue(4, userCode);
            remoteProcedure.setParamValue(5, (short)flag);
            remoteProcedure.setParamValue(6, message);
            remoteProcedure.setParamValue(7, followUpDate, false);
            alert.setParamValues(remoteProcedure, 8);
            result = remoteProcedure.executeSqlWithPKey();
            remoteProcedure.close();
            // A nonzero key means the server saved the row, so the local copies of Contact,
            // FollowUp and Alert are flagged dirty for this user.
            if (result != 0)
            {
                markTablesDirty(globalPool, userCode);
            }
        }
        else if (globalPool.isLocalCachingEnabled())
        {
            // Becomes false on any thrown error and is passed to releaseConnection along with the
            // connection.
            boolean updatedOk = true;
            Connection conn = globalPool.getLocalDatabaseManager().getPooledConnection(null, "FollowUpDb.addUpdateFollowUpFlag");
            try {
                Statement stmt = conn.createStatement();
                // table reference 0 means the follow-up is stored on the contact itself
                if (tableRef == 0)
                {
                    stmt.executeUpdate(
                        "UPDATE Contact SET FollowUpFlag = " + flag + ", " +
                        "FollowUpMessage = " + DatabaseObject.quoteSqlString(message, false) + ", " +
                        "FollowUpDate = " + DatabaseUtils.getDbDateString(followUpDate, true) + ", " +
                        "localLastModifiedDate = CURRENT_TIMESTAMP " +
                        "WHERE Code = " + pk + " AND " +
                        "TableRefCode = " + userCode);
                    
                    // result is pk whether or not the WHERE matched a Contact row, since the
                    // update count is not checked.
                    globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Contact", Calendar.getInstance().getTime());
                    result = pk;
                }
                else
                {
                    // With no key given, the newest existing FollowUp for this record and user is
                    // reused. MAX over no rows gives one row holding NULL, which getInt reads as
                    // 0, so pk stays 0 and a new row is inserted below.
                    if (pk == 0)
                    {
                        Statement selStmt = conn.createStatement();
                        ResultSet rs = stmt.executeQuery(
                            "SELECT MAX(Code) FROM FollowUp WHERE " +
                            "TableRef = " + tableRef + " AND " +
                            "TableRefCode = " + tableRefCode + " AND " +
                            "UserCode = " + userCode);
                        if (rs.next())
                            pk = rs.getInt(1);
                        rs.close();
                        selStmt.close();
                    }
                    
                    if (pk == 0)
                    {
                        // If the table manager hands back 0, no row is inserted and result ends up
                        // 0.
                        pk = globalPool.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("FollowUp");
                        if (pk != 0)
                        {
                            // The new row gets the same CURRENT_TIMESTAMP for CreatedDate,
                            // LastModifiedDate and localLastModifiedDate.
                            stmt.executeUpdate(
                                "INSERT INTO FollowUp (" +
                                    "Code," +
                                    "TableRef," +
                                    "TableRefCode," +
                                    " UserCode," +
                                    " FollowUpFlag," +
                                    " FollowUpMessage," +
                                    " FollowUpDate," +
                                    " CreatedDate," +
                                    " LastModifiedDate," +
                                    " localLastModifiedDate" +
                                ") VALUES (" +
                                    pk + "," +
                                    tableRef + "," +
                                    tableRefCode + "," +
                                    userCode + "," +
                                    flag + "," +
                                    DatabaseObject.quoteSqlString(message, false) + "," +
                                    DatabaseUtils.getDbDateString(followUpDate, true) + "," +
                                    "CURRENT_TIMESTAMP," +
                                    "CURRENT_TIMESTAMP," +
                                    "CURRENT_TIMESTAMP" +
                                ")"
                           );
                        }
                    }
                    else
                    {
                        stmt.executeUpdate(
                            "UPDATE FollowUp SET FollowUpFlag = " + flag + ", " +
                            "FollowUpMessage = " + DatabaseObject.quoteSqlString(message, false) + ", " +
                            "FollowUpDate = " + DatabaseUtils.getDbDateString(followUpDate, true) + ", " +
                            "localLastModifiedDate = CURRENT_TIMESTAMP " +
                            "WHERE Code = " + pk + " AND " +
                            "UserCode = " + userCode);
                    }
                    
                    // After each local write, the table's local last-modified time is stamped with
                    // the current time.
                    globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("FollowUp", Calendar.getInstance().getTime());
                    result = pk;
                }
                // result is already set, so a failure in the alert steps still returns the
                // follow-up key while updatedOk turns false. Code 0 with a nonzero alert type
                // means a new alert: it is linked to tableRef and tableRefCode and all its fields
                // are marked dirty so the add query includes each one. It is inserted only if a
                // local identity is issued. Code 0 with type 0 saves no alert.
                if (alert.code == 0 && alert.alertType != 0)
                {
                    alert.tableRef = tableRef;
                    alert.tableRefCode = tableRefCode;
                    alert.userCode = userCode;
                    alert.setAllFieldsDirty(true);
                    alert.code = globalPool.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("Alert");
                    if (alert.code != 0)
                    {
                        stmt.executeUpdate(alert.buildAddQuery("Alert"));
                        globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Alert", Calendar.getInstance().getTime());
                    }
                }
                else if (alert.code != 0)
                {
                    // An empty string from buildUpdateQuery skips both the update and the Alert
                    // timestamp.
                    String updateAlertQuery = alert.buildUpdateQuery("Alert", 0, null, null);
                    if (updateAlertQuery.length() > 0)
                    {
                        stmt.executeUpdate(updateAlertQuery);
                        globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Alert", Calendar.getInstance().getTime());
                    }
                }
                stmt.close();
            }
            catch (Throwable e) {
                UVCLogger.logException(e, null, true);
                updatedOk = false;
            }
            if (conn != null)
                globalPool.getLocalDatabaseManager().releaseConnection(conn, updatedOk);
        }
        return result;
    }
}
