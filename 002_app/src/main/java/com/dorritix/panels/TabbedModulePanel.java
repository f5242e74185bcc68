package com.dorritix.panels;

import com.dorritix.richtext.LocalizedMenu;
import com.dorritix.richtext.ThemedTabbedPane;
import com.dorritix.layout.ComponentRegionLayout;
import com.dorritix.module.PluggableModuleInterface;
import com.dorritix.module.PluggableModulePanelInterface;
import com.dorritix.module.PluggableModulePanelInterface.IconType;
import com.dorritix.update.ModuleInfo;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.event.MenuEvent;

/**
 * Shows modules as tabs. Tab 0 and Go menu item 0 are the messenger; tab 1 + i and Go menu item 1
 * + i belong to modules.get(i).
 */
public class TabbedModulePanel extends ModulePanelBase implements ComponentListener {

    public TabbedModulePanel(LocalizedMenu modulesMenu, LocalizedMenu editMenu, LocalizedMenu toolsMenu, LocalizedMenu helpMenu) {
        // call parent's constructor
        super(toolsMenu, helpMenu, true);

        // initialize various state data
        initState();

        // initialize layout
        initLayout();

        // create the tab panel and add the messenger panel
        tabPane = new ThemedTabbedPane();
        // Keeps tabs in a single scrolling row however many modules are added.
        tabPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        messengerPanel = new MessengerSplitPanel();
        tabPane.addTab(LocaleUtils.getString("Resources/LocaleInfo", "Messenger"), messengerPanel);

        // populate the "Go" menu item
        addGoMenuItem(LocaleUtils.getString("Resources/LocaleInfo", "Messenger"), null);
        mainPanel.add(tabPane, BorderLayout.CENTER);

        // forward component events to the active module
        addComponentListener(this);
    }

    // for every module, update its icon
    public void updateIcons(Properties themeProps, boolean changed) {
        // Needs the "Inbox" module to have been added first, because inboxModule is dereferenced
        // without a null check.
        PluggableModulePanelInterface.IconType iconType = PluggableModulePanelInterface.IconType.TABVIEW;
        // Screens under 768 px high use SMALL icons. A 768 px screen already keeps TABVIEW.
        if (Toolkit.getDefaultToolkit().getScreenSize().height < 768) iconType = PluggableModulePanelInterface.IconType.SMALL;
        // the messenger tab itself
        tabPane.setIconAt(0, inboxModule.getModulePanel().getModuleIcon(iconType));
        ((JMenuItem)windowMenu.getMenuComponent(0)).setIcon(inboxModule.getModulePanel().getModuleIcon(IconType.GOMENU));
        // the others
        for (int i = 0; i < modules.size(); i++) {
            ModuleInfo module = (ModuleInfo) modules.get(i);
            ImageIcon icon = (ImageIcon)module.getModule().getModulePanel().getModuleIcon(iconType);
            // Tab 0 is the messenger, so module i sits at tab 1 + i.
            tabPane.setIconAt(1 + i, icon);
            icon = (ImageIcon)module.getModule().getModulePanel().getModuleIcon(IconType.GOMENU);
            ((JMenuItem)windowMenu.getMenuComponent(1 + i)).setIcon(icon);
        }

        // update the messenger panel's icons as well
        messengerPanel.updateIcons(themeProps, changed);
    }

    // to be called when a new LF is selected
    @Override
    public void updateUI() {
        super.updateUI();
        // tabPane is still null if this runs before the constructor has built it.
        if (tabPane != null) {
            // reset the name of the correct items
            tabPane.setTitleAt(0, LocaleUtils.getString("Resources/LocaleInfo", "Messenger"));
            ((JMenuItem)windowMenu.getMenuComponent(0)).setText(LocaleUtils.getString("Resources/LocaleInfo", "Messenger"));
            for (int i = 0; i < modules.size(); i++) {
                ModuleInfo module = (ModuleInfo) modules.get(i);
                tabPane.setTitleAt(1 + i, module.getModule().getModulePanel().getTitle());
                ((JMenuItem)windowMenu.getMenuComponent(i + 1)).setText(module.getModule().getModulePanel().getTitle());
            }
        }
    }

    // used to set the properties of this panel
    @Override
    public void setStatusText(String report) {
        // The status text is the messenger state, '\r', then the base state, split at the first
        // '\r'. Null or no '\r' sends everything to the messenger and "" to the base.
        int cut;
        if ((report != null) && ((cut = report.indexOf('\r')) != -1)) {
            messengerPanel.restoreState(report.substring(0, cut));
            super.setStatusText(report.substring(cut + 1));
        }
        else {
            messengerPanel.restoreState(report);
            super.setStatusText("");
        }
    }

    // used to save the layout and props
    @Override
    public String getStatusText() {
        return messengerPanel.saveState() + '\r' + super.getStatusText();
    }

    // set the main messenger content
    public void setMessengerContent(JPanel content, ComponentListener listener) {
        messengerPanel.addMessengerPanel(content);
        defaultListener = listener;
        if (listener != null) messengerPanel.addComponentListener(listener);
    }

    // add the inbox panel
    public void setInboxContent(JPanel content, ComponentListener listener) {
        messengerPanel.addSidePanel(content);
        inboxListener = listener;
        if (listener != null) messengerPanel.addComponentListener(listener);
    }

    public void attachPanel(JPanel content, ComponentListener listener) {
    }

    public void addToTop(JPanel panel) {
        topPanel.add(panel);
    }

    public void addToBottom(JPanel panel) {
        bottomPanel.add(panel);
    }

