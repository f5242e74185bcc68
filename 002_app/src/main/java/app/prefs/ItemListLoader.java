package app.prefs;

import com.dorritix.CompletionFlag;
import com.dorritix.database.ResultSetInterface;
import app.fileattachments.FilterQuery;

import java.util.ArrayList;

/**
 * Appends to the caller's list; it does not replace its contents. Rows for which Rule.fromDbData
 * returns null are dropped. Read the list only after completion is signalled.
 */
class ItemListLoader implements Runnable {

    final CompletionFlag completion;
    final UserSettings owner;
    final ArrayList results;

    ItemListLoader(UserSettings owner, ArrayList list, CompletionFlag completion) {
        this.owner = owner;
        this.results = list;
        this.completion = completion;
    }

	public void run(){
		int userCode = owner.userDatabase.getUserIDCode();

		FilterQuery filterQuery = new FilterQuery(1, userCode, -1, owner.application);

		ResultSetInterface rs = filterQuery.getResultSet();
		if (rs != null){
			while ( rs.moveNext() ){
				Rule rule = Rule.fromDbData(rs);
                if (rule != null) {
                    results.add(rule);
                }
			}
			rs.close();
		} // end if

        completion.signal();
    }

}
