/*
 * Carries one CategoryData in a drag-and-drop transfer within one JVM. Only the local-object
 * flavor is offered, and getTransferData returns the transferable itself, so a drop target reads
 * the public category field.
 */
package app.contacts;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.CategoryData;
import com.dorritix.columns.support.AbstractDragSource;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;

public class CategoryTransferable extends AbstractDragSource
{
  public CategoryData category;
  public CategoryTransferable(AbstractApplication application, CategoryData category)
  {
    super(application);
    this.category = category;
  }

  @Override
  public Object getTransferData(DataFlavor flavor)
      throws UnsupportedFlavorException
  {
    if (flavor.equals(nodeFlavor))
      return this;
    throw new UnsupportedFlavorException(flavor);
  }

  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    return (flavor.equals(nodeFlavor));
  }

  /**
   * The JVM-local MIME type hands over the object reference rather than a serialized copy.
   */
  private static final DataFlavor nodeFlavor
      = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "DragNode");

  @Override
  public DataFlavor[] getTransferDataFlavors()
  {
    return new DataFlavor[] {nodeFlavor};
  }
}
