/*
 * Replaces DualViewPanel's tabbed pane with one owned by a TabManager and keeps the toolbar and
 * module menu in step with the selected tab. Each time the selection changes to a TabWindow,
 * stateChanged rebuilds the toolbar from that window's toolbar items and passes its menu items to
 * the MainMenuBuilder.
 */
package com.dorritix.frame;

import com.dorritix.MainMenuBuilder;
import com.dorritix.data.ModuleActionComponentData;
import com.dorritix.ui.ModuleMenu;

import app.login.TabManager;
import app.login.TabWindow;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Variant of DualViewPanel whose tabs are held by a TabManager; the toolbar and menu
 * follow the selected TabWindow.
 */
public class TabToolbarPanel extends DualViewPanel implements ChangeListener {

    private TabManager tabHolder;
    private final MainMenuBuilder menuHandler;

    public TabToolbarPanel(ModuleMenu testMenu, ModuleMenu testUtilsMenu, ModuleMenu toolsMenu, ModuleMenu goMenu, 
    		boolean hasMenuActionSupport, MainMenuBuilder menuBuilder) {
        super(testMenu, testUtilsMenu, toolsMenu, goMenu, hasMenuActionSupport);
        menuHandler = menuBuilder;
    }

    @Override
    protected JTabbedPane createTabbedPane() {
        // Runs inside the superclass constructor. tabHolder has no initializer, so this assignment
        // survives the field initialisation that follows.
        tabHolder = new TabManager();
        tabHolder.getTabbedPane().addChangeListener(this);
        return tabHolder.getTabbedPane();
    }

    @Override
    protected void addTabComponent(String title, Component cmp) {
        tabHolder.getTabbedPane().addTab(title, cmp);
        // Tabs added through addModule are made non-closable; the new tab is always the last one.
        tabHolder.setTabClosable(tabHolder.getTabbedPane().getTabCount() - 1, false);
    }
    
    public JTabbedPane getTabbedPane() {
        return tabbedPane;
    }
    
    @Override
    public void stateChanged(ChangeEvent e) {
        Component c = tabbedPane.getSelectedComponent();
        // Other component types leave the toolbar and menu unchanged.
        if (c instanceof TabWindow) {
            ModuleActionComponentData[] items = ((TabWindow)c).getToolbarItems();
            // Arrays.asList cannot take a null array, so a missing toolbar becomes an empty list
            // and setModuleList clears the toolbar.
            if (items == null)
                items = new ModuleActionComponentData[0];
            setModuleList(Arrays.asList(items));
            items = ((TabWindow)c).getMenuItems();
            // The menu items are passed on as returned, null included.
            menuHandler.setModuleActions(items);
        }
    }
}
