/*
 * Holds one Swing component that a module adds to the main window, with its target menu, its
 * insert position and a global flag. addMenuItem puts the component into the matching menu or the
 * menu bar, and removeMenuItem takes it out again. Each of these acts only when the caller's
 * global flag equals the item's own, so global and non-global items can be handled in separate
 * passes.
 */
package com.dorritix.data;

import com.dorritix.module.ModuleActionComponentsInterface.ParentType;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

public class ModuleActionComponentData {

    private JComponent component;
    /**
     * Picks the target in addMenuItem; a parent type with no branch there makes addMenuItem return
     * false.
     */
    private ParentType parentID;
    /**
     * Index passed to JMenu.add; MENUBAR items do not use it.
     */
    private int location;
    private boolean global;

    public ModuleActionComponentData(ParentType parentID, int location, JComponent component) {
        this(parentID, location, component, false);
    }

    public ModuleActionComponentData(ParentType parentID, int location, JComponent component, boolean global) {
        this.component = component;
        this.parentID = parentID;
        this.location = location;
        this.global = global;
    }

    public JComponent getComponent() {
        return component;
    }

    public ParentType getParentID() {
        return parentID;
    }

    public int getLocation() {
        return location;
    }

    public boolean isGlobal() {
        return global;
    }

    public boolean addMenuItem(boolean global, JMenuBar menuBar, JMenu fileMenu, JMenu extraMenu, JMenu viewMenu, JMenu toolbarsMenu, JMenu goMenu, JMenu toolsMenu, JMenu helpMenu, JMenu messengerMenu) {
        // XOR is true when the flags differ; e.g. global=true with a non-global item returns false
        // and no menu is touched.
        if (global ^ this.isGlobal()) {
            return false;
        }
        if (this.getParentID() == ParentType.MENUBAR) {
            // Menu bar items always go in at index 2, whatever location holds.
            menuBar.add(this.getComponent(), 2);
        } else if (this.getParentID() == ParentType.FILE) {
            fileMenu.add(this.getComponent(), this.getLocation());
        } else if (this.getParentID() == ParentType.VIEW) {
            viewMenu.add(this.getComponent(), this.getLocation());
        } else if (this.getParentID() == ParentType.TOOLBARS) {
            toolbarsMenu.add(this.getComponent(), this.getLocation());
        } else if (this.getParentID() == ParentType.MESSENGER) {
            messengerMenu.add(this.getComponent(), this.getLocation());
        } else if (this.getParentID() == ParentType.GO) {
            goMenu.add(this.getComponent(), this.getLocation());
        } else if (this.getParentID() == ParentType.TOOLS) {
            toolsMenu.add(this.getComponent(), this.getLocation());
        } else if (this.getParentID() == ParentType.HELP) {
            helpMenu.add(this.getComponent(), this.getLocation());
        } else {
            return false;
        }
        // Applies the current look and feel to the newly added component and its children.
        SwingUtilities.updateComponentTreeUI(this.getComponent());
        return true;
    }

    public boolean removeMenuItem(boolean global) {
        if (global ^ this.isGlobal()) {
            return false;
        }
        // Returns false when the component is not in any container, e.g. on a second removal.
        if (this.getComponent().getParent() == null) {
            return false;
        }
        this.getComponent().getParent().remove(this.getComponent());
        return true;
    }
}
