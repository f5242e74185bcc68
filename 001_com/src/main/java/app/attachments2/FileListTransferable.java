package app.attachments2;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.List;

/**
 * Transferable that holds onto the list of dragged files.
 */
public class FileListTransferable implements Transferable
{
  /** The files being transferred */
  private List files;

  /** A user definable object */
  public Object tag;

  // *****************************************************
  // ****************** Constructor **********************
  // *****************************************************

  /** Create the transferable for the list of files */
  public FileListTransferable(List files)
  {
    // The list is kept as passed, not copied, so later changes show in the transfer.
    this.files = files;
  }

  // *****************************************************
  // ********************* Methods ***********************
  // *****************************************************

  /** Get the data associated with the specified data flavor */
  @Override
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
  {
    // Only the Java file list flavor is served. Any other flavor throws
    // UnsupportedFlavorException.
    if (flavor.equals(DataFlavor.javaFileListFlavor))
      return files;
    else
      throw new UnsupportedFlavorException(flavor);
  }

  /** Returns true if the given flavor is supported */
  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    if (flavor.equals(DataFlavor.javaFileListFlavor))
      return true;
    else
      return false;
  }

  /** Returns the supported flavors */
  @Override
  public DataFlavor[] getTransferDataFlavors()
  {
    // Returns the shared AttachmentPanel.fileFlavors array itself.
    return AttachmentPanel.fileFlavors;
  }
}
