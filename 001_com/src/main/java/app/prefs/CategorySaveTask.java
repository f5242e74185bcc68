/*
 * Writes the panel's pending category edits: run saves each entry that is modified or has code 0,
 * passing code 0 as a new record, and deletes removed entries with a non-zero code. runSwingUpdate
 * then reloads the user's categories, refreshes the user cache and runs the panel callback, but
 * only when changed was set.
 */
package app.prefs;

import app.attachments.LinkCategoryNoteQuery;

import com.dorritix.ui.SwingUpdateTask;

import java.util.Iterator;

class CategorySaveTask implements SwingUpdateTask {

	boolean changed;
	
	final CategoryPanel panel;
	
	CategorySaveTask(final CategoryPanel panel) {
		this.panel = panel;		
		this.changed = false;
	}

	public void run() {
		
		Iterator iter = this.panel.model.allCategories.iterator();
		while (iter.hasNext()) {
			CategoryEntry c = (CategoryEntry) iter.next();
			if (c.modified || (c.code == 0)) {
				this.changed = true;
				LinkCategoryNoteQuery.saveCategory(this.panel.application.getGlobalPool(), c, this.panel.application.getGlobalPool().getUserIDCode(), (c.code == 0), true);
			}
		}		

		Object [] delItems = this.panel.model.deletedCategories.toArray();
		if (delItems.length > 0) this.changed = true;
		for (int i = 0; i < delItems.length; ++i) {
			CategoryEntry c = (CategoryEntry) delItems[i];
			// An entry deleted while its code is still 0 has nothing to delete, though its
			// presence in the list has already set changed.
			if (c.code != 0) {
				LinkCategoryNoteQuery.deleteCategory(this.panel.application.getGlobalPool(), c, this.panel.application.getGlobalPool().getUserIDCode(), true);
			}
		}

	}

	public void runSwingUpdate() {
		
		if (this.changed) {	
			this.panel.userData.reloadCategories();
			this.panel.userData.notifyUserCacheRefresh();	
			// notify the parent
			if (this.panel.callback != null) this.panel.callback.run();
		}		
	}

}
