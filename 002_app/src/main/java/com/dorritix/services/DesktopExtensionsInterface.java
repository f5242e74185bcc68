/*
 * Contract for desktop platform features: flashing a window or making it transparent, notification
 * popups that run a callback, native file icons, opening and printing files through the system,
 * user idle time, and locating the active frame or the root pane that holds a glass pane.
 */
package com.dorritix.services;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JRootPane;

public interface DesktopExtensionsInterface {

    public boolean                   flashWindow(Frame mainFrame);
    public boolean                   notifyMessage(String strTitle, int titleFontSize, int iconType, Runnable runnable);
    public void                      setWindowTransparent(Window window, int amount);
    public Icon                      getNativeFileIcon(File shortcutFile, int iconType);
    public void                      openNativeFile(File nativeFile, boolean bOpenOrPrint);
    public void                      printNativeFile(File nativeFile);
    public int                       getIdleTime();
    public Frame                     getActiveFrame();
    public JRootPane                 getGlassPaneParent(Component glassPane);
}
