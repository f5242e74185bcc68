/*
 * Keeps the application's list of module plugin entries and forwards host-wide calls to the
 * modules they carry. addModules gives built-in entries a module chosen by code, and removeModules
 * loads the entries that name a class through reflection. Both then pass the new entries to
 * startModules, which sets up menu and toolbar items in two phases around each module's initialize
 * call. The loadedModules array is the shared state: every later method walks it in order, most of
 * them only for active entries that have a module, and either broadcasts a call (refresh, save,
 * theme, layout) or asks address book modules until one answers or merges all their results.
 * initialize must run before modules are added, because construction reads the stored host and
 * pool, and setCurrentView must run before setDefaultModule can select anything.
 */
package com.dorritix.UnloadableModules;

import activities.DashboardModule;

import app.contacts.records.AlertRecord;
import app.contacts.records.RepeatRule;
import app.followup.FollowUpDialog;
import app.followup.FollowUpItem;
import app.schedule.Appointment;

import calendar.AppointmentModule;
import calendar.CalendarModule;
import calendar.NoteModule;
import calendar.TaskModule;

import com.dorritix.WebDev;
import com.dorritix.autoupdate.PluginEntry;
import com.dorritix.core.ApplicationInterface;
import com.dorritix.core.RefreshScreenInterface.RefreshType;
import com.dorritix.data.ContactInfoData;
import com.dorritix.data.ContactInfoNodeData;
import com.dorritix.data.EmailInfoData;
import com.dorritix.frame.ModuleHostView;
import com.dorritix.module.ModuleActionComponentInterface;
import com.dorritix.module.PluggableModuleInterface;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.services.AddressBookMainModuleInterface;
import com.dorritix.services.AddressBookModuleInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.utils.UVCLogger;

import contacts.ContactsModule;

import java.awt.Component;
import java.awt.image.BufferedImage;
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

import messenger.MainController;
import messenger.mail.MailModule;

public class UnloadableModules implements UnloadableModulesInterface {

    /**
     * The host application object. It is handed to every module constructor and supplies the main
     * frame and root pane. It stays null until initialize runs.
     */
    private WebDev webDev;
    /**
     * Used only as an argument to three-parameter plugin constructors in removeModules.
     */
    private GlobalPoolInterface gp;
    private MainController mainController;
    /**
     * Every entry added so far, in the order it was added. Each add replaces the array with a new
     * one instead of changing it in place. That order decides which module answers first in the
     * lookups below. An entry may carry no module (a built-in code with no class here), so most
     * loops check getModule for null.
     */
    PluginEntry[] loadedModules = new PluginEntry[0];
    /**
     * Set by setCurrentView. While it is null, setDefaultModule does nothing.
     */
    private ModuleHostView currentView;

    public UnloadableModules() {
        UVCLogger.log("UM classLoader : " + getClass().getClassLoader().toString());
    }

    /**
     * Must be called before addModules or removeModules, which read these fields when they
     * construct modules.
     */
    public void initialize(WebDev webDev, GlobalPoolInterface gp, MainController mainController) {
        this.webDev = webDev;
        this.gp = gp;
        this.mainController = mainController;
    }

