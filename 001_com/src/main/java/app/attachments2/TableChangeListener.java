/*
 * Callback taking a table model event and a rebuild flag.
 */
package app.attachments2;

import javax.swing.event.TableModelEvent;

public interface TableChangeListener {
	void onTableModelChanged(TableModelEvent tableModelEvent, boolean rebuild);
}
