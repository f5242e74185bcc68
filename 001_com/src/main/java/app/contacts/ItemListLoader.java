package app.contacts;

import com.dorritix.WaitableFlag;
import com.dorritix.database.ResultSetInterface;
import app.attachments.LocalFilterQuery;

import java.util.ArrayList;

/**
 * Appends to the caller's list; it does not replace its contents. Rows for which FilterRule.fromDbData
 * returns null are dropped. Read the list only after completion is signalled.
 */
class ItemListLoader implements Runnable {

    final WaitableFlag completion;
    final UserPreferences owner;
    final ArrayList results;

    ItemListLoader(UserPreferences owner, ArrayList list, WaitableFlag completion) {
        this.owner = owner;
        this.results = list;
        this.completion = completion;
    }

	public void run(){
		int userCode = owner.session.getUserIDCode();

		LocalFilterQuery filterQuery = new LocalFilterQuery(1, userCode, -1, owner.application);

		ResultSetInterface rs = filterQuery.getResult();
		if (rs != null){
			while ( rs.moveNext() ){
				FilterRule rule = FilterRule.fromDbData(rs);
                if (rule != null) {
                    results.add(rule);
                }
			}
			rs.close();
		} // end if

        completion.signal();
    }

}
