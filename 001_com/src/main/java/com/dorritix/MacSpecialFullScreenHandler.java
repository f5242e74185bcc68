/*
 * Registers itself, by reflection, as the lifecycle listener of a fullscreen handler for the
 * WebDev window, and on those events keeps WebDev's maximized flag and layout in step; a failed
 * load is only logged.
 */
package com.dorritix;

import com.dorritix.utils.UVCLogger;

import java.awt.Window;

public final class MacSpecialFullScreenHandler implements LifecycleListener {
    public MacSpecialFullScreenHandler(WebDev login) {
        this.webDev = login;
        try {
            Class specialFullScreenHandler = getClass().getClassLoader().loadClass("com.dorritix.FullScreenHandler");
            specialFullScreenHandler.getConstructor(LifecycleListener.class, Window.class).newInstance(this, webDev);
        } catch (Throwable t) {
            UVCLogger.logException(t, "MacSpecial: " + t, false);
        }
    }

    // Interface LifecycleListener
    @Override
    public void onStart() {
        if (!webDev.getMainFrame().isTabbedApplication())
            webDev.showLayout(32, webDev.cleanupWindows(), false);
    }

    @Override
    public void onResume() {
        webDev.windowMaximized = true;
    }

    @Override
    public void onPause() { }

    @Override
    public void onStop() {
        webDev.windowMaximized = false;
        // cleanupWindows runs only when there is a current view, and its result is passed to
        // showLayout together with layout 0.
        if (webDev.currentView != null)
            webDev.showLayout(0, webDev.cleanupWindows(), false);
    }

    private final WebDev webDev;
}
