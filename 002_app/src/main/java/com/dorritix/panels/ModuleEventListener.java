/*
 * Declares what a host panel for pluggable modules offers: getting and setting a status string,
 * refreshing icons from theme properties, placing the messenger content, extra panels, components
 * and modules, clearing them with reset, and finding or switching to the panel on show. The three
 * constants number the layout kinds 0, 1 and 2.
 */
package com.dorritix.panels;

import java.awt.Component;
import java.awt.event.ComponentListener;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;

import com.dorritix.update.ModuleInfo;

public interface ModuleEventListener {
    // layout methods
    public void setStatusText(String report);
    public String getStatusText();
    public void updateIcons(Properties themeProps, boolean changed);

    // content methods
    public void setMessengerContent(JPanel content, ComponentListener listener);
    public void attachPanel(JPanel content, ComponentListener listener);
    public void addToTop(JPanel panel);
    public void setModules(List modules);
    
    public void addComponentAt(JComponent aComp, int index);

    public void addModule(ModuleInfo m);

    public void reset();
    public boolean isSwitchable();
    public JRootPane getRootPaneFor(Component panel);
    public void selectMessenger();
    public JPanel getCurrentPanel();

    // static fields
    final static int LAYOUT_TOOLBAR = 0;
    final static int LAYOUT_TABS    = 1;
    final static int LAYOUT_CARDS   = 2;
}
