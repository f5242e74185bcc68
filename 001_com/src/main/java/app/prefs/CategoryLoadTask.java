/*
 * Background job for CategoryPanel: run asks the panel's model to load the categories of one view
 * type, then runSwingUpdate refreshes the whole table and clears the wait cursor set before
 * loading.
 */
package app.prefs;

import com.dorritix.data.CategoryData.ViewType;
import com.dorritix.ui.SwingUpdateTask;

class CategoryLoadTask implements SwingUpdateTask {

	final ViewType viewType;

	final CategoryPanel panel;
	
	CategoryLoadTask(final CategoryPanel panel, final ViewType viewType) {
		this.panel = panel;		
		this.viewType = viewType;
	}

	public void run() {
		this.panel.model.loadCategories(this.viewType);
	}

	public void runSwingUpdate() {
		this.panel.model.fireTableDataChanged();
		this.panel.parentDialog.setCursor(null);		
	}

}
