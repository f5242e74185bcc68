/*
 * Hosts the messenger and inbox views plus plug-in module panels in a tabbed pane, with a "Go"
 * menu that mirrors the tabs. Tab 0 always holds the messenger split panel, which also receives
 * the inbox panel; each other module gets one tab and one go-menu item appended in the order it is
 * added. Module i in modulePanels therefore sits at tab 1+i and go-menu item 1+i, and
 * applySettings, updateUI, selectModule and actionPerformed all rely on that alignment. reset
 * detaches listeners and removes module tabs so modules can be added again from an empty state.
 */
package com.dorritix.frame;

import com.dorritix.autoupdate.PluginEntry;
import com.dorritix.ui.ModuleMenu;
import com.dorritix.ui.LineTabbedPane;
import com.dorritix.module.PluggableModuleInterface;
import com.dorritix.module.PluggableModulePanelInterface;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.event.MenuEvent;

/**
 * Also listens to its own show events so that it can forward them only to whichever panel is
 * currently on screen.
 */
public class TabbedModuleView extends AbstractToolbarPanel implements ComponentListener
{
    // for messenger view and inbox module
    private final MessengerSplitPanel messengerPanel;
    //for module view
    private final LineTabbedPane tabs;
    /**
     * Listener the inbox module supplied; it is registered on messengerPanel, not on the inbox
     * panel itself.
     */
    private ComponentListener inboxListener;
    private ComponentListener messengerListener;
    private JPanel northPanel;
    private JPanel mainPanel;
    private JPanel southPanel;
    /**
     * Set only when an entry named "Inbox" is added; applySettings reads its icons, so that entry
     * must be added before settings are applied.
     */
    private PluggableModuleInterface inboxModule;

    public TabbedModuleView(ModuleMenu fileModuleMenu, ModuleMenu editModuleMenu,
            ModuleMenu toolModuleMenu, ModuleMenu helpModuleMenu)
    {
        super(toolModuleMenu, helpModuleMenu, true);
        initComponents();
        // Builds mainPanel, northPanel and southPanel, so it must run before mainPanel is used
        // below; each call creates new panels and adds another mainPanel, and the shown code calls
        // it only here.
        updateExtraToolbarVisibility();

        this.tabs = new LineTabbedPane();
        tabs.setTabLayoutPolicy(LineTabbedPane.SCROLL_TAB_LAYOUT);

        messengerPanel = new MessengerSplitPanel();
        // The messenger tab is added first so that it becomes index 0, which the rest of the class
        // treats as the messenger/inbox position.
        tabs.addTab(LocaleUtils.getString("Resources/LocaleInfo", "Messenger"), messengerPanel);

        // Go-menu item 0 is paired with tab 0, which keeps the menu and tab indices equal.
        addGoMenuItem(LocaleUtils.getString("Resources/LocaleInfo", "Messenger"), null);
        mainPanel.add(tabs, BorderLayout.CENTER);
        addComponentListener(this);
    }

    @Override
    public void applySettings(Properties prop, boolean largeIcon)
    {
        //setting module icon
        PluggableModulePanelInterface.TitleAndIconType iconType = PluggableModulePanelInterface.TitleAndIconType.TABVIEW;
        // On screens shorter than 768 pixels the SMALL icon variant is used for tabs, so a
        // 1366x720 screen gets SMALL and a 1920x1080 screen keeps TABVIEW.
        if (Toolkit.getDefaultToolkit().getScreenSize().height < 768)
        {
            iconType = PluggableModulePanelInterface.TitleAndIconType.SMALL;
        }
        // The messenger tab shows the inbox module's icon; this dereferences inboxModule, so it
        // fails if no "Inbox" entry was added.
        tabs.setIconAt(0, inboxModule.getModulePanel().getModuleIcon(iconType));
        ((JMenuItem) goMenu.getMenuComponent(0)).setIcon(inboxModule.getModulePanel().getModuleIcon(PluggableModulePanelInterface.TitleAndIconType.GOMENU));

        // Module i owns tab 1+i and go-menu item 1+i; for example, the third added module (i = 2)
        // is updated at tab 3 and menu item 3.
        for (int i = 0; i < modulePanels.size(); i++)
        {
            PluginEntry entry = modulePanels.get(i);
            ImageIcon icon = entry.getModule().getModulePanel().getModuleIcon(iconType);
            tabs.setIconAt(1 + i, icon);
            ImageIcon goMenuIcon = entry.getModule().getModulePanel().getModuleIcon(PluggableModulePanelInterface.TitleAndIconType.GOMENU);
            ((JMenuItem) goMenu.getMenuComponent(1 + i)).setIcon(goMenuIcon);
        }
        messengerPanel.loadProperties(prop, largeIcon);
    }

