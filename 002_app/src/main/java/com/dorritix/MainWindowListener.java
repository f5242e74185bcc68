/*
 * Forwards the opened, closing, iconified and deiconified window events to WebDev's matching
 * on-handlers. Other WindowAdapter events keep their empty defaults.
 */
package com.dorritix;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainWindowListener extends WindowAdapter {
    final WebDev owner;
    MainWindowListener(final WebDev owner)    {
        this.owner = owner;
    }
    
    public void windowOpened(WindowEvent ev)    {
        owner.onWindowOpened(ev);
    }
    
    public void windowClosing(WindowEvent ev)    {
        owner.onWindowClosing(ev);
    }
    
    public void windowIconified(WindowEvent ev)    {
        owner.onWindowIconified(ev);
    }
    
    public void windowDeiconified(WindowEvent ev)    {
        owner.onWindowDeiconified(ev);
    }
}
