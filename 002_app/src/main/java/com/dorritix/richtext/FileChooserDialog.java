/*
 * Hosts a UvcFileChooser. Closing the window fires a cancel action, and each close announces
 * itself through a property change, empties the dialog and clears the chooser's reference to it.
 */
package com.dorritix.richtext;

import java.awt.Dialog;
import java.awt.Frame;

class FileChooserDialog extends CancelableDialog
{
  final UvcFileChooser chooser;

  public FileChooserDialog(UvcFileChooser chooser, Frame owner, boolean b)
  {
    super(owner, b);
    this.chooser = chooser;
  }

  public FileChooserDialog(UvcFileChooser chooser, Dialog owner, boolean b)
  {
    super(owner, b);
    this.chooser = chooser;
  }

  protected void onWindowClosing()
  {
    chooser.fireActionPerformed( "CancelSelection");
    closeDialog();
  }

  public void closeDialog() {
    chooser.firePropertyChange("JFileChooserDialogIsClosingProperty", this, null);
    removeAll();
    super.closeDialog();
    // This is cleared last, so the chooser's null checks skip this closed dialog.
    chooser.dialog = null;
  }
}
