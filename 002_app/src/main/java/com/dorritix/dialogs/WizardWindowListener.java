/*
 * Window listener that WizardButtonPanel attaches to its dialog. On opening it sets Next as the
 * default, replacing whichever default updateButtons chose, so pressing Enter triggers Next.
 */
package com.dorritix.dialogs;

import com.dorritix.utils.LocaleUtils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WizardWindowListener extends WindowAdapter {

    final WizardButtonPanel owner;

    WizardWindowListener(final WizardButtonPanel owner) {
        super();
        this.owner = owner;
    }

    /** Makes the Next button the dialog's default and sets its mnemonic. */
    @Override
    public void windowOpened(final WindowEvent evt) {
        owner.dialog.getRootPane().setDefaultButton(owner.nextButton);
        owner.nextButton.setMnemonic(LocaleUtils.getInt("NextAction",
                ".MNEMONIC"));
    }
}
