/*
 * Shows one tab per module, with a collapsible messenger card panel to the left of the tab pane. A
 * south panel holds side panels, and a horizontal top panel holds extra panels. addModule appends
 * the tab, the module entry and the Window menu item in that order, so index i refers to the same
 * module in all three. updateUI, updateIcons, actionPerformed and menuSelected all depend on that
 * alignment. The status text adds a "V2 " prefix and the divider position in front of the base
 * class status. reset unregisters listeners and empties the tabs, lists and panels.
 */
package com.dorritix.panels;

import com.dorritix.richtext.LayoutPanel;
import com.dorritix.richtext.LocalizedMenu;
import com.dorritix.layout.ComponentRegionLayout;
import com.dorritix.module.PluggableModuleInterface;
import com.dorritix.module.PluggableModulePanelInterface;
import com.dorritix.module.PluggableModulePanelInterface.IconType;
import com.dorritix.swingext.AdvancedTabbedPaneInterface;
import com.dorritix.swingext.SwingPluggableExtensions;
import com.dorritix.ui.color.CollapsibleSplitPane;
import com.dorritix.update.ModuleInfo;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.h.icon.ArrowIcon;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.event.MenuEvent;

/**
 * Panel with a collapsible messenger panel on the left and the module tabs
 * on the right.
 */
