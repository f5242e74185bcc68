/*
 * Builds the Locale menu and turns a choice in it into a saved language preference and an app
 * restart. The constructor puts an auto-select item and one radio item per language into a single
 * ButtonGroup, adds a help item outside the group, and registers this object on the radio items
 * and on the menu. A pick goes through actionPerformed, which stores the item's action command as
 * owner.preferences.localeCode. Each opening of the menu goes through menuSelected, which checks
 * the item matching that stored code; a null or empty code checks the auto item, and any unlisted
 * code leaves the selection unchanged.
 */
package com.dorritix;

import com.dlsc.djt.I;
import com.dorritix.services.UserPreferenceDataInterface.StoreType;
import com.dorritix.ui.ActionMenuItem;
import com.dorritix.ui.ActionRadioButtonMenuItem;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.ModuleMenu;
import com.dorritix.ui.PopupSeparator;
import com.dorritix.utils.LocaleUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class LocaleMenu implements ActionListener, MenuListener {

	final MainMenuBuilder owner;
	ModuleMenu localeMenu;
	ActionRadioButtonMenuItem autoItem, englishItem, frenchItem, arabicItem, russianItem;;

	LocaleMenu(MainMenuBuilder owner) {
		this.owner = owner;
		localeMenu = new ModuleMenu("Resources/LocaleInfo","Locale",null, false);
		
		autoItem = new ActionRadioButtonMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo","Default_(Auto-Select)","",null));
		englishItem = new ActionRadioButtonMenuItem(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo","English",Locale.ENGLISH.getLanguage(),null));
		arabicItem = new ActionRadioButtonMenuItem(
				LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo","Arabic","ar",null));
		frenchItem = new ActionRadioButtonMenuItem(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo","French",Locale.FRENCH.getLanguage(),null));
		russianItem = new ActionRadioButtonMenuItem(
				LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo","Russian","ru",null));
		
		ActionMenuItem helpItem = new ActionMenuItem(LocalizedAction.createSharedAction("Resources/MainPackage/LocaleInfo","Help_Translate_UVC","HelpTranslateAction",owner.webDev));
		
		// One ButtonGroup holds all five radio items, so checking any one of them unchecks the
		// rest; the help item stays outside the group and gets no listener here.
		ButtonGroup languageGroup = new ButtonGroup();
		languageGroup.add(autoItem);
		languageGroup.add(englishItem);
		languageGroup.add(arabicItem);
		languageGroup.add(frenchItem);
		languageGroup.add(russianItem);

		localeMenu.add(autoItem);
		localeMenu.add(new PopupSeparator());
		localeMenu.add(englishItem);
		localeMenu.add(arabicItem);
		localeMenu.add(frenchItem);
		localeMenu.add(russianItem);
		localeMenu.add(new PopupSeparator());
		localeMenu.add(helpItem);
		
		autoItem.addActionListener(this);
		englishItem.addActionListener(this);
		arabicItem.addActionListener(this);
		frenchItem.addActionListener(this);
		russianItem.addActionListener(this);

		localeMenu.addMenuListener(this);
	}

	public ModuleMenu getLocaleMenu() {
		return localeMenu;
	}

	// implementation of ActionListener interface
	public void actionPerformed(ActionEvent e) {
		ActionRadioButtonMenuItem item = (ActionRadioButtonMenuItem)e.getSource();

		String newLocaleCode = item.getActionCommand();
		owner.preferences.localeCode = newLocaleCode;
		// The preference is saved three times before the locale is applied: once in the
		// background, then explicitly to the local and remote stores, so the choice persists even
		// when the block below is skipped for an unsupported language.
		owner.webDev.savePreferencesInBackground(false,true);
		owner.webDev.savePreferences(StoreType.LOCALSTORE, false);
		owner.webDev.savePreferences(StoreType.REMOTESTORE, false);
		// an empty locale code falls back to the default language
		String lang = owner.preferences.localeCode.length() > 0 ? owner.preferences.localeCode : MainMenuBuilder.language;
		// Example: picking Default (Auto-Select) stores an empty code, so both lang and the new
		// Locale come from MainMenuBuilder.language; an unsupported code keeps the saved
		// preference but changes nothing on screen.
		if (LocaleUtils.isSupported(lang)) {
			Locale newLocale = new Locale(owner.preferences.localeCode.length() > 0 ? owner.preferences.localeCode : MainMenuBuilder.language);
			I.a(newLocale);
			// localeChanged stays true only while orientation, UI, the module list and the view
			// mode are refreshed, and it is reset before the restart prompt.
			LocaleUtils.localeChanged = true;
			owner.webDev.applyComponentOrientation(LocaleUtils.getComponentOrientation());
			owner.webDev.updateUI();
			owner.webDev.unloadableModules.refresh();
			owner.setViewMode(owner.preferences.layoutMode);
			LocaleUtils.localeChanged = false;
			owner.application.restartApp(null,LocaleUtils.getLocalizedString("Resources/LocaleInfo", "LocaleSelectionRestartNeeded"));
		}
	}

	// implementation of MenuListener interface
	public void menuSelected(MenuEvent e) {
		// check the menu item that matches the current locale
		if(owner.preferences.localeCode == null || owner.preferences.localeCode.length() == 0) autoItem.setSelected(true);
		else if(Locale.ENGLISH.getLanguage().equals(owner.preferences.localeCode)) englishItem.setSelected(true);
		else if(Locale.FRENCH.getLanguage().equals(owner.preferences.localeCode))frenchItem.setSelected(true);
		else if("ru".equals(owner.preferences.localeCode)) russianItem.setSelected(true);
		else if("ar".equals(owner.preferences.localeCode)) arabicItem.setSelected(true);
	}

	/**
	 * Closing or cancelling needs no work, because menuSelected recomputes the check on every
	 * opening.
	 */
	public void menuDeselected(MenuEvent e) { }

	public void menuCanceled(MenuEvent e) { }

}
