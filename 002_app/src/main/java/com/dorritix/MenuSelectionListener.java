/*
 * Fills owner's top-level menus with module-supplied entries each time one of them opens. The
 * event source is compared by identity with owner's menu fields. The matching menu is handed to
 * webDev's module components with its ParentType, and a source matching none of them is ignored.
 * The messenger menu also gets its window mode set to 0 before it is populated.
 */
package com.dorritix;

import com.dorritix.module.ModuleActionComponentsInterface;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class MenuSelectionListener implements MenuListener
{
	
	final MenuBuilder owner;
	MenuSelectionListener(MenuBuilder o)
	{
		owner=o;
	}

	public void menuCanceled(MenuEvent arg0)
	{

	}

	public void menuDeselected(MenuEvent arg0)
	{

	}

    public void menuSelected(MenuEvent arg0)
    {
        // Identity comparison works because owner's fields hold the same menu objects this
        // listener was registered on.
        if (arg0.getSource() == owner.fileMenu)
        {
            owner.webDev.getModuleComponents().populateMenu(owner.fileMenu, ModuleActionComponentsInterface.ParentType.FILE);
        }
        else if (arg0.getSource() == owner.viewMenu)
        {
            owner.webDev.getModuleComponents().populateMenu(owner.viewMenu, ModuleActionComponentsInterface.ParentType.VIEW);
        }
        else if (arg0.getSource() == owner.toolbarsMenu)
        {
            owner.webDev.getModuleComponents().populateMenu(owner.toolbarsMenu, ModuleActionComponentsInterface.ParentType.TOOLBARS);
        }
        else if (arg0.getSource() == owner.goMenu)
        {
            owner.webDev.getModuleComponents().populateMenu(owner.goMenu, ModuleActionComponentsInterface.ParentType.GO);
        }
        else if (arg0.getSource() == owner.toolsMenu)
        {
            owner.webDev.getModuleComponents().populateMenu(owner.toolsMenu, ModuleActionComponentsInterface.ParentType.TOOLS);
        }
        else if (arg0.getSource() == owner.helpMenu)
        {
            owner.webDev.getModuleComponents().populateMenu(owner.helpMenu, ModuleActionComponentsInterface.ParentType.HELP);
        }
        else if (arg0.getSource() == owner.messengerMenu)
        {
            // The window mode is set before populating, so the messenger entries are added after
            // it changes.
            owner.webDev.windowHelper.setWindowMode(owner.messengerMenu, 0);

            owner.webDev.getModuleComponents().populateMenu(owner.messengerMenu, ModuleActionComponentsInterface.ParentType.MESSENGER);
        }
    }

}
