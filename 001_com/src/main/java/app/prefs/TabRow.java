/*
 * One row of the tab order table: a label carrying the module's icon, its id, enabled flag and
 * order value, and changed, which swaps and edits set so the save task writes the row.
 */
package app.prefs;

import com.dorritix.columns.model.CellStyle;
import com.dorritix.columns.model.ListItem;

import javax.swing.ImageIcon;

class TabRow {
	ListItem label;
	int moduleId;
	boolean enabled;
	int order;
	boolean changed;
	final TabOrderPanel panel;

	TabRow(final TabOrderPanel panel, final int moduleId, final String label, final ImageIcon icon, final boolean enabled, final int order) {
		this.panel = panel;

		this.label = new ListItem(label, new CellStyle(null, icon), null);
		this.moduleId = moduleId;
		this.enabled = enabled;
		this.order = order;
		this.changed = false;
	}
	
	public String toString() {
		return label.toString();
	}
}
