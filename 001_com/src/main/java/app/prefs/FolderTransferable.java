/*
 * Wraps one folder node as drag-and-drop transfer data for the folder tree. It offers only the
 * panel's shared drag flavor and returns itself as the payload, so a drop handler in the same JVM
 * receives this object and can reach both the node and its owning panel.
 */
package app.prefs;

import com.dorritix.core.AbstractApplication;
import com.dorritix.columns.support.AbstractDragSource;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;

class FolderTransferable extends AbstractDragSource {
	GroupFolderNode node;
	final FolderTreePanel owner;

	FolderTransferable(FolderTreePanel owner, AbstractApplication application, GroupFolderNode node) {
		super(application);
		this.owner = owner;
		this.node = node;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return FolderTreePanel.dragFlavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.equals(FolderTreePanel.dragFlavor);
	}

	/**
	 * Any flavor other than the panel's drag flavor is rejected with UnsupportedFlavorException.
	 */
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (flavor.equals(FolderTreePanel.dragFlavor)) {
			return this;
		} else {
			throw new UnsupportedFlavorException(flavor);
		}
	}
}
