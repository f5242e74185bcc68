/*
 * Wraps a dragged folder node as drag data for the folder panel. It reports the panel's flavor
 * list but accepts only the folder flavor.
 */
package app.preferences;

import com.dorritix.core.AbstractApplication;
import com.dorritix.richtext.dnd.DragObjectBase;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;

class FolderTransferable extends DragObjectBase
{
  FolderNode folder;
  final FolderPanel owner;

  FolderTransferable(FolderPanel owner, AbstractApplication application, FolderNode folder) {
    super(application);
    this.owner = owner;
    this.folder = folder;
  }

  @Override
  public DataFlavor[] getTransferDataFlavors() {
    return FolderPanel.flavors;
  }

  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    return flavor.equals(FolderPanel.folderFlavor);
  }

  @Override
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    if (flavor.equals(FolderPanel.folderFlavor)) {
      // Returns the transferable itself rather than the node, so drop code reads the folder and
      // owner from its fields.
      return this;
    }
    throw new UnsupportedFlavorException(flavor);
  }
}
