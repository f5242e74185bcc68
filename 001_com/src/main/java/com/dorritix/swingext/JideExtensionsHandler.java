/*
 * Supplies JIDE-based Swing parts to the application. initialize installs the JIDE look-and-feel
 * extension, configureComponent adds type-ahead search to lists, trees and text components, and
 * the create methods return JIDE buttons, panes, searchables and a folder chooser. The tabbed pane
 * built here keeps two pieces of state in step with tab removal. One is a mouse-over highlight,
 * made by swapping one tab's background and saving the colour it replaced. The other is a short
 * history of selected indices, fed by the pane listening to its own selection changes and used to
 * choose a tab after the selected one is removed.
 */
package com.dorritix.swingext;

import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.swing.ButtonStyle;
import com.jidesoft.swing.JideSplitButton;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.swing.SimpleScrollPane;
import com.dorritix.ui.FolderChooserPane;
import com.dorritix.ui.LocalizedJideButton;
import com.dorritix.ui.LocalizedToggleButton;
import com.dorritix.h.treetable.JideTreeTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;
import com.jidesoft.plaf.basic.BasicJideTabbedPaneUI;
import com.jidesoft.swing.JideTabbedPane;
import com.dorritix.ui.SwingHelper;
import com.dorritix.utils.LookUtils;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.AbstractAction;
import java.awt.event.MouseAdapter;

/**
 * Implementation for JIDE extensions integration
 */
