/*
 * Reads the user's company rows and copies the name, feature flags, company code and option onto
 * the owner reached through the WorkgroupLoader. It also points the auto-update checker at the
 * row's base URL. WorkgroupLoader starts it in the background and waits on the completion flag,
 * which the finally block signals even when the query throws.
 */
package app.contacts;

import com.dorritix.WaitableFlag;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.autoupdate.AutoUpdateChecker;
import com.dorritix.utils.UVCLogger;
import app.attachments.UserPreferencesQuery;

class UserCompanyLoader implements Runnable {

    final WaitableFlag completion;
	final WorkgroupLoader loader;

	UserCompanyLoader(WorkgroupLoader loader, WaitableFlag completion) {
	    this.loader = loader;
	    this.completion = completion;
	}

	public void run() {
		try {
		UserPreferencesQuery companyQuery = new UserPreferencesQuery(8, 0, loader.owner.application);

		ResultSetInterface rs = companyQuery.getResult();
		if (rs != null){
			while ( rs.moveNext() ){
				try {
					// Columns 0, 2, 3 and 4 are read but their values are not kept.
					rs.getLong(0);
					loader.owner.companyName = rs.getStringNoNull(1).trim();
					rs.getStringNoNull(2);
					rs.getDate(3);
					rs.getString(4);
					int companyCode = rs.getLong(5);
					int companyOption = rs.getLong(6);
					String baseUrl = rs.getStringNoNull(7);
					// The company's active ticket, CRM and invoice features.
					loader.owner.ticketEnabled = rs.getShort(8) != 0;
					// CRM feature bits 1 and 2 turn on the own and the shared activity dashboards.
					int crmFeatures = rs.getShort(9);
					loader.owner.corporate = crmFeatures != 0;
					loader.owner.showActivityDashboard = (crmFeatures & 1) != 0;
					loader.owner.showSharedActivityDashboard = (crmFeatures & 2) != 0;
					loader.owner.invoicesEnabled = rs.getShort(10) != 0;

					if ( loader.owner.application.getAutoUpdateHandler() instanceof AutoUpdateChecker ){
					    ((AutoUpdateChecker)loader.owner.application.getAutoUpdateHandler()).setBaseUrl(baseUrl);
					}

					// A zero code or option leaves the owner's earlier value in place, so with
					// several rows the last nonzero value wins.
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

		} finally {
		completion.signal();
		}
	}
}
