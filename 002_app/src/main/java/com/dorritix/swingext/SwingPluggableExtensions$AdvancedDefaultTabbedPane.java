package com.dorritix.swingext;

import com.dorritix.ui.icons.IconStrip;
import com.dorritix.ui.images.IconScaler;
import com.dorritix.utils.LookUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;

/**
 * Plain JTabbedPane fallback. Most styling setters are no-ops, and only close buttons and the
 * fallback selection are implemented.
 */
public class SwingPluggableExtensions$AdvancedDefaultTabbedPane extends JTabbedPane implements AdvancedTabbedPaneInterface {
    private int lastSelectedIndex=-1;

    private boolean showCloseButton=false;
    private boolean showCloseButtonOnSelectedTab=false;
    /**
     * Holds the indices of tabs that may not be closed, so a missing key means closable. The keys
     * are not shifted when tabs move.
     */
    private HashMap tabClosable=new HashMap();

    private ActionListener closeListener;

    public JTabbedPane getTabbedPane() {
        return this;
    }

    public void setTabStyle(int tabStyle) {
    }

    public void setBoldActiveTab(boolean b) {
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }

    public void setShowCloseButtonOnSelectedTab(boolean showCloseButtonOnSelectedTab) {
        this.showCloseButtonOnSelectedTab = showCloseButtonOnSelectedTab;
    }

    public void setRightClickSelect(boolean b) {
    }

    public void setResizeTabs(boolean b) {
    }

    public void setHideOneTab(boolean b) {
    }

    public void setTabTrailingComponent(Component component) {
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    public void addCloseListener(ActionListener listener) {
        closeListener = listener;
    }

    public void addTabPopupListener(ActionListener listener) {
    }

    public void setTabClosableAt(int indexOf, boolean b) {
        // The map records non-closable tabs, so making a tab closable removes its entry.
        if (b) tabClosable.remove(indexOf);
        else tabClosable.put(indexOf, Boolean.TRUE);
    }

    public void setFallbackIndex(int index) {
        lastSelectedIndex=index;
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            for (int i=0; i<getTabCount(); i++) {
                if ((getIconAt(i) instanceof TabCloseIcon) && ((TabCloseIcon)getIconAt(i)).isCloseHit(e)) {
                    // A hit on a close icon consumes the press, so the tab is not also selected.
                    // The event id carries the tab index.
                    if (closeListener !=null) closeListener.actionPerformed(new ActionEvent(this, i, "CloseTabEvent"));
                    else remove(i);
                    return;
                }
            }
        }
        super.processMouseEvent(e);
    }

    @Override
    public void insertTab(String title, Icon icon, Component component, String tip, int index) {
        super.insertTab(title, wrapIcon(icon, index), component, tip, index);
    }

    private Icon wrapIcon(Icon icon, int index) {
        // Decided when the tab is inserted or its icon set. Later changes to the flags do not
        // rewrap existing tabs.
        if (showCloseButton && !tabClosable.containsKey(index)) {
            // IconStrip icons are left unwrapped and get no close box.
            if (icon instanceof IconStrip) return icon;

            if (LookUtils.isCompactLook() && (icon instanceof ImageIcon)) {
                // In the compact look, image icons over 16px tall are scaled to 16x16 before
                // wrapping.
                if (icon.getIconHeight()>16) icon=IconScaler.scale((ImageIcon)icon, 16, 16, true);
            }
            return new TabCloseIcon(icon);
        }
        return icon;
    }

    @Override
    public void setIconAt(int index, Icon icon) {
        super.setIconAt(index, wrapIcon(icon, index));
    }

    @Override
    public void removeTabAt(int index) {
        // Only removing the selected tab restores the fallback index. It is applied after removal
        // and only if it is still in range.
        int fallbackIndex=getSelectedIndex()==index?lastSelectedIndex:-1;
        super.removeTabAt(index);
        if (fallbackIndex!=-1 && fallbackIndex < getTabCount()) setSelectedIndex(fallbackIndex);
    }
}
