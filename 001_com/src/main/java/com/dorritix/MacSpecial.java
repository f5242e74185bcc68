/*
 * Sets up macOS window integration for a WebDev window and receives its system events. initialize
 * builds the fullscreen handler, then loads a WindowHost by class name, picking one class on Java
 * 9 and later and another before, and passes itself as the listener. The forwarding methods need
 * that load to have succeeded. Listener callbacks hop onto the Swing event thread to show dialogs
 * or ask to exit, and the sleep and wake pair share sleepStartTime so that a reconnect is skipped
 * after a short sleep.
 */
package com.dorritix;

import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import app.db.StatusReportLog;

class MacSpecial implements WindowStateListener {
    public boolean initialize(WebDev login) {
        this.webDev = login;
        new MacSpecialFullScreenHandler(login);
        String className = SystemUtils.getJavaMajorVersion() >= 9
            ? "com.dorritix.DesktopExtensionsHandler"
            : "com.dorritix.MacAppExtensionsHandler";
        try {
            appHandler = (WindowHost) getClass().getClassLoader().loadClass(className).getConstructor(WindowStateListener.class).newInstance(this);
            return true;
        } catch (Throwable t) {
            UVCLogger.logException(t, "MacSpecial: " + t, false);
        }
        return false;
    }

    public void startHandler() {
        appHandler.attachWindow(webDev);
    }

    public void bindComponent(JComponent component, PropertyChangeListener listener) { }
    public void setPreferencesMenuEnabled(boolean enable) {
        appHandler.setFlag(enable);
    }
    public void setDefaultMenuBar(JMenuBar menuBar) {
        appHandler.setMenuBar(menuBar);
    }

    public void requestForeground() {
        appHandler.refresh();
    }

    // Interface WindowStateListener
    @Override
    public void onFocus() {
        SwingUtilities.invokeLater(() -> webDev.showAbout());
    }

    @Override
    public void onBlur() {
        SwingUtilities.invokeLater(() -> webDev.showPreferences());
    }

    @Override
    public boolean isActive() {
        // The one-element array lets the lambda set a completion flag, and since a lambda's this
        // is this MacSpecial, it locks the same monitor the waiting thread uses.
        final boolean[] done = { false };
        Runnable runnable = () -> {
            boolean allowed = webDev.requestExit();
            synchronized (this) {
                quitAllowed = allowed;
                done[0] = true;
                this.notify();
            }
        };

        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
            synchronized (this) {
                try {
                    // Looping on done, checked under the lock, covers both a runnable that
                    // finished before wait began and a spurious wakeup. An interrupt leaves the
                    // loop, and the last stored quitAllowed is returned.
                    while (!done[0]) {
                        wait();
                    }
                } catch (Throwable t) { }
            }
        }
        return quitAllowed;
    }

    @Override
    public void onShow() {
        webDev.activate();
    }

    @Override
    public void onHide() {
        UVCLogger.logInfo("System going to sleep.");
        sleepStartTime = System.currentTimeMillis();
    }

    @Override
    public void onClose() {
        // sleepStartTime starts at 0, so a wake with no prior sleep proceeds, while a wake 3000 ms
        // after onHide is skipped.
        if (System.currentTimeMillis() - sleepStartTime < 5000) {
            UVCLogger.logInfo("System waking up too soon. Skipping Reconnect.");
            return;
        }
        StatusReportLog statusReportLog = (StatusReportLog) webDev.getMainFrame().getGlobalPool();
        UVCLogger.logInfo("System waking up.");
        if (!statusReportLog.isDisconnected()) {
            statusReportLog.getSession().disconnect(1, false); 
        }

        if (!statusReportLog.isWorkingOffline()) {
            webDev.getMainFrame().getThreadPool().schedule(() -> {
                if (webDev.getMainFrame().getGlobalPool().isDisconnected())
                    webDev.getMainFrame().flushPending();
            }, 15000);
        }
    }

    private WebDev webDev;
    private long sleepStartTime = 0;
    private WindowHost appHandler;
    private boolean quitAllowed = true;
}
