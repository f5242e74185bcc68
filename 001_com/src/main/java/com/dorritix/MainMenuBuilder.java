/*
 * Builds and maintains the main window's menu bar and creates the individual menus for
 * MenuBuilderInterface callers. setupMenus runs in two passes: viewMode 0 creates the bar and the
 * top menus, and a later call finishes the bar with the skin, window and help menus plus global
 * plugin items. loadModuleMenus and removeModuleMenus swap the items of the current view's panel
 * in and out of the standard menus. setModuleActions replaces the whole bar with module components
 * and uses savedComponents to restore it. clearMenus undoes all of this before the bar is rebuilt.
 */
package com.dorritix;

import app.contacts.UserPreferences;

import com.dorritix.UnloadableModules.UnloadableModulesInterface;
import com.dorritix.autoupdate.PluginEntry;
import com.dorritix.core.AbstractApplication;
import com.dorritix.data.ModuleActionComponentData;
import com.dorritix.ui.ActionMenuBar;
import com.dorritix.ui.ActionMenuItem;
import com.dorritix.ui.LocalizedAction;
import com.dorritix.ui.ModuleMenu;
import com.dorritix.ui.PopupSeparator;
import com.dorritix.services.MenuBuilderInterface;
import com.dorritix.services.WindowMenuInterface;
import com.dorritix.utils.SystemUtils;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.JMenu;
import javax.swing.event.MenuListener;

public final class MainMenuBuilder implements MenuBuilderInterface {

    /**
     * getItemCount reports the size of this list, and clearMenus empties it.
     */
    final ArrayList<WindowMenu> entries = new ArrayList<>();
    ArrayList extraEntries;
    // the themes offered to the user (ThemeDescriptor), filled by WebDev.loadThemes
    ArrayList themes;

    /**
     * The default locale's language code, read once when the class loads.
     */
    static final String language = Locale.getDefault().getLanguage();
    ActionMenuBar menuBar;
    /**
     * Top-level menus created in the viewMode 0 pass; the later pass appends them to the bar in
     * list order. clearMenus does not empty this list.
     */
    private final ArrayList topMenus = new ArrayList();
    private ActionMenuItem exitItem;
    ModuleMenu fileMenu;
    ModuleMenu viewMenu;
    ModuleMenu messengerMenu;
    ModuleMenu toolsMenu;
    ModuleMenu helpMenu;
    ModuleMenu goMenu;
    ModuleMenu toolbarsMenu;
    private ModuleMenu skinMenu;
    private WindowMenuInterface windowMenu;

    private MenuListener menuListener;

    /**
     * Set from MacSpecial.initialize; when true, this class leaves out the Exit and About items
     * and FileMenuBuilder may leave out Preferences.
     */
    boolean macSpecialEnabled = false;
    MacSpecial macSpecial;

    /**
     * Snapshot of the bar's normal components, taken before setModuleActions replaced them; null
     * means the bar holds its normal contents.
     */
    private Component[] savedComponents = null;
    /**
     * Items added for the current view's panel; null means there is nothing to remove.
     */
    private List moduleMenuData = null;

    final WebDev webDev;
    final AbstractApplication application;
    final UserPreferences preferences;

    public MainMenuBuilder(WebDev webDev, AbstractApplication application, UserPreferences preferences){
        this.webDev = webDev;
        this.application = application;
        this.preferences = preferences;
    }

