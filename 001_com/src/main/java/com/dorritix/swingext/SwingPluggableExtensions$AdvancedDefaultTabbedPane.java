package com.dorritix.swingext;

import com.dorritix.editor.ui.ImageLoader;
import com.dorritix.icons.IconStack;
import com.dorritix.utils.LookUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Plain JTabbedPane fallback: close icons and reselection of the previously selected tab on
 * removal; the other options are ignored.
 */
public class SwingPluggableExtensions$AdvancedDefaultTabbedPane extends JTabbedPane implements AdvancedTabbedPaneInterface, ChangeListener
{

    private boolean selectPreviousOnRemove;
    private boolean suppressHistory;
    private final ArrayList selectionHistory;
    private boolean showCloseButton;
    private boolean showCloseButtonOnSelectedTab;
    // Indexes of the tabs that get no close button
    private final HashMap closableTabs;
    private ActionListener closeListener;

   
    public SwingPluggableExtensions$AdvancedDefaultTabbedPane()
    {
        suppressHistory = false;
        // Holds selected indexes, oldest first, capped in stateChanged.
        selectionHistory = new ArrayList(5);
        showCloseButton = false;
        showCloseButtonOnSelectedTab = false;
        closableTabs = new HashMap();
        addChangeListener(this);
    }

 
    @Override
    public JTabbedPane getTabbedPane()
    {
        return this;
    }

    
    @Override
    public void setMaxTabs(int maxTabs)
    {
    }

    
    @Override
    public void setBoldActiveTab(boolean bold)
    {
    }

    
    @Override
    public void setShowCloseButton(boolean b)
    {
        showCloseButton = b;
    }

    
    @Override
    public void setShowCloseButtonOnSelectedTab(boolean b)
    {
        showCloseButtonOnSelectedTab = b;
    }

    
    @Override
    public void setRightClickSelect(boolean b)
    {
    }

    
    @Override
    public void setTabsAnimated(boolean b)
    {
    }

    
    @Override
    public void setHideOneTab(boolean b)
    {
    }

    @Override
    public void setTabTrailingComponent(Component comp)
    {
    }

    
    @Override
    public void setCloseListener(ActionListener l)
    {
        closeListener = l;
    }

    
    @Override
    public void setTabMoveListener(ActionListener l)
    {
    }

    
    @Override
    public boolean isTabClosableAt(int index)
    {
        // closableTabs holds indexes without a close button, so a missing key means closable; keys
        // are not shifted when tabs are removed.
        return !closableTabs.containsKey(Integer.valueOf(index));
    }

    @Override
    public void setTabClosableAt(int index, boolean b)
    {
        if(b)
            closableTabs.remove(Integer.valueOf(index));
        else
            closableTabs.put(Integer.valueOf(index), Boolean.TRUE);
    }

    
    @Override
    public void setSelectPreviousOnRemove(boolean selectPreviousOnRemove)
    {
        this.selectPreviousOnRemove = selectPreviousOnRemove;
    }

    
    @Override
    protected void processMouseEvent(MouseEvent me)
    {
        // 501 is MouseEvent.MOUSE_PRESSED; a press on a close icon is consumed and not passed to
        // the superclass.
        if(me.getID() == 501)
        {
            for(int i = 0; i < getTabCount(); i++)
                if((getIconAt(i) instanceof TabCloseIcon) && ((TabCloseIcon)getIconAt(i)).isOverClose(me))
                {
                    if(closeListener == null)
                        remove(i);
                    else
                        closeListener.actionPerformed(new ActionEvent(this, i, "CloseTabEvent"));
                    return;
                }

        }
        super.processMouseEvent(me);
    }

    
    @Override
    public void insertTab(String title, Icon icon, Component component, String tip, int index)
    {
        super.insertTab(title, decorateIcon(icon, index), component, tip, index);
    }

    private Icon decorateIcon(Icon icon, int index)
    {
        if(showCloseButton && !closableTabs.containsKey(Integer.valueOf(index)))
        {
            // Icon stacks are left undecorated.
            if(icon instanceof IconStack)
                return icon;
            if(LookUtils.isMacLookAndFeel() && (icon instanceof ImageIcon) && icon.getIconHeight() > 16)
                icon = ImageLoader.scaleIcon((ImageIcon)icon, 16, 16, true);
            return new TabCloseIcon(icon);
        } else
        {
            return icon;
        }
    }

    
    @Override
    public void setIconAt(int index, Icon icon)
    {
        super.setIconAt(index, decorateIcon(icon, index));
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
        if(suppressHistory)
            return;
        // Drops the oldest entry when more than five are kept, so the list holds at most six.
        if(selectionHistory.size() > 5)
            selectionHistory.remove(0);
        selectionHistory.add(Integer.valueOf(getSelectedIndex()));
    }

    
    @Override
    public void removeTabAt(int index)
    {
        // Removes the closed tab from the history and shifts later indexes down by one, so they
        // keep pointing at the same tabs.
        for(int i = 0; i < selectionHistory.size();)
        {
            int x = ((Integer)selectionHistory.get(i)).intValue();
            if(x == index)
                selectionHistory.remove(i);
            else
            {
                if(x > index)
                    selectionHistory.set(i, Integer.valueOf(x - 1));
                i++;
            }
        }

        int selected = getSelectedIndex();
        boolean wasSelectedTab = selected == index;
        // History is paused so the selection change caused by the removal is not recorded.
        suppressHistory = true;
        super.removeTabAt(index);
        suppressHistory = false;
        if(selectPreviousOnRemove && wasSelectedTab && selectionHistory.size() > 0)
            setSelectedIndex(((Integer)selectionHistory.get(selectionHistory.size() - 1)).intValue());
    }
}
