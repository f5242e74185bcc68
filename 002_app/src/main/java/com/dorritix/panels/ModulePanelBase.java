/*
 * Base panel that owns the Tools and Window menu entries, a main toolbar and a hidden secondary
 * toolbar. The constructor adds three check-box actions to the Tools menu and registers menu
 * listeners. setModules refills the main toolbar from module components, and addGoMenuItem appends
 * Window menu items with accelerators, all in one button group. setStatusText and getStatusText
 * round-trip the toolbar configuration plus two side-component visibility flags. setStatusText is
 * also the step that adds the toolbars to the panel. reset undoes the constructor's menu
 * registrations and empties both toolbars.
 */
package com.dorritix.panels;

import com.dorritix.data.ModuleActionComponentData;
import com.dorritix.richtext.ActionCheckBoxMenuItem;
import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.GoMenuItem;
import com.dorritix.richtext.LocalizedMenu;
import com.dorritix.richtext.OrientableToolBar;
import com.dorritix.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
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
import resources.FileStoreState;

public abstract class ModulePanelBase extends JPanel implements ModuleEventListener,
        ActionListener, MenuListener {
    protected LocalizedMenu windowMenu;

    protected LocalizedMenu toolsMenu;

    protected ButtonGroup goMenuGroup;

    protected ActionCheckBoxMenuItem mainToolbarAction;

    protected ActionCheckBoxMenuItem myDayToolbarAction;

    protected ActionCheckBoxMenuItem memoryUsageAction;

    protected OrientableToolBar toolbar;

    protected OrientableToolBar secondaryToolbar;

    /**
     * This is a raw list; subclasses store their module entries here, one per tab and one per
     * Window menu item, in the same order.
     */
    protected ArrayList modules = new ArrayList();

    /**
     * Set by addComponentAt with position 1. Its visibility is saved as the first flag of the
     * status text.
     */
    JComponent firstSideComponent;

    JComponent secondSideComponent;

    /**
     * When false, the main toolbar action is not put in the Tools menu, the toolbar is never added
     * to the panel, and its configuration is left out of the status text.
     */
    private boolean showMainToolbar;

    /**
     * Kept so that reset can remove the same listener instance it registered.
     */
    private MenuActionListener toolsMenuListener;

    ModulePanelBase(LocalizedMenu toolsMenu, LocalizedMenu windowMenu,
            boolean showMainToolbar) {
        this.windowMenu = windowMenu;
        this.toolsMenu = toolsMenu;
        this.showMainToolbar = showMainToolbar;
        goMenuGroup = new ButtonGroup();
        windowMenu.addMenuListener(this);
        // One listener instance backs all three check-box actions as well as the Tools menu
        // itself.
        MenuActionListener menuListener = new MenuActionListener(this);
        mainToolbarAction = new ActionCheckBoxMenuItem(ActionFactory.find(
                "Resources/LocaleInfo", "Main_Toolbar", "MainToolbarAction",
                menuListener));
        if (showMainToolbar) {
            toolsMenu.add(mainToolbarAction);
        }
        myDayToolbarAction = new ActionCheckBoxMenuItem(ActionFactory.find(
                "Resources/LocaleInfo", "MyDayToolbar", "ToolbarsMenuAction",
                menuListener));
        toolsMenu.add(myDayToolbarAction);
        memoryUsageAction = new ActionCheckBoxMenuItem(ActionFactory.find(
                "Resources/LocaleInfo", "Memory_Usage", "MemoryUsageAction",
                menuListener));
        toolsMenu.add(memoryUsageAction);
        toolsMenu.addMenuListener(menuListener);
        toolsMenuListener = menuListener;
        toolbar = new OrientableToolBar();
        toolbar.setRollover(true);
        toolbar.applyConfig("Resources/MainPackage/LocaleInfo", "Toolbar");
        secondaryToolbar = new OrientableToolBar();
        secondaryToolbar.setRollover(true);
        // It stays hidden until updateSecondaryToolbar finds a visible component in it that is not
        // a filler.
        secondaryToolbar.setVisible(false);
    }

    public void setStatusText(String format) {
        // The expected format is the toolbar configuration, then '\r', then three characters such
        // as "1,0". In that example the first side component is shown and the second is hidden. If
        // the flags part is not exactly three characters, visibility is left unchanged.
        String[] stateInfo = StringUtils.split(format, '\r');
        if (stateInfo.length > 1) {
            toolbar.applyConfig(stateInfo[0]);
            if (stateInfo[1].length() == 3) {
                if (firstSideComponent != null)
                    firstSideComponent.setVisible(stateInfo[1].charAt(0) == '1');
                if (secondSideComponent != null)
                    secondSideComponent.setVisible(stateInfo[1].charAt(2) == '1');
            }
        }
        // The main toolbar is added at the position it reports, so a restored configuration can
        // place it on any side.
        if (showMainToolbar && toolbar.isVisible())
            add(toolbar, toolbar.getPosition());
        // This runs after the side components may have changed visibility, so the secondary
        // toolbar is shown or removed to match.
        updateSecondaryToolbar();
    }

    public String getStatusText() {
        // The output is the format setStatusText reads: the configuration (empty without a main
        // toolbar), '\r', then two flags joined by a comma.
        StringBuilder sb = new StringBuilder(showMainToolbar ? toolbar.toConfigString() : "");
        sb
                .append('\r')
                .append((firstSideComponent != null && firstSideComponent.isVisible() ? '1'
                        : '0'))
                .append(',')
                .append(
                        (secondSideComponent != null && secondSideComponent.isVisible() ? '1'
                                : '0'));
        return sb.toString();
    }

    public void addComponentAt(JComponent component, int pos) {
        // Any other position still puts the component on the secondary toolbar, but its visibility
        // is not tracked in the status text.
        if (pos == 1)
            firstSideComponent = component;
        else if (pos == 2)
            secondSideComponent = component;
        secondaryToolbar.add(component);
    }

    /**
     * Create and add Go menu item
     * 
     * @param title The title of the item
     * @param icon The icon of the item
     */
    protected void addGoMenuItem(String title, Icon icon) {
        GoMenuItem goMenuItem = new GoMenuItem(ActionFactory.create(null,
                title, "GoMenuAction", this));
        // Keys 1-9 for the first nine items, the same keys with modifier 1 after that
        FileStoreState.KeyBinding keyInfo;
        // Key code 49 is the '1' key. With 0 items the new item gets 49 and modifier 0, and with 8
        // items it gets 57 ('9'). With 9 items the count wraps back to 49 with modifier value 1.
        if (windowMenu.getMenuComponentCount() >= 9)
            keyInfo = FileStoreState.KeyBinding.create(49
                    + windowMenu.getMenuComponentCount() - 9,
                    1);
        else
            keyInfo = FileStoreState.KeyBinding.create(49
                    + windowMenu.getMenuComponentCount(), 0);
        goMenuItem.setAccelerator(KeyStroke.getKeyStroke(keyInfo.keyCode, keyInfo.modifiers));
        windowMenu.add(goMenuItem);
        goMenuGroup.add(goMenuItem);
    }

    public void setModules(List moduleComponents) {
        // The previous contents are dropped, so each call replaces the toolbar rather than adding
        // to it.
        toolbar.removeAll();
        if (moduleComponents != null) {
            for (Iterator it = moduleComponents.iterator(); it.hasNext();) {
                ModuleActionComponentData cad = (ModuleActionComponentData) it.next();
                JComponent component = cad.getComponent();
                // Each component is refreshed to the current look and feel before it joins the
                // toolbar.
                component.updateUI();
                toolbar.add(component);
            }
        }
        // New components take the panel's orientation, so right-to-left layouts stay consistent.
        toolbar.applyComponentOrientation(getComponentOrientation());
        toolbar.revalidate();
        toolbar.repaint();
    }

    public void reset() {
        // These removals mirror what the constructor added, so the same menus can be reused by a
        // new panel.
        toolsMenu.remove(mainToolbarAction);
        toolsMenu.remove(myDayToolbarAction);
        toolsMenu.remove(memoryUsageAction);
        toolsMenu.removeMenuListener(toolsMenuListener);
        windowMenu.removeAll();
        windowMenu.removeMenuListener(this);
        secondaryToolbar.removeAll();
        toolbar.removeAll();
    }

    private void updateSecondaryToolbar() {
        boolean empty = true;
        for (Component comp : secondaryToolbar.getComponents()) {
            // Box fillers are only spacing, so a toolbar that holds nothing but fillers counts as
            // empty.
            if (!(comp instanceof Box.Filler) && comp.isVisible()) {
                empty = false;
                break;
            }
        }
        // Nothing changes when visibility already matches the content, which avoids adding or
        // removing the toolbar again.
        if (empty == !secondaryToolbar.isVisible())
            return;
        secondaryToolbar.setVisible(!empty);
        if (!secondaryToolbar.isVisible()) {
            remove(secondaryToolbar);
        } else {
            secondaryToolbar.setOrientation(SwingConstants.HORIZONTAL);
            add(secondaryToolbar, BorderLayout.NORTH);
            // The toolbar may have been built under an earlier look and feel, so its component
            // tree is refreshed when it becomes visible.
            SwingUtilities.updateComponentTreeUI(secondaryToolbar);
        }
        revalidate();
    }

    public void menuDeselected(MenuEvent e) {
    }

    public void menuCanceled(MenuEvent e) {
    }

}
