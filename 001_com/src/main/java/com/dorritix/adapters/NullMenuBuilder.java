/*
 * Supplies a menu builder that produces no menus: every build method and the window-menu handler
 * return null, and each get method returns its build counterpart, so callers receive null for
 * every menu.
 */
package com.dorritix.adapters;

import com.dorritix.services.MenuBuilderInterface;
import com.dorritix.services.WindowMenuInterface;
import com.dorritix.ui.ModuleMenu;

import java.awt.Frame;

import javax.swing.JMenu;

public class NullMenuBuilder implements MenuBuilderInterface {
    public ModuleMenu buildFileMenu() {
        return null;
    }

    public ModuleMenu buildHelpMenu() {
        return null;
    }

    public ModuleMenu buildSkinMenu() {
        return null;
    }

    public ModuleMenu buildLayoutMenu() {
        return null;
    }

    /**
     * Ignores the frame and both flags and hands back no handler.
     */
    public WindowMenuInterface getWindowMenuHandler(Frame mainFrame, boolean callOnOpen, boolean groupWindows) {
        return null;
    }

    public ModuleMenu buildToolsMenu() {
        return null;
    }

    public ModuleMenu buildViewMenu() {
        return null;
    }

    /**
     * Each get method delegates to its build method, so a subclass that overrides a build method
     * changes both results.
     */
    public JMenu getViewMenu() {
        return buildViewMenu();
    }

    public JMenu getToolsMenu() {
        return buildToolsMenu();
    }

    public JMenu getLayoutMenu() {
        return buildLayoutMenu();
    }

    public JMenu getSkinMenu() {
        return buildSkinMenu();
    }

    public JMenu getHelpMenu() {
        return buildHelpMenu();
    }

    public JMenu getFileMenu() {
        return buildFileMenu();
    }
}
