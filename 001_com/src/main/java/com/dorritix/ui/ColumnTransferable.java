/*
 * Carries the column being dragged in ColumnList. It offers one data flavor, a JVM-local object
 * reference, and returns itself as that data, so a receiver in the same JVM reaches column
 * directly. ColumnList reads the column from the application's drag object rather than through
 * this data.
 */
package com.dorritix.ui;

import com.dorritix.columns.model.ColumnInfo;
import com.dorritix.columns.support.AbstractDragSource;
import com.dorritix.core.AbstractApplication;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;

class ColumnTransferable
  extends AbstractDragSource
{
  private static final DataFlavor FLAVOR=new DataFlavor("application/x-java-jvm-local-objectref","DragNode");
  public ColumnInfo column;
  
  public ColumnTransferable(AbstractApplication application,ColumnInfo columnInfo)
  {
    super(application);
    column=columnInfo;
  }
  
  @Override
  public Object getTransferData(DataFlavor flavor)
    throws UnsupportedFlavorException
  {
    // Any other flavor is refused with UnsupportedFlavorException, matching isDataFlavorSupported.
    if (flavor.equals(FLAVOR)) {
      return this;
    }
    throw new UnsupportedFlavorException(flavor);
  }
  
  @Override
  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    return flavor.equals(FLAVOR);
  }
  
  @Override
  public DataFlavor[] getTransferDataFlavors()
  {
    return new DataFlavor[] { FLAVOR };
  }
}
