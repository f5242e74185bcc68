/*
 * Builds and maintains the main window's Swing menu bar in two phases, both driven by buildMenus.
 * Phase 0 creates the bar and the top-level menus; a later call puts them on the bar and adds the
 * window menu, the Help menu and module items. Module menus can then replace the whole bar
 * (setModuleComponents) or be merged into the standard menus (addModuleMenuItems). Both share
 * savedComponents, which holds the original bar for restoring. clearMenus removes module items,
 * the skin menu and everything on the bar. The public create and get methods build new, unattached
 * menus on each call.
 */
package com.dorritix;

import app.prefs.UserSettings;

import com.dorritix.UnloadableModules.UnloadableModulesInterface;
import com.dorritix.core.AbstractApplication;
import com.dorritix.data.ModuleActionComponentData;
import com.dorritix.richtext.ActionFactory;
import com.dorritix.richtext.LocalizedMenu;
import com.dorritix.richtext.LocalizedMenuItem;
import com.dorritix.richtext.MenuSeparator;
import com.dorritix.richtext.SafeMenuBar;
import com.dorritix.services.MenuBuilderInterface;
import com.dorritix.services.WindowMenuInterface;
import com.dorritix.update.ModuleInfo;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JMenu;
import javax.swing.event.MenuListener;

/**
 * Builds the menu system.
 */
public final class MenuBuilder implements MenuBuilderInterface {

   ArrayList menuItems = new ArrayList();
   ArrayList extraItems;
   /**
    * Fixed once, when the class loads, from the default locale at that moment.
    */
   final static String language = Locale.getDefault().getLanguage();
   SafeMenuBar menuBar;
   /**
    * Top-level menus collected in phase 0; they are added to the bar, in list order, only in the
    * later phase.
    */
   private ArrayList topLevelMenus = new ArrayList();
   private LocalizedMenuItem exitItem;
   LocalizedMenu fileMenu;
   LocalizedMenu viewMenu;
   LocalizedMenu messengerMenu;
   LocalizedMenu toolsMenu;
   LocalizedMenu helpMenu;
   LocalizedMenu goMenu;
   LocalizedMenu toolbarsMenu;
   private LocalizedMenu skinMenu;
   private WindowMenuInterface windowMenu;
   private MenuListener menuListener;
   /**
    * Set only after the Mac integration class has loaded and initialized. While set, Exit and
    * About are left out of the File and Help menus.
    */
   boolean macSpecialActive = false;
   MacSpecialInterface macSpecial;
   /**
    * The bar's original components, held while module components replace them; null means the bar
    * shows its own menus.
    */
   private Component[] savedComponents = null;
   /**
    * Items the active module added through addModuleMenuItems; null when none are installed.
    */
   private java.util.List moduleMenuItems = null;
   WebDev webDev;
   AbstractApplication application;
   UserSettings userAccount;

   public MenuBuilder(WebDev webDev, AbstractApplication application, UserSettings userAccount) {
      this.webDev = webDev;
      this.application = application;
      this.userAccount = userAccount;
   }

   /**
    * A timing of 0 must run before any other value, because the later phase uses the menuBar,
    * toolsMenu and menuListener created here.
    */
   void buildMenus(int timing, boolean forceInit) {
      if (timing == 0) {
         menuBar = new SafeMenuBar();
         webDev.setJMenuBar(menuBar);

         // On Mac the integration class is loaded by name through reflection. If loading or
         // initializing fails, macSpecial is null and macSpecialActive stays false, so the
         // ordinary Exit item is added below.
         if (SystemUtils.isMac()) {
            try {
               macSpecial = (MacSpecialInterface) getClass().getClassLoader().loadClass("com.dorritix.MacSpecial").newInstance();
               macSpecial.initialize(webDev);
               macSpecialActive = true;
               macSpecial.setMenuBar(menuBar);
            } catch (Throwable e) {
               UVCLogger.logException(e, "WebDevMenuBuilder.initializeMenus: " + e, false);
               macSpecial = null;
            }
         }

         topLevelMenus.add(fileMenu = createFileMenu(true, true, true, true));
         topLevelMenus.add(viewMenu = createViewMenu());
         toolbarsMenu = new LocalizedMenu("Resources/LocaleInfo", "Toolbars", "ToolbarsMenuAction", false);
         // Toolbars is inserted at index 0 of the View menu, above the items createViewMenu added.
         viewMenu.add(toolbarsMenu, 0);
         messengerMenu = new LocalizedMenu("Resources/LocaleInfo", "Messenger", "MessengerMenuAction", true);
         goMenu = new LocalizedMenu("Resources/LocaleInfo", "GoMenu", "GoMenuAction", true);
         topLevelMenus.add(viewMenu);
         topLevelMenus.add(messengerMenu);
         topLevelMenus.add(goMenu);

         topLevelMenus.add(toolsMenu = createToolsMenu());

         if (!macSpecialActive) {
            fileMenu.add(new MenuSeparator());
            exitItem = new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "Exit", "ExitAction", webDev));
            fileMenu.add(exitItem);
         }

