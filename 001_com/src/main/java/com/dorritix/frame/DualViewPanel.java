/*
 * Lays out a split pane under the inherited toolbars, with a collapsible messenger card panel on
 * the left and a tabbed pane of module panels on the right, framed by north and south panels.
 * addModule adds one tab, one modulePanels entry and one go menu item per module, so index i means
 * the same module in all three. updateUI, applySettings, actionPerformed and menuSelected rely on
 * that alignment. The go menu selects tabs, and the button on the collapsed card moves the divider
 * back out. The saved state puts "V2 " and the divider location in front of the base class status.
 */
package com.dorritix.frame;

import com.dorritix.autoupdate.PluginEntry;
import com.dorritix.module.PluggableModuleInterface;
import com.dorritix.module.PluggableModulePanelInterface;
import com.dorritix.swingext.AdvancedTabbedPaneInterface;
import com.dorritix.swingext.SwingPluggableExtensions;
import com.dorritix.ui.ModuleMenu;
import com.dorritix.ui.OpaquePanel;
import com.dorritix.ui.SwingHelper;
import com.dorritix.ui.widgets.CollapsibleSplitPane;
import com.dorritix.utils.LookUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.event.MenuEvent;

import com.dorritix.icons.TriangleIcon;

public class DualViewPanel extends AbstractToolbarPanel implements ComponentListener {

    private ComponentListener panelListener;
    private OpaquePanel northPanel;
    private OpaquePanel messengerCardPanel;
    private OpaquePanel mainPanel;
    private CollapsibleSplitPane splitPane;
    private OpaquePanel southPanel;
    protected JTabbedPane tabbedPane;
    private boolean useAdvancedTabs = false;
    private Color gradientColor;

    public DualViewPanel(ModuleMenu testMenu, ModuleMenu testUtilsMenu, ModuleMenu toolsMenu, ModuleMenu goMenu, boolean hasMenuActionSupport) {
        super(toolsMenu, goMenu, true);

        // Assigned before initComponents because createTabbedPane reads it.
        useAdvancedTabs = hasMenuActionSupport;
        initComponents();

        // The card names match the ones setMessengerPanel registers.
        splitPane.configure(messengerCardPanel, "messengerPanel", "collapsedPanel", 50);
        splitPane.setMinSizes(2, 0);
        // Listens to itself so componentShown can be passed on to the selected module's listener.
        addComponentListener(this);
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The gradient runs from the control background at y=30 to gradientColor at y=100 and
        // stays at gradientColor below that, over the top 150 pixels.
        if (LookUtils.isGradientEnabled() && gradientColor != null) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setPaint(new GradientPaint(0, 30, SwingHelper.getControlBackground(), 0, 100, gradientColor, false));
            g2.fillRect(0, 0, getWidth(), 150);
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Recomputed on every look-and-feel change so the gradient follows the new colours.
        gradientColor = SwingHelper.scaleBrightness(SwingHelper.getButtonBackground(), 1.06f);

        // JPanel's constructor calls updateUI before this class builds its components, so
        // tabbedPane is still null on that first call.
        if (tabbedPane != null) {
            for (int i = 0; i < modulePanels.size(); i++) {
                PluginEntry n = modulePanels.get(i);
                // Tab i and go menu item i both take the title of modulePanels entry i.
                tabbedPane.setTitleAt(i, n.getModule().getModulePanel().getTitle(PluggableModulePanelInterface.TitleAndIconType.DUALVIEW));
                ((JMenuItem)goMenu.getMenuComponent(i)).setText(n.getModule().getModulePanel().getTitle(
                		PluggableModulePanelInterface.TitleAndIconType.GOMENU));
            }
        }
    }

    @Override
    public void applySettings(Properties properties, boolean z) {
        // Reloads the tab and go menu icons per index; the properties and flag are not read.
        for (int i = 0; i < modulePanels.size(); i++) {
            PluginEntry n = modulePanels.get(i);
            ImageIcon icon = n.getModule().getModulePanel().getModuleIcon(PluggableModulePanelInterface.TitleAndIconType.DUALVIEW);
            tabbedPane.setIconAt(i, icon);
            icon = n.getModule().getModulePanel().getModuleIcon(PluggableModulePanelInterface.TitleAndIconType.GOMENU);
            ((JMenuItem)goMenu.getMenuComponent(i)).setIcon(icon);
        }
    }