public class JideExtensionsHandler
    implements PluggableExtensionsInterface
{

    /**
     * Default constructor. Do nothing
     */
    public JideExtensionsHandler()
    {
    }

    @Override
    public void initialize()
    {
        // Clears the defaults entry JIDE uses to record an installed extension, so the install
        // call below runs again instead of being skipped.
        UIManager.getDefaults().remove("jidesoft.extensionInstalled");

        // The default style is set before the install so the install picks it up.
        LookAndFeelFactory.setDefaultStyle(0);

        LookAndFeelFactory.installJideExtension();
    }

    @Override
    public void configureComponent(JComponent component)
    {
        // Only lists, trees and text components get a searchable; any other component is left
        // unchanged.
        if (component instanceof JList) {
            SearchableUtils.installSearchable((JList) component);
        }
        else if (component instanceof JTree) {
            SearchableUtils.installSearchable((JTree) component);
        }
        else if (component instanceof JTextComponent) {
            SearchableUtils.installSearchable((JTextComponent) component);
        }
    }

    @Override
    public SearchableFeedbackInterface createSearchable(JTable table)
    {
        // JideTreeTable is tested first so tree tables get the tree-aware searchable rather than the
        // plain table one.
        return table instanceof JideTreeTable ? new JideTreeTableSearchable((JideTreeTable) table)
            : new JideTableSearchable(table);
    }

    @Override
    public JButton createButton(Action actionComponent)
    {
        return new LocalizedJideButton(actionComponent);
    }

    @Override
    public JButton createToolbarButton(Action actionComponent)
    {
        LocalizedJideButton button = new LocalizedJideButton(actionComponent);
        // Toolbar buttons differ from createButton only in the hyperlink button style.
        button.setButtonStyle(ButtonStyle.HYPERLINK_STYLE);

        return button;
    }

    @Override
    public AbstractButton createToggleButton(Action actionComponent)
    {
        return new LocalizedToggleButton(actionComponent);
    }

    @Override
    public JScrollPane createScrollPane()
    {
        return new SimpleScrollPane();
    }

    @Override
    public JComponent createSplitPane(int orientation, Component[] views, int[] dividerLocations)
    {
        JideSplitPane splitpane = new JideSplitPane(orientation);
        splitpane.setShowGripper(true);

        // Panes are added in the order given, and divider i is placed after all panes exist. With
        // three views and locations {100, 250}, divider 0 goes to 100 and divider 1 to 250. A null
        // array keeps the default positions.
        for (Component c : views) {
            splitpane.addPane(c);
        }
        if (dividerLocations != null) {
            for (int i = 0; i < dividerLocations.length; i++) {
                splitpane.setDividerLocation(i, dividerLocations[i]);
            }
        }

        return splitpane;
    }

    @Override
    public AbstractButton createActionButton(Action actionComponent, boolean alwaysDropdown,
        final ActionListener actionListener)
    {
        JideSplitButton button = new JideSplitButton(actionComponent);
        button.setAlwaysDropdown(alwaysDropdown);

        // Without a listener no customizer is set. With one, each time the dropdown popup is
        // prepared the listener gets an event whose source is the popup and whose command is
        // OpenMenuAction.
        if (actionListener != null) {
            button.setPopupMenuCustomizer(
                popup -> actionListener.actionPerformed(new ActionEvent(popup, 0, "OpenMenuAction")));
        }

        return button;
    }

    @Override
    public JButton createSmallButton(Action action)
    {
        return new ToolTipButton(action);
    }

    @Override
    public AdvancedTabbedPaneInterface createTabbedPane()
    {
        // The handler is passed along as the pane's owner.
        return new AdvancedJideTabbedPane(this);
    }

    /**
     * Tabbed pane with mouse-over tab highlighting and a tab selection history
     */
    public static class AdvancedJideTabbedPane extends JideTabbedPane implements
        AdvancedTabbedPaneInterface, ChangeListener
    {

        /**
         * When true, removing the selected tab selects the most recent entry left in the history.
         */
        private boolean selectPreviousOnClose = false;
        /**
         * True only while the superclass removes a tab, so selection changes caused by the removal
         * are not recorded.
         */
        private boolean suppressHistory = false;
        /**
         * Integer tab indices, oldest first, one per selection change; duplicates are kept.
         */
        private final ArrayList selectionHistory = new ArrayList(5);
        /**
         * Remembered so getBackgroundAt can tell whether style three is active.
         */
        private int tabStyle;
        final JideExtensionsHandler owner;

        public AdvancedJideTabbedPane(JideExtensionsHandler jideextensionshandler)
        {
            super();
            owner = jideextensionshandler;
            addChangeListener(this);
        }

        /**
         * Sets the tab style variant
         * 
         * @param tabStyle
         */
        @Override
        public void setTabStyle(final int tabStyle)
        {
            // Any value other than styles one to five, including TAB_STYLE_NONE, is only stored
            // and changes nothing visible. Styles two and three share a box shape and differ only
            // in colour theme. In the alternate look, style five is set up exactly like style
            // four. Otherwise style five adds 10 pixels of horizontal tab area inset.
            this.tabStyle = tabStyle;

            if (tabStyle == TAB_STYLE_ONE) {
                this.setTabShape(SHAPE_VSNET);
                this.setColorTheme(COLOR_THEME_VSNET);

            }
            else if (tabStyle == TAB_STYLE_TWO || tabStyle == TAB_STYLE_THREE) {
                this.setTabShape(SHAPE_BOX);
                if (LookUtils.isAlternateLook()) {
                    this.setColorTheme((tabStyle == TAB_STYLE_THREE) ? COLOR_THEME_OFFICE2003 : COLOR_THEME_DEFAULT);
                }
                else {
                    this.setColorTheme((tabStyle == TAB_STYLE_THREE) ? COLOR_THEME_WIN2K : COLOR_THEME_DEFAULT);
                }
                this.setContentBorderInsets(new Insets(0, 0, 0, 0));
                this.setTabAreaInsets(new Insets(2, 2, 4, 2));

            }
            else if (tabStyle == TAB_STYLE_FOUR || tabStyle == TAB_STYLE_FIVE) {
                if (LookUtils.isAlternateLook()) {
                    this.setTabShape(SHAPE_ROUNDED_VSNET);
                    this.setColorTheme(COLOR_THEME_WIN2K);
                }
                else {
                    this.setTabShape(SHAPE_OFFICE2003);
                    if (tabStyle == TAB_STYLE_FIVE) {
                        this.setTabAreaInsets(new Insets(0, 10, 0, 10));
                    }
                }
            }
        }

        @Override
        public void setTabTrailingComponent(final Component tabTrailingComponent)
        {
            super.setTabTrailingComponent(tabTrailingComponent);
        }

        /**
         * Sets the pane's resize setting
         * 
         * @param tabResizable
         */
        @Override
        public void setTabResizable(final boolean tabResizable)
        {
            this.setTabResizeMode(tabResizable ? 2 : 0);

        }

        /**
         * Index of the tab currently painted with the hover colour, or -1 when none is.
         */
        int hoverTabIndex = -1;

        /**
         * The colour the hovered tab had before highlighting, written back by
         * restoreHoverBackground.
         */
        Color savedBackground = null;

        /**
         * Adds a listener to receive tab close events
         * 
         * @param al
         */
        @Override
        public void setCloseTabListener(final ActionListener al)
        {
            // Setting a close listener also turns on close buttons on the tabs.
            this.setShowCloseButtonOnTab(true);

            this.setCloseAction(new CloseTabAction(this, al));
        }

        static class CloseTabAction
            extends AbstractAction
        {
            final ActionListener listener;
            final JideExtensionsHandler.AdvancedJideTabbedPane owner;

            CloseTabAction(JideExtensionsHandler.AdvancedJideTabbedPane tabbedPane,
                ActionListener actionlistener)
            {
                super();
                owner = tabbedPane;
                listener = actionlistener;
            }

            @Override
            public void actionPerformed(ActionEvent actionevent)
            {
                // The tab index is looked up from the event source when it is a component. If the
                // source is not a component or is not a tab's content, the selected index is used.
                // The index travels as the event ID: closing the tab whose content sits at index 2
                // gives an event with ID 2.
                int index = -1;
                if (actionevent.getSource() instanceof Component) {
                    index = owner.indexOfComponent((Component) actionevent.getSource());
                }
                listener.actionPerformed(new ActionEvent(this, index != -1 ? index : owner.getSelectedIndex(),
                    "CloseTabEvent"));
            }
        }

        /**
         * Keep track of standard color when replacing it with the mouse-over tab color
         * 
         * @param tabIndex
         * @param c
         */
        @Override
        public void setBackgroundAt(int tabIndex, Color c)
        {
            // Every outside colour change also updates the saved colour; the hover code calls the
            // superclass directly so the hover colour never lands here.
            savedBackground = c;
            super.setBackgroundAt(tabIndex, c);
        }

        /**
         * Returns white for the selected tab in tab style three, unless the alternate look is active
         * 
         * @param tabIndex
         * @return The tab color
         */
        @Override
        public Color getBackgroundAt(int tabIndex)
        {
            // The hovered tab is never the selected one, so the saved hover colour always comes
            // from the superclass path.
            if (getSelectedIndex() == tabIndex && tabStyle == TAB_STYLE_THREE && !LookUtils.isAlternateLook()) {
                return Color.white;
            }
            else {
                return super.getBackgroundAt(tabIndex);
            }
        }

        @Override
        protected void processMouseMotionEvent(final MouseEvent e)
        {
            super.processMouseMotionEvent(e);
            if (e.getID() == MouseEvent.MOUSE_MOVED) {
                int x = e.getX();
                int y = e.getY();

                final int tabIndex = getTabAtLocation(x, y);

                // Moving from tab 1 to tab 3 first restores tab 1, then highlights tab 3. The
                // selected tab is never highlighted, and moving within the same tab changes
                // nothing.
                if (tabIndex != hoverTabIndex) {
                    restoreHoverBackground();
                }

                if (tabIndex != -1) {
                    if (tabIndex != hoverTabIndex && getSelectedIndex() != tabIndex) {
                        hoverTabIndex = tabIndex;
                        savedBackground = getBackgroundAt(tabIndex);

                        // Goes to the superclass so the override does not overwrite
                        // savedBackground with the hover colour.
                        super.setBackgroundAt(hoverTabIndex, SwingHelper.getButtonBackground());
                    }
                }
            }
        }

        @Override
        protected void processMouseEvent(MouseEvent e)
        {
            super.processMouseEvent(e);
            // Leaving the pane clears the highlight. A release over the selected tab also clears
            // it, so a tab that was just clicked and selected does not keep the hover colour.
            if (e.getID() == MouseEvent.MOUSE_EXITED) {
                restoreHoverBackground();
            }
            else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
                final int tabIndex = getTabAtLocation(e.getX(), e.getY());

                if (getSelectedIndex() == tabIndex) {
                    restoreHoverBackground();
                }
            }
        }

        /**
         * Does nothing when no tab is highlighted. Otherwise writes back the saved colour and
         * marks no tab as hovered.
         */
        private void restoreHoverBackground()
        {
            if (hoverTabIndex == -1) {
                return;
            }
            this.setBackgroundAt(hoverTabIndex, savedBackground);
            hoverTabIndex = -1;
        }

        /**
         * Adds a listener used when a right click is received by the tab header
         * 
         * @param al
         */
        @Override
        public void setRightClickListener(final ActionListener al)
        {
            ((BasicJideTabbedPaneUI) getUI()).getTabPanel().addMouseListener(
                new TabPopupMouseListener(this, al));
        }

        static class TabPopupMouseListener
            extends MouseAdapter
        {
            final ActionListener listener;
            final JideExtensionsHandler.AdvancedJideTabbedPane owner;

            TabPopupMouseListener(JideExtensionsHandler.AdvancedJideTabbedPane tabbedPane,
                ActionListener actionlistener)
            {
                super();
                owner = tabbedPane;
                listener = actionlistener;
            }

            @Override
            public void mousePressed(MouseEvent mouseevent)
            {
                handlePopupTrigger(mouseevent);
            }

            @Override
            public void mouseReleased(MouseEvent mouseevent)
            {
                handlePopupTrigger(mouseevent);
            }

            /**
             * Both press and release are checked because the popup trigger comes on different
             * events on different platforms.
             */
            private void handlePopupTrigger(MouseEvent mouseevent)
            {
                if (mouseevent.isPopupTrigger()) {
                    int index = owner.getTabAtLocation(mouseevent.getX(), mouseevent.getY());
                    // Clicks outside any tab are ignored. The event source is the tab's content
                    // component and its ID is the tab index.
                    if (index < 0) {
                        return;
                    }
                    listener.actionPerformed(new ActionEvent(owner.getComponentAt(index), index, "RightMouseClick"));
                }
            }
        }

        /**
         * Keep track of the tab history, and select the previous tab when the current tab is removed
         * 
         * @param selectPreviousOnClose
         */
        @Override
        public void setSelectPreviousOnClose(final boolean selectPreviousOnClose)
        {
            this.selectPreviousOnClose = selectPreviousOnClose;
        }

        // ===========================================================================
        // ChangeListener Members for tab selection/removal history
        // ===========================================================================
        @Override
        public void stateChanged(ChangeEvent e)
        {
            // Selection changes made while a tab is being removed are not recorded.
            if (suppressHistory)
                return;

            // Trimming happens before the add, so the list levels off at six entries: at six it
            // drops the oldest, then adds one.
            if (selectionHistory.size() > 5) {
                selectionHistory.remove(0);
            }

            // With no tab selected, -1 is recorded.
            selectionHistory.add(Integer.valueOf(getSelectedIndex()));
        }

        @Override
        public void removeTabAt(final int i)
        {
            // Renumbers the history to match the positions after removal: entries equal to the
            // removed index are dropped and higher ones move down by one. History [0, 3, 1, 3]
            // with tab 1 removed becomes [0, 2, 2].
            for (int j = 0; j < selectionHistory.size(); j++) {
                final int ival = ((Integer) selectionHistory.get(j)).intValue();

                if (ival == i) {
                    selectionHistory.remove(j);
                    // stay on the same position, the next entry moved into it
                    j--;
                }
                else if (ival > i) {
                    selectionHistory.set(j, ival - 1);
                }
            }

            // The hover index is kept in step with the removal, like the history.
            if (hoverTabIndex == i) {
                hoverTabIndex = -1;
            }
            else if (hoverTabIndex > i) {
                hoverTabIndex--;
            }

            // Read before the removal, because removing a tab changes the selection.
            boolean needsPrevious = (getSelectedIndex() == i);

            suppressHistory = true;
            super.removeTabAt(i);
            suppressHistory = false;

            // The last entry already uses the new positions and cannot point at the removed tab.
            // In the example above, removing the selected tab 1 then selects tab 2.
            if (selectPreviousOnClose && needsPrevious && selectionHistory.size() > 0) {
                setSelectedIndex((Integer) selectionHistory.get(selectionHistory.size() - 1));
            }
        }

        @Override
        public JTabbedPane getTabbedPane()
        {
            return this;
        }
    }

    @Override
    public void fillGradient(Graphics2D graphics, Shape shape, Color color1, Color color2, boolean vertical)
    {
        JideSwingUtilities.fillGradient(graphics, shape, color1, color2, vertical);
    }

    @Override
    public void showFileChooser(String parentFolder, Component parent, String buttonText, String title,
        ActionListener listener, JRootPane rootPane)
    {
        // Limited to directories. The given listener receives the chooser's action events, and the
        // dialog opens over parent with the given button text and root pane.
        FolderChooserPane localFolderChooser = FolderChooserPane.createWithDirectory(parentFolder);
        localFolderChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        localFolderChooser.addActionListener(listener);
        localFolderChooser.setDialogTitle(title);
        localFolderChooser.showDialog(parent, buttonText, rootPane);
    }
}
