/*
 * Hosts the messenger and inbox views plus plug-in module panels in a CardLayout, switched by a
 * vertical toolbar of grouped toggle buttons and mirrored by a "Go" menu. The messenger button and
 * card come first; each module added later appends a card keyed by its SPCIALVIEW title, a toggle
 * button whose action command is that same title, and a go-menu item. Module i in modulePanels
 * therefore corresponds to toolbar component 1+i and go-menu item 1+i. Selecting a button fires
 * itemStateChanged, which shows the card named by the button's action command, so selectModule,
 * actionPerformed and reset all switch views only by selecting buttons. reset removes every module
 * button, card and listener while keeping the messenger button.
 */
package com.dorritix.frame;

import com.dorritix.autoupdate.PluginEntry;
import com.dorritix.border.SideLineBorder;
import com.dorritix.ui.ModuleMenu;
import com.dorritix.ui.CustomToolBar;
import com.dorritix.ui.ToggleToolButton;
import com.dorritix.module.PluggableModuleInterface;
import com.dorritix.module.PluggableModulePanelInterface;
import com.dorritix.swingext.SwingPluggableExtensions;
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

/**
 * Listens to its own show events to forward them to the visible panel, and to item events from
 * every toolbar button to switch cards.
 */
public class ToolbarModuleView extends AbstractToolbarPanel implements ComponentListener, ItemListener
{
    // for messenger view and inbox module
    private final MessengerSplitPanel messengerPanel;
    //for module view
    private final JPanel cardPanel;
    private ComponentListener inboxListener;
    private ComponentListener messengerListener;
    private final ButtonGroup buttonGroup;
    private Font toolbarFont;
    private final JToggleButton messengerButton;
    private final CustomToolBar toolBar;
    private JPanel northPanel;
    private JPanel mainPanel;
    private JPanel contentPanel;
    private JPanel southPanel;
    /**
     * Fixed in the constructor; when true the toolbar sits inside a scroll pane and
     * applyComponentOrientation leaves its border alone.
     */
    private boolean useScrollPane = false;
    private PluggableModuleInterface inboxModule;