    /**
     * A call with viewMode 0 creates the bar and top menus; any other value completes them. The
     * second pass relies on menuBar, toolsMenu, topMenus and menuListener from the first, so a
     * viewMode 0 call must come first.
     */
    void setupMenus(int viewMode, boolean includeMenus) {

        if (viewMode == 0) {
            menuBar = new ActionMenuBar();
            webDev.setJMenuBar(menuBar);

            if (SystemUtils.isMacOs()) {
                // A MacSpecial that fails to initialize is dropped, and macSpecialEnabled stays
                // false.
                macSpecial = new MacSpecial();
                macSpecialEnabled = macSpecial.initialize(webDev);
                if (!macSpecialEnabled)
                    macSpecial = null;
            }

            topMenus.add(fileMenu = createFileMenu(true, true, true, true));
            topMenus.add(viewMenu = createViewMenu());
            toolbarsMenu = new ModuleMenu("Resources/LocaleInfo", "Toolbars", "ToolbarsMenuAction", false);
            // Toolbars goes at index 0, above the items that createViewMenu added.
            viewMenu.add(toolbarsMenu,0);
            messengerMenu = new ModuleMenu("Resources/LocaleInfo", "Messenger", "MessengerMenuAction", true);
            goMenu = new ModuleMenu("Resources/LocaleInfo", "GoMenu", "GoMenuAction", true);
            topMenus.add(viewMenu);
            topMenus.add(messengerMenu);
            topMenus.add(goMenu);

            topMenus.add(toolsMenu = createToolsMenu());

            // Exit is left out when the Mac integration is active.
            if (!macSpecialEnabled) {
                fileMenu.add(new PopupSeparator());
                exitItem = new ActionMenuItem(LocalizedAction.createSharedAction(
                        "Resources/LocaleInfo", "Exit", "ExitAction", webDev));
                fileMenu.add(exitItem);
            }

            // A single listener serves all these menus and tells them apart by the event source.
            menuListener = new MenuSelectionListener(this);

            fileMenu.addMenuListener(menuListener);
            viewMenu.addMenuListener(menuListener);
            toolbarsMenu.addMenuListener(menuListener);
            messengerMenu.addMenuListener(menuListener);
            goMenu.addMenuListener(menuListener);
            toolsMenu.addMenuListener(menuListener);
        }
        else {
            skinMenu = createSkinMenu();
            // The skin menu is created either way but attached only off macOS, or on macOS 10.5.0
            // and later.
            if (!SystemUtils.isMacOs() || SystemUtils.isMacOsVersionAtLeast(10, 5, 0)) {
                toolsMenu.add(skinMenu);
            }

            windowMenu = getWindowMenuHandler(webDev, true, false);

            // The top menus enter the bar in the order they were added to topMenus, followed by
            // the window and help menus.
            Iterator it = topMenus.iterator();
            while(it.hasNext()){
                menuBar.add((ModuleMenu)it.next());
            }

            if (windowMenu != null)
                menuBar.add(windowMenu.getWindowMenu());

            helpMenu = createHelpMenu();
            menuBar.add(helpMenu);

            // Help is created in this pass, so it gets the shared listener here.
            helpMenu.addMenuListener(menuListener);

            //add items to menu, now that they have been provisionally built
            List<PluginEntry> pluginsList = Arrays.asList(webDev.getUnloadableModules().getModules());

            // Only available plugins contribute. The first argument true marks their items as
            // global, matching removeMenuItem(true) in clearMenus.
            for(PluginEntry data : pluginsList) {
                if (data.isAvailable()) {
                    List<ModuleActionComponentData> itemsList = (List<ModuleActionComponentData>) data.getItems();
                    //may be null
                    if (itemsList != null) {
                        for (ModuleActionComponentData item : itemsList) {
                            item.addMenuItem(
                                            true, menuBar, fileMenu, null, viewMenu,
                                            toolbarsMenu, goMenu, toolsMenu, helpMenu, messengerMenu);
                        }
                    }
                }
            }
        }
    }

    /**
     * Needed after bar components are added or removed, so that layout and painting catch up.
     */
    private void revalidateMenuBar() {
        menuBar.validate();
        menuBar.repaint();
    }

    /**
     * A null array restores the normal bar; any other array replaces the bar with the given
     * components. The normal contents are saved only on the first replacement, so two calls in a
     * row keep the original snapshot, and a later null call restores the real menus rather than
     * the previous module's components.
     */
    public void setModuleActions(ModuleActionComponentData[] componentData) {
        // View-specific items are dropped in every case before the bar changes.
        removeModuleMenus();

        //if null, then component data is being removed, so just rebuild basic menu bar
        if (componentData == null) {
            if (savedComponents != null) {
                menuBar.removeAll();
                for (Component component : savedComponents) {
                    menuBar.add(component);
                }

                savedComponents = null;
            }

            revalidateMenuBar();
            return;
        }

        if (savedComponents == null)
            savedComponents = menuBar.getComponents();

        menuBar.removeAll();
        for (ModuleActionComponentData data : componentData) {
            menuBar.add(data.getComponent());
            // Each component takes the frame's component orientation so it matches the rest of the
            // window.
            data.getComponent().applyComponentOrientation(webDev.getComponentOrientation());
        }

        revalidateMenuBar();
    }

