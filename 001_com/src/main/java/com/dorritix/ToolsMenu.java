/*
 * Builds the Tools menu: a tell-a-friend item, the upload and download history, and the owner's
 * navigation submenu, split by two separators. Both items use shared actions bound to
 * owner.webDev, and this object listens only to the menu itself.
 */
package com.dorritix;

import com.dorritix.ui.ActionMenuItem;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.ModuleMenu;
import com.dorritix.ui.PopupSeparator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class ToolsMenu implements ActionListener, MenuListener {

	ModuleMenu menu;
	final MainMenuBuilder owner;

	ToolsMenu(MainMenuBuilder owner) {
		this.owner = owner;
		menu = new ModuleMenu("Resources/LocaleInfo","Tools","ToolsMenuAction", true);
		
		ActionMenuItem inviteFriendItem = new ActionMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo","Tell_a_friend...",
			"InviteFriendAction",owner.webDev));
		menu.add(inviteFriendItem);

		menu.add(new PopupSeparator());
		ActionMenuItem rsrcHistoryItem = new ActionMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo","Upload/Download_History...",
				"DownloadUploadHistoryAction",owner.webDev));
		menu.add(rsrcHistoryItem);
		menu.add(new PopupSeparator());
		menu.add(owner.createNavigationMenu());
		menu.addMenuListener(this);
	}

	public ModuleMenu getMenu() {
		return menu;
	}

	public void actionPerformed(ActionEvent e) {
		
	}

	public void menuSelected(MenuEvent e) {
		// Each opening passes the menu to webDev.updateBroadcastMenu before its entries are shown.
		owner.webDev.updateBroadcastMenu(menu);
	}

	public void menuDeselected(MenuEvent e) { }

	public void menuCanceled(MenuEvent e) { }


}
