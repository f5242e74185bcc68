// Stand-in for Apple eAWT (com.apple.eawt), the macOS application extensions: not available on other systems; the
// project reaches it only on macOS. Only the members the project calls.
package com.apple.eawt;

import java.awt.Window;

import javax.swing.JRootPane;

/** Lets a window use the macOS full screen mode. */
public final class FullScreenUtilities {

    private FullScreenUtilities() {
    }

    public static void setWindowCanFullScreen(Window window, boolean canFullScreen) {
        if (window instanceof javax.swing.RootPaneContainer) {
            JRootPane root = ((javax.swing.RootPaneContainer) window).getRootPane();
            root.putClientProperty("apple.awt.fullscreenable", canFullScreen);
        }
    }

    /**
     * Never called here; eAWT calls it on full-screen changes.
     */
    public static void addFullScreenListenerTo(Window window, FullScreenListener listener) {
        if (window instanceof javax.swing.RootPaneContainer)
            ((javax.swing.RootPaneContainer) window).getRootPane().putClientProperty(FullScreenListener.class, listener);
    }
}