    @Override
    public void updateUI()
    {
        super.updateUI();
        // updateUI also runs during construction of the superclass, before tabs is assigned, so
        // the null check skips relabelling in that case.
        if (tabs != null)
        {
            tabs.setTitleAt(0, LocaleUtils.getString("Resources/LocaleInfo", "Messenger"));
            ((JMenuItem) goMenu.getMenuComponent(0)).setText(LocaleUtils.getString("Resources/LocaleInfo", "Messenger"));

            for (int i = 0; i < modulePanels.size(); i++)
            {
                PluginEntry entry = modulePanels.get(i);
                tabs.setTitleAt(1 + i, entry.getModule().getModulePanel().getTitle(
                        PluggableModulePanelInterface.TitleAndIconType.TABVIEW));
                ((JMenuItem) goMenu.getMenuComponent(i + 1)).setText(entry.getModule().getModulePanel().getTitle(
                        PluggableModulePanelInterface.TitleAndIconType.GOMENU));
            }
        }
    }

    @Override
    public void setStatusText(String statusText)
    {
        int separatorPos;
        // Splits the text at the first carriage return: "abc\rReady" restores messenger state
        // "abc" and shows "Ready"; text with no separator, or null, is all passed to the messenger
        // panel and the status is cleared.
        if (statusText != null && (separatorPos = statusText.indexOf('\r')) != -1)
        {
            messengerPanel.restoreState(statusText.substring(0, separatorPos));
            super.setStatusText(statusText.substring(separatorPos + 1));
        }
        else
        {
            messengerPanel.restoreState(statusText);
            super.setStatusText("");
        }
    }

    @Override
    public String getStatusText()
    {
        // Produces the same "state\rstatus" layout that setStatusText parses, so the two methods
        // round-trip.
        return messengerPanel.saveState() + "\r" + super.getStatusText();
    }

    @Override
    public void setMessengerPanel(final JPanel panel, final ComponentListener listener)
    {
        messengerPanel.setMessengerPanel(panel);
        messengerListener = listener;
        if (listener != null)
        {
            // The listener is kept in a field so that reset can remove the same instance and
            // componentShown can forward events to it.
            messengerPanel.addComponentListener(listener);
        }
    }

    public void setInboxPanel(final JPanel panel, final ComponentListener listener)
    {
        // The inbox panel lives inside the messenger split panel, so its listener is registered on
        // messengerPanel and is only notified through tab 0.
        messengerPanel.addContentPanel(panel);
        inboxListener = listener;
        if (listener != null)
        {
            messengerPanel.addComponentListener(listener);
        }
    }

    @Override
    public void setSecondaryPanel(final JPanel panel, final ComponentListener listener)
    {
    }

    @Override
    public void addToNorth(JPanel panel)
    {
        // northPanel uses a horizontal BoxLayout, so the added panels line up side by side above
        // the tabs.
        northPanel.add(panel);
    }

    public void addToSouth(JPanel panel)
    {
        southPanel.add(panel);
    }

    @Override
    public void addModule(PluginEntry entry)
    {
        PluggableModuleInterface module = entry.getModule();
        PluggableModulePanelInterface panel = module.getModulePanel();
        // The name check is exact and case-sensitive here, while selectModule matches "Inbox"
        // ignoring case.
        if (entry.getName().equals("Inbox"))
        {
            inboxModule = module;
            setInboxPanel(panel.getPanel(), panel.getPanelListener());
        }
        else
        {
            // The tab and the modulePanels entry are appended together, which keeps module i at
            // tab 1+i.
            tabs.addTab(panel.getTitle(PluggableModulePanelInterface.TitleAndIconType.TABVIEW), panel.getPanel());
            modulePanels.add(entry);

            addGoMenuItem(panel.getTitle(PluggableModulePanelInterface.TitleAndIconType.GOMENU), null);
            // let the module observe its own panel
            if (panel.getPanelListener() != null)
            {
                // The module's listener is attached to its own panel and is removed again in
                // reset.
                panel.getPanel().addComponentListener(panel.getPanelListener());
            }
        }
    }

