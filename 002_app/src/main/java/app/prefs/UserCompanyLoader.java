package app.prefs;

import com.dorritix.CompletionFlag;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.update.AutoUpdater;
import com.dorritix.utils.UVCLogger;
import app.fileattachments.UserDataQuery;

/**
 * Loads company rows. Every row overwrites companyName and the updater base URL, so with several
 * rows the last one wins.
 */
class UserCompanyLoader implements Runnable {

    final CompletionFlag completion;
	final WorkgroupLoader loader;

	UserCompanyLoader(WorkgroupLoader loader, CompletionFlag completion) {
	    this.loader = loader;
	    this.completion = completion;
	}

	public void run() {
		UserDataQuery companyQuery = new UserDataQuery(8, 0, loader.owner.application);

		ResultSetInterface rs = companyQuery.getResultSet();
		if (rs != null){
			while ( rs.moveNext() ){
				try {
					rs.getLong(0);
					loader.owner.companyName = rs.getStringNoNull(1).trim();
					rs.getStringNoNull(2);
					rs.getDate(3);
					rs.getString(4);
					int companyCode = rs.getLong(5);
					int companyOption = rs.getLong(6);
					String baseUrl = rs.getStringNoNull(7);

					if ( loader.owner.application.getAutoUpdateHandler() instanceof AutoUpdater ){
					    ((AutoUpdater)loader.owner.application.getAutoUpdateHandler()).setBaseUrl(baseUrl);
					}

					// A zero code or option in the row keeps the value already held.
					if (companyCode != 0)
					    loader.owner.companyCode = companyCode;
					if (companyOption != 0)
					    loader.owner.companyOption = companyOption;
				} catch ( Throwable t ){
					UVCLogger.logException(t, "selectUserCompany: " + t, false);
				}
			}//end while

			rs.close();
		}//end if

		// Reached even when the query returns no result set, so the waiting WorkgroupLoader is
		// released early.
		completion.signal();
	}
}
