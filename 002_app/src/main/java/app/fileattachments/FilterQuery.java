/*
 * Reads one user's filters, their rules, or their actions from the local cache, choosing one of
 * three SELECTs by mode. The constructor passes the user and app to the Filters base class,
 * registers the three table names and stores the mode and record type. getLocalResultSet then
 * prepares the chosen query, binds its parameters and executes it, so the object itself becomes
 * the result set. Any failure is logged and the method returns null.
 */
package app.fileattachments;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.UVCLogger;

import java.sql.PreparedStatement;

public class FilterQuery
extends Filters
{
    /**
     * The constructor registers these names and markTablesDirty flags them, so a dirty mark covers
     * every table the queries read.
     */
    private static final String[] tableNames4 = new String[] { "Filters", "FilterRules", "User_MessageFilterActions" };
    /**
     * Indexed by mode: 0 reads filters in IndexOffset order, 1 reads rules joined to Filters so
     * they can be narrowed by the owning filter's record type, and 2 reads actions by user only.
     * All three skip rows whose Status is 128 or more, and 1 and 2 also skip negative Status.
     */
    private static final String[] queries = new String[]
    {
        "SELECT Code, Name, BitFlags, Status, IndexOffset, ApplyFilterTo, TreeParent, RecordType, LastModifiedDate "
        + "FROM Filters "
        + "WHERE UserCode = ? AND (? = -1 OR RecordType = ?) AND Status < 128 ORDER BY IndexOffset",
        
        "SELECT FilterRules.Code, FilterRules.FilterCode, FilterRules.RuleType, FilterRules.RuleOperator, "
        + "FilterRules.RuleValue, FilterRules.Status, FilterRules.RuleTypeID "
        + "FROM FilterRules INNER JOIN Filters ON FilterRules.FilterCode = Filters.Code "
        + "WHERE FilterRules.UserCode = ? AND (? = -1 OR Filters.RecordType = ?) AND FilterRules.Status < 128 "
        + "AND FilterRules.Status >= 0",
        
        "SELECT Code, FilterCode, ActionType, ActionValue, Status "
        + "FROM User_MessageFilterActions "
        + "WHERE UserCode = ? AND Status < 128 AND Status >= 0"
    };
    
    public FilterQuery(int mode, int userCode, int recordType, AbstractApplication app)
    {
        super(userCode, app);
        setTableNames(tableNames4);
        setModeAndUser(mode, recordType);
    }
    
    public static void markTablesDirty(GlobalPoolInterface globalPool, int userCode)
    {
        if (globalPool.isLocalCachingEnabled())
            globalPool.getLocalDatabaseManager().getTableManager().setTablesDirty(userCode, tableNames4);
    }

    @Override
    public ResultSetInterface getLocalResultSet()
    {
        try {
            PreparedStatement pstmt = prepareQuery(queries[mode]);
            // queries 0 and 1 filter by user and record type (-1 matches every record type)
            if (mode == 0 || mode == 1)
            {
                pstmt.setInt(1, userCode);
                // userCode4 fills both record-type placeholders, once for the -1 test and once for
                // the equality test.
                pstmt.setInt(2, userCode4);
                pstmt.setInt(3, userCode4);
            }
            else if (mode == 2)
            {
                pstmt.setInt(1, userCode);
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
}
