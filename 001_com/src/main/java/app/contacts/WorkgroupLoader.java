/*
 * Loads workgroups, retrying once. For members of the GOLD1 or CORP1 workgroups it also loads
 * company data and per-module custom field settings. Company data comes from a UserCompanyLoader
 * running in the background while this thread reads the custom fields, and the two meet at
 * companyCompletion.
 */
package app.contacts;

import com.dorritix.WaitableFlag;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;
import app.attachments.UserPreferencesQuery;

class WorkgroupLoader implements Runnable {

    final WaitableFlag completion;
	final UserPreferences owner;

	WorkgroupLoader(UserPreferences owner, WaitableFlag completion) {
	    this.owner = owner;
	    this.completion = completion;
	}

	public void run() {
	    // A second failure is only logged, and the rest of the method still runs.
	    if (!owner.initWorkGroups()){
	        // retry on initWorkGroups() call failure
	        UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, "initWorkGroups failed. retrying...");
	        SystemUtils.sleepQuietly(2000L);
	        if (!owner.initWorkGroups()) {
	            UVCLogger.logAtLevel(UVCLogger.LEVEL_SEVERE, "initWorkGroups failed on retry.");
	        }
	    }

	    try {
	    if(owner.belongsToWorkgroup(new String[]{"GOLD1", "CORP1"})){
			// load company data
	        WaitableFlag companyCompletion = new WaitableFlag();
	        owner.loadCustomFieldsBase();
			owner.application.getThreadPool().invokeInBackground(new UserCompanyLoader(this, companyCompletion));

			// load user custom fields
			owner.moduleCustomFields.clear();
			// Custom fields are cleared first, so the rows read here replace earlier ones; a
			// failing row is logged and skipped.
			UserPreferencesQuery userQuery = new UserPreferencesQuery(2, 0, owner.application);

			ResultSetInterface rs = userQuery.getResult();
			if (rs != null){
				while ( rs.moveNext() ){
					try {
					    short moduleID = rs.getShort(0);
					    String fieldSetting = rs.getString(1);
						owner.putModuleCustomField(moduleID, fieldSetting);
					} catch ( Throwable t ){
						UVCLogger.logException(t, "selectUserCustomFieldsTemplate: " + t, false);
					}

				}//end while

				rs.close();
			}//end if

			// Waits at most 45000 for the company loader; completion is signalled in finally even
			// when a step throws.
			companyCompletion.waitFor(45000);
	    }
	    } finally {
		completion.signal();
	    }
	}
}
