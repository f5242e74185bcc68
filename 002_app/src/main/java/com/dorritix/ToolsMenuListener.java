/*
 * Builds the Tools menu. Most items use actions bound to owner.webDev, and the menu includes the
 * secondary submenu from owner. Only the drop-shadow toggle is handled here. Each time the menu
 * opens, menuSelected enables Reset Local Database only while local caching is on and the pool is
 * online. It also registers the menu with webDev and syncs the drop-shadow checkbox with the
 * static LafHelper.useCompoundBorders flag.
 */
package com.dorritix;

import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.LocalizedMenuItem;
import com.dorritix.richtext.LocalizedMenu;
import com.dorritix.richtext.MenuSeparator;
import com.dorritix.richtext.ActionCheckBoxMenuItem;
import com.dorritix.richtext.LafHelper;

import app.database.DatabaseSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class ToolsMenuListener implements ActionListener, MenuListener { final MenuBuilder owner;
    LocalizedMenu toolsMenu;
    LocalizedMenuItem resetDatabaseItem;
    ActionCheckBoxMenuItem dropShadowItem;

    ToolsMenuListener(MenuBuilder o)
    {
        LocalizedMenuItem toolsMenuItem;
        owner=o;
        toolsMenu = new LocalizedMenu("Resources/LocaleInfo", "Tools", "ToolsMenuAction",true);

         toolsMenuItem =new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Tell_a_friend...", "InviteFriendAction",o.webDev));
        toolsMenu.add(toolsMenuItem);
        toolsMenu.add(new MenuSeparator());


        toolsMenuItem =new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Broadcast_Media...", "BroadcastAction",o.webDev));
        toolsMenu.add(toolsMenuItem);

        toolsMenuItem =new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Detect_capture_devices...", "MediaPreferencesAction",o.webDev));
        toolsMenu.add(toolsMenuItem);


        toolsMenu.add(new MenuSeparator());



        toolsMenuItem =new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Upload/Download_History...", "DownloadUploadHistoryAction",o.webDev));
        toolsMenu.add(toolsMenuItem);


        toolsMenu.add(new MenuSeparator());


        // Kept as a field because menuSelected recomputes its enabled state on every opening.
        resetDatabaseItem =new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Reset_Local_Database", "ResetLocalDatabaseMenuAction",o.webDev));
        toolsMenu.add(resetDatabaseItem);
        toolsMenu.add(new MenuSeparator());

        // The submenu comes from owner and sits between the reset item and the drop-shadow toggle.
        toolsMenu.add(o.createSecondaryMenu());
		
		// The only action here bound to this listener, so it is the only command that
		// actionPerformed receives.
		dropShadowItem=new ActionCheckBoxMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Drop_Shadow_on_Panels", "DropShadowsMenuAction",this));
		
		toolsMenu.add(dropShadowItem);

        toolsMenu.addMenuListener(this);
    }

public LocalizedMenu getToolsMenu() {
        return toolsMenu;
    }

    public void menuSelected(MenuEvent e) {

		// The cast assumes the global pool is a DatabaseSession.
		DatabaseSession session=(DatabaseSession)owner.application.getGlobalPool();
        resetDatabaseItem.setEnabled(session.isLocalCachingEnabled() && !session.isWorkingOffline());
        owner.webDev.registerMenu(toolsMenu);
		// The checkbox follows the static flag, so a change made elsewhere shows when the menu
		// next opens.
		dropShadowItem.setSelected(LafHelper.useCompoundBorders);

    }

    public void menuDeselected(MenuEvent e) {

    }

    public void menuCanceled(MenuEvent e) {

    }


    public void actionPerformed(ActionEvent actionEvent) {
		// Copies the checkbox state into the static flag. It then re-enters the current display
		// mode, so the new border setting takes effect without changing the layout.
		if (actionEvent.getActionCommand()=="DropShadowsMenuAction")
		{
			LafHelper.useCompoundBorders=dropShadowItem.isSelected();
			owner.switchMode(owner.userAccount.displayMode);
		}
    }
}