    @Override
    public void setStatusText(String text) {
        // "V2 <divider>\r<toolbar state>"; anything else falls back to the defaults
        int idx = -1;
        // E.g. "V2 300\r<cfg>\r1,0" gives idx 6, divider 300, and passes "<cfg>\r1,0" to the base
        // class. Null text, text starting with "V1" (as MessengerSplitPanel.saveState writes), or
        // a '\r' at index 3 or earlier falls back to divider 250 and an empty base status. A
        // non-numeric divider also gives 250.
        if (text != null && !text.startsWith("V1") && (idx = text.indexOf(13)) > 3) {
            splitPane.setDividerLocation(NumberUtils.parseIntOrDefault(text.substring(3, idx), 250));
            super.setStatusText(text.substring(idx + 1));
        } else {
            splitPane.setDividerLocation(250);
            super.setStatusText("");
        }
    }

    @Override
    public String getStatusText() {
        // Produces what setStatusText reads back, e.g. "V2 300\r" followed by the base status.
        StringBuilder sb = new StringBuilder("V2 ");
        sb.append(splitPane.getDividerLocation());
        sb.append('\r').append(super.getStatusText());
        return sb.toString();
    }

    @Override
    public void setMessengerPanel(JPanel panel, ComponentListener listener) {
        // The messenger panel and the collapsed card share the card panel; the collapsed card's
        // button reaches the non-go branch of actionPerformed.
        messengerCardPanel.add(panel, "messengerPanel");
        OpaquePanel collapsedPanel = new OpaquePanel();
        collapsedPanel.setLayout(new BorderLayout());
        JButton button = SwingPluggableExtensions.createButton((Action) null);
        button.setIcon(new TriangleIcon(Color.darkGray, Color.darkGray, Color.darkGray, 9, TriangleIcon.RIGHT));
        button.addActionListener(this);
        collapsedPanel.add(button, BorderLayout.NORTH);
        messengerCardPanel.add(collapsedPanel, "collapsedPanel");
        // Registered on this panel rather than on the messenger panel, and kept so reset can
        // remove it.
        panelListener = listener;
        if (listener != null)
            addComponentListener(listener);
    }

    @Override
    public void setSecondaryPanel(JPanel panel, ComponentListener listener) {}

    public void addSouthPanel(JPanel panel) {
        southPanel.add(panel);
    }

    @Override
    public void addToNorth(JPanel panel) {
        northPanel.add(panel);
    }

    @Override
    public void addModule(PluginEntry module) {
    	PluggableModulePanelInterface panel = module.getModule().getModulePanel();
        // Panels whose minimum width exceeds 100 get a 50x50 minimum so the divider can be dragged
        // over them.
        if (panel.getPanel().getMinimumSize().getWidth() > 100) // allow the panel to shrink
            panel.getPanel().setMinimumSize(new Dimension(50, 50));
        // Tab, list entry and go menu item are added in the same call, which keeps their indexes
        // aligned.
        addTabComponent(panel.getTitle(PluggableModulePanelInterface.TitleAndIconType.DUALVIEW), panel.getPanel());
        modulePanels.add(module);
        addGoMenuItem(panel.getTitle(PluggableModulePanelInterface.TitleAndIconType.GOMENU), null);
        // reset removes this listener again from the module's panel.
        if (panel.getPanelListener() != null)
            panel.getPanel().addComponentListener(panel.getPanelListener());
    }

    @Override
    public void reset() {
        super.reset();
        removeComponentListener(this);
        removeComponentListener(panelListener);
        panelListener = null;
        // Selects the first tab before the tabs are removed one by one.
        if (tabbedPane.getTabCount() > 0)
            tabbedPane.setSelectedIndex(0);
        for (Object item : modulePanels) {
            PluginEntry n = (PluginEntry)item;
            PluggableModuleInterface mod = n.getModule();
            if (mod.getModulePanel().getPanelListener() != null)
                mod.getModulePanel().getPanel().removeComponentListener(mod.getModulePanel().getPanelListener());
            tabbedPane.remove(mod.getModulePanel().getPanel());
        }
        modulePanels.clear();
        messengerCardPanel.removeAll();
        tabbedPane.removeAll();
        southPanel.removeAll();
        northPanel.removeAll();
    }