         // One listener instance is shared by every standard menu; the Help menu gets it in the
         // later phase.
         menuListener = new MenuSelectionListener(this);
         fileMenu.addMenuListener(menuListener);

         viewMenu.addMenuListener(menuListener);
         toolbarsMenu.addMenuListener(menuListener);
         messengerMenu.addMenuListener(menuListener);
         goMenu.addMenuListener(menuListener);
         toolsMenu.addMenuListener(menuListener);
      } else {
         skinMenu = createSkinMenu();

         // The skin menu goes into Tools except on Mac versions older than 10.5.
         if (!SystemUtils.isMac() || SystemUtils.isMacVersionAtLeast(10.5f, 0)) {
            toolsMenu.add(skinMenu);
         }

         windowMenu = getWindowMenuHandler(webDev, true, false);

         // Menus go onto the bar in the order collected, then the window menu if present, then
         // Help, which therefore comes last.
         for (LocalizedMenu menu : (ArrayList<LocalizedMenu>) topLevelMenus) {
            menuBar.add(menu);
         }

         if (windowMenu != null) {
            menuBar.add(windowMenu.getWindowMenu());
         }

         menuBar.add(helpMenu = createHelpMenu());
         helpMenu.addMenuListener(menuListener);

         // Each available module's component data puts its items into the standard menus. The true
         // flag passed here is the same one clearMenus passes when it removes them.
         ModuleInfo[] modules = webDev.getModuleManager().getModules();
         List l;

         for (int i = 0; i < modules.length; i++) {
            if (modules[i].isAvailable() && modules[i].getClassPaths() != null) {
               l = modules[i].getClassPaths();

               for (ModuleActionComponentData mi : (List<ModuleActionComponentData>) l) {
                  mi.addMenuItem(true, menuBar, fileMenu, null, viewMenu, toolbarsMenu, goMenu, toolsMenu, helpMenu, messengerMenu);
               }
            }
         }
      }
   }

   private void refreshMenuBar() {
      menuBar.validate();
      menuBar.repaint();
   }

   /**
    * Replaces the bar with the given module components, or, given null, puts back the saved
    * original bar. Only the first replacement saves the bar's components; later ones keep that
    * saved set, so a null call returns to the standard menus and not to an earlier module's.
    */
   public void setModuleComponents(ModuleActionComponentData[] components) {
      removeModuleMenuItems();

      if (components == null) {
         if (savedComponents != null) {
            menuBar.removeAll();

            for (int i = 0; i < savedComponents.length; i++) {
               menuBar.add(savedComponents[i]);
            }

            savedComponents = null;
         }

         refreshMenuBar();
         return;
      }

      if (savedComponents == null) {
         savedComponents = menuBar.getComponents();
      }

      menuBar.removeAll();

      for (ModuleActionComponentData component : components) {
         menuBar.add(component.getComponent());
         // Each component takes the window's orientation so right-to-left layouts match the rest
         // of the window.
         component.getComponent().applyComponentOrientation(webDev.getComponentOrientation());
      }

      refreshMenuBar();
   }

   /**
    * Installs the active module's contact-list components into the standard menus. Any full-bar
    * replacement is undone first, so the items go into the original menus. When the low three bits
    * of accountType equal 3 (accountType 11, binary 1011, gives 3), nothing is added. With no
    * active module the list stays null, since removeModuleMenuItems cleared it.
    */
   void addModuleMenuItems(UnloadableModulesInterface unloadableModulesInterface) {
      removeModuleMenuItems();

      if ((userAccount.accountType & 7) == 3) {
         moduleMenuItems = null;
      } else if (webDev.activeModule != null) {
         moduleMenuItems = unloadableModulesInterface.getContactLists(unloadableModulesInterface.getModule(webDev.activeModule.getId()));
      }

      if (savedComponents != null) {
         menuBar.removeAll();

         for (int i = 0; i < savedComponents.length; i++) {
            menuBar.add(savedComponents[i]);
         }

         savedComponents = null;
      }

      if (moduleMenuItems != null) {
         for (ModuleActionComponentData component : (List<ModuleActionComponentData>) moduleMenuItems) {
            component.addMenuItem(false, menuBar, fileMenu, null, viewMenu, toolbarsMenu, goMenu, toolsMenu, helpMenu, messengerMenu);
            component.getComponent().applyComponentOrientation(webDev.getComponentOrientation());
         }
      }

      refreshMenuBar();
   }

   /**
    * Removes the items added by addModuleMenuItems, using the same false flag they were added
    * with. A second call does nothing because the list has been cleared.
    */
   void removeModuleMenuItems() {
      if (moduleMenuItems == null) {
         return;
      }

      for (ModuleActionComponentData component : (List<ModuleActionComponentData>) moduleMenuItems) {
         component.removeMenuItem(false);
      }

      moduleMenuItems = null;
   }

   /**
    * Removes the items of every available module, removes the active module's items and the skin
    * menu, empties the Messenger menu, and strips the bar. The skin and window menus are forgotten
    * so the later buildMenus phase can create them again.
    */
   void clearMenus() {
      ModuleInfo[] ml = webDev.getModuleManager().getModules();
      java.util.List l;

      for (int i = 0; i < ml.length; i++) {
         if (ml[i].isAvailable() && ml[i].getClassPaths() != null) {
            l = ml[i].getClassPaths();

            for (ModuleActionComponentData mi : (List<ModuleActionComponentData>) l) {
               mi.removeMenuItem(true);
            }
         }
      }

      removeModuleMenuItems();
      toolsMenu.remove(skinMenu);
      messengerMenu.removeAll();
      menuItems.clear();
      skinMenu = null;
      windowMenu = null;
      menuBar.removeAll();
   }

   private void switchMode(int newMode) {
      webDev.changeMode(newMode, webDev.getCurrentMode(), false);
   }

   /**
    * Creates our View menu, which is the second item on the menu bar.
    *
    */
   public LocalizedMenu createViewMenu() {
      // The leading separator ends up below the Toolbars submenu that buildMenus inserts at index
      // 0.
      LocalizedMenu viewMenu = new LocalizedMenu("Resources/LocaleInfo", "View", "ViewMenuAction", true);
      LocalizedMenu sizeSubmenu = new LocalizedMenu("Resources/LocaleInfo", "Text_Size", "TextSizeMenuAction", false);
      viewMenu.add(new MenuSeparator());
      viewMenu.add(sizeSubmenu);

      viewMenu.add(new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "ShowMyDayPanel", "ShowMyDayPanelAction", webDev)));

      sizeSubmenu.add(new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "Increase", "IncreaseTextSizeAction", webDev)));
      sizeSubmenu.add(new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "Decrease", "DecreaseTextSizeAction", webDev)));
      sizeSubmenu.add(new MenuSeparator());
      sizeSubmenu.add(new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "Normal_Size", "NormalTextSizeAction", webDev)));

      return viewMenu;
   }

   public LocalizedMenu createFileMenu(boolean importMenu, boolean exportMenu, boolean accountMenu, boolean changePasswordMenu) {
      // The listener object builds the File menu itself; the four flags are passed through to it
      // unchanged.
      FileMenuListener fml = new FileMenuListener(this, importMenu, exportMenu, accountMenu, changePasswordMenu);
      return fml.getFileMenu();
   }

   public LocalizedMenu createSimpleFileMenu() {
      // The same File menu with all four optional flags off.
      return createFileMenu(false, false, false, false);
   }

   public LocalizedMenu createToolsMenu() {
      ToolsMenuListener tml = new ToolsMenuListener(this);
      return tml.getToolsMenu();
   }

   public LocalizedMenu createSecondaryMenu() {
      LocaleMenuListener lml = new LocaleMenuListener(this);
      return lml.getLocaleMenu();
   }

   public LocalizedMenu createSkinMenu() {
      SkinMenuListener sml = new SkinMenuListener(this);
      return sml.getSkinMenu();
   }

   public LocalizedMenu createLayoutMenu() {
      LayoutMenuListener lml = new LayoutMenuListener(this);
      return lml.getLayoutMenu();
   }

   public WindowMenuInterface getWindowMenuHandler(Frame wd, boolean enableGotoItem, boolean showBringAllToFront) {
      // Returns a new window menu on each call.
      return new com.dorritix.WindowMenu(this, wd, enableGotoItem, showBringAllToFront);
   }

   /**
    * Creates our Help menu, which is the last item on the menu bar.
    *
    */
   public LocalizedMenu createHelpMenu() {
      LocalizedMenu helpMenu = new LocalizedMenu("Resources/LocaleInfo", "Help", "HelpMenuAction", true);
      LocalizedMenuItem homePageItem = new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "UVC_Home_Page", "HomePageAction", webDev));
      LocalizedMenuItem helpItem = new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "Online_Help", "OnlineHelpAction", webDev));
      LocalizedMenuItem tutorialItem = new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "Online_Tutorials", "TutorialsAction", webDev));
      LocalizedMenuItem forumItem = new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "Online_Forum", "ForumAction", webDev));
      LocalizedMenuItem todItem = new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "Tip_of_the_Day...", "TipAction", webDev));
      LocalizedMenuItem subItem = new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "Subscribe_to_UVC_Gold...", "SubscribeGoldAction", webDev));
      LocalizedMenuItem feedbackItem = new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "Feedback...", "FeedbackAction", webDev));

      // Gold users see the file-server hosting offer in place of the subscription action, in the
      // same menu position.
      if (userAccount.isGoldUser("GOLD1", false, null, null)) {
         subItem.setAction(ActionFactory.getOrCreate("Resources/LocaleInfo", "File_Server_Hosting_Packages...", "SubscribeFileServerAction", webDev));
      }

      helpMenu.add(homePageItem);
      helpMenu.add(helpItem);
      helpMenu.add(tutorialItem);

      // The forum item is shown only when a non-empty forum path is configured.
      if (webDev.config.forumPath != null && webDev.config.forumPath.length() > 0) {
         helpMenu.add(forumItem);
      }

      helpMenu.add(new MenuSeparator());
      helpMenu.add(todItem);
      helpMenu.add(new MenuSeparator());
      helpMenu.add(subItem);
      helpMenu.add(feedbackItem);

      // Check for updates appears only in standalone installs.
      if (webDev.config.standalone) {
         helpMenu.add(new MenuSeparator());
         helpMenu.add(new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "Check_for_updates...", "CheckUpdatesAction", webDev)));
      }

      // About is left out while the Mac integration is active, in the same way as Exit.
      if (!macSpecialActive) {
         helpMenu.add(new MenuSeparator());
         helpMenu.add(new LocalizedMenuItem(ActionFactory.getOrCreate("Resources/LocaleInfo", "About_UVC", "AboutAction", webDev)));
      }

      return helpMenu;
   }

   /**
    * These accessors build a new menu on each call rather than returning the menus already on the
    * bar.
    */
   public JMenu getViewMenu() {
      return createViewMenu();
   }

   public JMenu getToolsMenu() {
      return createToolsMenu();
   }

   public JMenu getLayoutMenu() {
      return createLayoutMenu();
   }

   public JMenu getSkinMenu() {
      return createSkinMenu();
   }

   public JMenu getHelpMenu() {
      return createHelpMenu();
   }

   public JMenu getFileMenu() {
      return createSimpleFileMenu();
   }
}
