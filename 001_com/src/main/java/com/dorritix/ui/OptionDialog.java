/*
 * Sheet dialog tied to one OptionDialogPane: disposing it notifies the pane's callback unless an
 * option already closed it, closing the window clears the pane's value and dialog reference, and
 * opening selects the initial value.
 */
package com.dorritix.ui;

import java.awt.Dialog;
import java.awt.Frame;

class OptionDialog
  extends SheetDialog
{
  final OptionDialogPane owner;

  OptionDialog(OptionDialogPane owner, Frame owner1, boolean modal)
  {
    super(owner1, modal);
    this.owner = owner;
  }
  OptionDialog(OptionDialogPane owner, Dialog owner1, boolean modal) {
	super(owner1, modal);
	this.owner = owner;
  }

  public void dispose()
  {
    super.dispose();
    if (!this.owner.closedByOption)
      this.owner.notifyCallback();
  }

  protected void onWindowClosing()
  {
    this.owner.setValue(null);
    this.owner.dialog = null;
  }

  protected void onWindowOpened()
  {
    super.onWindowOpened();
    this.owner.selectInitialValue();
  }
}