    public ToolbarModuleView(ModuleMenu fileModuleMenu, ModuleMenu editModuleMenu,
            ModuleMenu toolModuleMenu, ModuleMenu helpModuleMenu, boolean jideAvailable)
    {
        // updateUI can run during this call, before toolBar is assigned, which is why updateUI
        // checks toolBar for null.
        super(toolModuleMenu, helpModuleMenu, true);
        initComponents();
        // Creates contentPanel, mainPanel, northPanel and southPanel, which the constructor uses
        // below.
        buildLayout();

        this.toolBar = new CustomToolBar(4);
        toolBar.setFloatable(false);
        toolBar.setOrientation(SwingConstants.VERTICAL);
        toolBar.setRollover(true);

        // The messenger button is added to the toolbar first and selected, so it occupies
        // component index 0 and starts as the active view.
        messengerButton = new ToggleToolButton(4);
        messengerButton.setSelected(true);
        messengerButton.setHorizontalTextPosition(SwingConstants.CENTER);
        messengerButton.setVerticalTextPosition(SwingConstants.BOTTOM);

        toolBar.add(messengerButton);
        // The scroll pane is used only when isJideAvailable() is true and the jideAvailable
        // argument is false.
        useScrollPane = SwingPluggableExtensions.isJideAvailable() && !jideAvailable;
        if (useScrollPane)
        {
            toolBar.setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 1));
            JScrollPane toolBarScrollPane = SwingPluggableExtensions.createScrollPane();
            toolBarScrollPane.setViewportView(toolBar);
            // BEFORE_LINE_BEGINS places the toolbar on the leading edge, so it follows the
            // component orientation.
            contentPanel.add(toolBarScrollPane, BorderLayout.BEFORE_LINE_BEGINS);
        }
        else
        {
            toolBar.setBorder(new CompoundBorder(new SideLineBorder(false, false, false, true, null),
                    BorderFactory.createEmptyBorder(0, 1, 1, 1)));
            contentPanel.add(toolBar, BorderLayout.BEFORE_LINE_BEGINS);
        }

        cardPanel = new JPanel();
        // Each card is registered under a name, and every toggle button carries that same name as
        // its action command for itemStateChanged to look up.
        cardPanel.setLayout(new CardLayout());

        messengerPanel = new MessengerSplitPanel();
        cardPanel.add(messengerPanel, "MessengerCard");

        messengerButton.setActionCommand("MessengerCard");
        mainPanel.add(cardPanel, BorderLayout.CENTER);

        // The group keeps at most one toggle button selected, so selecting one deselects the
        // previous one and fires the pair of item events handled below.
        buttonGroup = new ButtonGroup();
        buttonGroup.add(messengerButton);

        messengerButton.setText(LocaleUtils.getString("Resources/LocaleInfo", "Messenger"));
        messengerButton.addItemListener(this);

        addGoMenuItem(LocaleUtils.getString("Resources/LocaleInfo", "Messenger"), null);

        addComponentListener(this);

        // Applies the toolbar font to the components present now, which at this point is only the
        // messenger button.
        updateExtraToolbarVisibility();
    }

    @Override
    public void applySettings(Properties prop, boolean largeIcon)
    {
        // setting icon
        PluggableModulePanelInterface.TitleAndIconType iconType = PluggableModulePanelInterface.TitleAndIconType.SPCIALVIEW;
        Dimension screendim = Toolkit.getDefaultToolkit().getScreenSize();
        // LARGE is chosen on screens under 720 pixels tall, or when (modules + 2) * 64 exceeds
        // height - 120; with a 900-pixel screen, 10 modules give 768 against 780 and keep
        // SPCIALVIEW, while 11 modules give 832 and switch to LARGE.
        if (screendim.height < 720 || (modulePanels.size() + 2) * 64 > (screendim.height - 120))
        {
            iconType = PluggableModulePanelInterface.TitleAndIconType.LARGE;
        }

        // Reads icons from inboxModule, so an entry named "Inbox" must have been added before
        // settings are applied.
        messengerButton.setIcon(inboxModule.getModulePanel().getModuleIcon(iconType));
        ((JMenuItem) goMenu.getMenuComponent(0)).setIcon(inboxModule.getModulePanel().getModuleIcon(PluggableModulePanelInterface.TitleAndIconType.GOMENU));
        messengerPanel.loadProperties(prop, largeIcon);
        for (int i = 0; i < modulePanels.size(); i++)
        {
            PluginEntry entry = modulePanels.get(i);
            ImageIcon icon = entry.getModule().getModulePanel().getModuleIcon(iconType);

            ((JToggleButton) toolBar.getComponent(1 + i)).setIcon(icon);
            ImageIcon goMenuIcon = entry.getModule().getModulePanel().getModuleIcon(PluggableModulePanelInterface.TitleAndIconType.GOMENU);
            ((JMenuItem) goMenu.getMenuComponent(1 + i)).setIcon(goMenuIcon);
        }
        // Caps the toolbar at 200 pixels wide and 100 pixels per component tall; for example, 5
        // buttons give a 200x500 maximum.
        toolBar.setMaximumSize(new Dimension(200, toolBar.getComponentCount() * 100));
    }

    @Override
    public void updateUI()
    {
        super.updateUI();
        if (toolBar != null)
        {
            // Re-reads the toggle-button font after a look-and-feel change and applies it to all
            // current toolbar buttons.
            updateExtraToolbarVisibility();
            messengerButton.setText(LocaleUtils.getString("Resources/LocaleInfo", "Messenger"));
            ((JMenuItem) goMenu.getMenuComponent(0)).setText(LocaleUtils.getString("Resources/LocaleInfo", "Messenger"));

            for (int i = 0; i < modulePanels.size(); i++)
            {
                PluginEntry entry = modulePanels.get(i);
                ((JToggleButton) toolBar.getComponent(1 + i)).setText(entry.getModule().getModulePanel().getTitle(
                        PluggableModulePanelInterface.TitleAndIconType.SPCIALVIEW));
                ((JMenuItem) goMenu.getMenuComponent(i + 1)).setText(entry.getModule().getModulePanel().getTitle(
                        PluggableModulePanelInterface.TitleAndIconType.GOMENU));
            }
        }
    }

    @Override
    public void applyComponentOrientation(ComponentOrientation orientation)
    {
        super.applyComponentOrientation(orientation);
        // The border is only swapped when the toolbar sits directly in the panel; the scroll-pane
        // variant keeps the empty border set in the constructor.
        if (!useScrollPane)
        {
            // put the side line of the toolbar border on the side facing the content
            toolBar.setBorder(new CompoundBorder(new SideLineBorder(false, !orientation.isLeftToRight(), false, orientation.isLeftToRight(), null),
                    BorderFactory.createEmptyBorder(0, 1, 1, 1)));
        }
    }

    void updateExtraToolbarVisibility()
    {
        // Falls back to a plain 10-point Dialog font when the look and feel defines no
        // toggle-button font.
        toolbarFont = UIManager.getFont("ToggleButton.font");
        if (toolbarFont == null)
        {
            toolbarFont = new Font("Dialog", Font.PLAIN, 10);
        }

        // Only components already on the toolbar are updated; buttons added later by addModule
        // keep their default font until this runs again.
        Component[] extraToolbarComponents = toolBar.getComponents();
        for (Component extraToolbarComponent : extraToolbarComponents)
        {
            extraToolbarComponent.setFont(toolbarFont);
        }
    }

    @Override
    public void setStatusText(String statusText)
    {
        int separatorPos;
        // 0x0D is the carriage return that getStatusText writes, so "abc\rReady" restores
        // messenger state "abc" and shows "Ready"; text with no separator, or null, goes entirely
        // to the messenger panel and the status is cleared.
        if (statusText != null && (separatorPos = statusText.indexOf(0x0D)) != -1)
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
        // Kept in a field so that reset can remove the same instance and componentShown can
        // forward show events to it.
        messengerListener = listener;
        if (listener != null)
        {
            messengerPanel.addComponentListener(listener);
        }
    }

    public void setInboxPanel(final JPanel panel, final ComponentListener listener)
    {
        // The inbox panel is placed inside the messenger split panel, so it is shown with the
        // messenger card and its listener is registered on messengerPanel.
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
        // northPanel uses a horizontal BoxLayout, so added panels line up side by side above the
        // cards.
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
            // The SPCIALVIEW title is the card key; the button's action command below uses the
            // same title, so card lookup relies on titles being distinct between modules.
            cardPanel.add(panel.getPanel(), panel.getTitle(PluggableModulePanelInterface.TitleAndIconType.SPCIALVIEW));
            // Appending to modulePanels before the button is added keeps list index i aligned with
            // toolbar component 1+i.
            modulePanels.add(entry);

            JToggleButton button = new ToggleToolButton(4);
            button.setText(panel.getTitle(PluggableModulePanelInterface.TitleAndIconType.SPCIALVIEW));
            button.setHorizontalTextPosition(SwingConstants.CENTER);
            button.setVerticalTextPosition(SwingConstants.BOTTOM);

            // Each module button shares this view's item listener, so selecting it switches to the
            // module's card.
            button.addItemListener(this);
            button.setActionCommand(panel.getTitle(PluggableModulePanelInterface.TitleAndIconType.SPCIALVIEW));
            toolBar.add(button);

            buttonGroup.add(button);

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

        messengerPanel.clearPanels();
        // Selecting the messenger button first fires itemStateChanged and shows the messenger card
        // before the module cards are removed.
        messengerButton.setSelected(true);

        for (PluginEntry entry : modulePanels)
        {
            PluggableModuleInterface module = entry.getModule();

            if (module.getModulePanel().getPanelListener() != null)
            {
                module.getModulePanel().getPanel().removeComponentListener(module.getModulePanel().getPanelListener());
            }
            cardPanel.remove(module.getModulePanel().getPanel());
            // CardLayout hides cards that are not showing, so each removed panel is made visible
            // again before it leaves this view.
            module.getModulePanel().getPanel().setVisible(true);
        }
        // Walks from the last button down to index 1, so the messenger button at index 0 stays and
        // removing by index never skips a component.
        for (int i = toolBar.getComponentCount() - 1; i > 0; i--)
        {
            JToggleButton button = (JToggleButton) toolBar.getComponent(i);
            button.removeItemListener(this);
            buttonGroup.remove(button);
            toolBar.remove(i);
        }
        // Components were removed directly, so the toolbar is laid out and repainted again to drop
        // the old buttons from the screen.
        toolBar.revalidate();
        toolBar.repaint();
        // Cleared after the card loop, which still needed the entries to find each panel.
        modulePanels.clear();
        northPanel.removeAll();
        southPanel.removeAll();
    }

    private void buildLayout()
    {
        // contentPanel holds the toolbar on its leading edge and mainPanel in the center;
        // mainPanel holds northPanel, southPanel and, added later, cardPanel in its center.
        contentPanel = new JPanel();
        mainPanel = new JPanel();
        northPanel = new JPanel();
        southPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());
        mainPanel.setLayout(new BorderLayout());
        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.X_AXIS));
        mainPanel.add(northPanel, BorderLayout.NORTH);
        southPanel.setLayout(new BorderLayout());
        mainPanel.add(southPanel, BorderLayout.SOUTH);
        contentPanel.add(mainPanel, BorderLayout.CENTER);
        add(contentPanel, BorderLayout.CENTER);
    }

    private void initComponents()
    {
    }

    /**
     * Invoked when the component has been made visible.
     */
    @Override
    public void componentShown(ComponentEvent e)
    {
        // With the messenger button selected both the messenger and inbox listeners are told;
        // otherwise only the listener of the module whose panel is selected is told.
        if (messengerButton.isSelected())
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
            // May be null when no button is selected, in which case no module panel matches and
            // nothing is forwarded.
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

    @Override
    public JRootPane findRootPane(Component component)
    {
        return null;
    }

    @Override
    public void selectModule(String moduleName)
    {
        // "Inbox" is matched ignoring case and selects the messenger button at index 0, because
        // the inbox panel lives in the messenger card.
        if (moduleName.equalsIgnoreCase("Inbox"))
        {
            ((JToggleButton) toolBar.getComponent(0)).setSelected(true);
            return;
        }

        // Names are matched exactly; a match at list index i selects toolbar component 1+i, and an
        // unknown name leaves the current selection unchanged.
        for (int i = 0; i < modulePanels.size(); i++)
        {
            if (modulePanels.get(i).getName().equals(moduleName))
            {
                ((JToggleButton) toolBar.getComponent(1 + i)).setSelected(true);
                break;
            }
        }
    }

    @Override
    public boolean hasMenuSupport()
    {
        return true;
    }

    /**
     * Invoked when the component has been made invisible.
     */
    @Override
    public void componentHidden(ComponentEvent e)
    {
    }

    /**
     * Invoked when the component's size changes.
     */
    @Override
    public void componentResized(ComponentEvent e)
    {
    }

    /**
     * Invoked when the component's position changes.
     */
    @Override
    public void componentMoved(ComponentEvent e)
    {
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        // The button group fires a DESELECTED event for the old button as well as a SELECTED one
        // for the new button; only the latter should switch cards.
        if (e.getStateChange() != ItemEvent.SELECTED)
        {
            return;
        }
        // The action command is the card name: "MessengerCard" for the messenger button, or the
        // module's SPCIALVIEW title.
        String key = ((JToggleButton) (e.getItem())).getActionCommand();
        ((CardLayout) cardPanel.getLayout()).show(cardPanel, key);
    }

    @Override
    public JPanel getSelectedPanel()
    {
        // Returns the messenger split panel's content panel for the messenger button, otherwise
        // the panel of the module whose button at 1+i is selected, or null if none is.
        if (messengerButton.isSelected())
        {
            return messengerPanel.getContentPanel();
        }
        for (int i = 0; i < modulePanels.size(); i++)
        {
            PluginEntry entry = modulePanels.get(i);
            if (((JToggleButton) toolBar.getComponent(1 + i)).isSelected())
            {
                return entry.getModule().getModulePanel().getPanel();
            }
        }
        return null;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The index of the selected go-menu item is used directly as the toolbar index; selecting
        // that button fires itemStateChanged, which shows its card.
        if (e.getActionCommand() == "GoMenuAction")
        {
            for (int i = 0; i < goMenu.getMenuComponentCount(); i++)
            {
                if (((JMenuItem) goMenu.getMenuComponent(i)).isSelected())
                {
                    ((JToggleButton) toolBar.getComponent(i)).setSelected(true);
                    return;
                }
            }
        }
    }

    @Override
    public void menuSelected(MenuEvent e)
    {
        if (e.getSource() == goMenu)
        {
            // When the go menu opens, the item at the selected button's index is marked selected,
            // relying on the menu and toolbar order matching.
            for (int i = 0; i < toolBar.getComponentCount(); i++)
            {
                if (((JToggleButton) toolBar.getComponent(i)).isSelected())
                {
                    ((JMenuItem) goMenu.getMenuComponent(i)).setSelected(true);
                    return;
                }
            }
        }
    }
}
