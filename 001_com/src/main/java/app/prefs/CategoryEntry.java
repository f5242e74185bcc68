/*
 * Extends the category record with editing state for the categories table: the owning panel, a
 * display label, and a modified flag that the panel and save task check before writing.
 */
package app.prefs;

import com.dorritix.data.CategoryData;
import com.dorritix.data.CategoryData.ViewType;
import com.dorritix.columns.model.ListItem;

import java.awt.Color;

class CategoryEntry extends CategoryData {

	ListItem label;
	boolean modified = false;
	final CategoryPanel panel;
	
	CategoryEntry(final CategoryPanel panel, final ListItem label, final int code, final String name, final Color back, final ViewType viewType, final int viewCode) {
		super(code, name, back, viewType, viewCode);
		this.panel = panel;
		this.label = label;
	}

}
