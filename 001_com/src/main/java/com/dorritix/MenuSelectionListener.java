/*
 * Acts as the shared listener for the owner's top-level menus. Each time one of them opens, it
 * asks the unloadable modules to add their items for that menu's ParentType. The event source is
 * compared by identity with the owner's menu fields, so a menu that matches none of them is
 * ignored.
 */
package com.dorritix;

import com.dorritix.module.ModuleActionComponentInterface;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class MenuSelectionListener implements MenuListener{

    final MainMenuBuilder owner;

    MenuSelectionListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void menuSelected(MenuEvent e) {
        if (e.getSource() == owner.fileMenu) {
            owner.webDev.getUnloadableModules().addMenuItems(owner.fileMenu, ModuleActionComponentInterface.ParentType.FILE);
        } else if (e.getSource() == owner.viewMenu) {
            owner.webDev.getUnloadableModules().addMenuItems(owner.viewMenu, ModuleActionComponentInterface.ParentType.VIEW);
        } else if (e.getSource() == owner.toolbarsMenu) {
            owner.webDev.getUnloadableModules().addMenuItems(owner.toolbarsMenu, ModuleActionComponentInterface.ParentType.TOOLBARS);
        } else if (e.getSource() == owner.goMenu) {
            owner.webDev.getUnloadableModules().addMenuItems(owner.goMenu, ModuleActionComponentInterface.ParentType.GO);
        } else if (e.getSource() == owner.toolsMenu) {
            owner.webDev.getUnloadableModules().addMenuItems(owner.toolsMenu, ModuleActionComponentInterface.ParentType.TOOLS);
        } else if (e.getSource() == owner.helpMenu) {
            owner.webDev.getUnloadableModules().addMenuItems(owner.helpMenu, ModuleActionComponentInterface.ParentType.HELP);
        } else if (e.getSource() == owner.messengerMenu) {
            // Messenger is the only menu the main controller prepares before the module items are
            // added.
            owner.webDev.mainController.setMessengerIndex(owner.messengerMenu, 0);
            owner.webDev.getUnloadableModules().addMenuItems(owner.messengerMenu, ModuleActionComponentInterface.ParentType.MESSENGER);
        }
    }

    @Override
    public void menuDeselected(MenuEvent e) {
    }


    @Override
    public void menuCanceled(MenuEvent e) {}
}
