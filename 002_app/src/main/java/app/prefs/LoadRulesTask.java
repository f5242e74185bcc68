/*
 * Runs a FilterQuery of kind 1 for the current user and session type, and collects each rule row
 * into the shared list that loadViews later reads.
 */
package app.prefs;

import app.fileattachments.FilterQuery;

import com.dorritix.database.ResultSetInterface;

import java.util.ArrayList;

class LoadRulesTask
	implements Runnable
{

	final ArrayList rules;
	final SearchViewTableModel model;

	LoadRulesTask(SearchViewTableModel tableModel, ArrayList ruleList)
	{
		model = tableModel;
		rules = ruleList;
	}

	public void run()
	{
		FilterQuery filterquery = new FilterQuery(1, model.owner.globalPool.getUserIDCode(), model.owner.sessionInfo.getValue(), model.owner.appContext);
		ResultSetInterface resultsetinterface = filterquery.getResultSet();
		if (resultsetinterface != null)
		{
			do
			{
				if (!resultsetinterface.moveNext())
				{
					break;
				}
				// Rows for which fromDbData returns null are skipped.
				Rule rule = Rule.fromDbData(resultsetinterface);
				if (rule != null)
				{
					rules.add(rule);
				}
			} while (true);
			resultsetinterface.close();
		}
		// Signalled even when the query gives no result set, so loadViews stops waiting on
		// loadGate.
		model.loadGate.signal();
	}
}