    /**
     * Replaces the view-specific items with those of the current view's selected panel. The normal
     * bar is restored first, so the items go into the standard menus even after setModuleActions
     * has swapped them out.
     */
    void loadModuleMenus(UnloadableModulesInterface unloadableModules) {
        removeModuleMenus();

        // Mini mode means the low three bits equal 3, for example layoutMode 3 or 35, and shows no
        // module items; with no current view, the list stays null as removeModuleMenus left it.
        if ((preferences.layoutMode & 7) == 3) {     //mini mode
            moduleMenuData = null;
        } else if (webDev.currentView != null) {
            moduleMenuData = unloadableModules.getItemList(
                    unloadableModules.getPanelIndex(webDev.currentView.getSelectedPanel())
                );
        }

        if (savedComponents != null) {
            menuBar.removeAll();
            for (Component component : savedComponents) {
                menuBar.add(component);
            }

            savedComponents = null;
        }

        //add new entries to menu
        if (moduleMenuData != null) {
            for (ModuleActionComponentData data : (List<ModuleActionComponentData>) moduleMenuData) {
                // false marks these items as view-specific, so removeModuleMenus can take them out
                // with removeMenuItem(false).
                data.addMenuItem(
                    false, menuBar, fileMenu, null, viewMenu,
                    toolbarsMenu, goMenu, toolsMenu, helpMenu, messengerMenu);

                data.getComponent().applyComponentOrientation(webDev.getComponentOrientation());
            }
        }

        revalidateMenuBar();
    }

    void removeModuleMenus() {
        if (moduleMenuData == null)
            return;

        //remove view-specific menu items
        for (ModuleActionComponentData nextItem : (List<ModuleActionComponentData>) moduleMenuData) {
            nextItem.removeMenuItem(false);
        }

        // Cleared so that a second call does not remove the same items again.
        moduleMenuData = null;
    }

    /**
     * Tears the bar down in order: global plugin items, then view-specific items, the skin menu
     * and the messenger contents, and finally every bar component. The menus in topMenus survive,
     * so a later second-pass setupMenus puts them back.
     */
    void clearMenus() {
        //remove global menu items
        List pluginsList = Arrays.asList(webDev.getUnloadableModules().getModules());
        Iterator it = pluginsList.iterator();
        PluginEntry data;
        while(it.hasNext()){
            data = (PluginEntry)it.next();
            if (data.isAvailable()) {
                List itemsList = data.getItems();
                //may be null
                if (itemsList != null) {
                    Iterator it2 = itemsList.iterator();
                    ModuleActionComponentData item;
                    while(it2.hasNext()){
                        item = (ModuleActionComponentData)it2.next();
                        item.removeMenuItem(true);
                    }
                }
            }
        }

        //remove default menu items
        removeModuleMenus();
        toolsMenu.remove(skinMenu);
        messengerMenu.removeAll();

        entries.clear();
        skinMenu = null;
        windowMenu = null;

        //remove menus
        menuBar.removeAll();
    }

    int getItemCount() {
        return entries.size();
    }

    void setViewMode(int newMode) {
        // Window cleanup runs first, and its result is passed to showLayout.
        webDev.showLayout(newMode, webDev.cleanupWindows(), false);
    }

