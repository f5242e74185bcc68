/*
 * Shows a messenger view and pluggable module panels as cards in a CardLayout, switched by a
 * vertical toolbar of grouped toggle buttons and by a "Go" menu kept in step with it. The code
 * assumes entry 0 in both the toolbar and windowMenu is the messenger, and that module i of the
 * modules list sits at 1+i in both. addModule builds each card, button and menu entry, except that
 * a module named "Inbox" becomes the messenger's side panel instead. Selecting a button reaches
 * itemStateChanged, which shows the card named by the button's action command; componentShown
 * forwards to the listener of whatever is shown, and reset undoes what addModule and the content
 * setters wired up.
 */
package com.dorritix.panels;

import com.dorritix.border.EdgeBorder;
import com.dorritix.layout.ComponentRegionLayout;
import com.dorritix.richtext.LocalizedMenu;
import com.dorritix.richtext.OrientableToolBar;
import com.dorritix.richtext.ToolbarToggleButton;
import com.dorritix.module.PluggableModuleInterface;
import com.dorritix.module.PluggableModulePanelInterface;
import com.dorritix.module.PluggableModulePanelInterface.IconType;
import com.dorritix.swingext.SwingPluggableExtensions;
import com.dorritix.update.ModuleInfo;
import com.dorritix.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.event.MenuEvent;

public class ToolbarModulePanel extends ModulePanelBase implements ComponentListener, ItemListener {

