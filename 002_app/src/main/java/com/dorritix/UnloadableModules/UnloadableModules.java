package com.dorritix.UnloadableModules;

import model.AccessInfo;
import model.Attachments;
import model.SuggestedContact;

import contacts.ComposeDialog;
import contacts.ContactWindow;
import contacts.ContactsModule;
import contacts.NCLogon;
import contacts.NCSettings;

import com.dorritix.WebDev;
import com.dorritix.panels.PanelsData;
import com.dorritix.core.ApplicationInterface;
import com.dorritix.registry.ModuleEntry;
import com.dorritix.data.ContactInfoData;
import com.dorritix.data.ContactInfoNodeData;
import com.dorritix.data.EmailInfoData;
import com.dorritix.module.ModuleActionComponentsInterface;
import com.dorritix.module.PluggableModuleInterface;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.services.AddressBookModuleInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.utils.UVCLogger;

import calendar.CalendarModule;
import calendar.IcalenderConch;
import calendar.IWCProperties;

import groups.module.GroupModule;

import extension.ExtensionModule;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import mail.MailModule;
import mail.ImapLogin;

/**
 * Creates built-in modules directly and loads the rest by class name, then fans lifecycle, menu,
 * panel and contact calls out over the loaded entries.
 */
public class UnloadableModules implements UnloadableModulesInterface {

    private ModuleEntry[] pluggableModules;
    ModuleEntry[] loadedModules;
    ContactWindow contactWindow;

    public UnloadableModules() {
        UVCLogger.log("UM classLoader : " + getClass().getClassLoader().toString());
    }

    public void shutdownModules() {
        if (contactWindow != null) {
            contactWindow.getDetailWindow().doClose(false);
        }
        if (loadedModules != null) {
            for (int i = 0; i < loadedModules.length; i++) {
                loadedModules[i].shutdown();
            }
        }
    }

