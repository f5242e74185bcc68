/*
 * Builds the Layout menu of mutually exclusive display-mode items and applies the one picked.
 * actionPerformed maps each action command to a mode code: 0 for dual view, 16 for top tabs, 1 for
 * tab, 2 for special, 3 for mini and 32 for single-window tab. When the code differs from
 * userAccount.displayMode, preferences are saved both locally and remotely before owner.switchMode
 * runs. No layout change is made while an open session cannot close. menuSelected decodes the
 * current displayMode back into the matching item every time the menu opens.
 */
package com.dorritix;

import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.LocalizedMenu;
import com.dorritix.richtext.GoMenuItem;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.SystemUtils;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class LayoutMenuListener implements ActionListener, MenuListener
{
	final MenuBuilder owner;

	//Layout Menu
	LocalizedMenu layoutMenu;
	GoMenuItem dualViewItem;
	GoMenuItem dualViewTopTabsItem;
    GoMenuItem tabViewItem;
    GoMenuItem specialViewItem;
    GoMenuItem miniViewItem;
	GoMenuItem singleWindowTabItem;

	LayoutMenuListener(MenuBuilder o)
    {	
		owner=o;
		
		Toolkit.getDefaultToolkit().getScreenSize();

		layoutMenu = new LocalizedMenu("Resources/LocaleInfo", "Layout", "LayoutMenuAction",true);

    	// These actions have no target; this listener is attached to each item explicitly further
    	// down.
    	dualViewItem=new GoMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Dual_View", "FullModeAction",null));
    	dualViewTopTabsItem=new GoMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Dual_View_-_Top_Tabs", "FullModeAction2",null));
    	tabViewItem=new GoMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Tab_View", "TabModeAction",null));

    	specialViewItem=new GoMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Special_View",  "SpecialModeAction",null));
    	miniViewItem=new GoMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Mini_View",  "MiniModeAction",null));
		singleWindowTabItem=new GoMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Screen_Window_Tab_View", "SingleWindowTabModeAction",null));


    	layoutMenu.add(dualViewItem);

		// The top-tabs item is left out of the menu on Mac, but it still joins the button group
		// and gets the listener.
		if (!SystemUtils.isMac())layoutMenu.add(dualViewTopTabsItem);

        layoutMenu.add(tabViewItem);

    	layoutMenu.add(specialViewItem);
    	layoutMenu.add(miniViewItem);
		layoutMenu.add(singleWindowTabItem);

    	// The group lets at most one layout item be selected at a time.
    	ButtonGroup bg=new ButtonGroup();
    	bg.add(dualViewItem);
    	bg.add(dualViewTopTabsItem);
        bg.add(tabViewItem);

    	bg.add(specialViewItem);
    	bg.add(miniViewItem);
		bg.add(singleWindowTabItem);

    	dualViewItem.addActionListener(this);
    	dualViewTopTabsItem.addActionListener(this);
        tabViewItem.addActionListener(this);

    	specialViewItem.addActionListener(this);
    	miniViewItem.addActionListener(this);
		singleWindowTabItem.addActionListener(this);

    	layoutMenu.addMenuListener(this);

	}
	
	public LocalizedMenu getLayoutMenu()
	{

		return layoutMenu;
	}

	public void actionPerformed(ActionEvent arg0) 
	{
		// If an open session refuses to close, an error is shown and the layout is left as it is.
		if (owner.webDev.openSession!=null && !owner.webDev.openSession.canClose())
		{
			
			JOptionPane.showMessageDialog(owner.application.getDesktopExtensions().getActiveFrame(),LocaleUtils.getString("Resources/LocaleInfo","CloseUVCWindows"),
											LocaleUtils.getString("Resources/MainPackage/LocaleInfo","Error")
											,JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		String ac=arg0.getActionCommand();
		// Starts at 0, so a command not matched below falls back to the dual-view mode.
		int targetMode=0;
		if (ac=="FullModeAction")
		{

			targetMode=0;
		}else if (ac=="FullModeAction2")
		{

			// Top tabs reuse base layout 0 with the 0x10 bit set, as menuSelected expects.
			targetMode=16;
		}else if (ac=="TabModeAction")
		{

			targetMode=1;
		}else if (ac=="SpecialModeAction")
		{

			targetMode=2;
		}else if (ac=="MiniModeAction")
		{

			targetMode=3;
		}else if (ac=="SingleWindowTabModeAction") {
			// Single-window tab is base layout 0 with the 0x20 bit set.
			targetMode = 32;
		}
		
		// Preferences go to LOCALSTORE and then REMOTESTORE before the mode switch. Picking the
		// current mode saves nothing.
		if (owner.userAccount.displayMode!=targetMode)
		{
			
			owner.webDev.savePreferences(UserPreferenceDataInterface.StoreType.LOCALSTORE, false);
			owner.webDev.savePreferences(UserPreferenceDataInterface.StoreType.REMOTESTORE, false);
			owner.switchMode(targetMode);
		}else if (owner.webDev.openSession==null)
		{
			// Picking the current mode while no session is open reopens that layout instead of
			// switching.
			owner.webDev.openLayout(owner.userAccount.displayMode,null,true);
		}

	}

	public void menuCanceled(MenuEvent arg0)
    {


	}

	public void menuDeselected(MenuEvent arg0)
    {


	}

	public void menuSelected(MenuEvent arg0)
	{
		// the low three bits hold the base layout, 0x10 and 0x20 mark its variants
		if ((owner.userAccount.displayMode & 7) == 0)
        {
            // For displayMode 16, 16 & 7 is 0 and the 0x10 bit is set, so top tabs is chosen. For
            // 32 the 0x20 bit picks single-window tab.
            if ((owner.userAccount.displayMode & 0x10) > 0)
            {
                dualViewTopTabsItem.setSelected(true);
            } else if ((owner.userAccount.displayMode & 0x20) > 0) {
                singleWindowTabItem.setSelected(true);
            } else
            {
                dualViewItem.setSelected(true);
            }
        }
        else if ((owner.userAccount.displayMode & 7) == 1)
        {
            // Base layouts 1 to 3 map one-to-one to items. Low bits 4 to 7 match no branch, so the
            // selection is left unchanged.
            tabViewItem.setSelected(true);
        }else if ((owner.userAccount.displayMode & 7) == 2)
		{
			specialViewItem.setSelected(true);
		}else if ((owner.userAccount.displayMode & 7) == 3)
		{
			miniViewItem.setSelected(true);
		}
	
	}

}
