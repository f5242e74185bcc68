/*
 * Completes an approval the user confirmed after an overwrite warning: a yes answer hides the
 * chooser's dialog, fires the approve action, then closes it, while any other answer leaves the
 * dialog open.
 */
package com.dorritix.richtext;

import com.dorritix.ui.FileChooserFacade;
import javax.swing.JOptionPane;

class ApproveCallback implements OptionPaneCallback
{
  private UvcFileChooser chooser;

  ApproveCallback(UvcFileChooser chooser)
  {
    this.chooser = chooser;
  }

  public void onOptionSelected(final int optionType, final int selectedOption)
  {
    if ( selectedOption == JOptionPane.YES_OPTION ) {
      if (chooser.dialog != null) {
        // The dialog is hidden before listeners run, the same order approveSelection uses when no
        // confirmation is asked.
        chooser.dialog.setVisible( false );
      }

      chooser.fireActionPerformed( FileChooserFacade.APPROVE_SELECTION );

      if ( chooser.dialog != null ) {
        chooser.dialog.closeDialog();
      }
    }
  }
}
