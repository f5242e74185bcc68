/*
 * Provides a menu builder that supplies no menus: each createXMenu method and getWindowMenuHandler
 * return null. Each getXMenu method returns whatever the matching createXMenu returns, so a
 * subclass that overrides a create method changes the getter too; here every getter yields null,
 * and callers must handle that.
 */
package com.dorritix.adapters;

import com.dorritix.richtext.LocalizedMenu;
import com.dorritix.services.MenuBuilderInterface;
import com.dorritix.services.WindowMenuInterface;

import java.awt.Frame;

import javax.swing.JMenu;

public class DefaultMenuBuilder implements MenuBuilderInterface {
    public LocalizedMenu createFileMenu() {
        return null;
    }

    public LocalizedMenu createHelpMenu() {
        return null;
    }

    public LocalizedMenu createSkinMenu() {
        return null;
    }

    public LocalizedMenu createLayoutMenu() {
        return null;
    }

    public WindowMenuInterface getWindowMenuHandler(Frame frame, boolean visible, boolean container) {
        return null;
    }

    public LocalizedMenu createToolsMenu() {
        return null;
    }

    public LocalizedMenu createViewMenu() {
        return null;
    }

    public JMenu getViewMenu() {
        // Returning a LocalizedMenu where a JMenu is declared compiles only because LocalizedMenu
        // is assignable to JMenu; no cast or wrapping takes place.
        return this.createViewMenu();
    }

    public JMenu getToolsMenu() {
        return this.createToolsMenu();
    }

    public JMenu getLayoutMenu() {
        return this.createLayoutMenu();
    }

    public JMenu getSkinMenu() {
        return this.createSkinMenu();
    }

    public JMenu getHelpMenu() {
        return this.createHelpMenu();
    }

    public JMenu getFileMenu() {
        return this.createFileMenu();
    }
}
