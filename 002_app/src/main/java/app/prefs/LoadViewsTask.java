/*
 * Loads the views in the background through loadViews, then refreshes the table and clears the
 * wait cursor that the dialog set before loading.
 */
package app.prefs;

import java.util.ArrayList;

import com.dorritix.richtext.SwingTask;

class LoadViewsTask implements SwingTask
{

	ArrayList pendingViews;
	final SearchViewDialog2 owner;

	LoadViewsTask(SearchViewDialog2 dialog)
	{
		owner = dialog;
		pendingViews = new ArrayList();
	}

	public void run()
	{
		owner.viewModel.loadViews();
	}

	public void runSwingUpdate()
	{
		owner.viewModel.fireTableDataChanged();
		owner.setCursor(null);
	}
}
