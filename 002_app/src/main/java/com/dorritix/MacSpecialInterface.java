package com.dorritix;

import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JMenuBar;

/**
 * Platform hooks for the main window. Call initialize before any other method, because the rest
 * rely on the state it stores.
 */
public interface MacSpecialInterface
{
    void initialize(WebDev webDev);
    
    void setPreferencesMenuEnabled(boolean enabled);
    
    boolean canOpenFile(File file);
    
    boolean canPrintFile(File file);
    
    boolean openUrl(String url);
    
    void bringToFront();
    
    void setMenuBar(JMenuBar menuBar);
    
    /**
     * Adds a property change listener to a component where the platform supports it.
     * @param field
     * @param handler
     */
    void addPropertyChangeListener(JComponent field, PropertyChangeListener handler);
    
    void toggleFullScreen();
}
