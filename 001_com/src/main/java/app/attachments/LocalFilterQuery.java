/*
 * Reads the same filters, rules and actions from local cache tables with SQL instead of remote
 * procedures. It does this by overriding getServerResult, and it inherits configure and the remote
 * getOfflineResult from FilterQuery.
 */
package app.attachments;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.UVCLogger;

import java.sql.PreparedStatement;

/**
 * Reads filters, rules and actions from the local cache tables, using queryType as the index into
 * both tableNames and queries.
 */
public class LocalFilterQuery extends FilterQuery {
    private static final String[] tableNames = new String[]{"Filters", "FilterRules", "User_MessageFilterActions"};
    private static final String[] queries = new String[]{
            "SELECT Code, Name, BitFlags, Status, IndexOffset, ApplyFilterTo, TreeParent, RecordType, LastModifiedDate" +
                    " FROM Filters" +
                    " WHERE UserCode = ? AND (? = -1 OR RecordType = ?) AND Status < 128" +
                    " ORDER BY IndexOffset",

            "SELECT FilterRules.Code, FilterRules.FilterCode, FilterRules.RuleType, FilterRules.RuleOperator, FilterRules.RuleValue, FilterRules.Status, FilterRules.RuleTypeID" +
                    " FROM FilterRules INNER JOIN Filters ON FilterRules.FilterCode = Filters.Code" +
                    " WHERE FilterRules.UserCode = ? AND (? = -1 OR Filters.RecordType = ?) AND FilterRules.Status < 128 AND FilterRules.Status >= 0",

            "SELECT Code, FilterCode, ActionType, ActionValue, Status" +
                    " FROM User_MessageFilterActions WHERE UserCode = ? AND Status < 128 AND Status >= 0",
    };

    /**
     * The base constructor registers no tables. setTableNames then registers the three cache
     * tables, and configure stores the type and record type.
     */
    public LocalFilterQuery(int queryType, int uCode, int recordType, AbstractApplication application) {
        super(uCode, application);
        setTableNames(tableNames);
        configure(queryType, recordType);
    }

    /**
     * Flags all three cache tables dirty for the user; does nothing when local caching is off.
     */
    public static void markTablesDirty(GlobalPoolInterface globalPool, int userId) {
        if (!globalPool.isLocalCachingEnabled()) return;

        globalPool.getLocalDatabaseManager().getTableManager().setTablesDirty(userId, tableNames);
    }

    @Override
    public ResultSetInterface getServerResult() {
        try {
            // A queryType outside 0 to 2 throws at queries[queryType]. That exception lands in the
            // catch below, so the method returns null.
            PreparedStatement statement = prepareStatement(queries[queryType]);

            // The same recordType fills both placeholders of (? = -1 OR RecordType = ?). A value
            // of -1 matches every record type, while 3 keeps only rows whose RecordType is 3.
            if (queryType == TYPE_FILTERS || queryType == TYPE_FILTER_RULES) {
                statement.setInt(1, userId);
                statement.setInt(2, recordType);
                statement.setInt(3, recordType);
            } else if (queryType == TYPE_MESSAGE_FILTER_ACTIONS) {
                statement.setInt(1, userId);
            }

            executeQuery(statement);
            return this;
        } catch (Throwable t) {
            // Any failure, including an SQL error, is logged and yields null, with the flag set
            // before close runs.
            UVCLogger.logException(t, null, true);
            keepConnectionOpen = true;
            close();
            return null;
        }
    }

}
