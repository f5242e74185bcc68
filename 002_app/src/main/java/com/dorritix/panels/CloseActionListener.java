/*
 * Menu listener that closes the given ModuleFrame; each frame uses it for the Close item it adds
 * to its file menu.
 */
package com.dorritix.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseActionListener implements ActionListener {

    final ModuleFrame frame;

    CloseActionListener(ModuleFrame us) {
        frame = us;
    }

    public void actionPerformed(ActionEvent e) {
        frame.close();
    }
}
