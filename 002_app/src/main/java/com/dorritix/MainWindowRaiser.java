/*
 * Brings the app to the front. It first hides and forgets any pending dialog, then shows sign-in
 * if the session isn't signed in. Otherwise it restores and raises the detached view's frame if
 * there is one; failing that, it either activates the tray icon (mode 1) or shows or restores the
 * main window.
 */
package com.dorritix;

import java.awt.Frame;

class MainWindowRaiser implements Runnable {
    final int mode;
    final WebDev owner;
    MainWindowRaiser(WebDev owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }
    public void run() {
        if(owner.pendingDialog != null && owner.pendingDialog.isVisible())
            owner.pendingDialog.setVisible(false);
        owner.pendingDialog = null;
        if(!owner.session.isSignedIn()) {
            owner.showSignIn();
            return;
        }
        if(owner.detachedView != null) {
            if(owner.detachedView.getFrame().getState() == Frame.ICONIFIED)
                owner.detachedView.getFrame().setState(Frame.NORMAL);
            owner.detachedView.getFrame().toFront();
            return;
        }
        // In mode 1 the tray icon is activated and the active panel takes focus, without touching
        // the main window's visibility.
        if (mode == 1) {
            owner.trayIcon.activate();
            owner.mainView.getActivePanel().focus();
        } else if(!owner.isVisible()) {
            owner.displayMainWindow(true);
        } else {
            if(owner.getState() == Frame.ICONIFIED)
                owner.setState(Frame.NORMAL);
            owner.toFront();
        }
    }
}