    /**
     * compactMode holds only when SwingPluggableExtensions is available and ignoreSidePanels is
     * false; it then wraps the toolbar in a scroll pane. initLayout must run first because
     * contentPanel and centerPanel are used below.
     */
    public ToolbarModulePanel(LocalizedMenu modulesMenu, LocalizedMenu editMenu, LocalizedMenu toolsMenu, LocalizedMenu helpMenu, boolean ignoreSidePanels) {
        // call parent's constructor
        super(toolsMenu, helpMenu, true);

        // initialize various state data
        initState();

        // initialize layout
        initLayout();

        // create the toolbar
        toolBar = new OrientableToolBar(4);
        toolBar.setFloatable(false);
        toolBar.setOrientation(SwingConstants.VERTICAL);
        toolBar.setRollover(true);
        messengerButton = new ToolbarToggleButton(4);
        // Selected before the item listener is attached at 500, so no event fires; it matches the
        // messenger card, which CardLayout shows first because it is added first.
        messengerButton.setSelected(true);
        messengerButton.setHorizontalTextPosition(SwingConstants.CENTER);
        messengerButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar.add(messengerButton);
        compactMode = SwingPluggableExtensions.isAvailable() && !ignoreSidePanels;
        if (compactMode)
        {
            toolBar.setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 1));
            JScrollPane scroller = SwingPluggableExtensions.createScrollPane();
            scroller.setViewportView(toolBar);
            contentPanel.add(scroller, CONTENT_TOOLBAR);
        }
        else
        {
            // Outside compact mode the toolbar gets an EdgeBorder over the same 0,1,1,1 empty
            // inset; applyComponentOrientation rebuilds this border when the orientation changes.
            toolBar.setBorder(new CompoundBorder(new EdgeBorder(false, false, false, true, null), BorderFactory.createEmptyBorder(0, 1, 1, 1)));
            contentPanel.add(toolBar, CONTENT_TOOLBAR);
        }

        // create the main card panel and add the messenger panel
        cardPanel = new JPanel();
        cardPanel.setLayout(new CardLayout());
        messengerPanel = new MessengerSplitPanel();
        // The card name and the button's action command are the same string, which is how
        // itemStateChanged finds this card.
        cardPanel.add(messengerPanel, CONTENT_MESSENGER);
        messengerButton.setActionCommand(CONTENT_MESSENGER);
        centerPanel.add(cardPanel, BorderLayout.CENTER);

        // group the messenger button with the rest
        buttonGroup = new ButtonGroup();
        // The group keeps one button selected; picking another deselects the old one, whose
        // DESELECTED event itemStateChanged ignores.
        buttonGroup.add(messengerButton);

        // add the messenger entry
        messengerButton.setText(LocaleUtils.getString("Resources/LocaleInfo", "Messenger"));
        messengerButton.addItemListener(this);
        // Added first so the messenger sits at index 0 of windowMenu, matching button 0.
        addGoMenuItem(LocaleUtils.getString("Resources/LocaleInfo", "Messenger"), null);

        // set the border for the center panel
        centerPanel.setBorder(new EdgeBorder(true, false, false, false, null));

        // forward component events to the active module
        addComponentListener(this);
        updateFont();
    }

    // for every module, update its icon
    public void updateIcons(Properties themeProps, boolean changed) {
        // Needs inboxModule, which is set only when addModule receives an "Inbox" module, so that
        // module must be added before this runs.
        PluggableModulePanelInterface.IconType iconType = PluggableModulePanelInterface.IconType.SPCIALVIEW;

        // decide which icon should be used
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Switches to LARGE when the screen is under 720 high or when (modules + 2) * 64 exceeds
        // height minus 120: with height 900 the limit is 780, so 10 modules give 768 and keep
        // SPCIALVIEW while 11 give 832 and switch.
        if (dim.height < 720 || (modules.size() + 2) * 64 > (dim.height - 120)) iconType = PluggableModulePanelInterface.IconType.LARGE;

        // the messenger entry itself
        messengerButton.setIcon(inboxModule.getModulePanel().getModuleIcon(iconType));
        ((JMenuItem)windowMenu.getMenuComponent(0)).setIcon(inboxModule.getModulePanel().getModuleIcon(IconType.GOMENU));
        messengerPanel.updateIcons(themeProps, changed);
        // the others
        for (int i = 0; i < modules.size(); i++) {
            ModuleInfo module = (ModuleInfo) modules.get(i);
            // Module i's button and menu item are both at 1+i, after the messenger at 0.
            ImageIcon icon = (ImageIcon)module.getModule().getModulePanel().getModuleIcon(iconType);
            ((JToggleButton)toolBar.getComponent(1 + i)).setIcon(icon);
            icon = (ImageIcon)module.getModule().getModulePanel().getModuleIcon(IconType.GOMENU);
            ((JMenuItem)windowMenu.getMenuComponent(1 + i)).setIcon(icon);
        }
        // The cap grows with the button count: 5 buttons give 200 by 500.
        toolBar.setMaximumSize(new Dimension(200, toolBar.getComponentCount() * 100));
    }

    // to be called when a new LF is selected
    @Override
    public void updateUI() {
        // JPanel's constructor calls updateUI before this class's fields exist, so the null test
        // on toolBar skips the refresh during construction.
        super.updateUI();
        if (toolBar != null) {
            // Re-reads the toggle font for the new look and feel, then re-reads the messenger
            // label and each module title so text follows the current locale.
            updateFont();
            // reset the name of the correct items
            messengerButton.setText(LocaleUtils.getString("Resources/LocaleInfo", "Messenger"));
            ((JMenuItem)windowMenu.getMenuComponent(0)).setText(LocaleUtils.getString("Resources/LocaleInfo", "Messenger"));
            for (int i = 0; i < modules.size(); i++) {
                ModuleInfo module = (ModuleInfo) modules.get(i);
                ((JToggleButton)toolBar.getComponent(1 + i)).setText(module.getModule().getModulePanel().getTitle());
                ((JMenuItem)windowMenu.getMenuComponent(i + 1)).setText(module.getModule().getModulePanel().getTitle());
            }
        }
    }

    @Override
    public void applyComponentOrientation(ComponentOrientation o)
    {
        super.applyComponentOrientation(o);
        // Compact mode uses no EdgeBorder, so only the bordered toolbar is rebuilt, with its
        // second and fourth flags taken from whether the orientation is left to right.
        if (!compactMode) toolBar.setBorder(new CompoundBorder(new EdgeBorder(false, !o.isLeftToRight(), false, o.isLeftToRight(), null), BorderFactory.createEmptyBorder(0, 1, 1, 1)));
    }

    private void updateFont() {
        toggleFont = UIManager.getFont("ToggleButton.font");
        // Falls back to a plain 10-point Dialog font when the look and feel defines no
        // ToggleButton.font; the font is set on every toolbar component present at the time.
        if (toggleFont == null) toggleFont = new Font("Dialog", Font.PLAIN, 10);
        Component[] buttons = toolBar.getComponents();
        for (int i = 0; i < buttons.length; i++) {
            Component aButton = buttons[i];
            aButton.setFont(toggleFont);
        }
    }

    // used to set the properties of this panel
    @Override
    public void setStatusText(String report) {
        int cut;
        // Splits at the first '\r': "A\rB\rC" sends "A" to the messenger and "B\rC" to the base
        // class; a null or '\r'-free string goes whole to the messenger and the base class gets
        // "".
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
        // Writes the format setStatusText reads, so the split lands correctly as long as the
        // messenger's saved state holds no '\r'.
        return messengerPanel.saveState() + '\r' + super.getStatusText();
    }

    // set the main messenger content
    public void setMessengerContent(JPanel content, ComponentListener listener) {
        messengerPanel.addMessengerPanel(content);
        // Kept so reset can remove this listener and componentShown can forward to it.
        defaultListener = listener;
        if (listener != null) messengerPanel.addComponentListener(listener);
    }

    // add the inbox panel
    public void setInboxContent(JPanel content, ComponentListener listener) {
        messengerPanel.addSidePanel(content);
        // The inbox listener also hangs on messengerPanel, next to the messenger content's
        // listener.
        inboxListener = listener;
        if (listener != null) messengerPanel.addComponentListener(listener);
    }

    public void attachPanel(JPanel content, ComponentListener listener) {
    }

    public void addToTop(JPanel panel) {
        // topPanel's BoxLayout lines added panels up along the X axis.
        topPanel.add(panel);
    }

    public void addToBottom(JPanel panel) {
        // With no constraint, BorderLayout puts the panel in its center region, which lays out one
        // component at a time.
        bottomPanel.add(panel);
    }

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
            // The title is both the card name and the button's action command; two modules with
            // the same title would share one card name, and show could reach only one of them.
            cardPanel.add(modulePanel.getPanel(), modulePanel.getTitle());
            // Added in the same order as the button and menu entry, which keeps the 1+i alignment.
            modules.add(m);
            JToggleButton anItem = new ToolbarToggleButton(4);
            anItem.setText(modulePanel.getTitle());
            anItem.setHorizontalTextPosition(SwingConstants.CENTER);
            anItem.setVerticalTextPosition(SwingConstants.BOTTOM);
            // The new button is unselected, so attaching the listener fires nothing.
            anItem.addItemListener(this);
            anItem.setActionCommand(modulePanel.getTitle());
            toolBar.add(anItem);
            buttonGroup.add(anItem);
            addGoMenuItem(modulePanel.getTitle(), null);
            // add listener if needed
            if (modulePanel.getPanelListener() != null) modulePanel.getPanel().addComponentListener(modulePanel.getPanelListener());
        }
    }

    /**
     * Calls super.reset first, then drops the listeners stored by the content setters, clears the
     * messenger, reselects the messenger button (which brings its card back through
     * itemStateChanged), and removes every module card and button.
     */
    @Override
    public void reset() {

        // call the parent for its state
        super.reset();
        
        // stop listening to our own component events
        removeComponentListener(this);

        // remove and null the listeners
        messengerPanel.removeComponentListener(defaultListener);
        // Removing a null listener is a no-op in AWT, so this holds even if the setters were never
        // called.
        defaultListener = null;
        messengerPanel.removeComponentListener(inboxListener);
        inboxListener = null;

        // null out the references to modules, etc.
        inboxModule = null;
        
        // remove the messenger's panels
        messengerPanel.clearPanels();

        // reset the toolbar
        messengerButton.setSelected(true);
        Iterator scanner = modules.iterator();
        while (scanner.hasNext()) {
            ModuleInfo moduleInfo = (ModuleInfo) scanner.next();
            PluggableModuleInterface module = moduleInfo.getModule();

            // if this module has a listener on its component, remove it
            if (module.getModulePanel().getPanelListener() != null) module.getModulePanel().getPanel().removeComponentListener(module.getModulePanel().getPanelListener());
            
            // remove from the card panel
            cardPanel.remove(module.getModulePanel().getPanel());
            // CardLayout hides cards that are not current, so a removed panel is made visible
            // again in case it is placed elsewhere later.
            module.getModulePanel().getPanel().setVisible(true);
        }
        // Runs from the last index down to 1, so each removal leaves the indices still to visit
        // unchanged and the messenger button at 0 stays.
        for (int i = toolBar.getComponentCount() - 1; i > 0; i--) {
            JToggleButton anItem = (JToggleButton)toolBar.getComponent(i);
            anItem.removeItemListener(this);
            buttonGroup.remove(anItem);
            toolBar.remove(i);
        }
        toolBar.revalidate();
        toolBar.repaint();
        // Cleared only after the loop above has finished iterating the list.
        modules.clear();

        // reset any pluggable panels
        topPanel.removeAll();
        bottomPanel.removeAll();
    }

    /**
     * Nesting is this panel holding contentPanel, which holds the toolbar at "Before" and
     * centerPanel in CENTER, with topPanel, cardPanel and bottomPanel at NORTH, CENTER and SOUTH
     * of centerPanel.
     */
    private void initLayout() {
        contentPanel = new JPanel();
        centerPanel = new JPanel();
        topPanel = new JPanel();
        bottomPanel = new JPanel();
        // set up the layout
        setLayout(new ComponentRegionLayout());
        contentPanel.setLayout(new BorderLayout());
        centerPanel.setLayout(new BorderLayout());
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        centerPanel.add(topPanel, BorderLayout.NORTH);
        bottomPanel.setLayout(new BorderLayout());
        centerPanel.add(bottomPanel, BorderLayout.SOUTH);
        contentPanel.add(centerPanel, BorderLayout.CENTER);
        add(contentPanel, BorderLayout.CENTER);
    }

    private void initState() {
    }

    /**
     * "Before" is BorderLayout.LINE_START's value, so the toolbar sits at the leading edge and
     * swaps sides with the component orientation.
     */
    private final static String CONTENT_TOOLBAR = "Before";
    private final static String CONTENT_MESSENGER = "MessengerCard";
    private MessengerSplitPanel messengerPanel;
    private ButtonGroup buttonGroup;
    private JToggleButton messengerButton;
    private JPanel cardPanel;
    private ComponentListener defaultListener;
    private ComponentListener inboxListener;
    private PluggableModuleInterface inboxModule;
    private OrientableToolBar toolBar;
    private Font toggleFont;
    private JPanel contentPanel, centerPanel, topPanel, bottomPanel;
    private boolean compactMode = false;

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
     * With the messenger selected, both messenger listeners get the event; otherwise only the
     * first module whose panel is identical to getCurrentPanel gets it, and nothing is forwarded
     * if none matches.
     */
    public void componentShown(ComponentEvent e) {

        // if the toolbar button is a messenger, pass it on
        if (messengerButton.isSelected()) {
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
            if (module.getModulePanel().getPanel() != currentCard) continue;
            if (module.getModulePanel().getPanelListener() != null) module.getModulePanel().getPanelListener().componentShown(e);
            return;
        }
    }

    public JRootPane getRootPaneFor(Component panel) {
        return null;
    }

    /**
     * Selecting button 0 makes the group deselect the others and brings up the messenger card
     * through itemStateChanged.
     */
    public void selectMessenger() {
        ((JToggleButton)toolBar.getComponent(0)).setSelected(true);
    }

    public boolean isSwitchable() {
        return true;
    }

    /**
     * A module titled "Notes" has action command "Notes", so selecting its button shows the card
     * added as "Notes".
     */
    public void itemStateChanged(ItemEvent event) {

        // only perform this on selection
        if (event.getStateChange() != ItemEvent.SELECTED) return;

        // get the target card
        String action = ((JToggleButton)event.getItem()).getActionCommand();

        // show the matching card
        ((CardLayout)cardPanel.getLayout()).show(cardPanel, action);
    }

    /**
     * For the messenger this returns its side panel, not messengerPanel itself; otherwise the
     * panel of the module whose button at 1+i is selected, or null if none is.
     */
    public JPanel getCurrentPanel() {

        // if the messenger is on, then pass the messenger
        if (messengerButton.isSelected()) return messengerPanel.getSidePanel();

        // otherwise find the module of the selected button
        for (int i = 0; i < modules.size(); i++) {
            ModuleInfo moduleInfo = (ModuleInfo) modules.get(i);

            // toolbar buttons start at zero, and the messenger is number zero
            if (((JToggleButton)toolBar.getComponent(1 + i)).isSelected()) {
                return moduleInfo.getModule().getModulePanel().getPanel();
            }
        }
        return null;
    }

    /**
     * Takes the first selected menu item i and selects button i; the group and itemStateChanged
     * then switch the card.
     */
    public void actionPerformed(ActionEvent e) {

    	// an entry of the "Go" menu was chosen
    	if (e.getActionCommand() == "GoMenuAction") {
    		for (int i = 0; i < windowMenu.getMenuComponentCount(); i++) {

    			// toolbar buttons start at zero, and the messenger is number zero
    			if (((JMenuItem)windowMenu.getMenuComponent(i)).isSelected()) {
                    ((JToggleButton)toolBar.getComponent(i)).setSelected(true);
    				return;
    			}
    		}
    		return;
    	}
    }

    /**
     * Runs as the menu opens and marks the menu item at the index of the first selected toolbar
     * button.
     */
    public void menuSelected(MenuEvent e) {
    	// keep the "Go" menu in sync with the toolbar buttons
    	if (e.getSource() == windowMenu) {
    		for (int i = 0; i < toolBar.getComponentCount(); i++) {
    			if (((JToggleButton)toolBar.getComponent(i)).isSelected()) {
        			((JMenuItem)windowMenu.getMenuComponent(i)).setSelected(true);
    				return;
    			}
    		}
    		return;
    	}
    }
}
