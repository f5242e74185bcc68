/*
 * Forwards window closing and opening to the ModuleFrame that registered it; that frame does
 * nothing on a system close, so closing from the title bar goes through here.
 */
package com.dorritix.panels;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FrameWindowListener extends WindowAdapter {

    final ModuleFrame frame;

    FrameWindowListener(ModuleFrame us) {
        frame = us;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        frame.onWindowClosing(e);
    }

    @Override
    public void windowOpened(WindowEvent e) {
        frame.onWindowOpened(e);
    }
}
