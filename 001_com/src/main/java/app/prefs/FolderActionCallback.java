/*
 * Removes the bound folder node from the owning panel's tree model when the reported category is 0
 * or 100; the panel's direct-delete path passes 100.
 */
package app.prefs;

import com.dorritix.ui.SelectionListener;

class FolderActionCallback implements SelectionListener {
	private final GroupFolderNode node;
	static final int MAX_PROGRESS = 100;
	final FolderTreePanel owner;

	FolderActionCallback(FolderTreePanel owner, GroupFolderNode node) {
		this.owner = owner;
		this.node = node;
	}

	public void onChoice(int choice, int category) {
		if (category == 0 || category == 100) {
			this.owner.treeModel.deleteNode(this.node);
		}

	}
}
