package com.dorritix.richtext;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.MenuSelectionManager;

/**
 * This class handles the "escape" keystroke for the custom dialog.  The action is dynamically defined and
 * is not visible to the user.
 */
class EscapeAction extends AbstractAction
{
    final CancelableDialog dialog;

    /**
     * Initialize the action
     *
     * @param dialog - The dialog to process
     */
    EscapeAction(CancelableDialog dialog)
    {
      this.dialog = dialog;
    }

    /**
     * If a menu is open, Escape only closes the menu. The dialog is cancelled only when no menu
     * path is selected.
     */
    public void actionPerformed(ActionEvent evt)
    {
      //check if menu selected
      if(MenuSelectionManager.defaultManager().getSelectedPath().length!=0)
        MenuSelectionManager.defaultManager().clearSelectedPath();
      else
        dialog.cancel();
    }

}