    /**
     * "Inbox" becomes the messenger's side panel. Every other module is appended as a tab, to the
     * module list and to the Go menu, in step, which keeps the 1 + i indexing aligned.
     */
    public void addModule(ModuleInfo m) {
        // get the module info
        PluggableModuleInterface module = m.getModule();
        PluggableModulePanelInterface modulePanel = module.getModulePanel();

        // if it's the INBOX then handle it specially
        if (m.getName().equals("Inbox")) {
            inboxModule = module;
            setInboxContent(modulePanel.getPanel(), modulePanel.getPanelListener());
        }
        else {
            tabPane.addTab(modulePanel.getTitle(), modulePanel.getPanel());
            modules.add(m);
            
            // populate the "Go" menu item
            addGoMenuItem(modulePanel.getTitle(), null);

            // add listener if needed
            if (modulePanel.getPanelListener() != null) modulePanel.getPanel().addComponentListener(modulePanel.getPanelListener());
        }
    }

    /**
     * Own component events stop first. The messenger tab is selected before module tabs are
     * removed, so the selection stays on a tab that remains.
     */
    @Override
    public void reset() {

        // call the parent for its state
        super.reset();
        
        // stop listening to our own component events
        removeComponentListener(this);

        // remove and null the listeners
        messengerPanel.removeComponentListener(defaultListener);
        defaultListener = null;
        messengerPanel.removeComponentListener(inboxListener);
        inboxListener = null;

        // null out the references to modules, etc.
        inboxModule = null;

        // reset the menus
        toolsMenu.remove(mainToolbarAction);
        toolsMenu.remove(memoryUsageAction);
        toolsMenu.removeMenuListener(this);

        // remove the messenger's panels
        messengerPanel.clearPanels();

        // reset the tabs
        tabPane.setSelectedIndex(0);
        Iterator scanner = modules.iterator();
        while (scanner.hasNext()) {
            ModuleInfo moduleInfo = (ModuleInfo) scanner.next();
            PluggableModuleInterface module = moduleInfo.getModule();

            // if this module has a listener on its component, remove it
            if (module.getModulePanel().getPanelListener() != null) module.getModulePanel().getPanel().removeComponentListener(module.getModulePanel().getPanelListener());
            
            // remove from the tab pane
            tabPane.remove(module.getModulePanel().getPanel());
        }
        modules.clear();

        // reset any pluggable panels
        topPanel.removeAll();
        bottomPanel.removeAll();
    }

    private void initLayout() {
        mainPanel = new JPanel();
        bottomPanel = new JPanel();
        topPanel = new JPanel();
        // set up the layout
        setLayout(new ComponentRegionLayout());
        mainPanel.setLayout(new BorderLayout());
        bottomPanel.setLayout(new BorderLayout());
        mainPanel.add(bottomPanel, BorderLayout.SOUTH);
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        mainPanel.add(topPanel, BorderLayout.NORTH);
        add(mainPanel, BorderLayout.CENTER);
    }

    private void initState() {
    }

    private MessengerSplitPanel messengerPanel;
    private ComponentListener defaultListener;
    private ComponentListener inboxListener;
    private PluggableModuleInterface inboxModule;
    private ThemedTabbedPane tabPane;
    private JPanel mainPanel, topPanel, bottomPanel;

    /**
     * Implementation for interfaces
     */

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentResized(ComponentEvent e) {
    }

    /**
     * Tab 0 forwards to both messenger listeners. Otherwise only the listener of the module whose
     * panel is showing gets the event.
     */
    public void componentShown(ComponentEvent e) {

        // if the tab is the messenger, forward it to it
        if (tabPane.getSelectedIndex() == 0) {

            // forward to the messenger's listeners
            if (defaultListener != null) defaultListener.componentShown(e);
            if (inboxListener != null) inboxListener.componentShown(e);
            return;
        }

        // otherwise forward to the listener of the shown module
        Component currentCard = getCurrentPanel();
        Iterator scanner = modules.iterator();
        while (scanner.hasNext()) {
            ModuleInfo moduleInfo = (ModuleInfo) scanner.next();
            PluggableModuleInterface module = moduleInfo.getModule();
            if (module.getModulePanel().getPanel() == currentCard) {
                if (module.getModulePanel().getPanelListener() != null) module.getModulePanel().getPanelListener().componentShown(e);
                break;
            }
        }
    }

    public JRootPane getRootPaneFor(Component panel) {
        return null;
    }

    public void selectMessenger() {
        tabPane.setSelectedIndex(0);
    }

    public boolean isSwitchable() {
        return true;
    }

    /**
     * Module tabs hold panels from getPanel(), so the cast holds. For the messenger this returns
     * the side panel.
     */
    public JPanel getCurrentPanel() {

        // if the messenger is on, then pass the messenger
        if (tabPane.getSelectedIndex() == 0) return messengerPanel.getSidePanel();

        // otherwise the selected tab's panel
        return (JPanel)tabPane.getSelectedComponent();
    }

    public void actionPerformed(ActionEvent e) {

    	// an entry of the "Go" menu was chosen
    	if (e.getActionCommand() == "GoMenuAction") {
    		// Go menu item i maps to tab i, since both lists start with the messenger.
    		for (int i = 0; i < windowMenu.getMenuComponentCount(); i++) {

    			if (((JMenuItem)windowMenu.getMenuComponent(i)).isSelected()) {

                    tabPane.setSelectedIndex(i);
    				return;
    			}
    		}
    		return;
    	}
    }

    /**
     * The messenger tab added in the constructor is never removed, so the selected index is never
     * -1 here.
     */
    public void menuSelected(MenuEvent e) {
    	// keep the "Go" menu in sync with the selected tab
    	if (e.getSource() == windowMenu) {
			((JMenuItem)windowMenu.getMenuComponent(tabPane.getSelectedIndex())).setSelected(true);
    	}
    }
}
