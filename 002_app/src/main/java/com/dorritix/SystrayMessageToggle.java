/*
 * Saves a checkbox state into the local preference "NOSHOW_SystrayMessage" as 1 when ticked and 0
 * otherwise; the event source must be a JCheckBox.
 */
package com.dorritix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class SystrayMessageToggle implements ActionListener {
    final WebDev webDev;
    SystrayMessageToggle(WebDev _webDev) {
        webDev = _webDev;
    }

    public void actionPerformed(ActionEvent e) {
        webDev.localPrefs.setValue(null, "NOSHOW_SystrayMessage",
            ((JCheckBox) e.getSource()).isSelected()?1:0);
    }
}
