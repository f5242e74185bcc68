package com.dorritix.h.treetable;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Forwards list selection changes to the tree selection model.
 */
class SelectionSyncListener implements ListSelectionListener {

	final RowSelectionModel owner;

	SelectionSyncListener(RowSelectionModel owner) {
		this.owner = owner;
	}

	public void valueChanged(ListSelectionEvent e) {
		// Runs for every list change, including adjusting events.
		owner.syncTreeSelection();
	}
}
