/*
 * Menu that, once given a module interface, asks it to update this menu each time the menu is
 * selected; without one, selection does nothing extra.
 */
package com.dorritix.ui;

import com.dorritix.module.ModuleActionComponentInterface;
import com.dorritix.module.ModuleActionComponentInterface.ParentType;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class ModuleMenu extends BaseMenu implements MenuListener {
	private ModuleActionComponentInterface moduleInterface = null;
	public ModuleMenu() {}
	public ModuleMenu(String name) {
		super(name);
	};
	public ModuleMenu(String name, String realName,String descript,boolean visible){
		super(name,realName,descript,visible);
	};
	public void setModuleInterface(ModuleActionComponentInterface moduleInterface) {
		this.moduleInterface = moduleInterface; 
		// Registers the listener on every call, so setting the interface twice triggers two
		// updates per selection.
		addMenuListener(this);
	}
	//MenuListener implementation
	public void menuSelected(MenuEvent e) {
		 if(moduleInterface!=null)
			 moduleInterface.updateUIMainMenu(this,ParentType.DEFAULT);
	}
	public void menuDeselected(MenuEvent e) {
	}

	public void menuCanceled(MenuEvent e) {
	}
	
}
