/*
 * Shows views as tabs along the bottom, with each view wrapped in its own BorderLayout panel. Each
 * wrapper and its optional component listener are recorded in two lists at the same index.
 * removeAllTabs walks both lists together to empty each wrapper, remove its tab and detach its
 * listener, then clears the lists.
 */
package com.dorritix.panels;

import com.dorritix.border.BorderFactory2;

import java.awt.BorderLayout;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

public class TabGroupPanel
        extends JPanel {
    private Border tabBorder;
    /**
     * Entries in this list and in tabListeners share indices; removeAllTabs relies on the two
     * lists having equal length.
     */
    private ArrayList tabPanels = new ArrayList();
    private ArrayList tabListeners = new ArrayList();
    private JTabbedPane tabbedPane;

    public TabGroupPanel() {
        initTabbedPane();
        tabBorder = BorderFactory2.createPanelBorder();
        initListeners();
        refreshUI();
    }

    public void updateIcons(Properties data, boolean overWrite) {
    }

    @Override
    public void updateUI() {
        super.updateUI();
        refreshUI();
    }

    private void refreshUI() {
    }

    private void initListeners() {
    }

    public void refresh() {
    }

    public void addTab(String title, JPanel view, ComponentListener listener,
            Icon icon) {
        // The listener is attached to this wrapper rather than to the caller's view, and removeAll
        // can release the view later.
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(view);
        tabbedPane.addTab(title, icon, panel);
        tabPanels.add(panel); //Save reference to be removed later.
        if (listener != null)
            panel.addComponentListener(listener);
        // A null listener is still recorded, so both lists stay the same length.
        tabListeners.add(listener);
    }

    public void removeAllTabs() {
        // iter2 advances once for each step of iter, so each wrapper is paired with the listener
        // stored beside it.
        for (Iterator iter = tabPanels.iterator(), iter2 = tabListeners.iterator();
                iter.hasNext();) {
            JPanel tabPanel = (JPanel) iter.next();
            // The wrapper is emptied so the caller's view is no longer held by this panel.
            tabPanel.removeAll();
            tabbedPane.remove(tabPanel);
            ComponentListener listener = (ComponentListener) iter2.next();
            if (listener != null) {
                tabPanel.removeComponentListener(listener);
            }
        }
        tabPanels.clear();
        tabListeners.clear();
    }

    private void initTabbedPane() {
        tabbedPane = new JTabbedPane();
        setLayout(new BorderLayout());
        tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
        add(tabbedPane, BorderLayout.CENTER);
    }
}
