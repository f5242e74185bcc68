package calendar;

import app.db.AbstractCachedResultSet;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.utils.UVCLogger;

import java.sql.PreparedStatement;

/**
 * The user's items of a module read from the local cache (the user code the query's one
 * parameter), after the tables it reads are synced with the server (contacts.ContactQuery reads
 * the address book through it).
 */
public class ItemQuery extends AbstractCachedResultSet {
	private final String sqlQuery;

	public ItemQuery(int userCode, AbstractApplication application, String[] tableNames, String sqlQuery) {
		// The same table names serve as both table sets.
		super(userCode, application, true, tableNames, tableNames);
		this.sqlQuery = sqlQuery;
	}

	@Override
	public ResultSetInterface getServerResult() {
		try {
			PreparedStatement prepared = prepareStatement(sqlQuery);
			// userId fills the query's single placeholder.
			prepared.setInt(1, userId);
			executeQuery(prepared);
			return this;
		} catch (Throwable e) {
			UVCLogger.logException(e, null, true);
			// On failure the result is closed and null is returned, so loadItems shows an empty
			// list.
			keepConnectionOpen = true;
			close();
		}
		return null;
	}

	/** The tables not yet synced (a new local cache) are brought down first and read locally. */
	@Override
	public ResultSetInterface getOfflineResult() {
		// Null without a local cache or when the sync of the tables fails.
		if (!globalPool.isLocalCachingEnabled() || !syncTablesForUser(getTableNames(), userId, false))
			return null;
		return getServerResult();
	}
}