    /**
     * Every entry with a module is cleaned up, whether active or not. The array itself is kept, so
     * getModules still returns the entries afterwards.
     */
    public void unload() {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].getModule() != null) {
                loadedModules[i].getModule().cleanup();
            }
        }
    }

    /**
     * True when every active module agrees to close; inactive modules are not consulted.
     */
    public boolean isEnabled() {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive() && loadedModules[i].getModule() != null) {
                // The first refusal returns false at once, and the remaining modules are not
                // asked.
                if (!loadedModules[i].getModule().canCloseAndExit()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The built-in entries (no class name) get their module by code; of them the address book
     * (code 0), task (2), calendar (4), note (5), inbox (6) and dashboard (7) have a module class
     * in this program. Each module is initialized and its phase one
     * and two menu and toolbar items are set.
     */
    public void addModules(PluginEntry[] pluggableModules) {
        // The current entries are copied into a growable list so that new entries are appended
        // after the ones already loaded.
        ArrayList list = new ArrayList(Arrays.asList(loadedModules));

        for (int i = 0; i < pluggableModules.length; i++) {
            // Entries that name a class are left to removeModules. Unavailable entries are skipped
            // here and never join loadedModules through this method.
            if (pluggableModules[i].getKey() == null && pluggableModules[i].isAvailable()) {
                if (pluggableModules[i].getCode() == WebDev.TYPE_ADDRESS_BOOK) {
                    pluggableModules[i].setModule(new ContactsModule(webDev, webDev.getMainFrame()));
                } else if (pluggableModules[i].getCode() == WebDev.TYPE_DASHBOARD) {
                    pluggableModules[i].setModule(new DashboardModule(webDev, webDev.getMainFrame()));
                } else if (pluggableModules[i].getCode() == WebDev.TYPE_INBOX) {
                    pluggableModules[i].setModule(new MailModule(webDev, webDev.getMainFrame()));
                } else if (pluggableModules[i].getCode() == WebDev.TYPE_TASK) {
                    pluggableModules[i].setModule(new TaskModule(webDev, webDev.getMainFrame()));
                } else if (pluggableModules[i].getCode() == WebDev.TYPE_CALENDAR) {
                    pluggableModules[i].setModule(new CalendarModule(webDev, webDev.getMainFrame()));
                } else if (pluggableModules[i].getCode() == WebDev.TYPE_NOTE) {
                    pluggableModules[i].setModule(new NoteModule(webDev, webDev.getMainFrame()));
                } else {
                    // Such an entry still joins the list below, with no module, so later loops
                    // pass over it through their null checks.
                    UVCLogger.log("No module class for " + pluggableModules[i].getName());
                }
                list.add(pluggableModules[i]);
            }
        }
        loadedModules = (PluginEntry[]) list.toArray(new PluginEntry[list.size()]);
        // The whole input array is passed, not only the entries added above. startModules skips
        // any entry whose module is still null.
        startModules(pluggableModules);
    }

    /**
     * Loads the enabled plugin entries that name a class (key) and are not loaded yet. Every
     * public constructor is tried in turn. Then the dashboard module gets the modules' dashboard
     * panels.
     */
    public void removeModules(PluginEntry[] allModules) {
        // Entries already in loadedModules (as found by the list's contains) are skipped, so a
        // repeated call loads only entries not loaded before.
        ArrayList list = new ArrayList(Arrays.asList(loadedModules));
        ArrayList added = new ArrayList();

        for (int i = 0; i < allModules.length; i++) {
            if (allModules[i].getKey() == null || !allModules[i].isAvailable() || list.contains(allModules[i])) {
                continue;
            }
            try {
                // The class name is resolved through the class loader of this class.
                Class implClass = getClass().getClassLoader().loadClass(allModules[i].getKey());
                // getConstructors returns only public constructors, and in no fixed order, so with
                // several candidates the one tried first is not defined.
                Constructor[] constructors = implClass.getConstructors();

                for (int j = 0; j < constructors.length; j++) {
                    PluggableModuleInterface pmi = null;

                    // The argument list is chosen by parameter count alone. A three-parameter
                    // constructor with other parameter types makes newInstance throw. That leaves
                    // the loop through the catch below and disables the entry without trying its
                    // other constructors.
                    if (constructors[j].getParameterTypes().length == 3) {
                        pmi = (PluggableModuleInterface) constructors[j].newInstance(
                                webDev, gp, webDev.getMainFrame());
                    } else if (constructors[j].getParameterTypes().length == 2) {
                        pmi = (PluggableModuleInterface) constructors[j].newInstance(
                                webDev, webDev.getMainFrame());
                    } else if (constructors[j].getParameterTypes().length == 1) {
                        pmi = (PluggableModuleInterface) constructors[j].newInstance(
                                webDev);
                    } else if (constructors[j].getParameterTypes().length == 0) {
                        // The public no-argument constructor; constructors with other parameter
                        // counts are skipped.
                        pmi = (PluggableModuleInterface) constructors[j].newInstance();
                    }

                    // The first constructor that yields an instance wins. If no public constructor
                    // has zero to three parameters, pmi stays null, and the entry is neither added
                    // nor disabled, so a later call tries it again.
                    if (pmi != null) {
                        allModules[i].setModule(pmi);
                        UVCLogger.log(implClass.getName() + " Initialized");
                        list.add(allModules[i]);
                        added.add(allModules[i]);
                        break;
                    }
                }

            } catch (Throwable t) {
                // Any failure is logged and marks the entry disabled, and the outer loop moves on
                // to the next entry. This covers a missing class, a throwing constructor or a
                // failed cast.
                UVCLogger.logException(t, null, true);
                allModules[i].setEnabled(false); //failed to load module
            }
        }
        loadedModules = (PluginEntry[]) list.toArray(new PluginEntry[list.size()]);
        // Only the entries loaded in this call are started, so modules from earlier calls are not
        // initialized again here.
        startModules((PluginEntry[]) added.toArray(new PluginEntry[added.size()]));

        // every module is loaded and initialized now: the dashboard takes their dashboard panels
        PluggableModuleInterface dashboard = getModule(WebDev.TYPE_DASHBOARD);
        // instanceof is false for null, so without a dashboard module the panels are not gathered
        // at all.
        if (dashboard instanceof DashboardModule) {
            ((DashboardModule) dashboard).addPanels(getPanelChildren(null, false));
        }
    }

    /**
     * Initialization runs for every entry before any phase two menu setup, so phase two can rely
     * on all modules being initialized.
     */
    private void startModules(PluginEntry[] entries) {
        // In this first pass, phase one items are set before initialize, so each module's phase
        // one setup runs before its own initialization.
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].getModule() == null) {
                continue;
            }
            ModuleActionComponentInterface MACI = entries[i].getModule().getModuleActionComponentsInterface();
            if (MACI != null) {
                // The true flag here and the false flag in the second pass are handed to
                // PluginEntry as they stand.
                entries[i].setItems(MACI.setupMainMenuItems(ModuleActionComponentInterface.LoadingPhase.PHASE1), true);
                entries[i].setEntries(MACI.setupToolbarItems(ModuleActionComponentInterface.LoadingPhase.PHASE1), true);
            }
            // Initialize failures are logged for each module separately, so one failing module
            // does not keep the others from starting.
            try {
                entries[i].getModule().initialize();
            } catch (Throwable t) {
                UVCLogger.logException(t, null, true);
            }
        }

        // The second pass begins only after every entry in the array has gone through the first
        // pass.
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].getModule() == null) {
                continue;
            }
            ModuleActionComponentInterface MACI = entries[i].getModule().getModuleActionComponentsInterface();
            try {
                //init phase 2
                if (MACI != null) {
                    entries[i].setItems(MACI.setupMainMenuItems(ModuleActionComponentInterface.LoadingPhase.PHASE2), false);
                    entries[i].setEntries(MACI.setupToolbarItems(ModuleActionComponentInterface.LoadingPhase.PHASE2), false);
                }
            } catch (Throwable t) {
                UVCLogger.logException(t, null, true);
            }
        }
    }

    /**
     * Returns the live array, not a copy.
     */
    public PluginEntry[] getModules() {
        return loadedModules;
    }

    /**
     * Shows the module with the given code in the current view.
     */
    public void setDefaultModule(int moduleId) {
        for (int i = 0; i < loadedModules.length; i++) {
            // The loop does not stop at a match, so if several entries share the code, the last
            // one is selected. The view selects by entry name, not by code.
            if (loadedModules[i].getCode() == moduleId && loadedModules[i].getModule() != null && currentView != null) {
                currentView.selectModule(loadedModules[i].getName());
            }
        }
    }

    public void reset() {
        for (int i = 0; i < loadedModules.length; i++) {
            // Each update sits in its own try block, so one module's failure does not stop the
            // rest from updating.
            try {
                if (loadedModules[i].isActive() && loadedModules[i].getModule() != null) {
                    loadedModules[i].getModule().updatePreferences();
                }
            } catch (Throwable t) {
                UVCLogger.logException(t, null, true);
            }
        }
    }

    public PluggableModuleInterface getModule(int moduleId) {
        for (int i = 0; i < loadedModules.length; i++) {
            // The first entry with the code answers even if its module is null, so a later entry
            // with the same code is never reached.
            if (loadedModules[i].getCode() == moduleId) {
                return loadedModules[i].getModule();
            }
        }
        return null;
    }

    /**
     * Each active module with a module object gets a normal refresh, with no item attached.
     */
    public void refresh() {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive() && loadedModules[i].getModule() != null) {
                loadedModules[i].getModule().refreshScreen(RefreshType.NORMAL, null);
            }
        }
    }

    public void prepareForOfflineOnline(boolean offline) {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive() && loadedModules[i].getModule() != null) {
                loadedModules[i].getModule().prepareForOfflineOnline(offline);
            }
        }
    }

    public void onWorkingOfflineOnline(boolean offline) {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive() && loadedModules[i].getModule() != null) {
                loadedModules[i].getModule().onWorkingOfflineOnline(offline);
            }
        }
    }

    public void save() {
        // The no-argument form always saves to the local store.
        save(UserPreferenceDataInterface.StoreType.LOCALSTORE);
    }

    public void save(UserPreferenceDataInterface.StoreType st) {
        for (int i = 0; i < loadedModules.length; i++) {
            // As in reset, failures are caught and logged per module.
            try {
                if (loadedModules[i].isActive() && loadedModules[i].getModule() != null) {
                    loadedModules[i].getModule().saveUserProperties(st);
                }
            } catch (Throwable t) {
                UVCLogger.logException(t, null, true);
            }

        }
    }

    /**
     * Returns -1 when no module owns the panel.
     */
    public int getPanelIndex(JPanel panel) {
        for (int i = 0; i < loadedModules.length; i++) {
            PluggableModuleInterface module = loadedModules[i].getModule();
            // Panels are compared by reference. The value returned is the owning entry's code, for
            // example 4 for the calendar panel, not its position in the array.
            if (module != null && module.getModulePanel() != null && (panel == module.getModulePanel().getPanel())) {
                return loadedModules[i].getCode();
            }
        }
        return -1;
    }

    public void addMenuItems(JMenu mainFrameMenuBarMenu, ModuleActionComponentInterface.ParentType parentType) {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive() && loadedModules[i].getModule() != null) {
                ModuleActionComponentInterface MACI = loadedModules[i].getModule().getModuleActionComponentsInterface();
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

    public void onReconnect() {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive() && loadedModules[i].getModule() != null) {
                loadedModules[i].getModule().reconnectNotify();
            }
        }
    }

    /**
     * The work is queued on the Swing event thread, so it runs after this method returns. It walks
     * loadedModules as it stands at that time.
     */
    public void applyLayout(final PluggableModuleInterface.LayoutType newLayoutType, final boolean force) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                for (int i = 0; i < loadedModules.length; i++) {
                    if (loadedModules[i].isActive() && loadedModules[i].getModule() != null) {
                        loadedModules[i].getModule().screenLayoutChanged(newLayoutType, force);
                    }
                }
            }
        });
    }

    /*
     * The following calls belong to the contacts, mail, calendar and ticket modules (002 built
     * them as ContactsModule, MailModule, CalendarModule, GroupModule, ExtensionModule); the
     * address book's import, export and mail merge go to the contacts module, calendar items'
     * import and export and task items' export to the calendar and task modules, what no loaded
     * module handles is logged.
     */
    private void notHandled(String call) {
        // This only logs. Callers return right after, with no error raised.
        UVCLogger.log("UnloadableModules." + call + ": no loaded module handles it");
    }

    public void importContactFile(File importFile) {
        // getModule runs again for the cast. An entry without a module gives null, which fails
        // instanceof and ends in notHandled.
        if (getModule(WebDev.TYPE_ADDRESS_BOOK) instanceof ContactsModule) {
            ((ContactsModule) getModule(WebDev.TYPE_ADDRESS_BOOK)).importFile(importFile);
            return;
        }
        notHandled("importContactFile " + importFile);
    }

    /** An opened .ics/.vcs file: its events go to the calendar module. */
    public void importCalendarFile(File importFile) {
        if (getModule(WebDev.TYPE_CALENDAR) instanceof CalendarModule) {
            ((CalendarModule) getModule(WebDev.TYPE_CALENDAR)).importFile(importFile);
            // After a successful import, the calendar module is brought forward in the current
            // view, if a view is set.
            setDefaultModule(WebDev.TYPE_CALENDAR);
            return;
        }
        notHandled("importCalendarFile " + importFile);
    }

    /** Import into the module with the given code (File > Import). */
    public void activate(int moduleID) {
        // Both the code and the module's class must match. Any other code, such as task (2), falls
        // through to notHandled.
        if (moduleID == WebDev.TYPE_ADDRESS_BOOK && getModule(moduleID) instanceof ContactsModule) {
            ((ContactsModule) getModule(moduleID)).importContacts();
            return;
        }
        if (moduleID == WebDev.TYPE_CALENDAR && getModule(moduleID) instanceof CalendarModule) {
            ((CalendarModule) getModule(moduleID)).importItems();
            return;
        }
        notHandled("import " + moduleID);
    }

    /** Export from the module with the given code (File > Export). */
    public void deactivate(int moduleID) {
        if (moduleID == WebDev.TYPE_ADDRESS_BOOK && getModule(moduleID) instanceof ContactsModule) {
            ((ContactsModule) getModule(moduleID)).exportContacts();
            return;
        }
        // Calendar (4) and task (2) share this branch. The module stored under either code must be
        // an AppointmentModule for the export to run.
        if ((moduleID == WebDev.TYPE_CALENDAR || moduleID == WebDev.TYPE_TASK) && getModule(moduleID) instanceof AppointmentModule) {
            ((AppointmentModule) getModule(moduleID)).exportItems();
            return;
        }
        notHandled("export " + moduleID);
    }

    /** Mail merge (compose dialog of the mail module) to the contacts chosen in the address book. */
    public void removeModule(int callerModuleID) {
        // Only the address book code leads to the merge. Any other caller code is logged.
        if (callerModuleID == WebDev.TYPE_ADDRESS_BOOK && getModule(callerModuleID) instanceof ContactsModule) {
            ((ContactsModule) getModule(callerModuleID)).mailMerge();
            return;
        }
        notHandled("compose " + callerModuleID);
    }

    public void applyTheme(Properties theme, boolean isExtern, boolean widthInherited) {
        for (int i = 0; i < loadedModules.length; i++) {
            try {
                // Unlike most loops here, inactive entries also get the theme, as long as they
                // carry a module.
                if (loadedModules[i].getModule() != null) {
                    loadedModules[i].getModule().setupTheme(theme, isExtern, widthInherited);
                }
            } catch (Throwable t) {
                UVCLogger.logException(t, null, true);
            }
        }
    }

    /**
     * Adds the active modules that have a panel to the view.
     */
    public void setCurrentView(ModuleHostView view) {
        // The view is kept for setDefaultModule. Only entries loaded at this moment are added, so
        // modules loaded later are not added to the view by this call.
        currentView = view;
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive() && loadedModules[i].getModule() != null && loadedModules[i].getModule().getModulePanel() != null) {
                view.addModule(loadedModules[i]);
            }
        }
    }

    /**
     * Opens a contact: caller id 0 asks each active address book module in order; the first that
     * reports success ends the search.
     */
    public void sendEmail(int ID, int winMode, int callerModuleID, int suggestedRcptType, EmailInfoData suggestedPartialEmail) {
        for (int i = 0; i < loadedModules.length; i++) {
            // instanceof also rules out entries without a module.
            if (loadedModules[i].isActive() && loadedModules[i].getModule() instanceof AddressBookModuleInterface) {
                // The caller id is forwarded, not checked here. Every active address book module
                // is asked in array order until one reports success.
                if (((AddressBookModuleInterface) loadedModules[i].getModule()).openContact(ID, winMode, callerModuleID)) {
                    return;
                }
            }
        }
        // Reached when no module reports success, including when no address book module is active.
        notHandled("openContact " + ID);
    }

    public void openContacts(int type, ContactInfoData[] contacts, Appointment appointment, AlertRecord alert, RepeatRule repeatRule, boolean send) {
        notHandled("openContacts");
    }

    /**
     * Always answers false, so no transfer is accepted. createThumbnail likewise always returns
     * null.
     */
    public boolean canTransfer(Component source, Appointment newAppointment, Appointment oldAppointment) {
        notHandled("canTransfer");
        return false;
    }

    public BufferedImage createThumbnail(Appointment appointment, int width, int height) {
        notHandled("createThumbnail");
        return null;
    }

    public void showTicketDetails(Calendar checkIn, Calendar checkOut, String confirmationID, int numNights) {
        notHandled("showTicketDetails " + confirmationID);
    }

    /**
     * Locale change: the modules re-read their settings.
     */
    public void dispose() {
        // Runs reset, so every active module updates its preferences, with failures logged per
        // module.
        reset();
    }

    /**
     * Returns the main menu items of the first entry with the code, or null if none matches.
     */
    public List getItemList(int moduleId) {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].getCode() == moduleId) {
                // The list is the one startModules stored from the module's main menu setup.
                return loadedModules[i].getItems();
            }
        }
        return null;
    }

    /**
     * Returns the toolbar items of the first entry with the code, or null if none matches.
     */
    public List getMessageList(int moduleId) {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].getCode() == moduleId) {
                // The list is the one startModules stored from the module's toolbar setup.
                return loadedModules[i].getEntries();
            }
        }
        return null;
    }

    /**
     * Adds each active module's quick links ("I want to...") to the panel.
     */
    public void addPanel(JPanel links, int size) {
        // Active modules append their quick links to the same panel, in array order and with the
        // same size.
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive() && loadedModules[i].getModule() != null) {
                ModuleActionComponentInterface MACI = loadedModules[i].getModule().getModuleActionComponentsInterface();
                if (MACI != null) {
                    MACI.setupQuickLinks(links, size);
                }
            }
        }
    }

    public PluggablePanelInterface[] getPreferencePanels(PluggableModuleInterface.PreferencePanelType panelType) {
        // Panels are joined in module order. With no contributing module, the result is an empty
        // array, never null.
        ArrayList panels = new ArrayList();
        for (int i = 0; i < loadedModules.length; i++) {
            PluggablePanelInterface pa[] = null;
            if (loadedModules[i].isActive() && loadedModules[i].getModule() != null) {
                if ((pa = loadedModules[i].getModule().getPreferencePanels(panelType)) != null) {
                    panels.addAll(Arrays.asList(pa));
                }
            }
        }
        PluggablePanelInterface allPanels[] = new PluggablePanelInterface[panels.size()];
        panels.toArray(allPanels);
        return allPanels;
    }

    /**
     * The modules' printing panels (File > Print).
     */
    public PluggablePanelInterface[] getAllPanels() {
        // Joined in module order like the preference panels. The result is empty when no active
        // module has printing panels.
        ArrayList panels = new ArrayList();
        for (int i = 0; i < loadedModules.length; i++) {
            PluggablePanelInterface pa[] = null;
            if (loadedModules[i].isActive() && loadedModules[i].getModule() != null) {
                if ((pa = loadedModules[i].getModule().getPrintingPreferencePanels()) != null) {
                    panels.addAll(Arrays.asList(pa));
                }
            }
        }
        PluggablePanelInterface allPanels[] = new PluggablePanelInterface[panels.size()];
        panels.toArray(allPanels);
        return allPanels;
    }

    /**
     * Same joining for the panel type asked for: module order, and an empty array when none apply.
     */
    public PluggablePanelInterface[] getPluggablePanels(ApplicationInterface.PluggablePanelType panelType) {
        ArrayList panels = new ArrayList();
        for (int i = 0; i < loadedModules.length; i++) {
            PluggablePanelInterface pa[] = null;
            if (loadedModules[i].isActive() && loadedModules[i].getModule() != null) {
                if ((pa = loadedModules[i].getModule().getPluggablePanels(panelType)) != null) {
                    panels.addAll(Arrays.asList(pa));
                }
            }
        }
        PluggablePanelInterface allPanels[] = new PluggablePanelInterface[panels.size()];
        panels.toArray(allPanels);
        return allPanels;
    }

    /**
     * The panels of the My Day window: the given panel, then the modules' dashboard panels, the
     * calendar's first.
     */
    public JPanel[] getPanelChildren(JPanel parent, boolean isReloadPanel) {
        ArrayList dp = new ArrayList();
        if (parent != null) {
            dp.add(parent);
        }
        // front is 1 when a parent panel was given and 0 otherwise, so calendar panels land right
        // after the parent.
        int front = dp.size();
        for (int i = 0; i < loadedModules.length; i++) {
            JPanel pa[] = null;
            if (loadedModules[i].isActive() && loadedModules[i].getModule() != null) {
                if ((pa = loadedModules[i].getModule().getDashboardPanels(isReloadPanel)) != null) {
                    // Example: with parent P, a notes module giving N1 and then a module named
                    // calendar giving C1 and C2, the result is P, C1, C2, N1, because the name
                    // match ignores case. If several modules carry that name, each later one's
                    // panels go ahead of the earlier ones'.
                    if (loadedModules[i].getName().equalsIgnoreCase("Calendar")) {
                        dp.addAll(front, Arrays.asList(pa));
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

    public void acceptCall(String id) {
        notHandled("acceptCall " + id);
    }

    /**
     * Works like refresh, but passes the follow-up item to each active module's refresh.
     */
    public void refreshFollowUp(FollowUpItem item) {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive() && loadedModules[i].getModule() != null) {
                loadedModules[i].getModule().refreshScreen(RefreshType.NORMAL, item);
            }
        }
    }

    /**
     * Opens the follow-up of the item (its code, table ref, table ref code and user, as My Day
     * lists it) in FollowUpDialog, which saves it; a saved follow-up refreshes My Day and the
     * modules.
     */
    public void showFollowUp(FollowUpItem item) {
        // The dialog is filled from the item's priority, offset, duration and interval, plus its
        // string form.
        final FollowUpDialog dialog = new FollowUpDialog(webDev, false, item.getPriority(), item.getOffset(), item.getDuration(),
                item.getInterval(), item.toString(), webDev.getMainFrame());
        // The callback refreshes the main frame only when the dialog reports isCancelable as true.
        // It passes the entry built from the dialog.
        dialog.showAttached(webDev.getRootPane(), () -> {
            if (dialog.isCancelable()) {
                webDev.getMainFrame().refreshFollowUp(dialog.buildEntry());
            }
        }, false);
    }

    /**
     * Covers every entry with a panel, active or not, so each panel tree is updated to the current
     * look and feel.
     */
    public void updateComponentsUI() {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].getModule() != null && loadedModules[i].getModule().getModulePanel() != null) {
                SwingUtilities.updateComponentTreeUI(loadedModules[i].getModule().getModulePanel().getPanel());
            }
        }
    }

    public String formatContactName(ContactInfoData contact, String format) {
        return contact.getName();
    }

    /* AddressBookMainModuleInterface: answers of all active address book modules, in module order */

    public boolean openContact(int dbCode, int contactType, int tab) {
        // The first active address book module that opens the contact ends the search with true.
        // False means none did.
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive() && loadedModules[i].getModule() instanceof AddressBookModuleInterface) {
                if (((AddressBookModuleInterface) loadedModules[i].getModule()).openContact(dbCode, contactType, tab)) {
                    return true;
                }
            }
        }
        return false;
    }

    public ContactInfoData[] getContacts(int contactType, int moduleId, boolean include) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive() && loadedModules[i].getModule() instanceof AddressBookModuleInterface) {
                // Results keep module order; duplicates across modules are not removed.
                list.addAll(Arrays.asList(((AddressBookModuleInterface) loadedModules[i].getModule()).getContacts(contactType, moduleId, include)));
            }
        }

        // An empty array, not null, comes back when no address book module is active.
        return (ContactInfoData[]) list.toArray(new ContactInfoData[list.size()]);
    }

    public ContactInfoData[] getContactsFromEmail(String email, boolean strictMode) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive() && loadedModules[i].getModule() instanceof AddressBookModuleInterface) {
                // Results from every active address book module are appended in module order, as
                // in getContacts.
                list.addAll(Arrays.asList(((AddressBookModuleInterface) loadedModules[i].getModule()).getContactsFromEmail(email, strictMode)));
            }
        }

        return (ContactInfoData[]) list.toArray(new ContactInfoData[list.size()]);
    }

    public EmailInfoData[] getContactEmails(int moduleID, int linkedContactID, boolean primaryOnly, int avTypes) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive() && loadedModules[i].getModule() instanceof AddressBookModuleInterface) {
                // The email lists of all active address book modules are joined in module order.
                list.addAll(Arrays.asList(((AddressBookModuleInterface) loadedModules[i].getModule()).getContactEmails(moduleID, linkedContactID, primaryOnly, avTypes)));
            }
        }
        return (EmailInfoData[]) list.toArray(new EmailInfoData[list.size()]);
    }

    public ContactInfoData[] getContactsInGroup(int moduleID, int groupID, ContactInfoData[] suggestions) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive() && loadedModules[i].getModule() instanceof AddressBookModuleInterface) {
                // Group members from every active address book module are appended in module
                // order.
                list.addAll(Arrays.asList(((AddressBookModuleInterface) loadedModules[i].getModule()).getContactsInGroup(moduleID, groupID, suggestions)));
            }
        }

        return (ContactInfoData[]) list.toArray(new ContactInfoData[list.size()]);
    }

    public ContactInfoData[] searchContacts(int searchType, int searchMode, String expression, ContactInfoData[] suggestions) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive() && loadedModules[i].getModule() instanceof AddressBookModuleInterface) {
                // Each active address book module runs the same search, and the hits are joined in
                // module order.
                list.addAll(Arrays.asList(((AddressBookModuleInterface) loadedModules[i].getModule()).searchContacts(searchType, searchMode, expression, suggestions)));
            }
        }

        return (ContactInfoData[]) list.toArray(new ContactInfoData[list.size()]);
    }

    /**
     * The first active address book module that knows the item answers; null if none does.
     */
    public ContactInfoNodeData getContactItemDetail(Object identifier, ContactInfoNodeData.ContactInfoNodeType nodeType, int moduleID) {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive() && loadedModules[i].getModule() instanceof AddressBookModuleInterface) {
                ContactInfoNodeData node = ((AddressBookModuleInterface) loadedModules[i].getModule()).getContactItemDetail(identifier, nodeType, moduleID);
                // A null answer passes the question on to the next module.
                if (node != null) {
                    return node;
                }
            }
        }
        return null;
    }

    public boolean showJournalActivities(int dbCode, int activityCode, String filter, String[] types) {
        for (int i = 0; i < loadedModules.length; i++) {
            // Only modules that implement the main address book interface are asked. The first one
            // that returns true ends the search.
            if (loadedModules[i].isActive() && loadedModules[i].getModule() instanceof AddressBookMainModuleInterface) {
                if (((AddressBookMainModuleInterface) loadedModules[i].getModule()).showJournalActivities(dbCode, activityCode, filter, types)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void createContactFromEmail(int dbCode, EmailInfoData emailInfo, boolean showWindow) {
        for (int i = 0; i < loadedModules.length; i++) {
            if (loadedModules[i].isActive() && loadedModules[i].getModule() instanceof AddressBookMainModuleInterface) {
                ((AddressBookMainModuleInterface) loadedModules[i].getModule()).createContactFromEmail(dbCode, emailInfo, showWindow);
                // Only the first matching active module creates the contact, even if later modules
                // implement the interface too.
                return;
            }
        }
        // Reached only when no active module implements the main address book interface.
        notHandled("createContactFromEmail");
    }
}
