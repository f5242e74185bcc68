/*
 * Background task that reloads the owning journal panel's data, passing false to refreshData.
 */
package app.contacts;

import com.dorritix.module.SaveRunnable;

class RefreshRunnable extends SaveRunnable
{
	final JournalActivitiesPanel owner;
  
	RefreshRunnable(JournalActivitiesPanel owner)
	{
		this.owner = owner;
	}
	public void run() {
		this.owner.refreshData(false);
	}
}
