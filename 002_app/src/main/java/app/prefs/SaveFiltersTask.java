/*
 * Writes every row's view and rules through two remote procedures and sends deletes for removed
 * views. It records in changed whether anything was sent, so that the tables are marked dirty,
 * settings are saved and runSwingUpdate refreshes the screen only in that case.
 */
package app.prefs;

import app.fileattachments.FilterQuery;

import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.richtext.SwingTask;

import java.util.Iterator;

class SaveFiltersTask
	implements SwingTask
{

	boolean changed;
	final SearchViewDialog2 owner;

	SaveFiltersTask(SearchViewDialog2 dialog)
	{
		owner = dialog;
		changed = false;
	}

	public void run()
	{
		RemoteProcedureInterface filterProc = owner.globalPool.getRemoteProcedure("GV_Filters_470", 10, null);
		RemoteProcedureInterface ruleProc = owner.globalPool.getRemoteProcedure("GV_FilterRules_470", 9, null);
		RuleGroup ruleGroup;
		// Each row goes through saveViewWithRules, and the OR keeps changed true once any row
		// reports a write.
		for (Iterator iterator = owner.viewModel.rows.iterator(); iterator.hasNext(); changed |= SearchViewDialog2.saveViewWithRules(ruleGroup, owner.globalPool.getUserIDCode(), filterProc, ruleProc))
		{
			ruleGroup = (RuleGroup)iterator.next();
		}

		Object deletedViews[] = owner.viewModel.deletedRows.toArray();
		if (deletedViews.length > 0)
		{
			// Any deletion counts as a change, even a view with id 0 that was never stored and so
			// is skipped below.
			changed = true;
		}
		for (int i = 0; i < deletedViews.length; i++)
		{
			RuleGroup deletedView = (RuleGroup)deletedViews[i];
			if (deletedView.id != 0)
			{
				SearchViewDialog2.saveViewOnly(deletedView, owner.globalPool.getUserIDCode(), filterProc);
			}
		}

		filterProc.close();
		ruleProc.close();
		if (changed)
		{
			// Runs only after both procedures are closed and only when something was written.
			FilterQuery.markTablesDirty(owner.globalPool, owner.globalPool.getUserIDCode());
			((UserSettings)owner.appContext.getUserPreferenceData()).saveSettings();
		}
	}

	public void runSwingUpdate()
	{
		if (changed)
		{
			owner.refreshListener.refreshScreen(com.dorritix.core.RefreshScreenInterface.RefreshType.NORMAL, null);
		}
	}
}
