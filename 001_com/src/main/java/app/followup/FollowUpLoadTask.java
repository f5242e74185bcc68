/*
 * Loads the panel's follow-up items in two phases. run fetches items through panel.loadTasks,
 * since the panel hands this task to its pool's invokeInBackground. runSwingUpdate then hides the
 * busy indicator, stops any open edit, installs a new model and reselects the item equal to the
 * remembered task. If loading gave null, the old model stays.
 */
package app.followup;

import com.dorritix.columns.model.SelectableItem;
import com.dorritix.ui.SwingUpdateTask;

import java.util.ArrayList;
import java.util.Iterator;

class FollowUpLoadTask implements SwingUpdateTask
{
	final FollowUpPanel panel;
	final FollowUpItem task;
	private ArrayList loadedTasks;

	FollowUpLoadTask(FollowUpPanel panel, FollowUpItem task)
	{
		this.panel = panel;
		this.task = task;
		loadedTasks = null;
	}

	public void run()
	{
		loadedTasks = panel.loadTasks(0);
	}

	public void runSwingUpdate()
	{
		panel.busyOverlay.setVisible(false);
		if (panel.list.isEditing())
			panel.list.getCellEditor().stopCellEditing();
		if (loadedTasks != null)
		{
			panel.list.setModel(new FollowUpListModel(panel, loadedTasks));

		    if (task != null)
			{
				for (Iterator i = loadedTasks.iterator(); i.hasNext();)
				{
				    SelectableItem sitem = (SelectableItem) i.next();
					if (((FollowUpItem) sitem.getValue()).equals(task))
				    {
				    	panel.list.setSelectedValue(sitem, true);
					    break;
					}
				}
			}
		}

		panel.setCursor(null);
	}
}
