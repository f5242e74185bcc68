/*
 * Contract for an application window that hosts a pluggable detail panel: activating it, setting
 * its title, glass pane, menu and toolbar items, placing it on screen, and closing and cleaning it
 * up. Each window also hands out a group handler that shows and closes windows at a given
 * position.
 */
package com.dorritix.services;

import com.dorritix.data.ModuleActionComponentData;
import com.dorritix.module.PluggablePanelInterface;

import java.awt.Component;

public interface WindowInterface {

	public void                            activate();
	public void                            setMenuItems(ModuleActionComponentData[] menuItemsArray);
	public void                            setToolbarItems(ModuleActionComponentData[] toolbarItemsArray);
    public ModuleActionComponentData[]     getMenuItems();
    public ModuleActionComponentData[]     getToolbarItems();
	public void                            setTitle(String strTitle);
	public void                            setGlassPane(Component glassPane);
    public void                            setupWindowLocation(boolean bMaximizeWindow, int defaultPercentage);
    public PluggablePanelInterface         getDetailPanel();
    public WindowGroupHandlerInterface getWindowGroupHandler();
    public void                 doClose(boolean bClosePartialSaveOnly);
    public void                 cleanup();
	public void                 updateUI();
}
