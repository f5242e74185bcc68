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
	public List setupMainMenuItems(ModuleActionComponentInterface$LoadingPhase phase);

	/**
	 *
	 * @param phase
	 * @return List of JComponents that must be added
	 */
	public List setupToolbarItems(ModuleActionComponentInterface$LoadingPhase phase);

	/**
	 * Update the given main menu
	 * @param menuComponent
	 * @param parentType
	 */
	public void updateUIMainMenu(JMenu menuComponent, ModuleActionComponentInterface$ParentType parentType);

	/**
	 * Add the quick links to the given panel
	 * @param quickLinkPanel
	 * @param labelCount
	 */
	public void setupQuickLinks(JPanel quickLinkPanel, int labelCount);
}
