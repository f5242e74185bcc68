/*
 * Connects java.awt.Desktop application events to a WindowStateListener and carries out
 * window-host calls through Desktop. The constructor registers this object for app events and as
 * preferences, about and quit handler, and each event then forwards to one listener callback:
 * about to onFocus, preferences to onBlur, reopen to onShow, system sleep to onHide and wake to
 * onClose. A quit request goes ahead only while listener.isActive() is true and is otherwise
 * cancelled. Of the remaining methods, refresh asks for the foreground and setMenuBar sets the
 * default menu bar; setFlag, addComponentListener and attachWindow do nothing.
 */
package com.dorritix;

import java.awt.Desktop;
import java.awt.Window;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.AppReopenedEvent;
import java.awt.desktop.AppReopenedListener;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.awt.desktop.SystemSleepEvent;
import java.awt.desktop.SystemSleepListener;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JMenuBar;

/**
 * Desktop extensions handler based on java.awt.Desktop.
 */
public class DesktopExtensionsHandler implements WindowHost, AboutHandler,
        AppReopenedListener, PreferencesHandler, QuitHandler,
        SystemSleepListener {

    private final WindowStateListener listener;

    public DesktopExtensionsHandler(WindowStateListener listener) {
        this.listener = listener;
        // Desktop.getDesktop() throws UnsupportedOperationException where the desktop is not
        // supported, so construction fails there; this one registration covers both the reopen and
        // system sleep callbacks, because this object implements both listeners.
        Desktop.getDesktop().addAppEventListener(this);
        Desktop.getDesktop().setPreferencesHandler(this);
        Desktop.getDesktop().setAboutHandler(this);
        Desktop.getDesktop().setQuitHandler(this);
    }

    /** {@inheritDoc} */
    @Override
    public void handleAbout(AboutEvent e) {
        listener.onFocus();
    }

    /** {@inheritDoc} */
    @Override
    public void handlePreferences(PreferencesEvent e) {
        listener.onBlur();
    }

    /** {@inheritDoc} */
    @Override
    public void handleQuitRequestWith(QuitEvent e, QuitResponse response) {
        // Every quit request is answered here, either by performing or by cancelling the quit.
        if (listener.isActive()) {
            response.performQuit();
        }
        else {
            response.cancelQuit();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void appReopened(AppReopenedEvent e) {
        listener.onShow();
    }

    /** {@inheritDoc} */
    @Override
    public void systemAboutToSleep(SystemSleepEvent e) {
        listener.onHide();
    }

    /** {@inheritDoc} */
    @Override
    public void systemAwoke(SystemSleepEvent e) {
        listener.onClose();
    }

    /** {@inheritDoc} */
    @Override
    public void setFlag(boolean moved) {
        // no-op
    }

    /** {@inheritDoc} */
    @Override
    public void refresh() {
        // Passing false brings the application forward without requesting that all of its windows
        // come to the foreground.
        Desktop.getDesktop().requestForeground(false);
    }

    /** {@inheritDoc} */
    @Override
    public void setMenuBar(JMenuBar menuBar) {
        Desktop.getDesktop().setDefaultMenuBar(menuBar);
    }

    /** {@inheritDoc} */
    @Override
    public void addComponentListener(JComponent component,
                                     PropertyChangeListener listener) {
        // NO implementation for addComponentListener
    }

    /** {@inheritDoc} */
    @Override
    public void attachWindow(Window window) {
        // no-op
    }
}
