/*
 * Fetches message filters, filter rules or message filter actions through one of three remote
 * procedures, selected by the queryType stored by configure. Callers construct the object, call
 * configure, then request the offline result. That result binds the parameters, executes the
 * procedure and returns it as the result set, or null on failure; the server result here is always
 * null.
 */
package app.attachments;

import app.db.AbstractCachedResultSet;
import com.dorritix.core.AbstractApplication;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.utils.UVCLogger;

public class FilterQuery extends AbstractCachedResultSet {
    private static final String[] remoteProcedureNames = new String[]{"GV_SelectFilters_470", "GV_SelectFilterRules_470", "GV_SelectUserMessageFilterActions_420"};

    /**
     * Both fields default to 0, so without configure the query returns filters for record type 0.
     */
    protected int queryType = 0;
    protected int recordType = 0;

    public static final int TYPE_FILTERS = 0;
    public static final int TYPE_FILTER_RULES = 1;
    public static final int TYPE_MESSAGE_FILTER_ACTIONS = 2;

    public FilterQuery(int uCode, AbstractApplication application) {
        super(uCode, application, false, new String[0], remoteProcedureNames);
    }

    public void configure(int queryType, int recordType) {
        this.queryType = queryType;
        this.recordType = recordType;
    }

    @Override
    public ResultSetInterface getServerResult() {
        return null;
    }

    @Override
    public ResultSetInterface getOfflineResult() {
        RemoteProcedureInterface remoteProc = null;
        // Filters and rules take the same three parameters: a fixed 0, the record type narrowed to
        // short, and userId.
        if (queryType == TYPE_FILTERS || queryType == TYPE_FILTER_RULES) {
            remoteProc = globalPool.getRemoteProcedure(remoteProcedureNames[queryType], 3, null);
            remoteProc.setParamValue(0, (short) 0);
            remoteProc.setParamValue(1, (short) recordType);
            remoteProc.setParamValue(2, userId);
        } else if (queryType == TYPE_MESSAGE_FILTER_ACTIONS) {
            // The actions procedure takes only the fixed 0.
            remoteProc = globalPool.getRemoteProcedure(remoteProcedureNames[queryType], 1, null);
            remoteProc.setParamValue(0, (short) 0);
        }

        // Any queryType outside 0 to 2 ends here with null, although toString throws for such a
        // value.
        if (remoteProc == null) return null;

        if (remoteProc.executeQuery(false) != 0) {
            UVCLogger.logException(null, "getRemoteResultSet failed for: " + remoteProc.toString(), false);
            remoteProc.close();
            return null;
        }

        return remoteProc;
    }

    @Override
    public String toString() {
        return remoteProcedureNames[queryType];
    }

}
