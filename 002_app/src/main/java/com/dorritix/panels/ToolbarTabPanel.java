/*
 * Uses a tab pane supplied by a TabManager and marks each module tab as not closable. When the
 * selected tab is a TabbedPanelWindow, a tab change replaces the main toolbar's contents and the
 * menu items with those of that window. Tabs of any other kind leave the toolbar and menus
 * unchanged.
 */
package com.dorritix.panels;

import com.dorritix.MenuBuilder;
import com.dorritix.data.ModuleActionComponentData;
import com.dorritix.richtext.LocalizedMenu;

import app.login.TabManager;
import app.login.TabbedPanelWindow;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ToolbarTabPanel extends ModuleTabbedPanel implements
        ChangeListener {
    private TabManager tabController;
    private MenuBuilder menuUpdater;

    public ToolbarTabPanel(LocalizedMenu fileMenu, LocalizedMenu editMenu,
            LocalizedMenu toolsMenu, LocalizedMenu windowMenu,
            boolean useAdvancedTabs, MenuBuilder menuUpdater) {
        super(fileMenu, editMenu, toolsMenu, windowMenu, useAdvancedTabs);
        this.menuUpdater = menuUpdater;
    }

    @Override
    protected JTabbedPane createTabbedPane() {
        // The superclass constructor calls this through initComponents, before this class's
        // constructor body runs. menuUpdater is therefore still null here and is set only after
        // super returns.
        tabController = new TabManager();
        tabController.getTabbedPane().addChangeListener(this);
        return tabController.getTabbedPane();
    }

    @Override
    protected void addTab(String title, Component view) {
        tabController.getTabbedPane().addTab(title, view);
        // The tab just added is the last one, so its index is the count minus one.
        tabController.setTabClosable(tabController.getTabbedPane().getTabCount() - 1, false);
    }

    public JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    /* (non-Javadoc)
    * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
    */
    public void stateChanged(ChangeEvent e) {
        Component selected = tabbedPane.getSelectedComponent();
        if (selected instanceof TabbedPanelWindow) {
            ModuleActionComponentData[] toolbarItems = ((TabbedPanelWindow) selected).getToolbarItems();
            // A null array becomes an empty list, so setModules clears the toolbar instead of
            // failing.
            if (toolbarItems == null)
                toolbarItems = new ModuleActionComponentData[] {
                };
            setModules(Arrays.asList(toolbarItems));
            ModuleActionComponentData[] menuItems = ((TabbedPanelWindow) selected).getMenuItems();
            // Menu items are passed through without a null check, unlike the toolbar items.
            menuUpdater.setModuleComponents(menuItems);
        }
    }

}
