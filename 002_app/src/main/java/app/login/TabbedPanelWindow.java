/*
 * Panel that hosts one pluggable panel as a tab in a shared tabbed pane, acting as its window in
 * place of a separate frame. Construction initializes the panel and shows a wait cursor on the
 * owning frame or applet. setupWindowLocation adds and selects the tab, resets the cursor and, on
 * a later event-loop turn, binds Escape and notifies the panel. Closing asks the panel first, then
 * removes the tab and leaves the window group.
 */
package app.login;

import com.dorritix.data.ModuleActionComponentData;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.richtext.OrientableToolBar;
import com.dorritix.services.WindowGroupHandlerInterface;
import com.dorritix.services.WindowInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class TabbedPanelWindow
extends JPanel
implements WindowInterface {
    JTabbedPane tabs;
    private PluggablePanelInterface panel;
    private WindowGroupHandlerInterface groupHandler;
    private OrientableToolBar toolBar;
    private JApplet applet;
    private JFrame frame;
    private ModuleActionComponentData[] menuItems;
    private ModuleActionComponentData[] toolbarItems;
    /**
     * When set, toolbar items are stored but no toolbar is built.
     */
    private boolean hideToolbar = false;
    /**
     * False until setupWindowLocation, so notifyShown does nothing for selections made before the
     * tab is set up.
     */
    private boolean panelShown = false;
    public static final ArrayList openTabs = new ArrayList();

    public TabbedPanelWindow(Frame frame, PluggablePanelInterface panel, JTabbedPane tabs, WindowGroupHandlerInterface groupHandler, boolean hideMainToolbar) {
        this.tabs = tabs;
        this.panel = panel;
        this.groupHandler = groupHandler;
        this.hideToolbar = hideMainToolbar;
        // The frame must be a JFrame, or the cast throws.
        this.frame = (JFrame)frame;
        frame.setCursor(Cursor.getPredefinedCursor(3));
        this.initLayout();
        panel.initialize(frame, this);
        this.add(panel.getPanel(), "Center");
        openTabs.add(this);
    }

    public TabbedPanelWindow(JApplet applet, PluggablePanelInterface panel, JTabbedPane tabs, WindowGroupHandlerInterface groupHandler) {
        this.tabs = tabs;
        this.panel = panel;
        this.groupHandler = groupHandler;
        this.applet = applet;
        applet.setCursor(Cursor.getPredefinedCursor(3));
        this.initLayout();
        // Applet-hosted tabs pass the applet's enclosing frame to the panel and are not added to
        // openTabs.
        panel.initialize(DialogUtils.getFrameForComponent(applet), this);
        this.add(panel.getPanel(), "Center");
    }

    @Override
    public void activate() {
        this.tabs.setSelectedComponent(this);
    }

    @Override
    public PluggablePanelInterface getDetailPanel() {
        return this.panel;
    }

    @Override
    public WindowGroupHandlerInterface getWindowGroupHandler() {
        return this.groupHandler;
    }

    private void initLayout() {
        this.setLayout(new BorderLayout());
    }

    @Override
    public void doClose(boolean shiftPressed) {
        if (this.panel.componentClosing(shiftPressed)) {
            this.cleanup();
        }
    }

    @Override
    public void cleanup() {
        // Removes the tab first, then informs the group with index 0, the same index addTab uses.
        this.tabs.remove(this);
        if (this.groupHandler != null) {
            this.groupHandler.closeWindow(this, 0);
        }
        if (this.toolBar != null) {
            this.toolBar.removeAll();
        }
        openTabs.remove(this);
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
        // Menu items are only stored; a tab has no menu bar of its own.
        this.menuItems = items;
    }

    @Override
    public void setToolbarItems(ModuleActionComponentData[] items) {
        // Unlike ManagedFrame, repeated calls append to the existing toolbar rather than replacing
        // its items.
        this.toolbarItems = items;
        if (this.hideToolbar || items == null) {
            return;
        }
        if (this.toolBar == null) {
            this.toolBar = new OrientableToolBar();
            this.toolBar.setRollover(true);
            this.add(this.toolBar, "North");
        }
        for (int i = 0; i < items.length; ++i) {
            this.toolBar.add(items[i].getComponent());
        }
    }

    public void addTab() {
        if (this.frame != null) {
            this.frame.setCursor(null);
        } else {
            this.applet.setCursor(null);
        }
        this.tabs.addTab(TabbedPanelWindow.shortenTitle(this.panel.getTitle()), this);
        ImageIcon icon = this.panel.getIcon(PluggablePanelInterface.IconType.LARGE);
        if (icon != null) {
            // The new tab is taken to be the last one, so its icon goes at getTabCount() − 1.
            this.tabs.setIconAt(this.tabs.getTabCount() - 1, icon);
        }
        if (this.groupHandler != null) {
            this.groupHandler.showWindow(this, 0);
        }
    }

    @Override
    public void setupWindowLocation(boolean isVisible, int groupIndex) {
        this.addTab();
        this.activate();
        this.validate();
        this.panelShown = true;
        SwingUtilities.invokeLater(new InstallCloseKeyTask(this));
    }

    public void notifyShown() {
        if (this.panelShown) {
            this.panel.componentShown();
        }
    }

    /**
     * Titles over 50 characters keep the first and last 25 around '...', so a 60-character title
     * becomes 25 + 3 + 25 = 53 characters; a null title throws.
     */
    private static String shortenTitle(String title) {
        if (title.length() > 50) {
            title = title.substring(0, 25) + "..." + title.substring(title.length() - 25);
        }
        return title;
    }

    @Override
    public void setTitle(String title) {
        // Titles change only once addTab has placed this panel in the pane.
        if (this.tabs.indexOfComponent(this) != -1) {
            this.tabs.setTitleAt(this.tabs.indexOfComponent(this), TabbedPanelWindow.shortenTitle(title));
        }
    }

    @Override
    public void setGlassPane(Component comp) {
        if (this.frame != null) {
            this.frame.setGlassPane(comp);
        } else {
            this.applet.setGlassPane(comp);
        }
    }

    /**
     * Binds Escape (key 27) on the pane's root, active while its window has focus (condition 2),
     * to a CloseTabAction; any existing Escape binding is left in place, so each root gets this at
     * most once.
     */
    public static void installEscapeClose(JTabbedPane tabbedPane) {
        KeyStroke escape = KeyStroke.getKeyStroke(27, 0);
        if (tabbedPane.getRootPane().getInputMap(2).get(escape) != null) {
            return;
        }
        CloseTabAction closeTab = new CloseTabAction(tabbedPane);
        tabbedPane.getRootPane().getInputMap(2).put(escape, "CloseAction");
        tabbedPane.getRootPane().getActionMap().put("CloseAction", closeTab);
    }
}
