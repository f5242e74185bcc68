/*
 * Window listener for a ManagedFrame: the close button asks the frame to close, subject to the
 * panel's veto, and opening notifies the panel, installs the Escape binding and raises the frame.
 */
package app.login;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ManagedFrameListener
extends WindowAdapter {
    final ManagedFrame frame;

    ManagedFrameListener(ManagedFrame managedFrame) {
        this.frame = managedFrame;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        this.frame.doClose(true);
    }

    @Override
    public void windowOpened(WindowEvent e) {
        this.frame.panel.componentShown();
        this.frame.installEscapeClose();
        this.frame.toFront();
    }
}
