/*
 * Wraps each added panel in its own BorderLayout panel and shows the wrappers as tabs along the
 * bottom of one JTabbedPane. addTab records each wrapper and its component listener in two
 * parallel lists, and removeAllTabs walks both in step to detach the tabs and listeners.
 */
package com.dorritix.frame;

import java.awt.BorderLayout;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * This class manages a single tabbed panel, adding ComponentListener support for each tab.
 */
public class TabbedContentPanel extends JPanel {

	final private ArrayList tabPanels = new ArrayList();
    /**
     * Holds one entry per tab, null included, so its indexes match tabPanels.
     */
    final private ArrayList tabListeners = new ArrayList();
    private JTabbedPane tabbedPane;
    
    public TabbedContentPanel() {
        initTabbedPane();
        initDefaults();
        initListeners();
    }
    
    public void loadProperties(Properties properties, boolean z) {
    }

    @Override
    public void updateUI() {
        super.updateUI();
        initListeners();
    }

    private void initListeners() {
    }

    private void initDefaults() {
    }

    public void reset() {
    }

    public void addTab(String s, JPanel panel, ComponentListener componentListener, Icon icon) {
        JPanel tabPanel = new JPanel();
        tabPanel.setLayout(new BorderLayout());
        tabPanel.add(panel);
        tabbedPane.addTab(s, icon, tabPanel);
        tabPanels.add(tabPanel);
        if (componentListener != null)
            tabPanel.addComponentListener(componentListener);
        tabListeners.add(componentListener);
    }

    public void removeAllTabs() {
        Iterator panelIterator = tabPanels.iterator();
        Iterator listenerIterator = tabListeners.iterator();
        while (panelIterator.hasNext()) {
            JPanel panel = (JPanel) panelIterator.next();
            // Emptying the wrapper detaches the caller's panel so it can be added elsewhere.
            panel.removeAll();
            tabbedPane.remove(panel);
            // Advances in step with the panel iterator; both lists have the same length because
            // addTab appends to both every time.
            ComponentListener compListener = (ComponentListener) listenerIterator.next();
            if (compListener != null)
                panel.removeComponentListener(compListener);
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
