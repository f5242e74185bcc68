/*
 * Keeps the Find Next button as the default button of a FindReplaceDialog by resetting it on every
 * window activation.
 */
package com.dorritix.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DefaultButtonWindowListener extends WindowAdapter {
    final FindReplaceDialog dialog;

    DefaultButtonWindowListener(FindReplaceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowActivated(WindowEvent e) {
        dialog.setDefaultButtonOnActivate(e);
    }
}
