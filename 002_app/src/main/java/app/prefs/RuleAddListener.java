/*
 * Opens the custom field dialog when the rule option combo is on its last entry and a cell is
 * selected; DialogCallback applies the result afterwards.
 */
package app.prefs;

import com.dorritix.richtext.DialogUtils;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RuleAddListener implements ActionListener {

    final UserTablePanel owner;

    RuleAddListener(UserTablePanel panel) {
        super();
        owner = panel;
    }

    public void actionPerformed(ActionEvent e) {
        // Any other option, or no selected cell, makes the action do nothing.
        if (owner.optionCombo.getSelectedIndex()!=owner.getOptions().length-1 || owner.selectedCell==null) {
            return;
        }
        // Cancelling discards any pending edit in the table before the dialog opens.
        if (owner.table.isEditing()) {
            owner.table.getCellEditor().cancelCellEditing();
        }
        Window wn = DialogUtils.getOwnerWindow(owner.table);
        CustomFieldDialog dlg = null;
        // The dialog constructor is chosen by the owner window's type; any owner that is not a
        // Frame is cast to Dialog.
        if (wn instanceof Frame) {
            dlg = new CustomFieldDialog((Frame)wn, false, owner.users, owner.mode, owner.application);
        } else  {
            dlg = new CustomFieldDialog((Dialog)wn, false, owner.users, owner.mode, owner.application);
        }
        DialogCallback dc = new DialogCallback(this, dlg);
        dlg.showSheetWithCallback(owner.application.getDesktopExtensions().getGlassPaneParent(owner.table), dc, false);
    }


}