    @Override
    public void reset()
    {
        super.reset();
        // Removes this view as its own component listener; the constructor is the only place it is
        // added back.
        removeComponentListener(this);

        // Listeners are removed before the fields are nulled, because the stored reference is
        // needed to find the registered instance.
        messengerPanel.removeComponentListener(messengerListener);
        messengerListener = null;
        messengerPanel.removeComponentListener(inboxListener);
        inboxListener = null;
        inboxModule = null;

        // detach the toggles and this listener from the tools menu
        toolsMenu.remove(toolbarToggle);
        toolsMenu.remove(memoryUsageToggle);
        toolsMenu.removeMenuListener(this);

        messengerPanel.clearPanels();
        // Selects the messenger tab before module tabs are removed, so the selection stays on a
        // tab that remains.
        tabs.setSelectedIndex(0);

        // Each module panel loses the listener that addModule attached and is removed from the
        // tabs; the list is cleared only after the loop so the iteration is not disturbed.
        for (PluginEntry entry : modulePanels)
        {
            PluggableModuleInterface module = entry.getModule();
            if (module.getModulePanel().getPanelListener() != null)
            {
                module.getModulePanel().getPanel().removeComponentListener(module.getModulePanel().getPanelListener());
            }
            tabs.remove(module.getModulePanel().getPanel());
        }
        modulePanels.clear();
        northPanel.removeAll();
        southPanel.removeAll();
    }

    void updateExtraToolbarVisibility()
    {
        mainPanel = new JPanel();
        southPanel = new JPanel();
        northPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        southPanel.setLayout(new BorderLayout());
        mainPanel.add(southPanel, BorderLayout.SOUTH);
        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.X_AXIS));
        mainPanel.add(northPanel, BorderLayout.NORTH);
        add(mainPanel, BorderLayout.CENTER);
    }

    private void initComponents()
    {
    }

    @Override
    public void componentResized(ComponentEvent e)
    {
    }

    @Override
    public void componentMoved(ComponentEvent e)
    {
    }

    /**
     * Invoked when the component has been made visible.
     */
    @Override
    public void componentShown(ComponentEvent e)
    {
        // When tab 0 is showing, both the messenger and the inbox listener are told; otherwise
        // only the listener of the module whose panel is selected is told.
        if (tabs.getSelectedIndex() == 0)
        {
            if (messengerListener != null)
            {
                messengerListener.componentShown(e);
            }

            if (inboxListener != null)
            {
                inboxListener.componentShown(e);
            }
        }
        else
        {
            JPanel selectedPanel = getSelectedPanel();
            //for modules
            for (PluginEntry entry : modulePanels)
            {
                // Matches by reference against the selected panel, and stops at the first hit.
                if (entry.getModule().getModulePanel().getPanel() == selectedPanel)
                {
                    if (entry.getModule().getModulePanel().getPanelListener() != null)
                    {
                        entry.getModule().getModulePanel().getPanelListener().componentShown(e);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Invoked when the component has been made invisible.
     */
    @Override
    public void componentHidden(ComponentEvent e)
    {
    }

    @Override
    public JRootPane findRootPane(Component component)
    {
        return null;
    }

    @Override
    public void selectModule(String moduleName)
    {
        // Tab 0 is selected first, so an unknown name leaves the messenger tab showing.
        tabs.setSelectedIndex(0);

        // "Inbox" is matched ignoring case and maps to tab 0, because the inbox panel lives inside
        // the messenger tab.
        if (moduleName.equalsIgnoreCase("Inbox"))
        {
            tabs.setSelectedIndex(0);
            return;
        }

        for (int i = 0; i < modulePanels.size(); i++)
        {
            // Module names are matched exactly; the first match at list index i selects tab 1+i.
            if (modulePanels.get(i).getName().equals(moduleName))
            {
                tabs.setSelectedIndex(1 + i);
                break;
            }
        }
    }

    @Override
    public boolean hasMenuSupport()
    {
        return true;
    }

    @Override
    public JPanel getSelectedPanel()
    {
        if (tabs.getSelectedIndex() == 0)
        {
            // For tab 0 the messenger split panel's content panel is returned rather than the tab
            // component itself.
            return messengerPanel.getContentPanel();
        }
        return (JPanel) tabs.getSelectedComponent();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand() == "GoMenuAction")
        {
            // The index of the selected go-menu item is used directly as the tab index, which
            // relies on the menu and tab order matching.
            for (int i = 0; i < goMenu.getMenuComponentCount(); i++)
            {
                if (((JMenuItem) goMenu.getMenuComponent(i)).isSelected())
                {
                    tabs.setSelectedIndex(i);
                    return;
                }
            }
        }
    }

    @Override
    public void menuSelected(MenuEvent e)
    {
        // When the go menu opens, the item at the selected tab's index is marked selected so the
        // menu reflects the current tab.
        if (e.getSource() == goMenu)
        {
            ((JMenuItem) goMenu.getMenuComponent(tabs.getSelectedIndex())).setSelected(true);
        }
    }
}
