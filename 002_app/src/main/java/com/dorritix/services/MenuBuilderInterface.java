/*
 * Supplies the shared application menus, plus a window-menu handler created for a parent frame
 * that can either activate the menu or only initialise it.
 */
package com.dorritix.services;

import java.awt.Frame;

import javax.swing.JMenu;

public interface MenuBuilderInterface {

    public JMenu                     getFileMenu();
    public JMenu                     getHelpMenu();
    public JMenu                     getSkinMenu();
    public JMenu                     getLayoutMenu();
    public JMenu                     getToolsMenu();
    
    public JMenu                     getViewMenu();
    public WindowMenuInterface       getWindowMenuHandler(Frame parentFrame, boolean bActivateMenu, boolean bInitMenuOnly);
}
