/*
 * Stores the checkbox state as 1 or 0 under NOSHOW_SignOutMessage, then continues the sign-out.
 */
package com.dorritix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class SignOutCheckListener implements ActionListener {
    final WebDev owner;
    
    SignOutCheckListener(WebDev owner) {
        this.owner = owner;
    }
    
    public void actionPerformed(ActionEvent ev) {
        // The event source must be a JCheckBox; otherwise the cast throws and continueSignOut is
        // never reached.
        owner.settings.putInt(null, "NOSHOW_SignOutMessage", ((JCheckBox) ev.getSource()).isSelected() ? 1 : 0);
        owner.syncManager.continueSignOut();
    }
}
