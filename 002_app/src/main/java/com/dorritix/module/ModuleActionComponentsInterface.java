/*
 * Supplies a module's main-menu and toolbar items, built in two loading phases, and lets the
 * module adjust a given menu according to its ParentType position. The item lists are raw Lists,
 * so their element type is not fixed here.
 */
package com.dorritix.module;

import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPanel;

public interface ModuleActionComponentsInterface {
	public enum ParentType{
		DEFAULT,
		MENUBAR,
		FILE,
		EDIT,
		VIEW,
		TOOLBARS,
		GO,
		TOOLS,
		HELP,
		MESSENGER,
		MAIN_TOOLBAR
	}
	
	public enum LoadingPhase{
		PHASE1,
		PHASE2
	}
	
	public List setupMainMenuItems(LoadingPhase loadingPhase);
	public List setupToolbarItems(LoadingPhase loadingPhase);
	public void updateUIMainMenu(JMenu menu, ParentType parentType);
	public void setupQuickLinks(JPanel panel, int s);
	
}