    /**
     * Throws if called before loadModules, since loadedModules is still null; inactive modules are
     * not consulted.
     */
    public boolean canExit() {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive()) {
                if (!loadedModules[i].getModule().canCloseAndExit()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only built-in, enabled entries with ids 0, 2, 4, 5 or 6 get a module; other built-in ids are
     * skipped without menu setup.
     */
    public void initModules(WebDev webDev, GlobalPoolInterface gp, ModuleEntry[] pluggableModules) {
        this.pluggableModules = pluggableModules;

        for (int i = 0; i < pluggableModules.length; i++) {
            if (pluggableModules[i].isBuiltIn() && pluggableModules[i].isEnabled()) {

                int moduleId = 0;
                moduleId = pluggableModules[i].getModuleId();
                if (moduleId == 0) {
                    pluggableModules[i].setModule(new ContactsModule(webDev, gp, webDev.getApplication()));
                } else if (moduleId == 2) {
                    pluggableModules[i].setModule(new MailModule(webDev, gp, webDev.getApplication()));
                } else if (moduleId == 5) {
                    pluggableModules[i].setModule(new ExtensionModule(webDev, gp, webDev.getApplication()));
                } else if (moduleId == 4) {
                    pluggableModules[i].setModule(new CalendarModule(webDev, gp, webDev.getApplication()));
                } else if (moduleId == 6) {
                    pluggableModules[i].setModule(new GroupModule(webDev, gp, webDev.getApplication()));
                } else {
                    continue;
                }

                // Phase one menu and toolbar items are set as soon as each module exists, before
                // any module is initialized.
                ModuleActionComponentsInterface MACI = pluggableModules[i].getModule().getModuleActionComponentsInterface();
                if (MACI != null) {
                    pluggableModules[i].setMainMenuItems(MACI.setupMainMenuItems(ModuleActionComponentsInterface.LoadingPhase.PHASE1), true);
                    pluggableModules[i].setToolbarItems(MACI.setupToolbarItems(ModuleActionComponentsInterface.LoadingPhase.PHASE1), true);
                }
            }
        }

    }

    /**
     * Must run after initModules, because the result starts from its whole array, including
     * entries that got no module.
     */
    public void loadModules(WebDev webDev, GlobalPoolInterface gp, ModuleEntry[] allModules) {
        ArrayList list = new ArrayList();
        list.addAll(Arrays.asList(pluggableModules)); //start with modules initialized by initModules

        for (int i = 0; i < allModules.length; i++) {
            // Built-in entries were already added from initModules, so only enabled external
            // entries are loaded here.
            if (allModules[i].isBuiltIn() || !allModules[i].isEnabled()) {
                continue;
            }
            if (allModules[i].getClassName() == null) {
                continue;
            }
            // module 102 needs version 420 or newer
            if (allModules[i].getModuleId() == 102 && allModules[i].getVersion() < 420) {
                continue;
            }
            try {
                // Uses this class's loader so external modules resolve against the same module
                // classes.
                Class implClass = getClass().getClassLoader().loadClass(allModules[i].getClassName());
                Constructor[] constructors = implClass.getConstructors();

                // Every public constructor is tried in turn, so a class with two constructors is
                // instantiated twice and its entry added to the list twice.
                for (int j = 0; j < constructors.length; j++) {
                    PluggableModuleInterface pmi = null;

                    if (constructors[j].getParameterTypes().length == 3) {
                        pmi = (PluggableModuleInterface) constructors[j].newInstance(
                                webDev, gp, webDev.getApplication());
                    } else if (constructors[j].getParameterTypes().length == 2) {
                        pmi = (PluggableModuleInterface) constructors[j].newInstance(
                                webDev, webDev.getApplication());
                    } else if (constructors[j].getParameterTypes().length == 1) {
                        pmi = (PluggableModuleInterface) constructors[j].newInstance(
                                webDev);
                    } else {
                        // Constructors with other parameter counts fall back to the public
                        // no-argument constructor.
                        pmi = (PluggableModuleInterface) implClass.newInstance();
                    }

                    if (pmi != null) {
                        allModules[i].setModule(pmi);
                        UVCLogger.log(implClass.getName() + " Initialized");

                        //setup menuitems and toolbar items right away
                        ModuleActionComponentsInterface MACI = pmi.getModuleActionComponentsInterface();
                        if (MACI != null) {
                            allModules[i].setMainMenuItems(MACI.setupMainMenuItems(ModuleActionComponentsInterface.LoadingPhase.PHASE1), true);
                            allModules[i].setToolbarItems(MACI.setupToolbarItems(ModuleActionComponentsInterface.LoadingPhase.PHASE1), true);
                        }

                        list.add(allModules[i]);
                    }
                }

            } catch (Throwable t) {
                UVCLogger.logException(t, null, true);
                allModules[i].setEnabled(false); //failed to load module
            }
        }
        // The list is typed as ModuleEntry so the array copy cannot fail on element type.
        loadedModules = new ModuleEntry[list.size()];
        loadedModules = (ModuleEntry[]) list.toArray(loadedModules);
    }

    public ModuleEntry[] getLoadedModules() {
        return loadedModules;
    }

    /**
     * Initialization runs for every enabled entry before any phase two menu setup, so phase two
     * can rely on all modules being initialized.
     */
    public void startModules(GlobalPoolInterface gp, int flags) {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isEnabled()) {
                // flag bit 1 disables module 100
                if ((flags & 1) > 0 && loadedModules[i].getModuleId() == 100) {
                    loadedModules[i].setEnabled(false);
                    continue;
                }
                try {
                    loadedModules[i].getModule().initialize();
                } catch (Throwable t) {
                    UVCLogger.logException(t, null, true);
                }

            }
        }

        // This pass covers disabled entries too and calls getModule on each, so an entry with no
        // module throws outside the try block.
        for (int i = 0; i < loadedModules.length; i++) {
            ModuleActionComponentsInterface MACI = loadedModules[i].getModule().getModuleActionComponentsInterface();
            try {
                //init phase 2
                if (MACI != null) {
                    loadedModules[i].setMainMenuItems(MACI.setupMainMenuItems(ModuleActionComponentsInterface.LoadingPhase.PHASE2), false);
                    loadedModules[i].setToolbarItems(MACI.setupToolbarItems(ModuleActionComponentsInterface.LoadingPhase.PHASE2), false);
                }
            } catch (Throwable t) {
                UVCLogger.logException(t, null, true);
            }
        }
    }

