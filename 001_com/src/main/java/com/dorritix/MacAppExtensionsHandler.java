/*
 * Bridges the macOS application events of com.apple.eawt to a WindowStateListener and carries out
 * WindowHost requests on the same Application object. The constructor registers this object for
 * both listener kinds and starts with the preferences menu disabled. Each event handler forwards
 * to one callback method, and each WindowHost method forwards to Application, logging any
 * Throwable instead of passing it on.
 */
package com.dorritix;

import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;
import com.apple.eawt.SystemSleepListener;
import com.dorritix.utils.UVCLogger;

import java.awt.Window;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JMenuBar;

public class MacAppExtensionsHandler implements ApplicationListener, SystemSleepListener, WindowHost {
    public MacAppExtensionsHandler(WindowStateListener windowStateListener) {
        this.callback = windowStateListener;
        app = new Application();
        app.addApplicationListener(this);
        app.setEnabledPreferencesMenu(false);
        app.addAppEventListener(this);
    }

    public void handleAbout(ApplicationEvent applicationEvent) {
        applicationEvent.setHandled(true);
        callback.onFocus();
    }
    public void handleOpenApplication(ApplicationEvent applicationEvent) { }
    public void handleOpenFile(ApplicationEvent applicationEvent) { }
    public void handlePreferences(ApplicationEvent applicationEvent) {
        applicationEvent.setHandled(true);
        callback.onBlur();
    }
    public void handlePrintFile(ApplicationEvent applicationEvent) { }
    /**
     * Whether the quit event counts as handled is exactly the callback's isActive result.
     */
    public void handleQuit(ApplicationEvent applicationEvent) {
        applicationEvent.setHandled(callback.isActive());
    }
    public void handleReOpenApplication(ApplicationEvent applicationEvent) {
        applicationEvent.setHandled(true);
        callback.onShow();
    }
    /**
     * Sleep and wake go to onHide and onClose respectively, and MacSpecial, as the listener, pairs
     * them to measure how long the system slept.
     */
    public void systemAboutToSleep(AppEvent.SystemSleepEvent systemSleepEvent) {
        callback.onHide();
    }
    public void systemAwoke(AppEvent.SystemSleepEvent systemSleepEvent) {
        callback.onClose();
    }

    // Interface WindowHost
    @Override
    public void setFlag(boolean flag) {
        app.setEnabledPreferencesMenu(flag);
    }
    @Override
    public void refresh() {
        try {
            app.requestForeground(false);
        } catch (Throwable e) {
            UVCLogger.logException(e, null, true);
        }
    }
    @Override
    public void addComponentListener(JComponent component, PropertyChangeListener listener) { }
    @Override
    public void setMenuBar(JMenuBar value) {
        try {
            app.setDefaultMenuBar(value);
        } catch (Throwable e) {
            UVCLogger.logException(e, null, true);
        }
    }
    @Override
    public void attachWindow(Window window) {
        try {
            // The fullscreen toggle is looked up and called by reflection, so a failed lookup or
            // call is only logged and attaching the window then has no effect.
            app.getClass().getMethod("requestToggleFullScreen", Window.class).invoke(app, window);
        } catch (Throwable t) {
            UVCLogger.logException(t, "requestToggleFullScreen: " + t, false);
        }
    }

    private final WindowStateListener callback;
    private final Application app;
}
