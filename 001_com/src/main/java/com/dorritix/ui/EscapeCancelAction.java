/*
 * Escape action for a SheetDialog: it closes an open menu first and otherwise cancels the dialog.
 */
package com.dorritix.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.MenuSelectionManager;

/**
 * Class for default action escape
 */
class EscapeCancelAction extends AbstractAction
{
    /**
     * Reference to dialog
     */
    final SheetDialog dialog;

    /**
     * Constructor
     *
     * @param  od owner
     */
    EscapeCancelAction( SheetDialog od )
    {
        super();

        dialog = od;
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        // A non-empty selected path means a menu or popup is open, so one Escape press dismisses
        // that and leaves the dialog open.
        if (MenuSelectionManager.defaultManager().getSelectedPath().length != 0)
        {
            MenuSelectionManager.defaultManager().clearSelectedPath();
        }
        else
        {
            dialog.cancel();
        }
    }
}