    public void updateModulePreferences() {
        for (int i = 0; i < loadedModules.length; i++) {
            try {
                if (loadedModules[i].isActive()) {
                    loadedModules[i].getModule().updatePreferences();
                }
            } catch (Throwable t) {
                UVCLogger.logException(t, null, true);
            }
        }
    }

    public void wakeupModules() {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive()) {
                loadedModules[i].getModule().onWakeupFromSystray();
            }
        }
    }

    public void prepareOfflineOnline(boolean offline) {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive()) {
                loadedModules[i].getModule().prepareForOfflineOnline(offline);
            }
        }
    }

    public void notifyWorkingOfflineOnline(boolean offline) {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive()) {
                loadedModules[i].getModule().onWorkingOfflineOnline(offline);
            }
        }
    }

    public void notifyReconnect() {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive()) {
                loadedModules[i].getModule().reconnectNotify();
            }
        }
    }

    /**
     * Returns -1 when no active or inactive module owns the panel.
     */
    public int getModuleIdForPanel(JPanel panel) {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].getModule().getModulePanel() != null && (panel == loadedModules[i].getModule().getModulePanel().getPanel())) {
                return loadedModules[i].getModuleId();
            }
        }
        return -1;
    }

    public PluggableModuleInterface getModule(int moduleId) {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].getModuleId() == moduleId) {
                return loadedModules[i].getModule();
            }
        }
        return null;
    }

    /**
     * Returns the main menu items of the first entry with the id, despite the method name, or null
     * if none matches.
     */
    public List getModuleListById(int moduleId) {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].getModuleId() == moduleId) {
                return loadedModules[i].getMainMenuItems();
            }
        }
        return null;
    }

    /**
     * Returns the toolbar items of the first entry with the id, or null if none matches.
     */
    public List getModuleItems(int moduleId) {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].getModuleId() == moduleId) {
                return loadedModules[i].getToolbarItems();
            }
        }
        return null;
    }

    public void updateMainMenu(JMenu mainFrameMenuBarMenu, ModuleActionComponentsInterface.ParentType parentType) {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive()) {
                ModuleActionComponentsInterface MACI = loadedModules[i].getModule().getModuleActionComponentsInterface();
                try {
                    if (MACI != null) {
                        MACI.updateUIMainMenu(mainFrameMenuBarMenu, parentType);
                    }
                } catch (Throwable t) {
                    UVCLogger.logException(t, null, true);
                }
            }
        }
    }

    public void setupTheme2(Properties theme, boolean isExtern, boolean widthInherited) {
        for (int i = 0; i < loadedModules.length; i++) {
            try {
                loadedModules[i].getModule().setupTheme(theme, isExtern, widthInherited);
            } catch (Throwable t) {
                UVCLogger.logException(t, null, true);
            }
        }
    }

    public void populatePanels(PanelsData panelsData) {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive() && loadedModules[i].getModule().getModulePanel() != null) {
                panelsData.addModule(loadedModules[i]);
            }
        }
    }

    /**
     * Runs later on the Swing event thread, so modules are notified after the caller returns and
     * see the array as it is at that time.
     */
    public void screenLayoutChanged(final PluggableModuleInterface.LayoutType newLayoutType, final boolean force) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                for (int i = 0; i < loadedModules.length; i++) {
                    if (loadedModules[i].isActive()) {
                        loadedModules[i].getModule().screenLayoutChanged(newLayoutType, force);
                    }
                }
            }
        });
    }

    /* Contact Window */
    public void openContact2(WebDev webDev, GlobalPoolInterface gp, int ID, int winMode, int callerModuleID,
            int suggestedRcptType, SuggestedContact suggestedContact, EmailInfoData suggestedPartialEmail) {

        // Caller id 0 asks each active address book module in order; the first that reports
        // success ends the search and nothing happens if none does.
        if (callerModuleID == 0) {
            for (int i = 0; i < loadedModules.length; i++) {
                if (loadedModules[i].isActive() && loadedModules[i].getModule() instanceof AddressBookModuleInterface) {
                    if (((AddressBookModuleInterface) loadedModules[i].getModule()).openContact(callerModuleID, suggestedRcptType, ID)) {
                        return;
                    }
                }
            }
        } else {
            // Window mode 1 keeps at most one contact window; a second request only brings the
            // existing one forward.
            if (winMode == 1) {
                if (contactWindow != null) {
                    contactWindow.getDetailWindow().activate();
                    return;
                }
                ContactsModule vm = (ContactsModule) getModule(0);
                contactWindow = new ContactWindow(webDev.getApplication().getActiveFrame(), gp, ID, winMode, callerModuleID, suggestedRcptType, null,
                        false, suggestedContact, null, 0, false, webDev.getApplication(), vm) {

                    // Clearing the field on close lets the next mode 1 request build a new window.
                    @Override
                    public boolean componentClosing(boolean checkContent) {
                        contactWindow = null;
                        return super.componentClosing(checkContent);
                    }

                };
                webDev.getApplication().showWindowDetailPanel(webDev.getApplication().getActiveFrame(), contactWindow, null);
            } else {
                // Pre-fills name and email only for a new contact, where ID 0 is used.
                ContactWindow contact = ((ContactsModule) getModule(0)).openContactWindow(callerModuleID, ID);
                if (ID == 0 && suggestedPartialEmail != null) {
                    contact.setContactNameAndEmail(suggestedPartialEmail.getContactName(), suggestedPartialEmail.getEmail());
                }
            }
        }
    }

    public void dispatchAction(int cachedUID, int winMode, String from, String[] to) {
        ((ContactsModule) getModule(0)).handleAction(cachedUID, winMode, from, to);
    }

    public void setupQuickLinks(JPanel links) {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive()) {
                ModuleActionComponentsInterface MACI = loadedModules[i].getModule().getModuleActionComponentsInterface();
                if (MACI != null) {
                    MACI.setupQuickLinks(links, 0);
                }
            }
        }
    }

    public ContactInfoData[] getContacts2(int contactType, int moduleId, boolean include) {
        ArrayList list = new ArrayList();

        // -100 skips the built-in contacts module but still queries every active address book
        // module.
        if (moduleId != -100) {
            ((ContactsModule) getModule(0)).
                    addContacts(list, contactType, moduleId, include);
        }

        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive() && loadedModules[i].getModule() instanceof AddressBookModuleInterface) {
                // Results keep module order: built-in contacts first, then each address book
                // module; duplicates across modules are not removed.
                list.addAll(Arrays.asList(((AddressBookModuleInterface) loadedModules[i].getModule()).getContacts(contactType, moduleId, include)));
            }
        }

        return (ContactInfoData[]) list.toArray(new ContactInfoData[list.size()]);
    }

    public ContactInfoData[] searchContacts2(int callerModuleID, String expression, ContactInfoData[] suggestions) {
        ArrayList list = new ArrayList();
        // Unlike getContacts2, the built-in contacts module is always searched and must be loaded
        // with id 0.
        list.addAll(Arrays.asList(((ContactsModule) getModule(0)).findContacts(callerModuleID, expression, suggestions)));
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive() && loadedModules[i].getModule() instanceof AddressBookModuleInterface) {
                list.addAll(Arrays.asList(((AddressBookModuleInterface) loadedModules[i].getModule()).searchContacts(callerModuleID, expression, suggestions)));
            }
        }

        return (ContactInfoData[]) list.toArray(new ContactInfoData[list.size()]);
    }

    public void addContactEmails(ArrayList list, int moduleID, int linkedContactID, int avTypes) {
        // -100 as the linked contact id skips only the built-in contacts module.
        if (linkedContactID != -100) {
            ((ContactsModule) getModule(0)).
                    addContactEmails(list, moduleID, linkedContactID, avTypes);
        }

        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive() && loadedModules[i].getModule() instanceof AddressBookModuleInterface) {
                list.addAll(Arrays.asList(((AddressBookModuleInterface) loadedModules[i].getModule()).getContactEmails(moduleID, linkedContactID, false, avTypes)));
            }
        }
    }

    public ContactInfoData[] getContactsInGroup2(int moduleID, int groupID, ContactInfoData[] suggestions) {
        ArrayList list = new ArrayList();
        ((ContactsModule) getModule(0)).
                addContactsInGroup(list, moduleID, groupID, suggestions, true);

        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive() && loadedModules[i].getModule() instanceof AddressBookModuleInterface) {
                list.addAll(Arrays.asList(((AddressBookModuleInterface) loadedModules[i].getModule()).getContactsInGroup(moduleID, groupID, suggestions)));
            }
        }

        return (ContactInfoData[]) list.toArray(new ContactInfoData[list.size()]);
    }

    /**
     * Ids 2 and 101 open the same login dialog, differing only in its third flag; unknown ids open
     * nothing.
     */
    public void openWindow(WebDev webDev, GlobalPoolInterface gp, int moduleID) {
        if (0 == moduleID) {
            NCLogon ncDialog = new NCLogon(webDev.getApplication().getActiveFrame(), false, gp, webDev.getApplication());
            ncDialog.setVisible(true);

        } else if (4 == moduleID) {
            IcalenderConch readDialog = new IcalenderConch(webDev.getApplication().getActiveFrame(), false, gp, webDev.getApplication());
            readDialog.setVisible(true);

        } else if (2 == moduleID) {
            ImapLogin imapLogin = new ImapLogin(webDev.getApplication().getActiveFrame(), false, false, gp, webDev.getApplication());
            imapLogin.setVisible(true);

        } else if (101 == moduleID) {
            ImapLogin imapLogin = new ImapLogin(webDev.getApplication().getActiveFrame(), false, true, gp, webDev.getApplication());
            imapLogin.setVisible(true);
        }
    }

    public void importFromFile(File importFile) {
        ((ContactsModule) getModule(0)).importFile(importFile);
    }

    public void importCalendarFile(File importFile) {
        ((CalendarModule) getModule(4)).importFile(importFile);
    }

    public void openSettings(WebDev webDev, GlobalPoolInterface gp, int moduleID) {
        if (0 == moduleID) {
            NCSettings ncSettings = new NCSettings(webDev.getApplication().getActiveFrame(), false, webDev.getApplication(),
                    getModule(0));

            ncSettings.setVisible(true);
        } else if (4 == moduleID) {
            IWCProperties iwcProperties = new IWCProperties(webDev.getApplication().getActiveFrame(), false, webDev.getApplication(),
                    getModule(4));
            iwcProperties.setVisible(true);
        }
    }

    public void openComposeDialog(WebDev webDev, GlobalPoolInterface gp, int callerModuleID) {
        ComposeDialog composeDialog = new ComposeDialog(webDev, false, gp, webDev.getApplication());
        composeDialog.setVisible(true);
    }

    /**
     * Calendar panels are inserted at the front; with several Calendar-named entries the later one
     * ends up first.
     */
    public JPanel[] getDashboardPanels2(boolean isReloadPanel) {
        ArrayList dp = new ArrayList();
        for (int i = 0; i < loadedModules.length; i++) {
            JPanel pa[] = null;
            if (loadedModules[i].isActive()) {
                if ((pa = loadedModules[i].getModule().getDashboardPanels(isReloadPanel)) != null) {
                    // Matches on the entry name, ignoring case, not on the module id.
                    if (loadedModules[i].getName().equalsIgnoreCase("Calendar")) {
                        dp.addAll(0, Arrays.asList(pa));
                    } else {
                        dp.addAll(Arrays.asList(pa));
                    }
                }
            }
        }
        JPanel panels[] = new JPanel[dp.size()];
        dp.toArray(panels);
        return panels;

    }

    public PluggablePanelInterface[] getPluggablePanels2(ApplicationInterface.PluggablePanelType panelType) {
        ArrayList panels = new ArrayList();
        for (int i = 0; i < loadedModules.length; i++) {
            PluggablePanelInterface pa[] = null;
            if (loadedModules[i].isActive()) {
                if ((pa = loadedModules[i].getModule().getPluggablePanels(panelType)) != null) {
                    panels.addAll(Arrays.asList(pa));
                }
            }
        }
        PluggablePanelInterface allPanels[] = new PluggablePanelInterface[panels.size()];
        panels.toArray(allPanels);
        return allPanels;
    }

    public PluggablePanelInterface[] getPreferencePanels2(PluggableModuleInterface.PreferencePanelType panelType) {
        ArrayList panels = new ArrayList();
        for (int i = 0; i < loadedModules.length; i++) {
            PluggablePanelInterface pa[] = null;
            if (loadedModules[i].isActive()) {
                if ((pa = loadedModules[i].getModule().getPreferencePanels(panelType)) != null) {
                    panels.addAll(Arrays.asList(pa));
                }
            }
        }
        PluggablePanelInterface allPanels[] = new PluggablePanelInterface[panels.size()];
        panels.toArray(allPanels);
        return allPanels;
    }

    public PluggablePanelInterface[] getPrintingPreferencePanels2() {
        ArrayList panels = new ArrayList();
        for (int i = 0; i < loadedModules.length; i++) {
            PluggablePanelInterface pa[] = null;
            if (loadedModules[i].isActive()) {
                if ((pa = loadedModules[i].getModule().getPrintingPreferencePanels()) != null) {
                    panels.addAll(Arrays.asList(pa));
                }
            }
        }
        PluggablePanelInterface allPanels[] = new PluggablePanelInterface[panels.size()];
        panels.toArray(allPanels);
        return allPanels;
    }

    public void saveUserProperties2(UserPreferenceDataInterface.StoreType st) {
        for (int i = 0; i < loadedModules.length; i++) {
            try {
                if (loadedModules[i].isActive()) {
                    loadedModules[i].getModule().saveUserProperties(st);
                }
            } catch (Throwable t) {
                UVCLogger.logException(t, null, true);
            }

        }
    }

    public void addCalendarEntry(int eventType, int importance, int contactInfoModuleType,
            String contactInfoID, String eventStr, int repeat, Calendar start, Calendar end, AccessInfo accessInfo, Attachments attachments,
            boolean priv) {
        ((CalendarModule) getModule(4)).
                addEntry(eventType, importance, contactInfoModuleType,
                contactInfoID, eventStr, repeat, start, end, accessInfo, attachments, priv);

    }

    /**
     * Only module id 1 is served, and it is answered by the module with id 0; other ids return
     * null.
     */
    public ContactInfoNodeData getContactInfoNode(Object identifier, ContactInfoNodeData.ContactInfoNodeType nodeType, int moduleID) {
        if (moduleID == 1) {
            return ((ContactsModule) getModule(0)).
                    getContactInfoNode(identifier, nodeType);
        }
        return null;
    }
}
