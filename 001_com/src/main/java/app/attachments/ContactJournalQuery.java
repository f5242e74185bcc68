/*
 * Fetches a contact's journal activities, email activities, activity details or user-message
 * details by calling one of four remote procedures, chosen by queryType. The first constructor
 * supplies tableRef, tableRefCode and codeList for the two list queries. The second supplies two
 * string values for the two detail queries. getResult always delegates to getOfflineResult, which
 * binds parameters, executes the procedure and returns the procedure itself as the result set, or
 * null on failure. markTablesDirty flags the Links table in the local cache for one user.
 */
package app.attachments;

import app.db.AbstractCachedResultSet;
import com.dorritix.core.AbstractApplication;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.UVCLogger;

public class ContactJournalQuery extends AbstractCachedResultSet {
    /**
     * The order matches the TYPE_ constants, so queryType picks the procedure both here and in
     * toString.
     */
    private static final String[] remoteProcedureNames = new String[]{"GV_SelectContactJournalActivities_550", "GV_SelectContactEmailJournalActivities_800", "GV_SelectContactJournalActivitiesDetails_760", "GV_SelectUserMessageDetails_550"};
    /**
     * This is the only table registered with the base class, and the one markTablesDirty flags.
     */
    private static final String[] tableNames = new String[]{"Links"};
    private static final String[] queries = new String[]{
            "SELECT Links.Code, Links.ToTableRef, Links.ToTableRefCode, Links.LinkType" +
                    " FROM Links WHERE Links.TableRef = ? AND Links.UserCode = ? AND Links.TableRefCode = ? AND Links.Status < 128 ORDER BY LastModifiedDate DESC",
            "SELECT Links.Code, Links.TableRef, Links.TableRefCode, Links.LinkType" +
                    " FROM Links WHERE Links.ToTableRef = ? AND Links.UserCode = ? AND Links.ToTableRefCode = ? AND Links.Status < 128 ORDER BY LastModifiedDate DESC"
    };

    public static final int TYPE_ACTIVITIES = 0;
    public static final int TYPE_EMAIL_ACTIVITIES = 1;
    public static final int TYPE_ACTIVITY_DETAILS = 2;
    public static final int TYPE_USER_MESSAGE_DETAILS = 3;
    /**
     * Must be 0 to 3. Any other value makes getOfflineResult return null and makes toString throw
     * ArrayIndexOutOfBoundsException.
     */
    private int queryType = 0;
    private final int tableRef;
    private int tableRefCode = 0;
    private String tableRefValue;
    private String toTableRefValue;
    private String[] codeList;

    /**
     * Constructor for TYPE_ACTIVITIES and TYPE_EMAIL_ACTIVITIES; it leaves both string values
     * null.
     */
    public ContactJournalQuery(int queryType, int tableRef, int tableRefCode, String[] codeList, int uCode, AbstractApplication application) {
        super(uCode, application, true, tableNames, remoteProcedureNames);

        this.queryType = queryType;
        this.tableRef = tableRef;
        this.tableRefCode = tableRefCode;
        // Only TYPE_EMAIL_ACTIVITIES reads this array, through its length, so a null array throws
        // NullPointerException there.
        this.codeList = codeList;
    }

    /**
     * Constructor for the two detail types. tableRefCode stays 0 and codeList stays null, so
     * TYPE_EMAIL_ACTIVITIES cannot be built this way.
     */
    public ContactJournalQuery(int queryType, int tableRef, String tableRefValue, String toTableRefValue, int uCode, AbstractApplication application) {
        super(uCode, application, true, tableNames, remoteProcedureNames);

        this.queryType = queryType;
        this.tableRef = tableRef;
        this.tableRefValue = tableRefValue;
        this.toTableRefValue = toTableRefValue;
    }

    /**
     * Does nothing when local caching is off; otherwise flags Links as dirty for the given user
     * only.
     */
    public static void markTablesDirty(GlobalPoolInterface globalPool, int userId) {
        if (globalPool.isLocalCachingEnabled()) {
            globalPool.getLocalDatabaseManager().getTableManager().setTablesDirty(userId, tableNames);
        }
    }

    @Override
    public ResultSetInterface getResult() {
        // Never chooses between server and offline results; every call runs the remote procedure.
        return getOfflineResult();
    }

    @Override
    public ResultSetInterface getServerResult() {
        return null;
    }

    @Override
    public ResultSetInterface getOfflineResult() {
        RemoteProcedureInterface remoteProc = null;
        boolean allowEmpty = false;

        if (queryType == TYPE_ACTIVITIES) {
            // tableRef is narrowed to short here and in every branch, so values outside -32768 to
            // 32767 wrap: 70000 becomes 4464.
            remoteProc = globalPool.getRemoteProcedure(remoteProcedureNames[queryType], 3, null);
            remoteProc.setRecordReqCount(500);
            remoteProc.setParamValue(0, (short) tableRef);
            remoteProc.setParamValue(1, tableRefCode);
            remoteProc.setParamValue(2, userId);
        } else if (queryType == TYPE_EMAIL_ACTIVITIES) {
            // Joins codeList with semicolons: {"12","40","7"} gives "12;40;7".
            StringBuilder sValue = new StringBuilder();
            for (int i = 0; i < codeList.length; i++) {
                if (i > 0) sValue.append(';');
                sValue.append(codeList[i]);
            }

            remoteProc = globalPool.getRemoteProcedure(remoteProcedureNames[queryType], 4, null);
            remoteProc.setRecordReqCount(500);
            remoteProc.setParamValue(0, (short) tableRef);
            remoteProc.setParamValue(1, tableRefCode);
            remoteProc.setParamValue(2, sValue.toString());
            remoteProc.setParamValue(3, userId);
        } else if (queryType == TYPE_ACTIVITY_DETAILS) {
            // The detail lookups pass userId second, before the string values; the list queries
            // pass it last.
            remoteProc = globalPool.getRemoteProcedure(remoteProcedureNames[queryType], 4, null);
            remoteProc.setParamValue(0, (short) tableRef);
            remoteProc.setParamValue(1, userId);
            remoteProc.setParamValue(2, tableRefValue);
            remoteProc.setParamValue(3, toTableRefValue);
        } else if (queryType == TYPE_USER_MESSAGE_DETAILS) {
            remoteProc = globalPool.getRemoteProcedure(remoteProcedureNames[queryType], 4, null);
            remoteProc.setParamValue(0, (short) tableRef);
            remoteProc.setParamValue(1, userId);
            remoteProc.setParamValue(2, toTableRefValue);
        }

        // Reached only when queryType matched none of the four types.
        if (remoteProc == null) return null;

        // A non-zero return code means failure. The procedure is logged and closed before null is
        // returned, so a failed procedure is never handed back open.
        if (remoteProc.executeQuery(allowEmpty) != 0) {
            UVCLogger.logException(null, "getRemoteResultSet failed for: " + remoteProc.toString(), false);
            remoteProc.close();
            return null;
        }

        // The procedure object doubles as the result set returned to the caller.
        return remoteProc;
    }

    @Override
    public String toString() {
        return remoteProcedureNames[queryType];
    }

}