    /**
     * Creates View menu.
     */
    public ModuleMenu createViewMenu() {
        final ModuleMenu menu = new ModuleMenu("Resources/LocaleInfo", "View", "ViewMenuAction", true);
        final ModuleMenu submenu = new ModuleMenu("Resources/LocaleInfo", "Text_Size", "TextSizeMenuAction", false);

        // The leading separator divides the Toolbars menu, which setupMenus inserts at index 0 on
        // the main bar, from the text-size items.
        menu.add(new PopupSeparator());
        menu.add(submenu);
        menu.add(new ActionMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "ShowMyDayPanel", "ShowMyDayPanelAction", webDev)));

        submenu.add(new ActionMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "Increase", "IncreaseTextSizeAction", webDev)));
        submenu.add(new ActionMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "Decrease", "DecreaseTextSizeAction", webDev)));
        submenu.add(new PopupSeparator());
        submenu.add(new ActionMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "Normal_Size", "NormalTextSizeAction", webDev)));

        return menu;
    }

    /**
     * Creates File menu.
     */
    public ModuleMenu createFileMenu(boolean enabledPOP3, boolean enabledWAB, boolean enabledTASK, boolean enabledCAL) {
        // The builder stays alive as the menu's listener and as the Undo and Work Offline target,
        // so only the menu is returned.
        FileMenuBuilder menu = new FileMenuBuilder(this, enabledPOP3, enabledWAB, enabledTASK, enabledCAL);
        return menu.getMenu();
    }

    /**
     * Creates File menu without import/export items.
     */
    public ModuleMenu createDefaultFileMenu() {
        // All four flags are false, so there are no import, export or mail merge items.
        return createFileMenu(false, false, false, false);
    }

    /**
     * Creates Tools menu.
     */
    public ModuleMenu createToolsMenu() {
        ToolsMenu tm = new ToolsMenu(this);
        return tm.getMenu();
    }

    public ModuleMenu createNavigationMenu() {
        final LocaleMenu menu = new LocaleMenu(this);
        return menu.getLocaleMenu();
    }

    /**
     * Creates Skins menu.
     *
     */
    public ModuleMenu createSkinMenu() {
        return new SkinMenu(this).getSkinMenu();
    }

     /**
     * Creates Layout menu.
     */
    public ModuleMenu createLayoutMenu() {
        return new LayoutMenuBuilder(this).getMenu();
    }

    /**
     * Creates Window menu.
     */
    @Override
    public WindowMenuInterface getWindowMenuHandler(Frame parent, boolean isMDICompliant, boolean usingMacHandlers) {
        return new WindowMenu(this, parent, isMDICompliant, usingMacHandlers);
    }

    /**
     * Creates Help menu.
     */
    public ModuleMenu createHelpMenu() {
        final ModuleMenu menu = new ModuleMenu("Resources/LocaleInfo", "Help", "HelpMenuAction", true);

        final ActionMenuItem homeMenuItem = new ActionMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "UVC_Home_Page", "HomePageAction", webDev));
        final ActionMenuItem helpMenuItem = new ActionMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "Online_Help", "OnlineHelpAction", webDev));
        final ActionMenuItem tutorialsMenuItem = new ActionMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "Online_Tutorials", "TutorialsAction", webDev));
        final ActionMenuItem newsMenuItem = new ActionMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "WhatsNewButton", "WhatsNewAction", webDev));
        final ActionMenuItem forumMenuItem = new ActionMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "Online_Forum", "ForumAction", webDev));
        final ActionMenuItem tipMenuItem = new ActionMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "Tip_of_the_Day...", "TipAction", webDev));
        final ActionMenuItem subscribeMenuItem = new ActionMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "Subscribe_to_UVC_Gold...", "SubscribeGoldAction", webDev));
        final ActionMenuItem suggestionsMenuItem = new ActionMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "Feedback...", "FeedbackAction", webDev));

        // Subscribed users see file-server hosting in place of the subscribe item, in the same
        // position.
        boolean isSubscribed = preferences.isSubscribedUser("GOLD1", false, null, null);
        if (isSubscribed) {
            subscribeMenuItem.setAction(LocalizedAction.createSharedAction("Resources/LocaleInfo", "File_Server_Hosting_Packages...", "SubscribeFileServerAction", webDev));
        }

        menu.add(homeMenuItem);
        menu.add(helpMenuItem);
        menu.add(tutorialsMenuItem);
        menu.add(newsMenuItem);

        // Forum appears only when a non-empty forum path is configured.
        if (webDev.appConfig.forumPath != null && webDev.appConfig.forumPath.length() > 0) {
            menu.add(forumMenuItem);
        }

        menu.add(new PopupSeparator());
        menu.add(tipMenuItem);
        menu.add(new PopupSeparator());

        menu.add(subscribeMenuItem);
        menu.add(suggestionsMenuItem);

        // Update checks are offered only in standalone installs.
        if (webDev.appConfig.standalone) {
            menu.add(new PopupSeparator());
            menu.add(new ActionMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "Check_for_updates...", "CheckUpdatesAction", webDev)));
        }

        // About is left out when the Mac integration is active, as Exit is in setupMenus.
        if (!macSpecialEnabled) {
            menu.add(new PopupSeparator());
            menu.add(new ActionMenuItem(LocalizedAction.createSharedAction("Resources/LocaleInfo", "About_UVC", "AboutAction", webDev)));
        }

        return menu;
    }

    /**
     * Each interface getter builds a new menu on every call rather than returning the menus
     * already on the bar.
     */
    @Override
    public JMenu getViewMenu() {
        return createViewMenu();
    }

    @Override
    public JMenu getToolsMenu() {
        return createToolsMenu();
    }

    @Override
    public JMenu getLayoutMenu() {
        return createLayoutMenu();
    }

    @Override
    public JMenu getSkinMenu() {
        return createSkinMenu();
    }

    @Override
    public JMenu getHelpMenu() {
        return createHelpMenu();
    }

    @Override
    public JMenu getFileMenu() {
        return createDefaultFileMenu();
    }
}
