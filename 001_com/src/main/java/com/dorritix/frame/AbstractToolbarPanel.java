/*
 * Hosts a main toolbar and an extra toolbar in a panel laid out by ToolBarLayoutManager, and adds
 * three check-box toggles to the tools menu and radio items to the go menu. The constructor builds
 * the menus and toolbars. It hands toggle clicks to a ToolbarMenuListener, which reads and changes
 * this panel's package-visible fields. setStatusText and getStatusText restore and save the
 * toolbar configuration and the visibility of the two extra components placed by insertComponent.
 * updateExtraToolbarVisibility attaches the extra toolbar only while one of its children is
 * visible, and reset takes back the menu items and listeners the constructor registered.
 */
package com.dorritix.frame;

import com.dorritix.autoupdate.PluginEntry;
import com.dorritix.data.ModuleActionComponentData;
import com.dorritix.ui.ActionRadioButtonMenuItem;
import com.dorritix.ui.CustomToolBar;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.LocalizedCheckBoxMenuItem;
import com.dorritix.ui.ModuleMenu;
import com.dorritix.ui.layout.ToolBarLayoutManager;
import com.dorritix.utils.StringUtils;
import resources.AppResources.KeyBinding;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Base class for a layout with a toolbar, managing menus and tab/panel state.
 * Provides common functionality for managing toolbars, menus, and tab layouts.
 */
public abstract class AbstractToolbarPanel extends JPanel implements ModuleHostView, ActionListener, MenuListener {
    // Menu and UI components
    protected ModuleMenu goMenu;
    protected ModuleMenu toolsMenu;
    protected ButtonGroup goMenuGroup;
    protected LocalizedCheckBoxMenuItem toolbarToggle;
    protected LocalizedCheckBoxMenuItem myDayToggle;
    protected LocalizedCheckBoxMenuItem memoryUsageToggle;
    protected CustomToolBar toolbarPanel;
    protected CustomToolBar extraToolbarPanel;
    /**
     * Modules in the order they were added; subclasses keep index i aligned with go menu item i.
     */
    protected ArrayList<PluginEntry> modulePanels = new ArrayList<PluginEntry>();

    /**
     * Components registered as slot 1 and slot 2 by insertComponent, null until then; the memory
     * usage toggle drives the first and the my-day toggle the second.
     */
    JComponent firstExtraComponent;
    JComponent secondExtraComponent;
    /**
     * When false, the toolbar toggle stays out of the tools menu, setStatusText never attaches the
     * toolbar and getStatusText writes an empty configuration.
     */
    private final boolean showToolbar;
    /**
     * Kept so reset can unregister the same instance; all three toggles also use it as their
     * action listener.
     */
    private final ToolbarMenuListener toolsMenuListener;

    /**
     * Constructor creates the main structure.
     *
     * @param toolsMenu  Reference to the tools menu
     * @param goMenu     Reference to the go menu
     * @param showToolbar Should toolbar be shown
     */
    AbstractToolbarPanel(ModuleMenu toolsMenu, ModuleMenu goMenu, boolean showToolbar) {
        this.goMenu = goMenu;
        this.toolsMenu = toolsMenu;
        this.showToolbar = showToolbar;

        setLayout(new ToolBarLayoutManager());
        goMenuGroup = new ButtonGroup();
        goMenu.addMenuListener(this);

        ToolbarMenuListener menuListener = new ToolbarMenuListener(this);
        toolsMenuListener = menuListener;
        // All three toggles share menuListener, which tells them apart by event source.
        toolbarToggle = new LocalizedCheckBoxMenuItem(
                LocalizedAction.createSharedAction("Resources/LocaleInfo", "Main_Toolbar", "MainToolbarAction", menuListener));
        
        if (showToolbar) {
            toolsMenu.add(toolbarToggle);
        }

        myDayToggle = new LocalizedCheckBoxMenuItem(
                LocalizedAction.createSharedAction("Resources/LocaleInfo", "MyDayToolbar", "ToolbarsMenuAction", menuListener));
        toolsMenu.add(myDayToggle);

        memoryUsageToggle = new LocalizedCheckBoxMenuItem(
                LocalizedAction.createSharedAction("Resources/LocaleInfo", "Memory_Usage", "MemoryUsageAction", menuListener));
        toolsMenu.add(memoryUsageToggle);

        toolsMenu.addMenuListener(menuListener);

        toolbarPanel = new CustomToolBar(CustomToolBar.FLAG_FLAT);
        toolbarPanel.setRollover(true);
        toolbarPanel.setLocalizedName("Resources/MainPackage/LocaleInfo", "Toolbar");

        // The extra toolbar starts hidden and unattached; updateExtraToolbarVisibility adds it
        // once one of its children is visible.
        extraToolbarPanel = new CustomToolBar(CustomToolBar.FLAG_FLAT);
        extraToolbarPanel.setRollover(true);
        extraToolbarPanel.setVisible(false);
    }

    @Override
    public void setStatusText(String text) {
        // format: toolbar config, '\r', then "x,y" visibility flags of the two extra components
        String[] parts = StringUtils.split(text, '\r');
        if (parts.length > 1) {
            toolbarPanel.applyConfig(parts[0]);
            // Only a three-character flag part is read: index 0 drives the first extra component
            // and index 2 the second, so "1,0" shows the first and hides the second. Any other
            // length leaves both unchanged.
            if (parts[1].length() == 3) {
                if (firstExtraComponent != null) {
                    firstExtraComponent.setVisible(parts[1].charAt(0) == '1');
                }
                if (secondExtraComponent != null) {
                    secondExtraComponent.setVisible(parts[1].charAt(2) == '1');
                }
            }
        }
        // The toolbar is attached at its stored dock position only if it is still visible after
        // the configuration is applied.
        if (showToolbar && toolbarPanel.isVisible()) {
            add(toolbarPanel, toolbarPanel.getDockPosition());
        }
        // Runs last so the extra toolbar follows the flags just applied.
        updateExtraToolbarVisibility();
    }

