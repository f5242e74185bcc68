package com.dorritix.module;

import java.util.List;

import javax.swing.JMenu;
import javax.swing.JPanel;

/**
 * Supplies a module's menu, toolbar and quick-link components to the main window.
 */
public interface ModuleActionComponentInterface
{
	/**
	 *
	 * @param phase
	 * @return List of JComponents that must be added
	 */
	public List setupMainMenuItems(LoadingPhase phase);

	/**
	 *
	 * @param phase
	 * @return List of JComponents that must be added
	 */
	public List setupToolbarItems(LoadingPhase phase);

	/**
	 * Update the given main menu
	 * @param menuComponent
	 * @param parentType
	 */
	public void updateUIMainMenu(JMenu menuComponent, ParentType parentType);

	/**
	 * Add the quick links to the given panel
	 * @param quickLinkPanel
	 * @param labelCount
	 */
	public void setupQuickLinks(JPanel quickLinkPanel, int labelCount);

	/**
	 * Tells setup methods which load stage is asking for menu and toolbar items.
	 */
	public enum LoadingPhase //used for items that goes into Menubar and the Toolbar
	{
		PHASE1, //Instantiated before the toolbar is loaded before login is done.
		PHASE2 //Instantiated after the toolbar is loaded after login is done.
	}

	/**
	 * Identifies which menu or toolbar is being updated.
	 */
	public enum ParentType
	{
		DEFAULT,
		MENUBAR, //The main menubar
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
}