public class ModuleTabbedPanel extends ModulePanelBase implements
        ComponentListener {

    //State listener.
    private ComponentListener panelListener;

    private JPanel toolbarPanel;

    private JPanel messengerCardPanel;

    private JPanel mainPanel;

    private CollapsibleSplitPane splitPane;

    private JPanel southPanel;

    protected JTabbedPane tabbedPane;

    /**
     * createTabbedPane reads this flag while the constructor runs initComponents.
     */
    private boolean useAdvancedTabs = false;

    public ModuleTabbedPanel(LocalizedMenu fileMenu, LocalizedMenu editMenu,
            LocalizedMenu toolsMenu, LocalizedMenu windowMenu,
            boolean useAdvancedTabs) {
        super(toolsMenu, windowMenu, true);
        // This is assigned before initComponents, because createTabbedPane reads it.
        this.useAdvancedTabs = useAdvancedTabs;
        initComponents();
        // These card names must match the ones used in setMessengerContent.
        splitPane.setCards(messengerCardPanel,
                "messengerPanel", "collapsedPanel", 50);
        addComponentListener(this);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // The JPanel constructor calls updateUI before this class's fields exist. The null check
        // keeps that early call from touching tabbedPane or modules.
        if (tabbedPane != null) {
            for (int i = 0; i < modules.size(); i++) {
                ModuleInfo modInfo = (ModuleInfo) modules.get(i);
                // Tab i and menu item i both get the title of modules[i], which relies on
                // addModule keeping their order aligned.
                tabbedPane.setTitleAt(i, modInfo.getModule().getModulePanel().getTitle());
                ((JMenuItem) windowMenu.getMenuComponent(i)).setText(modInfo.getModule().getModulePanel().getTitle());
            }
        }
    }

    public void updateIcons(Properties iconMap, boolean overWrite) {
        for (int i = 0; i < modules.size(); i++) {
            ModuleInfo modInfo = (ModuleInfo) modules.get(i);
            ImageIcon iconImage = modInfo.getModule().getModulePanel()
                    .getModuleIcon(SystemUtils.isMac() ||  (this instanceof ToolbarTabPanel)
                            ? IconType.TABVIEW : IconType.DUALVIEW);
            tabbedPane.setIconAt(i, iconImage);
            iconImage = modInfo.getModule().getModulePanel().getModuleIcon(IconType.GOMENU);
            ((JMenuItem) windowMenu.getMenuComponent(i)).setIcon(iconImage);
        }
    }

    @Override
    public void setStatusText(String format) {
        int pos = -1;
        // The format is "V2 " plus the divider, '\r', then the base status. For example, "V2
        // 300\rcfg\r1,0" gives pos = 6, a divider of 300, and "cfg\r1,0" passed to the base class.
        // Text starting with "V1", text with no '\r' after index 3, and null all get divider 250.
        if (format != null && !format.startsWith("V1")
                && (pos = format.indexOf('\r')) > 3) {
            splitPane.setDividerLocation(NumberUtils.parseIntOrDefault(format.substring(3, pos), 250));
            super.setStatusText(format.substring(pos + 1));
        } else {
            splitPane.setDividerLocation(250);
            // An empty status still goes through the base class, so the toolbars are still laid
            // out.
            super.setStatusText("");
        }
    }

    @Override
    public String getStatusText() {
        StringBuilder sb = new StringBuilder("V2 ");
        // The output is exactly what setStatusText parses.
        sb.append(splitPane.getDividerLocation()).append('\r').append(super.getStatusText());
        return sb.toString();
    }

    public void setMessengerContent(final JPanel messengerPanel,
            final ComponentListener listener) {
        messengerCardPanel.add(messengerPanel, "messengerPanel");
        LayoutPanel collapsedPanel = new LayoutPanel();
        collapsedPanel.setLayout(new BorderLayout());
        JButton topButton = SwingPluggableExtensions.createButton((Action) null);
        topButton.setIcon(new ArrowIcon(Color.darkGray, Color.darkGray,
                Color.darkGray, 9, 3));
        // The arrow button has no "GoMenuAction" command, so its click reaches the else branch of
        // actionPerformed and reopens the divider.
        topButton.addActionListener(this);
        collapsedPanel.add(topButton, BorderLayout.NORTH);
        messengerCardPanel.add(collapsedPanel, "collapsedPanel");
        panelListener = listener;
        // The listener is kept in panelListener so that reset can remove it again.
        if (panelListener != null)
            addComponentListener(panelListener);
    }

    public void attachPanel(JPanel panel, ComponentListener listener) {
    }

    public void addSidePanel(JPanel sidePanel) {
        southPanel.add(sidePanel);
    }

    public void addToTop(JPanel topPanel) {
        toolbarPanel.add(topPanel);
    }

    /**
     * Add a new module to this panel
     * 
     * @param mod The ModuleInfo item
     */
    public void addModule(ModuleInfo mod) {
        PluggableModulePanelInterface modPanel = mod.getModule().getModulePanel();
        // A panel with a minimum width over 100 is given a 50x50 minimum, so the divider can still
        // narrow the tab area.
        if (modPanel.getPanel().getMinimumSize().getWidth() > 100)
            modPanel.getPanel().setMinimumSize(new Dimension(50, 50));
        // The tab, the module entry and the Go menu item are added in the same order to keep their
        // indices aligned.
        addTab(modPanel.getTitle(), modPanel.getPanel());
        modules.add(mod);
        addGoMenuItem(modPanel.getTitle(), null);
        if (modPanel.getPanelListener() != null)
            modPanel.getPanel().addComponentListener(modPanel.getPanelListener());
    }

    @Override
    public void reset() {
        super.reset();
        removeComponentListener(this);
        // panelListener may be null here; removeComponentListener ignores null.
        removeComponentListener(panelListener);
        panelListener = null;
        // The first tab is selected before the tabs are taken out.
        if (tabbedPane.getTabCount() > 0)
            tabbedPane.setSelectedIndex(0);
        for (Iterator it = modules.iterator(); it.hasNext();) {
            ModuleInfo mod = (ModuleInfo) it.next();
            PluggableModuleInterface m = mod.getModule();
            if (m.getModulePanel().getPanelListener() != null)
                m.getModulePanel().getPanel().removeComponentListener(
                        m.getModulePanel().getPanelListener());
            tabbedPane.remove(m.getModulePanel().getPanel());
        }
        modules.clear();
        messengerCardPanel.removeAll();
        // After the per-module removals, removeAll also clears any tabs that were not added
        // through addModule.
        tabbedPane.removeAll();
        southPanel.removeAll();
        toolbarPanel.removeAll();
    }

    protected JTabbedPane createTabbedPane() {
        JTabbedPane pane;
        // Advanced tabs are used only when requested and not on Mac; on Mac the flag is ignored.
        if (!SystemUtils.isMac() && useAdvancedTabs) {
            AdvancedTabbedPaneInterface atp = SwingPluggableExtensions.createTabbedPane();
            pane = atp.getTabbedPane();
            pane.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
            atp.setTabStyle(1);
            pane.setTabPlacement(JTabbedPane.RIGHT);
            pane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        } else {
            pane = new JTabbedPane();
            pane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        }
        return pane;
    }

    protected void addTab(String title, Component view) {
        tabbedPane.addTab(title, view);
    }

    private void initComponents() {
        mainPanel = new JPanel();
        splitPane = new CollapsibleSplitPane();
        southPanel = new JPanel();
        toolbarPanel = new JPanel();
        messengerCardPanel = new JPanel();
        messengerCardPanel.setLayout(new CardLayout());
        splitPane.setLeftComponent(messengerCardPanel);
        // The main panel is added with a BorderLayout.CENTER constraint, which
        // ComponentRegionLayout receives as its region.
        setLayout(new ComponentRegionLayout());
        mainPanel.setLayout(new BorderLayout());
        splitPane.setContinuousLayout(true);
        tabbedPane = createTabbedPane();
        splitPane.setRightComponent(tabbedPane);
        mainPanel.add(splitPane, BorderLayout.CENTER);
        southPanel.setLayout(new BorderLayout());
        mainPanel.add(southPanel, BorderLayout.SOUTH);
        toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.X_AXIS));
        mainPanel.add(toolbarPanel, BorderLayout.NORTH);
        add(mainPanel, BorderLayout.CENTER);
    }

    private void initHooks() {
    }

    public void componentShown(ComponentEvent e) {
        // Only the selected module's panel listener hears the event, and only if that module has a
        // listener.
        JPanel selected = getCurrentPanel();
        for (Iterator it = modules.iterator(); it.hasNext();) {
            ModuleInfo mod = (ModuleInfo) it.next();
            if (mod.getModule().getModulePanel().getPanel() == selected) {
                if (mod.getModule().getModulePanel().getPanelListener() != null)
                    mod.getModule().getModulePanel().getPanelListener().componentShown(
                            e);
                break;
            }
        }
    }

    public JRootPane getRootPaneFor(Component component) {
        return null;
    }

    public void selectMessenger() {
        for (Iterator it = modules.iterator(); it.hasNext();) {
            ModuleInfo mod = (ModuleInfo) it.next();
            // The Inbox module is found by name; if none matches, the selected tab stays the same.
            if (mod.getName().equals("Inbox")) {
                tabbedPane.setSelectedComponent(mod.getModule().getModulePanel().getPanel());
                break;
            }
        }
    }

    public boolean isSwitchable() {
        return true;
    }

    public JPanel getCurrentPanel() {
        return (JPanel) tabbedPane.getSelectedComponent();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Go menu items carry the "GoMenuAction" command. Any other command comes from the arrow
        // button on the collapsed card.
        if (e.getActionCommand() == "GoMenuAction") {
            for (int i = 0; i < windowMenu.getMenuComponentCount(); i++) {
                // All Go items share one button group, so the first selected one gives the index
                // of the tab to show.
                if (((JMenuItem) windowMenu.getMenuComponent(i)).isSelected()) {
                    tabbedPane.setSelectedIndex(i);
                    return;
                }
            }
        } else {
            splitPane.setDividerLocation((int) messengerCardPanel.getPreferredSize().getWidth());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.event.MenuListener#menuSelected(javax.swing.event.MenuEvent)
     */
    public void menuSelected(MenuEvent e) {
        // Before the Window menu opens, the item for the current tab is marked selected. The
        // bounds check skips this when no tab is selected (index -1) or a menu item is missing.
        if (e.getSource() == windowMenu) {
            int selectedIndex = tabbedPane.getSelectedIndex();
            if (selectedIndex < 0 || selectedIndex >= windowMenu.getMenuComponentCount())
                return;
            ((JMenuItem) windowMenu.getMenuComponent(selectedIndex)).setSelected(true);
        }
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentResized(ComponentEvent e) {
    }
}
