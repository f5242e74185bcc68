package com.dorritix.h.treetable;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * A specialized selection model that manages an extra instance of
 * DefaultListSelectionModel for keeping the table in synch with that of the
 * tree.
 */
class RowSelectionModel extends DefaultTreeSelectionModel {

	/** true if updating either the table's rsm or that of the tree. */
	protected boolean updating;

	final JideTreeTable tree;

	public RowSelectionModel(JideTreeTable treeTable) {
		super();

		tree = treeTable;

		// sync the tree selection whenever the list selection changes
		getListModel().addListSelectionListener(createSelectionListener());
	}

	final ListSelectionModel getListModel() {
		return listSelectionModel;
	}

	/**
	 * Resets the row selection unless an update is already in progress.
	 */
	@Override
	public void resetRowSelection() {
		if (!updating) {
			// Set while one model updates the other, so the list listener does not feed the change
			// back to the tree.
			updating = true;
			try {
				super.resetRowSelection();
			} finally {
				updating = false;
			}
		}
	}

	/**
	 * Creates the listener that syncs the tree selection with the list
	 * selection.
	 * 
	 * @return a listener to list selection changes.
	 */
	protected final ListSelectionListener createSelectionListener() {
		return new SelectionSyncListener(this);
	}

	/**
	 * Updates the tree selection in response to changes in the table row
	 * selection.
	 */
	protected void syncTreeSelection() {
		if (!updating) {
			updating = true;
			try {
				int iMin = listSelectionModel.getMinSelectionIndex(), iMax;

				if (iMin != -1
						&& (iMax = listSelectionModel.getMaxSelectionIndex()) != -1) {

					int count = 0;
					// Sized to the span from min to max. Unselected indices and rows without a
					// path stay null.
					TreePath[] selPaths = new TreePath[1 + iMax - iMin];

					// check every selected row
					for (int i = iMin; i <= iMax; i++) {
						if (listSelectionModel.isSelectedIndex(i)) {
							selPaths[i - iMin] = tree.tree
									.getPathForRow(i);
							if (selPaths[i - iMin] != null)
								count++;
						}
					}

					this.setSelectionPaths(selPaths);

				} else {
					// An empty list selection clears the tree selection.
					this.clearSelection();
				}
			} finally {
				updating = false;
			}
		}
	}

}
