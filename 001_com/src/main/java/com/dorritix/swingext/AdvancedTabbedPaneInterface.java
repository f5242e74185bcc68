package com.dorritix.swingext;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JTabbedPane;

/**
 * An advanced tabbed pane interface
 */
public interface AdvancedTabbedPaneInterface
{
    /**
     * Values for setTabStyle. TAB_STYLE_NONE leaves the tab shape and colour theme as they are.
     * TWO and THREE share one shape and differ in colour theme. FOUR and FIVE differ only in the
     * standard look, where FIVE also pads the tab area by 10 pixels on each side.
     */
    public static final int TAB_STYLE_NONE = 0;
    public static final int TAB_STYLE_ONE = 1;
    public static final int TAB_STYLE_TWO = 2;
    public static final int TAB_STYLE_THREE = 3;
    public static final int TAB_STYLE_FOUR = 4;
    public static final int TAB_STYLE_FIVE = 5;

    /**
     * 
     * @return A reference to the tabbed pane
     */
    JTabbedPane getTabbedPane();

    /**
     * Sets the tab pane's more advanced tab style
     * 
     * @param tabStyle
     */
    void setTabStyle(int tabStyle);

    /**
     * Bold style on active tab
     * 
     * @param bold
     */
    void setBoldActiveTab(boolean bold);

    /**
     * Show close buttons on all tabs
     * 
     * @param show
     */
    void setShowCloseButton(boolean show);

    /**
     * Show close buttons only on the selected tab
     * 
     * @param show
     */
    void setShowCloseButtonOnSelectedTab(boolean show);

    /**
     * Enable selecting a tab with a right click
     * 
     * @param select
     */
    void setRightClickSelect(boolean select);

    /**
     * Enable/disable tab resizing
     * 
     * @param resizable
     */
    void setTabResizable(boolean resizable);

    /**
     * Hide the tab header if there is only one tab
     * 
     * @param hideOneTab
     */
    void setHideOneTab(boolean hideOneTab);

    /**
     * Set a component (buttons, etc) that are displayed in the tab header
     * 
     * @param component
     */
    void setTabTrailingComponent(Component component);

    /**
     * Adds a listener for tab close events
     * 
     * @param al
     */
    void setCloseTabListener(ActionListener al);

    /**
     * Adds a listener notified when a tab header is right clicked
     * 
     * @param al
     */
    void setRightClickListener(ActionListener al);

    /**
     * Enable/disable closable state for a particular tab
     * 
     * @param i
     * @param closable
     */
    void setTabClosableAt(int i, boolean closable);

    /**
     * Query if a particular tab has its closable state set to true
     * 
     * @param i
     * @return The tab's closable state
     */
    boolean isTabClosableAt(int i);

    /**
     * Keep track of the tab history, and select the previous tab when the current tab is removed
     * 
     * @param selectPreviousOnClose
     */
    void setSelectPreviousOnClose(boolean selectPreviousOnClose);
}
