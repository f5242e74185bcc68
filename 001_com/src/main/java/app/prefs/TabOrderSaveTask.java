/*
 * Saves tab order and module enablement: run writes each changed row, reloads the module user data
 * if anything was written, and signals the panel's wait flag in a finally block. runSwingUpdate
 * then runs the panel's onChange callback when modified is set.
 */
package app.prefs;

import app.contacts.UserPreferences;
import app.attachments.UserPreferencesQuery;

import com.dorritix.ui.SwingUpdateTask;

import java.util.Iterator;

class TabOrderSaveTask implements SwingUpdateTask {

	final TabOrderPanel panel;
	
	TabOrderSaveTask(final TabOrderPanel panel) {
		this.panel = panel;
	}
	
	public void run() {

		try {
			Iterator iter = this.panel.rows.iterator();
			while (iter.hasNext()) {
				TabRow row = (TabRow) iter.next();
				if (row.changed) {
					this.panel.modified = true;
					UserPreferencesQuery.addUpdateUserModule(this.panel.globalPool, row.moduleId, row.enabled, (short) row.order, true);
				}			
			}		

			// reload user data
			if (this.panel.modified) {
				((UserPreferences) this.panel.application.getUserPreferenceData()).loadModuleUserData();
			}
		} finally {
			this.panel.saveWaitObj.signal();
		}

	}

	public void runSwingUpdate() {
		
		if (this.panel.modified && (this.panel.onChange != null)) {
			this.panel.onChange.run();
		}	
	}

}
