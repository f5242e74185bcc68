/*
 * A sheet dialog that holds a FolderChooserPane. Closing the window fires CancelSelection and then
 * closes. close announces the closing property, empties the dialog, closes it and clears the
 * pane's dialog reference so the pane stops using it.
 */
package com.dorritix.ui;

import java.awt.Dialog;
import java.awt.Frame;

class FolderChooserDialog extends SheetDialog {
   final FolderChooserPane owner;

   public FolderChooserDialog(FolderChooserPane owner, Frame f, boolean blockParent) {
      super(f, blockParent);
      this.owner = owner;
   }

   public FolderChooserDialog(FolderChooserPane owner, Dialog d, boolean blockParent) {
      super(d, blockParent);
      this.owner = owner;
   }

   protected void onWindowClosing() {
      this.owner.fireActionPerformed("CancelSelection");
      this.close();
   }

   public void close() {
      this.owner.firePropertyChange("JFileChooserDialogIsClosingProperty", this, (Object)null);
      this.removeAll();
      super.close();
      this.owner.dialog = null;
   }
}
