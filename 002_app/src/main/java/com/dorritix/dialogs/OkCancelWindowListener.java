/*
 * Window listener that OkCancelPanel attaches to its dialog. On opening it reads the panel's
 * package-private dialog and okButton fields, so that pressing Enter triggers OK.
 */
package com.dorritix.dialogs;

import com.dorritix.utils.LocaleUtils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class OkCancelWindowListener extends WindowAdapter {

    final OkCancelPanel owner;

    OkCancelWindowListener(final OkCancelPanel owner) {
        super();
        this.owner = owner;
    }

    /** Makes the OK button the dialog's default and sets its mnemonic. */
    @Override
    public void windowOpened(final WindowEvent evt) {
        owner.dialog.getRootPane().setDefaultButton(owner.okButton);
        owner.okButton.setMnemonic(LocaleUtils.getInt("OkAction", ".MNEMONIC"));
    }
}