    /**
     * Called from initComponents during construction, so an override runs before its own class's
     * constructor body.
     */
    protected JTabbedPane createTabbedPane() {
        JTabbedPane tabPane;
        // On macOS, or without advanced tabs, tabs keep their default placement with a bold active
        // tab; otherwise they sit on the right and scroll.
        if (SystemUtils.isMacOs() || !useAdvancedTabs) {
            AdvancedTabbedPaneInterface advTabs = SwingPluggableExtensions.createTabbedPane();
            advTabs.setTabStyle(AdvancedTabbedPaneInterface.TAB_STYLE_TWO);
            advTabs.setBoldActiveTab(true);
            tabPane = advTabs.getTabbedPane();
        } else {
            AdvancedTabbedPaneInterface advTabs = SwingPluggableExtensions.createTabbedPane();
            tabPane = advTabs.getTabbedPane();
            advTabs.setTabStyle(AdvancedTabbedPaneInterface.TAB_STYLE_TWO);
            tabPane.setTabPlacement(JTabbedPane.RIGHT);
            tabPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        }
        return tabPane;
    }

    /**
     * Lets subclasses add tabs their own way.
     */
    protected void addTabComponent(String title, Component cmp) {
        tabbedPane.addTab(title, cmp);
    }

    private void initComponents() {
        mainPanel = new OpaquePanel();
        splitPane = new CollapsibleSplitPane();
        southPanel = new OpaquePanel();
        northPanel = new OpaquePanel();
        messengerCardPanel = new OpaquePanel(true);

        messengerCardPanel.setLayout(new CardLayout());
        splitPane.setLeftComponent(messengerCardPanel);
        mainPanel.setLayout(new BorderLayout());
        splitPane.setContinuousLayout(true);
        tabbedPane = createTabbedPane();
        splitPane.setRightComponent(tabbedPane);

        mainPanel.add(splitPane, BorderLayout.CENTER);
        southPanel.setLayout(new BorderLayout());
        mainPanel.add(southPanel, BorderLayout.SOUTH);

        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.X_AXIS));
        mainPanel.add(northPanel, BorderLayout.NORTH);
        add(mainPanel, BorderLayout.CENTER);
    }

    private void initBehavior() {
    }

    @Override
    public void componentShown(ComponentEvent evt) {
        // Only the listener of the selected module's panel is notified, and the loop stops at the
        // first matching entry.
        JPanel currentPanel = getSelectedPanel();
        for (Object item : modulePanels) {
            PluginEntry n = (PluginEntry)item;
            if (n.getModule().getModulePanel().getPanel() != currentPanel) continue;
            if (n.getModule().getModulePanel().getPanelListener() != null)
                n.getModule().getModulePanel().getPanelListener().componentShown(evt);
            return;
        }
    }

    @Override
    public JRootPane findRootPane(Component comp) {
        return null;
    }

    @Override
    public void selectModule(String id) {
        for (Object item : modulePanels) {
            PluginEntry n = (PluginEntry)item;
            // Selects the first entry whose name equals id; an unknown id leaves the selection
            // unchanged.
            if (n.getName().equals(id)) {
                tabbedPane.setSelectedComponent(n.getModule().getModulePanel().getPanel());
                break;
            }
        }
    }

    @Override
    public boolean hasMenuSupport() {
        return true;
    }

    @Override
    public JPanel getSelectedPanel() {
        return (JPanel)tabbedPane.getSelectedComponent();
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // For a go menu item, the index of the selected radio item picks the tab. Any other
        // action, such as the collapsed card's button, moves the divider to the messenger card's
        // preferred width.
        if (evt.getActionCommand() == "GoMenuAction") {
            for (int i = 0; i < goMenu.getMenuComponentCount(); i++) {
                if (((JMenuItem)goMenu.getMenuComponent(i)).isSelected()) {
                    tabbedPane.setSelectedIndex(i);
                    break;
                }
            }
        } else {
            splitPane.setDividerLocation((int)messengerCardPanel.getPreferredSize().getWidth());
        }
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    @Override
    public void componentResized(ComponentEvent e) {
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void menuSelected(MenuEvent evt) {
        // When the go menu opens, the item at the selected tab's index is selected; the bound
        // check skips tabs that have no matching item.
        if (evt.getSource() == goMenu && tabbedPane.getSelectedIndex() < goMenu.getMenuComponentCount())
            ((JMenuItem)goMenu.getMenuComponent(tabbedPane.getSelectedIndex())).setSelected(true);
    }
}