    @Override
    public String getStatusText() {
        // Writes the format setStatusText reads, e.g. "<config>\r1,0" when only the first extra
        // component is visible; a null slot counts as hidden.
        StringBuilder sb = new StringBuilder(showToolbar ? toolbarPanel.getConfigString() : "");
        sb.append('\r')
                .append(firstExtraComponent != null && firstExtraComponent.isVisible() ? '1' : '0')
                .append(',')
                .append(secondExtraComponent != null && secondExtraComponent.isVisible() ? '1' : '0');
        return sb.toString();
    }

    @Override
    public void insertComponent(JComponent component, int number) {
        if (number == 1) {
            firstExtraComponent = component;
        } else if (number == 2) {
            secondExtraComponent = component;
        }
        // Other numbers still add the component to the extra toolbar, but no toggle or status flag
        // tracks it; the extra toolbar's visibility is not recomputed here.
        extraToolbarPanel.add(component);
    }

    /**
     * The accelerator depends on how many items the go menu already holds, so items get their keys
     * in the order this method is called.
     */
    protected void addGoMenuItem(String label, Icon icon) {
        ActionRadioButtonMenuItem menuItem = new ActionRadioButtonMenuItem(
                LocalizedAction.createAction(null, label, "GoMenuAction", this));
        KeyBinding accel;
        // Items 1 to 9 get VK_1..VK_9 (with the menu shortcut key); from the tenth on the count restarts at VK_1
        // with modifier 1, so the tenth item is VK_1 with modifier 1.
        if (goMenu.getMenuComponentCount() >= 9) {
            accel = KeyBinding.of(KeyEvent.VK_1 + goMenu.getMenuComponentCount() - 9, 1);
        } else {
            accel = KeyBinding.of(KeyEvent.VK_1 + goMenu.getMenuComponentCount(), 0);
        }
        menuItem.setAccelerator(KeyStroke.getKeyStroke(accel.keyCode, accel.modifiers));
        goMenu.add(menuItem);
        // The group makes selecting one go item deselect the previous one.
        goMenuGroup.add(menuItem);
    }

    @Override
    public void setModuleList(List items) {
        // The toolbar is rebuilt from scratch each time; a null list leaves it empty.
        toolbarPanel.removeAll();
        if (items != null) {
            for (Iterator it = items.iterator(); it.hasNext(); ) {
                // Elements must be ModuleActionComponentData, otherwise the cast throws
                // ClassCastException.
                ModuleActionComponentData item = (ModuleActionComponentData) it.next();
                JComponent comp = item.getComponent();
                // Refreshes each component for the current look and feel before it is added.
                comp.updateUI();
                toolbarPanel.add(comp);
            }
        }
        // Copies this panel's orientation so a right-to-left layout applies to the new components
        // too.
        toolbarPanel.applyComponentOrientation(this.getComponentOrientation());
        toolbarPanel.revalidate();
        toolbarPanel.repaint();
    }

    @Override
    public void reset() {
        // Undoes the constructor's menu registrations so the shared menus no longer hold this
        // panel's items.
        toolsMenu.remove(toolbarToggle);
        toolsMenu.remove(myDayToggle);
        toolsMenu.remove(memoryUsageToggle);
        // Removes the helper listener the constructor registered on toolsMenu.
        toolsMenu.removeMenuListener(toolsMenuListener);
        goMenu.removeAll();
        goMenu.removeMenuListener(this);
        extraToolbarPanel.removeAll();
        toolbarPanel.removeAll();
    }

    /**
     * Updates visibility of extra toolbars depending on the content.
     */
    void updateExtraToolbarVisibility() {
        // Box.Filler spacers don't count, so a toolbar holding only fillers or hidden components
        // is treated as empty.
        boolean allHidden = true;
        Component[] subs = extraToolbarPanel.getComponents();
        for (int i = 0; i < subs.length; i++) {
            if (subs[i] instanceof Box.Filler) {
                continue;
            }
            if (!subs[i].isVisible()) {
                continue;
            }
            allHidden = false;
            break;
        }
        // Returns early when the current visibility already matches, which avoids adding the
        // toolbar twice or revalidating for nothing.
        if (allHidden == !extraToolbarPanel.isVisible()) {
            return;
        }
        extraToolbarPanel.setVisible(!allHidden);
        if (!extraToolbarPanel.isVisible()) {
            this.remove(extraToolbarPanel);
        } else {
            // Each time it is attached, the toolbar is set horizontal, given this panel's
            // orientation and refreshed for the current look and feel.
            extraToolbarPanel.setOrientation(SwingConstants.HORIZONTAL);
            extraToolbarPanel.applyComponentOrientation(this.getComponentOrientation());
            this.add(extraToolbarPanel, BorderLayout.NORTH);
            SwingUtilities.updateComponentTreeUI(extraToolbarPanel);
        }
        this.revalidate();
    }

    /**
     * Only menuSelected does work, and it is left to subclasses.
     */
    @Override
    public void menuDeselected(MenuEvent e) {}

    @Override
    public void menuCanceled(MenuEvent e) {}
}
