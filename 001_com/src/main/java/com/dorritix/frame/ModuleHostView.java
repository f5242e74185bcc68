/*
 * Defines the contract for a view that holds a messenger area plus pluggable module panels.
 * Callers install panels, add modules, apply settings and switch the visible module through it,
 * and read or restore a status string. Implementations decide whether they support menus and how
 * modules are laid out and selected.
 */
package com.dorritix.frame;

import com.dorritix.autoupdate.PluginEntry;

import java.awt.Component;
import java.awt.event.ComponentListener;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 * View that hosts the messenger panel and the pluggable module panels.
 */
public interface ModuleHostView
{
    public final int MODE_MESSENGER = 0;
    public final int MODE_INBOX = 1;
    public final int MODE_MODULE = 2;

    /**
     * Both implementations in this document treat this text as the messenger split state and the
     * status text joined by a carriage return.
     */
    public void setStatusText(final String string);

    public String getStatusText();

    public void applySettings(Properties prop, boolean largeIcon);

    public void setMessengerPanel(final JPanel panel, final ComponentListener listener);

    public void setSecondaryPanel(final JPanel panel, final ComponentListener listener);

    public void addToNorth(JPanel panel);

    public void setModuleList(final List modules);

    public void insertComponent(final JComponent component, final int index);

    public void addModule(PluginEntry entry);

    public void reset();

    public boolean hasMenuSupport();

    public JRootPane findRootPane(Component component);

    public void selectModule(String moduleName);

    public JPanel getSelectedPanel();
}
