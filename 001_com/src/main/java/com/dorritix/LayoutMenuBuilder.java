/*
 * Builds the Layout menu, whose five radio items choose how the main window arranges its views,
 * and switches the layout when one is picked. Each item's action is created with no listener, and
 * this object is added as each item's action listener instead. A ButtonGroup keeps exactly one
 * item ticked. menuSelected ticks the item that matches preferences.layoutMode whenever the menu
 * opens, and actionPerformed maps the chosen command to a mode number and passes it to
 * owner.setViewMode after saving preferences.
 */
package com.dorritix;

import com.dorritix.ui.ActionRadioButtonMenuItem;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.ModuleMenu;
import com.dorritix.services.UserPreferenceDataInterface.StoreType;
import com.dorritix.utils.LocaleUtils;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class LayoutMenuBuilder implements ActionListener, MenuListener{

    ModuleMenu layoutMenu;
    ActionRadioButtonMenuItem dualViewItem, tabViewItem, specialViewItem, multiViewItem, singleWindowTabItem;
    final MainMenuBuilder owner;

    LayoutMenuBuilder(MainMenuBuilder owner) {
        this.owner = owner;
        Toolkit.getDefaultToolkit().getScreenSize();

        layoutMenu = new ModuleMenu("Resources/LocaleInfo", "Layout", "LayoutMenuAction", true);

        dualViewItem = new ActionRadioButtonMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "Dual_View", "FullModeAction", null));
        tabViewItem = new ActionRadioButtonMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "Tab_View", "TabModeAction", null));
        specialViewItem = new ActionRadioButtonMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "Special_View", "SpecialModeAction", null));
        multiViewItem = new ActionRadioButtonMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "Multi_View", "MiniModeAction", null));
        singleWindowTabItem = new ActionRadioButtonMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "Screen_Window_Tab_View", "SingleWindowTabModeAction", null));

        layoutMenu.add(dualViewItem);
        layoutMenu.add(tabViewItem);
        layoutMenu.add(specialViewItem);
        layoutMenu.add(multiViewItem);
        layoutMenu.add(singleWindowTabItem);

        // Grouping makes the items mutually exclusive, so selecting one unticks the others.
        ButtonGroup group = new ButtonGroup();
        group.add(dualViewItem);
        group.add(tabViewItem);
        group.add(specialViewItem);
        group.add(multiViewItem);
        group.add(singleWindowTabItem);

        dualViewItem.addActionListener(this);
        tabViewItem.addActionListener(this);
        specialViewItem.addActionListener(this);
        multiViewItem.addActionListener(this);
        singleWindowTabItem.addActionListener(this);

        layoutMenu.addMenuListener(this);
    }

    public ModuleMenu getMenu() {
        return layoutMenu;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A current view without menu support blocks the switch with an error dialog and leaves
        // the mode unchanged.
        if (owner.webDev.currentView != null && !owner.webDev.currentView.hasMenuSupport()) {
            JOptionPane.showMessageDialog(owner.application.getDesktopExtensions().getActiveFrame(),
                                          LocaleUtils.getText("Resources/LocaleInfo", "CloseUVCWindows"),
                                          LocaleUtils.getText("Resources/MainPackage/LocaleInfo", "Error"),
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Modes 0 to 3 are the basic layouts, and the single-window tab view uses 32, a separate
        // bit; an unmatched command leaves 0, the dual view.
        int viewMode = 0;
        String actionCommand = e.getActionCommand();
        if (actionCommand == "FullModeAction") {
            viewMode = 0;
        } else if (actionCommand == "TabModeAction") {
            viewMode = 1;
        } else if (actionCommand == "SpecialModeAction") {
            viewMode = 2;
        } else if (actionCommand == "MiniModeAction") {
            viewMode = 3;
        } else if (actionCommand == "SingleWindowTabModeAction") {
            viewMode = 32;
        }

        // The choice is compared with the whole stored mode; when it differs, preferences are
        // saved locally and then remotely before the switch. Picking the current mode only redraws
        // it, and only when no view is showing.
        if (owner.preferences.layoutMode != viewMode) {
            owner.webDev.savePreferences(StoreType.LOCALSTORE, false);
            owner.webDev.savePreferences(StoreType.REMOTESTORE, false);
            owner.setViewMode(viewMode);
        } else if (owner.webDev.currentView == null) {
            owner.webDev.showLayout(owner.preferences.layoutMode, null, true);
        }
    }

    @Override
    public void menuSelected(MenuEvent event) {
        // The low three bits pick the basic layout and bit 32 marks the single-window tab view.
        // For layoutMode 32, 32 & 7 = 0 and 32 & 32 = 32, so singleWindowTabItem is ticked; 0
        // ticks dualViewItem and 2 ticks specialViewItem. When the low bits are 4 to 7, nothing is
        // ticked and the previous tick stays.
        if ((owner.preferences.layoutMode & 7) == 0) {
            if ((owner.preferences.layoutMode & 32) > 0)
                singleWindowTabItem.setSelected(true);
            else
                dualViewItem.setSelected(true);
        } else if ((owner.preferences.layoutMode & 7) == 1)
            tabViewItem.setSelected(true);
        else if ((owner.preferences.layoutMode & 7) == 2)
            specialViewItem.setSelected(true);
        else if ((owner.preferences.layoutMode & 7) == 3)
            multiViewItem.setSelected(true);
    }

    @Override
    public void menuDeselected(MenuEvent event) {}

    @Override
    public void menuCanceled(MenuEvent event) {}
}
