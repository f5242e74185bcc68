/*
 * Builds the Skin menu from the installed Swing look-and-feels and the application's extra themes,
 * and applies the one the user picks. Each look-and-feel item carries its class name as the action
 * command. After a separator, each theme item carries the shared command SkinThemeAction, which
 * actionPerformed uses to tell the two kinds apart. menuSelected re-checks the item for the active
 * look-and-feel or saved theme each time the menu opens.
 */
package com.dorritix;

import app.core.ThemeDescriptor;
import com.dorritix.ui.ActionRadioButtonMenuItem;
import com.dorritix.ui.ModuleMenu;
import com.dorritix.ui.PopupSeparator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class SkinMenu implements ActionListener, MenuListener {

	final MainMenuBuilder owner;
	ModuleMenu skinMenu;

	SkinMenu(MainMenuBuilder owner) {
		this.owner = owner;
		skinMenu = new ModuleMenu("Resources/LocaleInfo","Skin","SkinMenuAction", true);

		// create a button group for the skin menu items
		ButtonGroup bg = new ButtonGroup();

		// add installed look-and-feels
		UIManager.LookAndFeelInfo[] lookAndFeelInfos = UIManager.getInstalledLookAndFeels();
		// Metal and any class whose name contains Nimbus2 get no item; every other installed
		// look-and-feel is listed in the order UIManager returns them.
		for(int i = 0; i < lookAndFeelInfos.length; i++) {
			if(lookAndFeelInfos[i].getClassName().equals("javax.swing.plaf.metal.MetalLookAndFeel")) // ignore the default look-and-feel
				continue;

			if(lookAndFeelInfos[i].getClassName().contains("Nimbus2")) // ignore the Nimbus2 theme
				continue;

			ActionRadioButtonMenuItem skinMenuItem = new ActionRadioButtonMenuItem();
			skinMenuItem.setText(lookAndFeelInfos[i].getName());
			skinMenu.add(skinMenuItem);
			bg.add(skinMenuItem);
			// The action command holds the look-and-feel class name, which actionPerformed stores
			// as lookAndFeelClass and menuSelected matches against the active class.
			skinMenuItem.setActionCommand(lookAndFeelInfos[i].getClassName());
			skinMenuItem.addActionListener(this);
		}

		// add extra themes
		skinMenu.add(new PopupSeparator());
		// Themes use a second group, tbg, so one look-and-feel item and one theme item can be
		// checked at the same time.
		ButtonGroup tbg = new ButtonGroup();
		Iterator<ThemeDescriptor> iter = owner.themes.iterator();
		while (iter.hasNext()) {
			ThemeDescriptor etheme = iter.next();
			ActionRadioButtonMenuItem skinExtraMenuItem = new ActionRadioButtonMenuItem();
			skinExtraMenuItem.setText(etheme.themeName);
			skinExtraMenuItem.setActionCommand("SkinThemeAction");
			skinMenu.add(skinExtraMenuItem);
			tbg.add(skinExtraMenuItem);
			// The theme saved in preferences starts checked; look-and-feel items are checked only
			// later, in menuSelected.
			if (etheme.themeName.equals(owner.preferences.selectedTheme)) {
				skinExtraMenuItem.setSelected(true);
			}
			skinExtraMenuItem.addActionListener(this);
		}

		skinMenu.addMenuListener(this);
	}

	public ModuleMenu getSkinMenu() {
		return skinMenu;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == "SkinThemeAction") {
			Iterator<ThemeDescriptor> iter = owner.themes.iterator();
			while (iter.hasNext()) {
				ThemeDescriptor desc = iter.next();
				// Themes are matched by the clicked item's text; the first descriptor whose name
				// equals it is saved and applied, and a text with no match does nothing.
				if (((ActionRadioButtonMenuItem) e.getSource()).getText().equals(desc.themeName)) {
					owner.preferences.selectedTheme = desc.themeName;
					owner.webDev.applyTheme(desc,true);
					break;
				}
			}
		} else {
			// Any other command is a look-and-feel class name, stored before updateLookAndFeel
			// runs.
			owner.preferences.lookAndFeelClass = e.getActionCommand();
			owner.webDev.updateLookAndFeel();
		}
	}

	public void menuSelected(MenuEvent e) {
		String currentClassName = UIManager.getLookAndFeel().getClass().getName();

			for(int i = 0; i < skinMenu.getMenuComponentCount(); i++) {
				if(skinMenu.getMenuComponent(i) instanceof ActionRadioButtonMenuItem) {
					ActionRadioButtonMenuItem menuItem = (ActionRadioButtonMenuItem)skinMenu.getMenuComponent(i);
					// Checks run in order: first the Windows item, when the active class equals
					// that of webDev.windowsLookAndFeel. While DeepBlue is active, only the
					// DeepBlue2 item can be checked, and only if the active instance is
					// webDev.defaultLookAndFeel. Otherwise an item is checked on an exact
					// class-name match, or when its text equals the saved theme name.
					if("com.sun.java.swing.plaf.windows.WindowsLookAndFeel".equals(menuItem.getActionCommand()) && owner.webDev.windowsLookAndFeel != null && currentClassName.equals(owner.webDev.windowsLookAndFeel.getClass().getName()))
						menuItem.setSelected(true);
					else if(currentClassName.equals("com.dorritix.plaf.deepblue.DeepBlueLookAndFeel")) {
						if(UIManager.getLookAndFeel() == owner.webDev.defaultLookAndFeel && "com.dorritix.plaf.deepblue.DeepBlueLookAndFeel2".equals(menuItem.getActionCommand()))
							menuItem.setSelected(true);
					} else if(currentClassName.equals(menuItem.getActionCommand()))
						menuItem.setSelected(true);
					else if (owner.preferences.selectedTheme.equals(menuItem.getText())) {
						menuItem.setSelected(true);
					}
				}
			}
	}

	public void menuDeselected(MenuEvent e) { }

	public void menuCanceled(MenuEvent e) { }

}
