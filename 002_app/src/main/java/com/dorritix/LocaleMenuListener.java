/*
 * Builds the Locale menu of radio items whose action command is a language code, or an empty
 * string for automatic selection. Choosing one stores the code in userAccount.localeCode, reloads
 * the layout and saves preferences locally and remotely. Then, only if LocaleUtils.setLanguage
 * accepts the resolved language, the code reapplies component orientation and the UI, re-enters
 * the current display mode and asks the application to restart. menuSelected maps the stored code
 * back to its item each time the menu opens.
 */
package com.dorritix;

import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.LocalizedMenuItem;
import com.dorritix.richtext.LocalizedMenu;
import com.dorritix.richtext.MenuSeparator;
import com.dorritix.richtext.GoMenuItem;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.utils.LocaleUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class LocaleMenuListener implements ActionListener, MenuListener
{
	final MenuBuilder owner;

	//Locale Menu
	LocalizedMenu localeMenu;
	GoMenuItem defaultLocaleItem;
	GoMenuItem arabicItem;	
	GoMenuItem englishItem;
	GoMenuItem frenchItem;	
	GoMenuItem russianItem;

	LocaleMenuListener(MenuBuilder o)
	{
		
		
		owner=o;
		
		localeMenu = new LocalizedMenu("Resources/LocaleInfo", "Locale",null,false);
    	// The empty command marks automatic selection; actionPerformed then falls back to
    	// MenuBuilder.language.
    	defaultLocaleItem=new GoMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo","Default_(Auto-Select)", "",null));
		
		englishItem=new GoMenuItem(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo","English", Locale.ENGLISH.getLanguage(),null));
		arabicItem=new GoMenuItem(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo","Arabic", "ar",null));
		frenchItem=new GoMenuItem(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo","French", Locale.FRENCH.getLanguage(),null));
    	russianItem=new GoMenuItem(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo","Russian", "ru",null));

        // Bound to webDev and kept out of the button group, so it is not a locale choice and never
        // reaches actionPerformed here.
        LocalizedMenuItem helpTranslateItem=new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/MainPackage/LocaleInfo","Help_Translate_UVC", "HelpTranslateAction",owner.webDev));

        ButtonGroup bg=new ButtonGroup();
    	bg.add(defaultLocaleItem);
    	bg.add(englishItem);
    	bg.add(arabicItem);
    	bg.add(frenchItem);
        bg.add(russianItem);

        localeMenu.add(defaultLocaleItem);
    	localeMenu.add(new MenuSeparator());
    	localeMenu.add(englishItem);
    	localeMenu.add(arabicItem);
    	localeMenu.add(frenchItem);
    	localeMenu.add(russianItem);

        localeMenu.add(new MenuSeparator());
        localeMenu.add(helpTranslateItem);

        defaultLocaleItem.addActionListener(this);
    	englishItem.addActionListener(this);
    	arabicItem.addActionListener(this);
    	frenchItem.addActionListener(this);
    	russianItem.addActionListener(this);

        localeMenu.addMenuListener(this);
	}
	
	public LocalizedMenu getLocaleMenu()
	{

		return localeMenu;
	}

	public void actionPerformed(ActionEvent arg0)
	{	GoMenuItem source=(GoMenuItem)arg0.getSource();
		// The item's command becomes the stored code; the French item, for example, stores
		// Locale.FRENCH's language "fr".
		owner.userAccount.localeCode=source.getActionCommand();
		owner.webDev.reloadLayout(false,true);

		owner.webDev.savePreferences(UserPreferenceDataInterface.StoreType.LOCALSTORE, false);
		owner.webDev.savePreferences(UserPreferenceDataInterface.StoreType.REMOTESTORE, false);
		// An empty code resolves to MenuBuilder.language. If setLanguage returns false, the code
		// and saved preferences stay changed but nothing further is applied.
		if (LocaleUtils.setLanguage(owner.userAccount.localeCode.length()>0?owner.userAccount.localeCode:MenuBuilder.language))
        {

            com.dlsc.djt.I.a(new Locale(owner.userAccount.localeCode.length()>0?owner.userAccount.localeCode:MenuBuilder.language));

			// The flag is true only while orientation, UI and display mode are reapplied, and is
			// cleared right after.
			LocaleUtils.localeChanged=true;
		    owner.webDev.applyComponentOrientation(LocaleUtils.getComponentOrientation());
		    owner.webDev.updateUI();
		    
		    owner.switchMode(owner.userAccount.displayMode);
		    LocaleUtils.localeChanged=false;
		    		    
		     // Ends with a restart request that carries the localized notice.
		     owner.application.restartApp(null,LocaleUtils.getString("Resources/LocaleInfo","LocaleSelectionRestartNeeded"));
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
		// Null or empty means automatic selection. A code matching none of the branches below
		// leaves the selection unchanged.
		if (owner.userAccount.localeCode==null || owner.userAccount.localeCode.length()==0)
		{

			defaultLocaleItem.setSelected(true);
    	}else if (Locale.ENGLISH.getLanguage().equals(owner.userAccount.localeCode))
		{

			englishItem.setSelected(true);
		}else if (Locale.FRENCH.getLanguage().equals(owner.userAccount.localeCode))
		{

			frenchItem.setSelected(true);
		}else if ("ru".equals(owner.userAccount.localeCode))
		{

			russianItem.setSelected(true);
      }else if ("ar".equals(owner.userAccount.localeCode))
      {

          arabicItem.setSelected(true);
      }
	}
	
	
}
