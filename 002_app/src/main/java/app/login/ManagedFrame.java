/*
 * Top-level frame that hosts one pluggable panel, with its own menu bar, toolbar and window-group
 * membership. A caller runs shouldUseBuffer to build the frame, then setupWindowLocation to title,
 * place and show it. ManagedFrameListener turns the close button into doClose, which asks the
 * panel before cleanup. The owning frame shows a wait cursor from building until the window is
 * shown.
 */
package app.login;

import com.dorritix.data.ModuleActionComponentData;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.richtext.FrameStateHelper;
import com.dorritix.richtext.LafHelper;
import com.dorritix.richtext.OrientableToolBar;
import com.dorritix.richtext.SafeMenuBar;
import com.dorritix.services.MenuBuilderInterface;
import com.dorritix.services.WindowGroupHandlerInterface;
import com.dorritix.services.WindowInterface;
import com.dorritix.services.WindowMenuInterface;
import com.dorritix.utils.SystemUtils;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Image;
import java.util.ArrayList;

import javax.swing.ImageIcon;

public class ManagedFrame
extends FrameStateHelper
implements WindowInterface {
    protected WindowGroupHandlerInterface groupHandler;
    protected PluggablePanelInterface panel;
    protected Frame frame;
    private SafeMenuBar menuBar;
    private OrientableToolBar toolBar;
    private int groupIndex;
    private ModuleActionComponentData[] menuItems;
    private ModuleActionComponentData[] toolbarItems;
    private WindowMenuInterface windowMenu;
    /**
     * Frames are added in the constructor and removed only by cleanup, so a frame whose panel
     * refuses to close stays listed.
     */
    public static final ArrayList openFrames = new ArrayList();

    public ManagedFrame(Frame frame, PluggablePanelInterface panel, WindowGroupHandlerInterface groupHandler) {
        this.bufferMode = 1;
        this.groupHandler = groupHandler;
        this.panel = panel;
        this.frame = frame;
        openFrames.add(this);
    }

    /**
     * Builds the window and must run before setupWindowLocation. The close operation does nothing,
     * so closing goes only through the listener and doClose, where the panel may refuse.
     */
    public void shouldUseBuffer() {
        this.frame.setCursor(Cursor.getPredefinedCursor(3));
        this.initLayout();
        this.setDefaultCloseOperation(0);
        this.addWindowListener(new ManagedFrameListener(this));
        this.initialize();
        this.getContentPane().add(this.panel.getPanel(), "Center");
        // The panel is initialized after it is placed in the content pane, with this frame passed
        // as both arguments.
        this.panel.initialize(this, this);
    }

    protected void initialize() {
        ImageIcon smallIcon = this.panel.getIcon(PluggablePanelInterface.IconType.SMALL);
        // On Mac, or without a small icon, the owner frame's icon is copied. With both sizes and a
        // platform interface, both icons are passed; otherwise only the small one is set.
        if (smallIcon == null || SystemUtils.isMac()) {
            LafHelper.copyFrameIcon(this, this.frame);
            return;
        }
        Image icon = smallIcon.getImage();
        ImageIcon largeIcon = this.panel.getIcon(PluggablePanelInterface.IconType.LARGE);
        if (largeIcon != null && SystemUtils.getSpecialInterface() != null) {
            ArrayList<Image> icons = new ArrayList<Image>();
            icons.add(icon);
            icons.add(largeIcon.getImage());
            SystemUtils.getSpecialInterface().setFrameIcons(this, icon, icons);
        } else {
            this.setIconImage(icon);
        }
    }

    @Override
    public void activate() {
        // State 1 is iconified; restoring to normal first lets toFront show the window.
        if (this.getState() == 1) {
            this.setState(0);
        }
        this.toFront();
    }

    @Override
    public PluggablePanelInterface getDetailPanel() {
        return this.panel;
    }

    @Override
    public WindowGroupHandlerInterface getWindowGroupHandler() {
        return this.groupHandler;
    }

    public WindowMenuInterface buildWindowMenu(MenuBuilderInterface handler, boolean includeNew, boolean includeAbout) {
        this.windowMenu = handler.getWindowMenuHandler(this, includeNew, includeAbout);
        return this.windowMenu;
    }

    private void initLayout() {
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        if (this.windowMenu != null) {
            this.windowMenu.updateWindowMenuName();
        }
    }

    @Override
    public void doClose(boolean shiftPressed) {
        // The panel may veto, and cleanup runs only when componentClosing returns true.
        if (this.panel.componentClosing(shiftPressed)) {
            this.cleanup();
        }
    }

    @Override
    public void cleanup() {
        if (this.windowMenu != null) {
            this.windowMenu.releaseWindowMenu();
        }
        if (this.groupHandler != null) {
            this.groupHandler.closeWindow(this, this.groupIndex);
        }
        if (this.toolBar != null) {
            this.toolBar.removeAll();
        }
        if (this.menuBar != null) {
            this.menuBar.removeAll();
        }
        this.dispose();
        openFrames.remove(this);
    }

    @Override
    public ModuleActionComponentData[] getMenuItems() {
        return this.menuItems;
    }

    @Override
    public ModuleActionComponentData[] getToolbarItems() {
        return this.toolbarItems;
    }

    @Override
    public void setMenuItems(ModuleActionComponentData[] items) {
        // Each call replaces the items of a menu bar created on first use. A null array is stored
        // but leaves the bar as it is.
        this.menuItems = items;
        if (items == null) {
            return;
        }
        if (this.menuBar == null) {
            this.menuBar = new SafeMenuBar();
            this.setJMenuBar(this.menuBar);
        } else {
            this.menuBar.removeAll();
        }
        for (int i = 0; i < items.length; ++i) {
            this.menuBar.add(items[i].getComponent());
        }
    }

    @Override
    public void setToolbarItems(ModuleActionComponentData[] items) {
        // As with menus, the toolbar is created once at the north edge and its items are replaced.
        this.toolbarItems = items;
        if (items == null) {
            return;
        }
        if (this.toolBar == null) {
            this.toolBar = new OrientableToolBar();
            this.toolBar.setRollover(true);
            this.getContentPane().add(this.toolBar, "North");
        } else {
            this.toolBar.removeAll();
        }
        for (int i = 0; i < items.length; ++i) {
            this.toolBar.add(items[i].getComponent());
        }
    }

    @Override
    public void setupWindowLocation(boolean isVisible, int groupIndex) {
        // Stores the index that cleanup later hands to the group handler.
        this.groupIndex = groupIndex;
        this.setTitle(this.panel.getTitle());
        LafHelper.positionWindow(this, isVisible, false);
        // With a group handler the handler shows the window; without one it is made visible
        // directly, and resetting the owner's cursor then ends the wait cursor.
        if (this.groupHandler != null) {
            this.groupHandler.showWindow(this, groupIndex);
        } else {
            this.setVisible(true);
        }
        this.frame.setCursor(null);
    }
}
