/*
 * Reports COPY as its source action but creates no Transferable, so an export from the component
 * carries no data.
 */
package com.dorritix.ui;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

final class NoDragTransferHandler extends TransferHandler {

  public int getSourceActions(JComponent c) {
    return COPY;
  }

  protected Transferable createTransferable(JComponent c) {
    return null;
  }
  
}
