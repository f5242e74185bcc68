/*
 * Keeps the signed-in user's settings and a set of per-user lookup caches in one object, which the
 * rest of the client reads through public fields and getters. init must run first, because almost
 * every method goes through the stored session and application. loadUserData does a full load: it
 * empties the caches, reads the preferences file through loadPreferences, switches local database
 * caching on or off, starts the workgroup and sync loaders in the background, copies the user row
 * onto fields column by column, and then waits for both loaders. Settings go back to three places:
 * saveUserPreferences writes the file, saveUserSettings writes the packed property string, and
 * setParamValues fills the user row in aUserFields order. The other methods fill and filter caches
 * lazily, and run the upload queue and file store quota checks, which share this object's monitor.
 */
package app.contacts;

import app.attachments2.AttachmentSaver;
import app.attachments2.FileAttachmentUtils;
import app.attachments2.Attachment;
import app.attachments.FileAttachmentsDb;
import app.attachments.LinkCategoryNoteQuery;
import app.attachments.LocalFilterQuery;
import app.attachments.UserPreferencesQuery;
import app.transfer.TransferHeader;

import calendar.CalendarFormat;

import com.dorritix.WebDevAppBase;
import com.dorritix.WaitableFlag;
import com.dorritix.core.AbstractApplication;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.data.CategoryData;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.NoteTypeData;
import com.dorritix.data.UserColorsAndSettingsData;
import com.dorritix.data.UserGroupData;
import com.dorritix.data.UserGroupMappingData;
import com.dorritix.data.UserInfoData;
import com.dorritix.database.AbstractDatabaseObject;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.database.ParamInterface;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.richtext.DialogUtils;
import com.dorritix.ui.SwingHelper;
import com.dorritix.richtext.DialogNotifier;
import com.dorritix.richtext.UserViewStyle;
import com.dorritix.services.MessengerModuleInterface;
import com.dorritix.services.UserPreferenceDataInterface;
import com.dorritix.autoupdate.PluginEntry;
import com.dorritix.utils.ArrayMap;
import com.dorritix.utils.FileUtils;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.NetworkUtils;
import com.dorritix.utils.NumberUtils;
import com.dorritix.utils.PreferenceProperties;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.TimeSpan;
import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import app.login.UserAccountUsage;
import app.login.FileStoreCheckDialog;
import app.login.LoginPanel;
import login.MessageCleanup;
import app.message.Message;
import app.chat.ByteCodec;
import app.db.StatusReportLog;
import app.database.ModuleAccessSet;

import mail.archive.ArchiveCleaner;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.StringWriter;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Holds one user's settings from three sources: the user row read by loadSettings queries and
 * written through setParamValues, the per-user preferences file, and a packed string of local
 * properties kept in the database. It also caches lookups such as categories, groups, folders,
 * module users, colours and the upload queue; loadUserData clears those caches so they reload
 * lazily for the new user.
 */
public final class UserPreferences extends AbstractDatabaseObject
    implements UserPreferenceDataInterface
{

    /**
     * Passes the column names to the base class and creates both property sets empty, so
     * getUserProperties returns a usable set even before any load. init must still be called
     * before any method that touches the session, the application or the settings directory.
     */
    public UserPreferences()
    {
        super(aUserFields);
        userProperties = new PreferenceProperties();
        userLocalProperties = new PreferenceProperties();
    }

    /**
     * Only stores the collaborators; nothing is loaded here. loadPreferences and isWritable join
     * settingsPath to file names by plain string concatenation, so the path is expected to end
     * with a separator.
     */
    public void init(StatusReportLog databaseSession, PreferenceProperties propertyutils, String settingsPath, 
            AbstractApplication abstractapplication)
    {
        session = databaseSession;
        localProperties = propertyutils;
        userDataDir = settingsPath;
        application = abstractapplication;
    }

    /**
     * Delegates to LoginPanel. A shared computer turns local caching off in refreshLocalDatabase
     * and makes saveUserPreferences skip writing both property files.
     */
    public boolean isSharedComputer()
    {
        return LoginPanel.isSharedComputer();
    }

    /**
     * LOCALSTORE, or a missing packed set, gives the set loaded from the per-user preferences
     * file. Any other store type gives the set that loadUserData unpacks from the database string.
     */
    public PreferenceProperties getUserProperties(UserPreferenceDataInterface.StoreType storetype)
    {
        if(storetype == UserPreferenceDataInterface.StoreType.LOCALSTORE || userLocalProperties == null)
            return userProperties;
        else
            return userLocalProperties;
    }

    public PreferenceProperties getPreferences()
    {
        return localProperties;
    }

    /**
     * Always 0 in this class. getMyUserInfoData copies this value into the user info it builds for
     * the current user.
     */
    public int getAccessType()
    {
        return 0;
    }

    public int getUserLocalMachineCode()
    {
        return userLocalMachineCode;
    }

    public int getCompanyCode()
    {
        return companyCode;
    }

    /**
     * True when the user holds any of the listed codes among the workgroups loaded by
     * initWorkGroups. Until the background load in loadUserData finishes, the set may still be
     * empty and this returns false.
     */
    public boolean belongsToWorkgroup(String as[])
    {
        return workgroups.containsAny(as);
    }

    /**
     * Appends three CRLF-terminated lines to the writer: the transport flags, the current look and
     * feel, and the layout mode with the static link-refresh timeout from ByteCodec.
     */
    public void writeDebugInfo(StringWriter stringwriter)
    {
        stringwriter.write((new StringBuilder()).append("bForceFileStoreHTTP: ").append(httpFileStore).append(" bRouteThroughUVCServerConnection: ").append(routeThroughUvc).append("\r\n").toString());
        stringwriter.write((new StringBuilder()).append("CurrentLookAndFeel: ").append(lookAndFeelClass).append("\r\n").toString());
        stringwriter.write((new StringBuilder()).append("CurrentScreenMode: ").append(layoutMode).append("\r\n RefreshLinkTimeOut: ").append(ByteCodec.refreshTimeout).append("\r\n").toString());
    }

    public String getModuleCustomFieldsTemplate(int module, int userCode)
    {
        // For the current user the template comes from the local moduleCustomFields map. For other
        // users, the module index is remapped to the cache key (0->0, 2->1, 1->2, 5->5, 3->3). Any
        // other module gives key -1, which is looked up like any other key.
        if(userCode == session.getUserIDCode())
            return (String)moduleCustomFields.get(module);
        int cacheKey = -1;
        if(module == 0)
            cacheKey = 0;
        else
        if(module == 2)
            cacheKey = 1;
        else
        if(module == 1)
            cacheKey = 2;
        else
        if(module == 5)
            cacheKey = 5;
        else
        if(module == 3)
            cacheKey = 3;
        // createMissing is false here, so an unknown user gives null rather than a placeholder.
        // For a known user, the label stored with the module-user entry is returned as the
        // template text.
        UserModuleUser moduleUser = getModuleUser(cacheKey, userCode, false);
        if(moduleUser == null)
            return null;
        else
            return moduleUser.label;
    }

    public String[] getModuleCustomFieldsTemplates(int module, int userCode)
    {
        // The one template of getModuleCustomFieldsTemplate, as the list the field readers take.
        String template = getModuleCustomFieldsTemplate(module, userCode);
        return template == null ? null : new String[] {template};
    }

    /**
     * Stores the template under the module index that getModuleCustomFieldsTemplate reads when
     * asked for the signed-in user. It always reports success.
     */
    public boolean putModuleCustomField(int module, String template)
    {
        moduleCustomFields.put(module, template);
        return true;
    }

    /**
     * Loads the company custom field templates (the rows of the template query with RecordType
     * 1000: sub forms and numbered templates); the user's own module templates (RecordType 0) are
     * kept by putModuleCustomField.
     */
    public void loadCustomFieldsBase()
    {
        // Rows are first collected in a local list. The shared list is then swapped under its lock
        // in one step, so readers in getCustomFieldsForUser never see it half filled.
        ArrayList list = new ArrayList();
        // Query type 2 with argument 0 returns the template rows. Column 2 holds the record type.
        // Columns 0, 1 and 4 go to the FieldTemplate constructor, and columns 3, 6 and 7 become
        // the scope, name and id.
        ResultSetInterface rsi = new UserPreferencesQuery(2, 0, application).getResult();
        if(rsi != null)
        {
            while(rsi.moveNext())
            {
                try
                {
                    // Any row whose record type is not 1000 is skipped by the continue, and the
                    // loop moves on to the next row.
                    if(rsi.getLong(2) != 1000)
                        continue;
                    FieldTemplate template = new FieldTemplate(rsi.getShort(0), rsi.getString(1), rsi.getLong(4));
                    template.scope = rsi.getLong(3);
                    template.name = rsi.getString(6);
                    template.id = rsi.getLong(7);
                    list.add(template);
                }
                catch(Throwable throwable)
                {
                    // A row that throws is logged and skipped, so one bad template does not stop
                    // the rest from loading.
                    UVCLogger.logException(throwable, "selectCompanyCustomFieldsTemplates: " + throwable, false);
                }
            }
            rsi.close();
        }
        // A failed query leaves the local list empty, so the shared list is cleared rather than
        // keeping the previous user's templates.
        synchronized(companyCustomFields)
        {
            companyCustomFields.clear();
            companyCustomFields.addAll(list);
        }
    }

    /**
     * The company templates of a module for a user; a template with user code 0 is for everyone.
     */
    public FieldTemplate[] getCustomFieldsForUser(int module, int userCode)
    {
        // Matches are copied out while the list's lock is held. The caller gets a stable array
        // even if loadCustomFieldsBase replaces the contents at the same time.
        ArrayList list = new ArrayList();
        synchronized(companyCustomFields)
        {
            for(Iterator iterator = companyCustomFields.iterator(); iterator.hasNext();)
            {
                FieldTemplate template = (FieldTemplate)iterator.next();
                // For example, with userCode 7, a template of that module stored for user 0 or
                // user 7 is returned, and one stored for user 9 is not.
                if(template.module == module && (template.userCode == 0 || template.userCode == userCode))
                    list.add(template);
            }
        }
        return (FieldTemplate[])list.toArray(new FieldTemplate[list.size()]);
    }

    /**
     * Returns the first template, in load order, whose scope equals the argument, or null when
     * none matches. A template for everyone and one for this user with the same scope are not told
     * apart: whichever was loaded first wins.
     */
    public FieldTemplate getCustomField(int module, int userCode, int scope)
    {
        FieldTemplate templates[] = getCustomFieldsForUser(module, userCode);
        for(int i = 0; i < templates.length; i++)
            if(templates[i].scope == scope)
                return templates[i];

        return null;
    }

    /**
     * Rebuilds userModules from query type 1. Each row gives a module code, an enabled flag and a
     * sort order, stored as a PluginEntry with an empty name so that applyModuleUserData can match
     * entries by code. The list is cleared first, so a failed query leaves no user overrides.
     */
    public void loadModuleUserData()
    {
        userModules.clear();
        ResultSetInterface rsi = new UserPreferencesQuery(1, 0, application).getResult();
        if(rsi != null)
        {
            while(rsi.moveNext())
            {
                try
                {
                    int moduleCode = rsi.getLong(0);
                    boolean enabled = rsi.getBoolean(1);
                    short sortOrder = rsi.getShort(2);
                    PluginEntry moduleInfo = new PluginEntry("", moduleCode, sortOrder);
                    moduleInfo.setEnabled(enabled);
                    userModules.add(moduleInfo);
                }
                catch(Throwable throwable)
                {
                    UVCLogger.logException(throwable, (new StringBuilder()).append("fetchUserModuleData: ").append(throwable).toString(), false);
                }
            }

            rsi.close();
        }
    }

    /**
     * Copies the user's enabled state and sort order onto each module with a matching code.
     * Modules with no stored entry keep their current values. The array is sorted in place, so the
     * caller's own array ends up reordered.
     */
    public void applyModuleUserData(PluginEntry modules[])
    {
        for(int i = 0; i < modules.length; i++)
        {
            for(Iterator iterator = userModules.iterator(); iterator.hasNext();)
            {
                PluginEntry userModule = (PluginEntry)iterator.next();
                if(modules[i].getCode() == userModule.getCode())
                {
                    // isAvailable supplies the enabled state here, mirroring the setEnabled call
                    // made when the entry was loaded.
                    modules[i].setEnabled(userModule.isAvailable());
                    modules[i].setSortOrder(userModule.getSortOrder());
                    break;
                }
            }

        }

        // Sorting happens after enabled state and priority are copied in, so the resulting order
        // reflects the user's module priorities as defined by PluginEntry's ordering.
        Arrays.sort(modules);
    }

    /**
     * Returns whether local data was reset. If deleteDirectly is set or caching is off, the local
     * manager is cleaned up, caching is switched off, and the user's database directory is deleted
     * before the application restarts.
     */
    public boolean resetLocalData(boolean deleteDirectly)
    {
        // With deleteDirectly clear and caching active, the manager resets its own database and the
        // application restarts; nothing is deleted from disk here.
        if(!deleteDirectly && session.isLocalCachingEnabled())
        {
            session.getLocalManager().resetLocalDatabase();
            application.restartApp(null, null);
            return true;
        }
        // Local caching is turned off, and the thread waits 500 ms after the manager cleanup
        // before the directory is looked up and deleted below.
        if(session.getLocalManager() != null)
        {
            session.getLocalManager().cleanup();
            session.getSession().setLocalDatabaseEnabled(false);
            SystemUtils.sleep(500L);
        }
        AbstractLocalDatabaseManager manager = session.getSession().getLocalDatabaseAt(session.getUserIDCode());
        if(manager == null)
            return false;
        String databaseDir = manager.getDBSystemDir();
        // A directory is deleted only when its path contains the marker string checked here. The
        // application then restarts whether or not every file was removed, and the result of the
        // delete is returned.
        if(databaseDir != null && databaseDir.indexOf("UVCDb") != -1)
        {
            boolean deleted = FileUtils.deleteDirectory(new File(databaseDir), true);
            application.restartApp(null, null);
            return deleted;
        }
        // A null directory, or one whose path lacks the marker, returns false without deleting
        // anything and without restarting.
        return false;
    }

    /**
     * Decides whether local caching is on. It is always on when working offline. Otherwise it is
     * on only when the user has not disabled it, the computer is not shared and the preferences
     * location is writable. Any existing table manager is cleaned up first in every case.
     */
    public void refreshLocalDatabase()
    {
        // localDatabaseDisabled is set by loadPreferences, so this method gives the right answer
        // only after preferences are read. loadUserData calls loadPreferences before this method.
        boolean useCaching = session.isWorkingOffline() || !localDatabaseDisabled && !isSharedComputer() && isWritable();
        AbstractLocalDatabaseManager manager = session.getLocalManager();
        if(manager != null && manager.getTableManager() != null)
        {
            manager.getTableManager().cleanup();
            if(useCaching)
                SystemUtils.sleep(500L);
        }
        if(useCaching)
        {
            if(manager == null)
                manager = session.getSession().getLocalDatabaseAt(session.getUserIDCode());
            Connection connection = null;
            if(manager != null)
                connection = manager.getPooledConnection(null, "UserPreferenctDb.getLocalResultSet");
            // A new table manager is created and initialised only while a pooled connection is
            // held, and the connection is released afterwards. If there is no manager or no
            // connection, caching is switched off.
            if(connection != null)
            {
                manager.getNewTableManagerInstance(application).initialize();
                manager.releaseConnection(connection, false);
            } else
            {
                useCaching = false;
            }
        }
        // The final decision, including a downgrade when no connection could be obtained, is
        // pushed to the session in every case.
        session.getSession().setLocalDatabaseEnabled(useCaching);
    }

    /**
     * Records the server login name for a later offline sign-in. It writes the name into the first
     * OfflineName slot, under the current user's section, that is empty or already holds the name
     * ignoring case, then maps the name to the user id in the default section. For example, if
     * slots 0 and 1 hold other names and slot 2 is empty, slot 2 is written. If slot 1 already
     * held the name, slot 1 is rewritten instead.
     */
    final void saveOfflineUserName()
    {
        // Runs only online, with caching enabled and a server session present, because the login
        // name comes from that session.
        if(!session.isLocalCachingEnabled() || session.isWorkingOffline() || session.getServerSession() == null)
            return;
        String userSection = LoginPanel.currentUserName();
        int slot = 0;
        while(true)
        {
            String storedName = localProperties.getString(userSection, "OfflineName" + slot);
            if(storedName == null || session.getServerSession().getLoginName().equalsIgnoreCase(storedName))
                break;
            slot++;
        }
        localProperties.setString(userSection, (new StringBuilder()).append("OfflineName").append(slot).toString(), session.getServerSession().getLoginName());
        localProperties.setString(null, session.getServerSession().getLoginName(), Integer.toString(session.getUserIDCode()));
    }

    /**
     * Interface entry point; it passes both flags straight to loadUserData and returns its result.
     */
    public boolean load(boolean reload, boolean readPreferences)
    {
        return loadUserData(reload, readPreferences);
    }

    /**
     * Returns false when the user row cannot be read. In that case module data is not reloaded and
     * the method returns without waiting for the background loaders. reload keeps the registered
     * listeners. readPreferences re-reads the preferences file; without it, the file values from
     * the previous load stay in place.
     */
    public boolean loadUserData(boolean reload, boolean readPreferences)
    {
        // Each flag is signalled by its background task. The waits at the end of this method block
        // on them.
        WaitableFlag workgroupsLoaded = new WaitableFlag();
        WaitableFlag syncInitialized = new WaitableFlag();
        // The caches are dropped before anything is read, so any lookup made after this call loads
        // data for the user now signed in rather than the previous one.
        clearGroupMembers();
        reloadCategories();
        clearUserColors();
        clearGroupFolders();
        clearModuleUserCache(-1);
        clearUserGroups();
        resetUploadQueue();
        resetFileStoreAccount();
        clearLastFileRequestTimes();
        clearFileStoreAccounts();
        // Reset so that company group queries are not filtered by a value left over from the
        // previous user.
        companyGroupFilter = null;
        // On a reload, registered refresh listeners are kept; otherwise both listener
        // lists start empty.
        if(!reload)
        {
            refreshListeners.clear();
            attachmentRefreshListeners.clear();
        }
        if(readPreferences)
            loadPreferences();
        // exceptionLogLevel comes from loadPreferences. -1 means no override; any other value
        // turns on keep-alive at that log level.
        if(exceptionLogLevel >= 0)
            session.getSession().setKeepAlive(true, exceptionLogLevel);
        refreshLocalDatabase();
        // Workgroups load in parallel with the user row below. belongsToWorkgroup may miss codes
        // until the wait at the end of this method.
        application.getThreadPool().invokeInBackground(new WorkgroupLoader(this, workgroupsLoaded));
        // A host-name hash of zero starts no sync loader. The flag is signalled at once, so the
        // later wait returns immediately.
        if(Utils.getHostNameHash() != 0L)
            application.getThreadPool().invokeInBackground(new SyncInitializer(this, syncInitialized));
        else
            syncInitialized.setSignaled(true);
        // Query type 6 returns the user row. Its columns must be read in exactly the order below,
        // because j moves one column forward for each field.
        ResultSetInterface rsi = new UserPreferencesQuery(6, 0, application).getResult();
        if(rsi == null)
            return false;
        if(!rsi.moveNext())
        {
            rsi.close();
            return false;
        }
        try
        {
            // If any read throws, the catch logs it. Fields read before the failure keep their new
            // values, fields after it keep their old ones, and the method still returns true.
            int j = 0;
            userEmail = rsi.getStringNoNull(j++);
            localeCode = rsi.getStringNoNull(j++);
            dateTimeFormats = rsi.getStringNoNull(j++);
            province = rsi.getStringNoNull(j++);
            countryCode = rsi.getStringNoNull(j++);
            phoneTemplateIndex = rsi.getShort(j++);
            countryCodeText = rsi.getStringNoNull(j++);
            areaCode = rsi.getStringNoNull(j++);
            themeTemplate = rsi.getShort(j++);
            autoStart = rsi.getBoolean(j++);
            startMinimizedOnBoot = rsi.getBoolean(j++);
            startMinimizedOnNormal = rsi.getBoolean(j++);
            onlineSoundEnabled = rsi.getBoolean(j++);
            chatSoundEnabled = rsi.getBoolean(j++);
            beepSoundEnabled = rsi.getBoolean(j++);
            newMessageSoundEnabled = rsi.getBoolean(j++);
            newMailSoundEnabled = rsi.getBoolean(j++);
            newRequestSoundEnabled = rsi.getBoolean(j++);
            newAlertSoundEnabled = rsi.getBoolean(j++);
            group3EnableSound3 = rsi.getBoolean(j++);
            enableOnOnline = rsi.getBoolean(j++);
            enableOnChatRequest = rsi.getBoolean(j++);
            enableOnNewMessage = rsi.getBoolean(j++);
            enableOnSent = rsi.getBoolean(j++);
            nativeNotifyFlag5 = rsi.getBoolean(j++);
            nativeNotifyFlag6 = rsi.getBoolean(j++);
            nativeNotifyFlag7 = rsi.getBoolean(j++);
            nativeNotifyFlag8 = rsi.getBoolean(j++);
            showEmotions = rsi.getShort(j++);
            showChatTimeStamp = rsi.getShort(j++);
            chatTimeStampFormat = rsi.getStringNoNull(j++);
            scaleEmoticonsToFontSize = rsi.getBoolean(j++);
            chatFontValues = rsi.getStringNoNull(j++);
            chatFontSizeOverride = rsi.getBoolean(j++);
            messengerNudgeLevelAllowed = rsi.getShort(j++);
            alertFlags = rsi.getShort(j++);
            alertEmail = rsi.getStringNoNull(j++);
            alertMobile = rsi.getStringNoNull(j++);
            tableSpacing = rsi.getShort(j++);
            pollCategoryMask = rsi.getLong(j++);
            readNewMessageTimeout = rsi.getShort(j++);
            idleTimeout = rsi.getShort(j++);
            messengerRecentOnOffTimeOut = rsi.getShort(j++);
            sortContactsBy = rsi.getShort(j++);
            awayFlags = rsi.getShort(j++);
            awayNotifyFlags = rsi.getShort(j++);
            busyFlags = rsi.getShort(j++);
            busyNotifyFlags = rsi.getShort(j++);
            messengerBusyWhenFullScreen = rsi.getBoolean(j++);
            messengerShowDisplayPictureForOthers = rsi.getBoolean(j++);
            messengerAutoStartWinks = rsi.getBoolean(j++);
            showLastChatConversation = rsi.getShort(j++);
            calendarAmPm = rsi.getBoolean(j++);
            calendarTimeFontSize = rsi.getShort(j++);
            calendarWebAccess = rsi.getShort(j++);
            calendarActiveDayStartHour = rsi.getShort(j++);
            calendarActiveDayStartMin = rsi.getShort(j++);
            calendarActiveDayEndHour = rsi.getShort(j++);
            calendarActiveDayEndMin = rsi.getShort(j++);
            calendarBorderType = rsi.getShort(j++);
            calendarWeekStartDay = rsi.getShort(j++);
            calendarHourDivisions = rsi.getShort(j++);
            calendarVisibleDays = rsi.getShort(j++);
            tzEnable2 = rsi.getBoolean(j++);
            timeZone = rsi.getShort(j++);
            timeZone2 = rsi.getShort(j++);
            tzName = rsi.getStringNoNull(j++);
            tzName2 = rsi.getStringNoNull(j++);
            contactFontSize = rsi.getShort(j++);
            taskFontSize = rsi.getShort(j++);
            calendarFontSize = rsi.getShort(j++);
            noteFontSize = rsi.getShort(j++);
            projectFontSize = rsi.getShort(j++);
            messengerListFontSize = rsi.getShort(j++);
            messengerInboxFontSize = rsi.getShort(j++);
            calendarColorValues = rsi.getStringNoNull(j++);
            taskColorValues = rsi.getStringNoNull(j++);
            projectColorValues = rsi.getStringNoNull(j++);
            accountCode = rsi.getLong(j++);
            firstName = rsi.getStringNoNull(j++);
            lastName = rsi.getStringNoNull(j++);
            calendarFirstWeekOfYear = rsi.getShort(j++);
            calendarDayWeekCellHeight = rsi.getShort(j++);
            contactBasicViewShowPanels = rsi.getShort(j++);
            contactDefaultType = rsi.getShort(j++);
            calendarMonthSpanMultiDay = rsi.getBoolean(j++);
            calendarGradientType = rsi.getShort(j++);
            calendarDefaultCategoryType = rsi.getShort(j++);
            calendarDefaultShowSpaceAsForEvent = rsi.getShort(j++);
            projectShowToday = rsi.getBoolean(j++);
            fileRefreshDelay = rsi.getShort(j++);
            fileStoreFontSize = rsi.getShort(j++);
            taskSendStatusForAssigned = rsi.getShort(j++);
            calendarDefaultAlertType = rsi.getShort(j++);
            calendarDefaultAlertTime = rsi.getShort(j++);
            taskDefaultAlertType = rsi.getShort(j++);
            taskDefaultAlertTime = rsi.getShort(j++);
            projectDefaultAlertType = rsi.getShort(j++);
            projectDefaultAlertTime = rsi.getShort(j++);
            calendarGridStyle = rsi.getShort(j++);
            taskGridStyle = rsi.getShort(j++);
            projectGridStyle = rsi.getShort(j++);
            contactGridStyle = rsi.getShort(j++);
            messengerGridStyle = rsi.getShort(j++);
            fileStoreGridStyle = rsi.getShort(j++);
            noteGridStyle = rsi.getShort(j++);
            calendarMonthFontSize = rsi.getShort(j++);
            calendarAvailableTimeFontSize = rsi.getShort(j++);
            calendarAvailableTimeGridStyle = rsi.getShort(j++);
            noteDefaultColor = rsi.getShort(j++);
            projectEntryColorStyle = rsi.getShort(j++);
            messengerColorValues = rsi.getStringNoNull(j++);
            contactColorValues = rsi.getStringNoNull(j++);
            noteColorValues = rsi.getStringNoNull(j++);
            fileStoreColorValues = rsi.getStringNoNull(j++);
            messengerDefaultDisplayNameBy = rsi.getShort(j++);
            // The column holds a number rather than the enum. Zero gives LABEL; any other value,
            // including an out-of-range one, gives ROTATINGBARS.
            if(rsi.getShort(j++) == 0)
                infiniteProgressPanelType = UserViewStyle.LABEL;
            else
                infiniteProgressPanelType = UserViewStyle.ROTATINGBARS;
            dictionaryIndex = rsi.getShort(j++);
            spellCheckFlags = rsi.getShort(j++);
            autoMarkFilesAvailableOnServer = rsi.getShort(j++);
            autoMarkFilesKeepInSync = rsi.getShort(j++);
            autoDownloadFromServer = rsi.getBoolean(j++);
            maxSimultaneousFileUploads = rsi.getShort(j++);
            calendarShowCurrentTime = rsi.getShort(j++);
            enableTabbedWindows = rsi.getShort(j++);
            messageRichTextTypeFlags = rsi.getShort(j++);
            messageRichTextDefaultFont = rsi.getString(j++);
            defaultEmailAccountCode = rsi.getLong(j++);
            showMessageNoSubjectWarning = rsi.getBoolean(j++);
            calendarShowTaskType = rsi.getShort(j++);
            calendarShowTaskOptions = rsi.getShort(j++);
            taskDefaultStatus = rsi.getShort(j++);
            projectDefaultStatus = rsi.getShort(j++);
            fileTransferDisableTunnelProxy = rsi.getBoolean(j++);
            chatFontOverride = rsi.getBoolean(j++);
            chatFontColorOverride = rsi.getBoolean(j++);
            // The user query (UserPreferencesQuery type 6) returns the account-flag columns
            // online and offline alike.
            {
                fileStoreDisabled = rsi.getBoolean(j++);
                accountFlag2 = rsi.getBoolean(j++);
                accountFlag3 = rsi.getBoolean(j++);
                accountFlag4 = rsi.getBoolean(j++);
                accountFlag5 = rsi.getBoolean(j++);
                accountFlag6 = rsi.getBoolean(j++);
                accountFlag7 = rsi.getBoolean(j++);
                accountFlag8 = rsi.getBoolean(j++);
                accountFlag9 = rsi.getBoolean(j++);
                accountFlag10 = rsi.getBoolean(j++);
                accountFlag11 = rsi.getBoolean(j++);
                accountFlag12 = rsi.getBoolean(j++);
            }
            // The packed local properties replace the previous set. An empty or null string seeds
            // the set from the preferences file instead, and that path also writes the seeded
            // values back to the database.
            String packedProperties = rsi.getString(j++);
            userLocalProperties.clear();
            if(packedProperties != null && packedProperties.length() > 0)
                userLocalProperties.loadFromString(packedProperties);
            else
                copyDefaultPreferences();
            accountValue = rsi.getLong(j++);
            projectWorkDays = rsi.getShort(j++);
            messageRecipientSharedAddressBookUserCode = rsi.getLong(j++);
            messageSentSoundEnabled = rsi.getBoolean(j++);
            group3EnableSound4 = rsi.getBoolean(j++);
            group4EnableSound1 = rsi.getBoolean(j++);
            group4EnableSound2 = rsi.getBoolean(j++);
            group4EnableSound3 = rsi.getBoolean(j++);
            hidePromptAddRecipientOnSend = rsi.getBoolean(j++);
            defaultReadReceiptRequest = rsi.getShort(j++);
            emptyTrashFlags = rsi.getShort(j++);
            calendarOverlayOptions = rsi.getShort(j++);
            calendarDayWeekEntryShowFlags = rsi.getShort(j++);
            calendarAllDayEntryShowFlags = rsi.getShort(j++);
            calendarMonthExpandRowHeight = rsi.getShort(j++);
            defaultNoDueDateForTask = rsi.getBoolean(j++);
            messageListTooltipType = rsi.getShort(j++);
            exitOnWindowClose = rsi.getShort(j++) != 0;
            // MessageBodyFontSize and ShowInstantMessageWindow are not kept here.
            j += 2;
            showDashboardOnStartup = rsi.getShort(j++) != 0;
            miniDashboardFlags = rsi.getShort(j++);
            // fall back to a 7:00-20:00 active day when none is stored
            if(calendarActiveDayEndHour == 0)
            {
                calendarActiveDayStartHour = 7;
                calendarActiveDayStartMin = 0;
                calendarActiveDayEndHour = 20;
                calendarActiveDayEndMin = 0;
                calendarHourDivisions = 2;
            }
            // Zero counts as unset for these three values, which then take the fixed defaults 62,
            // 62 and 7.
            if(calendarVisibleDays == 0)
                calendarVisibleDays = 62;
            if(projectWorkDays == 0)
                projectWorkDays = 62;
            if(contactBasicViewShowPanels == 0)
                contactBasicViewShowPanels = 7;
            // The four location strings are trimmed in place, so setParamValues later writes the
            // trimmed values back to the row.
            province = province.trim();
            countryCode = countryCode.trim();
            countryCodeText = countryCodeText.trim();
            areaCode = areaCode.trim();
            // Week start, first week of the year and 12-hour mode go into the static
            // CalendarFormat, so all calendar views in the process share them.
            // LocaleUtils.refreshFormats runs only after the date and time patterns below are set.
            CalendarFormat.setWeekStartDay(calendarWeekStartDay);
            CalendarFormat.setFirstWeekOfYear(calendarFirstWeekOfYear);
            CalendarFormat.setAmPm(calendarAmPm);
            // dateTimeFormats holds "date~time", for example "dd/MM/yyyy~HH:mm", which gives the date
            // pattern "dd/MM/yyyy" and the time pattern "HH:mm". A missing part becomes "".
            String dateTimeParts[] = StringUtils.split(dateTimeFormats, '~');
            CalendarFormat.setDatePattern(dateTimeParts.length > 0 ? dateTimeParts[0] : "");
            CalendarFormat.setTimePattern(dateTimeParts.length > 1 ? dateTimeParts[1] : "");
            LocaleUtils.refreshFormats();
        }
        catch(Throwable throwable)
        {
            UVCLogger.logException(throwable, (new StringBuilder()).append("selectUser: ").append(throwable).toString(), false);
        }
        // The result set is closed even after a mapping failure, and the module overrides load
        // after that.
        rsi.close();
        loadModuleUserData();
        // Each wait times out after 45 seconds, so slow loaders delay this return by about 90
        // seconds at most. A load that timed out is not reported: the method still returns true.
        workgroupsLoaded.waitFor(45000);
        syncInitialized.waitFor(45000);
        return true;
    }

    /**
     * Run by the WorkgroupLoader task. It collects the workgroup codes into a fresh set and swaps
     * that set into workgroups under its lock. If the query fails, the set is emptied and false is
     * returned.
     */
    final boolean initWorkGroups()
    {
        ModuleAccessSet loadedWorkgroups = new ModuleAccessSet();
        ResultSetInterface rsi = new UserPreferencesQuery(7, 0, application).getResult();
        if(rsi != null)
        {
            do
            {
                if(!rsi.moveNext())
                    break;
                try
                {
                    // Column 0 is the code, column 1 a flag word, and columns 3 and 5 dates.
                    // Columns 2 and 4 are read but not kept.
                    String s = rsi.getString(0);
                    short word0 = rsi.getShort(1);
                    rsi.getDate(2);
                    Date date = rsi.getDate(3);
                    rsi.getLong(4);
                    Date date1 = rsi.getDate(5);
                    // A row with bit 0x80 set in the flag word is skipped entirely: it is not
                    // added and does not set any dates.
                    if((word0 & 0x80) == 0)
                    {
                        // GOLD1 or CORP1 rows set the subscription dates, and codes starting with
                        // FILE set the file store dates. When several rows match, the last one
                        // read wins.
                        if("GOLD1".equals(s) || "CORP1".equals(s))
                        {
                            subscriptionMemberSince = date;
                            goldExpiry = date1;
                        } else
                        if(s.startsWith("FILE"))
                        {
                            fileStoreMemberSince = date;
                            fileStoreExpires = date1;
                        }
                        loadedWorkgroups.add(s);
                    }
                }
                catch(Throwable throwable)
                {
                    UVCLogger.logException(throwable, (new StringBuilder()).append("selectUser: ").append(throwable).toString(), false);
                }
            } while(true);
            rsi.close();
            synchronized(workgroups)
            {
                workgroups.clear();
                workgroups.addAll(loadedWorkgroups);
            }
            return true;
        } else
        {
            synchronized(workgroups)
            {
                workgroups.clear();
            }
            return false;
        }
    }

    /**
     * Seeds the database-held properties from the default section of the preferences file. Only
     * the listed column-layout keys that have a value are copied. The result is then saved through
     * saveUserSettings.
     */
    private void copyDefaultPreferences()
    {
        for(int i = 0; i < aUserColumns.length; i++)
        {
            String value = userProperties.getRawValue(null, aUserColumns[i]);
            if(value != null)
                userLocalProperties.setString(null, aUserColumns[i], value);
        }

        saveUserSettings();
    }

    /**
     * The packed string is written to the database only when the set reports itself modified, so
     * calling this repeatedly without changes sends nothing.
     */
    public void saveUserSettings()
    {
        if(!userLocalProperties.isModified())
            return;
        String packedProperties = userLocalProperties.saveToString();
        UserPreferencesQuery.updateUserPropertySettings(session, packedProperties, true);
    }

    /**
     * Sends the e-mail address and the alert contact settings through a five-parameter remote
     * procedure. Parameter 0 is always 0, and alertFlags is narrowed to a short on the way out.
     */
    public void updatePublicProfile()
    {
        RemoteProcedureInterface remoteProcedure = session.getRemoteProcedure("GV_UpdateUserPublicProfile_320", 5, null);
        remoteProcedure.setParamValue(0, (short)0);
        remoteProcedure.setParamValue(1, userEmail);
        remoteProcedure.setParamValue(2, (short)alertFlags);
        remoteProcedure.setParamValue(3, alertEmail);
        remoteProcedure.setParamValue(4, alertMobile);
        remoteProcedure.executeSql(2);
        remoteProcedure.close();
    }

    /**
     * Hands this object to UserPreferencesQuery.updateUserPreferences, which writes the user row.
     */
    public void saveRemoteSettings()
    {
        UserPreferencesQuery.updateUserPreferences(session, this, true);
    }

    public URL getSoundUrl(SoundType soundType, Properties properties, boolean isUrl, boolean useCustom)
    {
        String customPath = null;
        URL url = null;
        // Custom sound files are used only when useCustom is set and that sound's custom flag is on.
        // An unusable path (URL null) falls through to the theme properties and then to the
        // built-in file.
        if(useCustom)
        {
            if(soundType == SoundType.ONLINESOUNDFILE && onlineSoundCustom)
                customPath = onlineSoundPath;
            else
            if(soundType == SoundType.CHATSOUNDFILE && chatSoundCustom)
                customPath = chatSoundPath;
            else
            if(soundType == SoundType.BEEPSOUNDFILE && beepSoundCustom)
                customPath = beepSoundPath;
            else
            if(soundType == SoundType.NEWMESSAGESOUNDFILE && newMessageSoundCustom)
                customPath = newMessageSoundPath;
            else
            if(soundType == SoundType.NEWMAILWAITINGSOUNDFILE && newMailSoundCustom)
                customPath = newMailSoundPath;
            else
            if(soundType == SoundType.NEWREQUESTSOUNDFILE && newRequestSoundCustom)
                customPath = newRequestSoundPath;
            else
            if(soundType == SoundType.NEWALERTSOUNDFILE && newAlertSoundCustom)
                customPath = newAlertSoundPath;
            else
            if(soundType == SoundType.MESSAGESENTSOUND && messageSentSoundCustom)
                customPath = messageSentSoundPath;
            if(customPath != null)
                url = NetworkUtils.toURL(customPath);
            if(url != null)
                return url;
        }
        // aSoundNames and aDefaultSoundPaths are both indexed by the SoundType ordinal, so both
        // arrays must list their entries in the enum's declaration order.
        String property = properties.getProperty(aSoundNames[soundType.ordinal()]);
        if(property != null && property.length() > 0)
            url = NetworkUtils.getResourceURL(isUrl, property, getClass());
        if(url != null)
            return url;
        else
            return NetworkUtils.getResourceURL(false, aDefaultSoundPaths[soundType.ordinal()], getClass());
    }

    public static Color parseColorEntry(String value, int index)
    {
        // The first 3 characters are skipped, and the rest is tab-separated integers. For example,
        // with a 3-character prefix followed by "10\t255" and index = 1, the value 255 gives
        // Color(0,0,255). A value of 0, a missing index or a parse failure gives null.
        if(value == null || value.length() < 3)
            return null;
        String parts[] = StringUtils.split(value.substring(3), '\t');
        if(parts.length <= index)
            return null;
        try
        {
            int rgb = Integer.parseInt(parts[index]);
            if(rgb == 0)
                return null;
            // With false as the second argument, any alpha bits in the stored value are ignored,
            // so the resulting color is opaque.
            return new Color(rgb, false);
        }
        catch(Throwable throwable)
        {
            return null;
        }
    }

    /**
     * Builds the string that parseFont and parseColor read back: family, style and size joined by
     * tabs, then a carriage return and the color text. The size argument is written, not the
     * font's own size. With a null font, only the carriage return and the color are written.
     */
    public static String toFontColorString(Font font, int size, Color color)
    {
        StringBuilder stringbuilder = new StringBuilder();
        if(font != null)
            stringbuilder.append(font.getFamily()).append('\t').append(font.getStyle()).append('\t').append(size);
        stringbuilder.append('\r').append(UserColorsAndSettingsData.colorToString(null, color));
        return stringbuilder.toString();
    }

    /**
     * Takes the part after the first carriage return. A string without one, or a null split
     * result, gives null.
     */
    public static Color parseColor(String fontColor)
    {
        String parts[] = StringUtils.split(fontColor, '\r');
        if(parts != null && parts.length >= 2)
            return UserColorsAndSettingsData.getColor(parts[1], true);
        else
            return null;
    }

    /**
     * Reads family, style and size from the part before the carriage return, with 0 and 1 given to
     * parseInt as the style and size defaults, and scales the size by the UI factor. For example,
     * size 12 with a factor of 1.5 gives Math.round(18.0) = 18. Fewer than three tab-separated
     * values give null.
     */
    public static Font parseFont(String fontColor)
    {
        String parts[] = StringUtils.split(fontColor, '\r');
        if(parts != null && parts.length > 0)
            parts = StringUtils.split(parts[0], '\t');
        if(parts != null && parts.length >= 3)
            return new Font(parts[0], NumberUtils.parseInt(parts[1], 0), Math.round(NumberUtils.parseInt(parts[2], 1) * SwingHelper.getUiScaleFactor()));
        else
            return null;
    }

    /**
     * Replaces userProperties with a fresh set and resets window geometry and the other file-held
     * values to their starting defaults. It then fills them from the per-user file or, when that
     * file cannot be read, from the shared properties. The new file-backed set is returned even if
     * reading failed.
     */
    public PreferenceProperties loadPreferences()
    {
        userProperties = new PreferenceProperties();
        String frame1Position = null;
        String frame2Position = null;
        String frame3Position = null;
        secondaryPlacement = true;
        mainWindowState = true;
        tertiaryPlacement = false;
        // Every frame coordinate starts at 65535 on each load and keeps that value until a stored
        // position string overwrites it.
        iFrame3Y = 0xffff;
        iFrame3X = 0xffff;
        iFrame2Y = 0xffff;
        iFrame2X = 0xffff;
        iFrame1Y = 0xffff;
        iFrame1X = 0xffff;
        bFrame1Maximized = false;
        // -1 marks these two values as unset, so the fallbacks further down can tell a missing key
        // apart from a stored value.
        iStartPortNum = -1;
        defaultLayoutMode = -1;
        try
        {
            PreferenceProperties preferences = userProperties;
            String userSection = null;
            // The per-user file name is built from the user id; for example, id 42 gives
            // "UserPrefs42.properties" under userDataDir.
            String fileName = "UserPrefs" + Integer.toString(session.getUserIDCode()) + ".properties";
            File userFile = new File(userDataDir + fileName);
            // When the per-user file is missing, a copy from another location is used if one
            // exists: the application directory in standalone mode, otherwise a folder under the
            // home directory. The user's dictionary file is copied along with it when present.
            if(!userFile.exists())
            {
                String sourceDir;
                if(Utils.isStandalone())
                {
                    sourceDir = Utils.getUvcDir();
                } else
                {
                    String homeDir = System.getProperty("user.home");
                    // A separator is appended when the home path does not end with one, so the
                    // folder and file names below join correctly.
                    if(homeDir.charAt(homeDir.length() - 1) != File.separatorChar)
                        homeDir = (new StringBuilder()).append(homeDir).append(File.separatorChar).toString();
                    sourceDir = (new StringBuilder()).append(homeDir).append("UVC").append(File.separatorChar).toString();
                }
                if((new File((new StringBuilder()).append(sourceDir).append(fileName).toString())).exists())
                {
                    FileUtils.copyFile(new File((new StringBuilder()).append(sourceDir).append(fileName).toString()), userFile);
                    if((new File((new StringBuilder()).append(sourceDir).append("UserDict").append(session.getUserIDCode()).toString())).exists())
                        FileUtils.copyFile(new File((new StringBuilder()).append(sourceDir).append("UserDict").append(session.getUserIDCode()).toString()), new File((new StringBuilder()).append(userDataDir).append("UserDict").append(session.getUserIDCode()).toString()));
                }
            }
            // without a per-user file, read from the shared properties under a per-user section
            if(!userProperties.loadFromFile(userFile))
            {
                preferences = localProperties;
                userSection = (new StringBuilder()).append("User").append(Integer.toString(session.getUserIDCode())).toString();
            }
            // userSection is null for the default section of the per-user file and "User" plus the
            // id (for example "User42") for the shared file. Every key below therefore reads from
            // the right place without a branch per key.
            defaultLayoutMode = preferences.getInt(userSection, "ScreenModeV2", -1);
            frame1Position = preferences.getString(userSection, "Frame1WindowPos");
            frame2Position = preferences.getString(userSection, "Frame2WindowPos");
            frame3Position = preferences.getString(userSection, "Frame3WindowPos");
            iFrame1Width = preferences.getInt(userSection, "Frame1Width", 0);
            iFrame1Height = preferences.getInt(userSection, "Frame1Height", 0);
            iFrame2Width = preferences.getInt(userSection, "Frame2Width", 0);
            iFrame2Height = preferences.getInt(userSection, "Frame2Height", 0);
            iFrame3Width = preferences.getInt(userSection, "Frame3Width", 0);
            iFrame3Height = preferences.getInt(userSection, "Frame3Height", 0);
            sFrame1Values = preferences.getString(userSection, "Frame1ValuesV2");
            sFrame2Values = preferences.getString(userSection, "Frame2ValuesV2");
            sFrame3Values = preferences.getString(userSection, "Frame3ValuesV2");
            // These boolean settings are stored as ints and count as true only when the value is
            // exactly 1.
            showTipsOnStartup = preferences.getInt(userSection, "ShowStartupTip", 0) == 1;
            tipIndex = preferences.getInt(userSection, "TipIndex", 0);
            storedLookAndFeelClass = preferences.getString(userSection, "LookAndFeel");
            selectedTheme = preferences.getString(userSection, "CurrentTheme");
            iStartPortNum = preferences.getInt(userSection, "StartPortNum", -1);
            usePeerOverride = preferences.getInt(userSection, "usePeerOverride", 0) == 1;
            bFixedPorts = preferences.getInt(userSection, "bFixedPorts", 0) == 1;
            peerOverrideAddress = preferences.getString(userSection, "IPAddress");
            sReceiveFileDirectory = preferences.getString(userSection, "ReceivedFilesDirectory");
            localFilesPath = preferences.getString(userSection, "FileAttachmentsDirectory");
            // promptForLocation defaults to 1, which means true, when the key is absent, unlike
            // the other flags that default to 0.
            promptForLocation = preferences.getInt(userSection, "bFileAttachmentsAskDirectoryEveryTime", 1) == 1;
            iConnectionSpeed = preferences.getInt(userSection, "ConnectionSpeed", 0);
            // When the key is missing, the command becomes the literal given here, which replaces
            // the field's own initial value on every load.
            browserCommand = preferences.getString(userSection, "BrowserCommand", "kfmclient exec");
            onlineSoundCustom = preferences.getInt(userSection, "bCustomOnlineSound", 0) == 1;
            chatSoundCustom = preferences.getInt(userSection, "bCustomChatSound", 0) == 1;
            beepSoundCustom = preferences.getInt(userSection, "bCustomBeepSound", 0) == 1;
            newMessageSoundCustom = preferences.getInt(userSection, "bCustomNewMessageSound", 0) == 1;
            newMailSoundCustom = preferences.getInt(userSection, "bCustomNewMailWaitingSound", 0) == 1;
            newAlertSoundCustom = preferences.getInt(userSection, "bCustomNewAlertSound", 0) == 1;
            newRequestSoundCustom = preferences.getInt(userSection, "bCustomNewRequestSound", 0) == 1;
            messageSentSoundCustom = preferences.getInt(userSection, "bCustomMessageSentSound", 0) == 1;
            onlineSoundPath = preferences.getString(userSection, "CustomOnlineSoundFile");
            chatSoundPath = preferences.getString(userSection, "CustomChatSoundFile");
            beepSoundPath = preferences.getString(userSection, "CustomBeepSoundFile");
            newMessageSoundPath = preferences.getString(userSection, "CustomNewMessageSoundFile");
            newMailSoundPath = preferences.getString(userSection, "CustomNewMailWaitingSoundFile");
            newAlertSoundPath = preferences.getString(userSection, "CustomNewAlertSoundFile");
            newRequestSoundPath = preferences.getString(userSection, "CustomNewRequestSoundFile");
            messageSentSoundPath = preferences.getString(userSection, "CustomMessageSentSound");
            useCustomEmoticons = preferences.getInt(userSection, "bCustomEmoticonTheme", 0) == 1;
            emoticonTheme = preferences.getString(userSection, "CustomEmoticonFile");
            globalFontSizeRatio = preferences.getInt(userSection, "GlobalFontSizeRatio", 100);
            exceptionLogLevel = preferences.getInt(userSection, "ExceptionLogOverrideLevel", -1);
            localDatabaseDisabled = preferences.getInt(userSection, "bDisableLocalDatabaseCachingV5", 0) == 1;
            // Written straight into SwingHelper's static field, so the shadow setting applies to
            // the whole process, not to one window.
            SwingHelper.dropPanelShadows = preferences.getInt(userSection, "bDropPanelShadows", 1) == 1;
            httpFileStore = preferences.getInt(userSection, "bForceFileStoreHTTPV2", 0) == 1;
            routeThroughUvc = preferences.getInt(userSection, "bRouteThroughUVCServerConnection", 0) == 1;
            machineId = preferences.getString(userSection, "LastLocalMachineID");
            // Always read from the default section of the chosen store. -1 leaves the current
            // ByteCodec timeout untouched.
            int refreshLinksTimeout = preferences.getInt(null, "RefreshLinksTimeOut", -1);
            if(refreshLinksTimeout != -1)
            {
                ByteCodec.refreshTimeout = refreshLinksTimeout;
                UVCLogger.log((new StringBuilder()).append("Setting RefreshLinks TimeOut to: ").append(ByteCodec.refreshTimeout).toString());
            }
        }
        catch(Throwable throwable)
        {
            // A failure while reading is logged. Values read before it keep what was read, values
            // after it keep their reset defaults, and the fallbacks below still run.
            UVCLogger.logException(throwable, null, true);
        }
        // Both static directories take the attachments path exactly as read, possibly null, before
        // the fallback below fills localFilesPath.
        SwingHelper.lastDirectory = localFilesPath;
        SwingHelper.attachmentDirectory = localFilesPath;
        // With no stored layout mode, Windows gets mode 0 and every other system mode 2.
        if(defaultLayoutMode == -1)
        {
            if(SystemUtils.isWindows())
                defaultLayoutMode = 0;
            else
                defaultLayoutMode = 2;
        }
        if(selectedTheme == null || selectedTheme.length() == 0)
            selectedTheme = "Basic";
        if(iStartPortNum == -1)
            iStartPortNum = 6970;
        if(sReceiveFileDirectory == null)
            sReceiveFileDirectory = Utils.getDefaultDownloadDirectory();
        // The default attachments folder is Attachments under the download folder, created if
        // needed. If that folder is not writable, the download folder itself is used.
        if(localFilesPath == null)
        {
            File file = new File(sReceiveFileDirectory, "Attachments");
            if(!file.exists())
                file.mkdirs();
            if(FileUtils.isWritable(file))
                localFilesPath = file.getAbsolutePath();
            else
                localFilesPath = sReceiveFileDirectory;
        }
        // One catch covers all three frames. A malformed string stops parsing at the bad part:
        // fields set before it keep their parsed values, and later frames are not parsed.
        try
        {
            if(frame1Position != null)
            {
                // Window position format is "state,x,y,width,height[,maximized]"; for example,
                // "1,10,20,1000,800,0". Only frame 1 carries the maximized field.
                String frame1Parts[] = StringUtils.split(frame1Position, ',');
                mainWindowState = frame1Parts[0].charAt(0) == '1';
                iFrame1X = Integer.parseInt(frame1Parts[1]);
                iFrame1Y = Integer.parseInt(frame1Parts[2]);
                iFrame1Width = Integer.parseInt(frame1Parts[3]);
                iFrame1Height = Integer.parseInt(frame1Parts[4]);
                if(frame1Parts.length > 5 && frame1Parts[5].length() > 0)
                    bFrame1Maximized = frame1Parts[5].charAt(0) == '1';
            }
            if(frame2Position != null)
            {
                String frame2Parts[] = StringUtils.split(frame2Position, ',');
                secondaryPlacement = frame2Parts[0].charAt(0) == '1';
                iFrame2X = Integer.parseInt(frame2Parts[1]);
                iFrame2Y = Integer.parseInt(frame2Parts[2]);
                iFrame2Width = Integer.parseInt(frame2Parts[3]);
                iFrame2Height = Integer.parseInt(frame2Parts[4]);
            }
            if(frame3Position != null)
            {
                String frame3Parts[] = StringUtils.split(frame3Position, ',');
                tertiaryPlacement = frame3Parts[0].charAt(0) == '1';
                iFrame3X = Integer.parseInt(frame3Parts[1]);
                iFrame3Y = Integer.parseInt(frame3Parts[2]);
                iFrame3Width = Integer.parseInt(frame3Parts[3]);
                iFrame3Height = Integer.parseInt(frame3Parts[4]);
            }
        }
        catch(Throwable throwable1) { }
        // A zero width or height resets both values to the default size: 1000 by 800 for the first
        // two frames, and 400 by 600 for the third.
        if(iFrame1Width == 0 || iFrame1Height == 0)
        {
            iFrame1Width = 1000;
            iFrame1Height = 800;
        }
        if(iFrame2Width == 0 || iFrame2Height == 0)
        {
            iFrame2Width = 1000;
            iFrame2Height = 800;
        }
        if(iFrame3Width == 0 || iFrame3Height == 0)
        {
            iFrame3Width = 400;
            iFrame3Height = 600;
        }
        // With no stored look and feel, Windows and Mac use the system class, and other systems
        // use the class named here.
        if(storedLookAndFeelClass == null || storedLookAndFeelClass.length() == 0)
            if(!SystemUtils.isWindows() && !SystemUtils.isMac())
                storedLookAndFeelClass = "com.dorritix.plaf.deepblue.DeepBlueLookAndFeel2";
            else
                storedLookAndFeelClass = UIManager.getSystemLookAndFeelClassName();
        return userProperties;
    }

    /**
     * Checks the same per-user file name that loadPreferences reads. If the file exists, the
     * answer is whether it can be written; otherwise it is whether the settings directory is
     * writable.
     */
    public boolean isWritable()
    {
        File file = new File((new StringBuilder()).append(userDataDir).append("UserPrefs").append(Integer.toString(session.getUserIDCode())).append(".properties").toString());
        if(file.exists())
            return file.canWrite();
        else
            return FileUtils.isWritable(new File(userDataDir));
    }

    /**
     * Writes every file-held setting to the default section of the per-user file, using the same
     * keys and position formats that loadPreferences reads. The current look and feel and theme
     * are written; the next load reads them back into the stored fields.
     */
    public void saveUserPreferences()
    {
        try
        {
            String section = null;
            userProperties.setInt(section, "ScreenModeV2", layoutMode);
            // The builder is emptied between frames. Only frame 1 gets the sixth, maximized field,
            // matching the parser in loadPreferences.
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append(mainWindowState ? 1 : 0).append(',').append(iFrame1X).append(',').append(iFrame1Y).append(',');
            stringbuilder.append(iFrame1Width).append(',').append(iFrame1Height).append(',').append(bFrame1Maximized ? 1 : 0);
            userProperties.setString(section, "Frame1WindowPos", stringbuilder.toString());
            stringbuilder.replace(0, stringbuilder.length(), "");
            stringbuilder.append(secondaryPlacement ? 1 : 0).append(',').append(iFrame2X).append(',').append(iFrame2Y).append(',');
            stringbuilder.append(iFrame2Width).append(',').append(iFrame2Height);
            userProperties.setString(section, "Frame2WindowPos", stringbuilder.toString());
            stringbuilder.replace(0, stringbuilder.length(), "");
            stringbuilder.append(tertiaryPlacement ? 1 : 0).append(',').append(iFrame3X).append(',').append(iFrame3Y).append(',');
            stringbuilder.append(iFrame3Width).append(',').append(iFrame3Height);
            userProperties.setString(section, "Frame3WindowPos", stringbuilder.toString());
            userProperties.setString(section, "Frame1ValuesV2", sFrame1Values);
            userProperties.setString(section, "Frame2ValuesV2", sFrame2Values);
            userProperties.setString(section, "Frame3ValuesV2", sFrame3Values);
            userProperties.setInt(section, "ShowStartupTip", showTipsOnStartup ? 1 : 0);
            userProperties.setInt(section, "TipIndex", tipIndex);
            userProperties.setString(section, "LookAndFeel", lookAndFeelClass);
            userProperties.setString(section, "CurrentTheme", themeName);
            userProperties.setInt(section, "StartPortNum", iStartPortNum);
            userProperties.setInt(section, "usePeerOverride", usePeerOverride ? 1 : 0);
            userProperties.setInt(section, "bFixedPorts", bFixedPorts ? 1 : 0);
            userProperties.setString(section, "IPAddress", peerOverrideAddress);
            userProperties.setString(section, "ReceivedFilesDirectory", sReceiveFileDirectory);
            userProperties.setString(section, "FileAttachmentsDirectory", localFilesPath);
            userProperties.setInt(section, "bFileAttachmentsAskDirectoryEveryTime", promptForLocation ? 1 : 0);
            userProperties.setInt(section, "ConnectionSpeed", iConnectionSpeed);
            userProperties.setString(section, "BrowserCommand", browserCommand);
            userProperties.setInt(section, "bCustomOnlineSound", onlineSoundCustom ? 1 : 0);
            userProperties.setInt(section, "bCustomChatSound", chatSoundCustom ? 1 : 0);
            userProperties.setInt(section, "bCustomBeepSound", beepSoundCustom ? 1 : 0);
            userProperties.setInt(section, "bCustomNewMessageSound", newMessageSoundCustom ? 1 : 0);
            userProperties.setInt(section, "bCustomNewMailWaitingSound", newMailSoundCustom ? 1 : 0);
            userProperties.setInt(section, "bCustomNewAlertSound", newAlertSoundCustom ? 1 : 0);
            userProperties.setInt(section, "bCustomNewRequestSound", newRequestSoundCustom ? 1 : 0);
            userProperties.setInt(section, "bCustomMessageSentSound", messageSentSoundCustom ? 1 : 0);
            userProperties.setString(section, "CustomOnlineSoundFile", onlineSoundPath);
            userProperties.setString(section, "CustomChatSoundFile", chatSoundPath);
            userProperties.setString(section, "CustomBeepSoundFile", beepSoundPath);
            userProperties.setString(section, "CustomNewMessageSoundFile", newMessageSoundPath);
            userProperties.setString(section, "CustomNewMailWaitingSoundFile", newMailSoundPath);
            userProperties.setString(section, "CustomNewAlertSoundFile", newAlertSoundPath);
            userProperties.setString(section, "CustomNewRequestSoundFile", newRequestSoundPath);
            userProperties.setString(section, "CustomMessageSentSound", messageSentSoundPath);
            userProperties.setInt(section, "bCustomEmoticonTheme", useCustomEmoticons ? 1 : 0);
            userProperties.setString(section, "CustomEmoticonFile", emoticonTheme);
            userProperties.setInt(section, "GlobalFontSizeRatio", globalFontSizeRatio);
            // Only an overridden level is persisted; otherwise -1 is stored, and loadUserData
            // skips -1.
            exceptionLogLevel = session.getSession().isKeepAlive() ? session.getSession().getLogLevel() : -1;
            userProperties.setInt(section, "ExceptionLogOverrideLevel", exceptionLogLevel);
            userProperties.setInt(section, "bDisableLocalDatabaseCachingV5", localDatabaseDisabled ? 1 : 0);
            userProperties.setInt(section, "bDropPanelShadows", SwingHelper.dropPanelShadows ? 1 : 0);
            userProperties.setInt(section, "bForceFileStoreHTTPV2", httpFileStore ? 1 : 0);
            userProperties.setInt(section, "bRouteThroughUVCServerConnection", routeThroughUvc ? 1 : 0);
            userProperties.setString(section, "LastLocalMachineID", machineId);
            // On a shared computer the values are updated in memory only; neither the shared file
            // nor the per-user file is written.
            if(isSharedComputer())
                return;
            localProperties.saveToFile();
            userProperties.saveToFile();
        }
        catch(Throwable throwable)
        {
            UVCLogger.logException(throwable, null, true);
        }
    }

    /**
     * Checks a feature code against the loaded workgroups. GOLD1 accepts GOLD1 or CORP1, MSN01
     * accepts those two or MSN01, and any other code gives false. When the user is not subscribed
     * and the show flag is set, a warning is queued on the event thread for the given window or
     * the root frame, with a default text when none is given.
     */
    public boolean isSubscribedUser(String s, boolean flag, String s1, Window window)
    {
        if(window == null)
            window = DialogUtils.getRootFrame();
        boolean flag1 = false;
        if("GOLD1".equals(s))
            flag1 = belongsToWorkgroup(new String[] {
                "GOLD1", "CORP1"
            });
        else
        if("MSN01".equals(s))
            flag1 = belongsToWorkgroup(new String[] {
                "MSN01", "GOLD1", "CORP1"
            });
        if(!flag1 && flag)
        {
            if(s1 == null)
                s1 = LocaleUtils.getString("Resources/LocaleInfo", "This_feature_is_only_available_in_the_UVC_Gold_Edition.");
            showWarningLater(window, s1, 0);
        }
        return flag1;
    }

    /**
     * ChildWindowOpener runs later on the event thread, so callers on any thread return at once
     * and the dialog appears afterwards.
     */
    private void showWarningLater(Window window, String message, int windowType)
    {
        SwingUtilities.invokeLater(new ChildWindowOpener(this, window, windowType, message));
    }

    private void clearFileStoreAccounts()
    {
        synchronized(fileStoreAccounts)
        {
            fileStoreAccounts.clear();
        }
    }

    /**
     * Any cached usage with the same user id is removed before the new entry is added, which keeps
     * one entry per user in the list.
     */
    public void setFileStoreAccount(UserAccountUsage filestoreaccount)
    {
        synchronized(fileStoreAccounts)
        {
            for(Iterator iterator = fileStoreAccounts.iterator(); iterator.hasNext();)
            {
                UserAccountUsage storedAccount = (UserAccountUsage)iterator.next();
                if(storedAccount.getUserId() == filestoreaccount.getUserId())
                    iterator.remove();
            }

            fileStoreAccounts.add(filestoreaccount);
        }
    }

    /**
     * Returns the cached usage for the user and creates an empty entry on the first request. A
     * stale entry is returned as it is when working offline. Online, it reloads the counts and
     * returns null if the entry is still stale, so callers must treat null as unknown usage.
     */
    public UserAccountUsage getFileStoreAccount(int userCode)
    {
        UserAccountUsage filestoreaccount = null;
        synchronized(fileStoreAccounts)
        {
            for(Iterator iterator = fileStoreAccounts.iterator(); iterator.hasNext();)
            {
                UserAccountUsage storedAccount = (UserAccountUsage)iterator.next();
                if(storedAccount.getUserId() == userCode)
                {
                    filestoreaccount = storedAccount;
                    break;
                }
            }

            if(filestoreaccount == null)
            {
                filestoreaccount = new UserAccountUsage(userCode);
                fileStoreAccounts.add(filestoreaccount);
            }
            if(filestoreaccount.isStale())
            {
                if(session.isWorkingOffline())
                    return filestoreaccount;
                filestoreaccount.loadCounts(session);
                if(filestoreaccount.isStale())
                    return null;
            }
            return filestoreaccount;
        }
    }

    /**
     * Checks resource 0 against its limit, and the given resource type as well when checkType is
     * set. When there is no room, it tries deleting archived messages once and checks again;
     * otherwise it warns and returns false. Null usage returns false, and offline with stale
     * counts returns true.
     */
    public boolean checkAvailableSpace(int type, int userCode, boolean checkType, boolean showWarning)
    {
        UserAccountUsage filestoreaccount = getFileStoreAccount(userCode);
        if(filestoreaccount == null)
            return false;
        if(session.isWorkingOffline() && filestoreaccount.isStale())
            return true;
        if(filestoreaccount.getCount(0) < filestoreaccount.getTypeLimit(0))
        {
            // A warning is raised within 50 of the limit even though the check passes. For
            // example, a count of 960 against a limit of 1000 warns, while 949 does not.
            if(filestoreaccount.getCount(0) + 50 >= filestoreaccount.getTypeLimit(0))
                showSpaceWarning(null, showWarning, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "AccountMaintenaceAvailableResourceWarning2"));
            // With checkType clear, only resource 0 is checked. With it set, resource type must also be
            // under its own limit.
            if(!checkType || filestoreaccount.getCount(type) < filestoreaccount.getTypeLimit(type))
                return true;
        }
        // The recursion ends because deleteArchivedMessages records the time of this run and
        // refuses a second unforced run within a day.
        if(deleteArchivedMessages(filestoreaccount, false))
            return checkAvailableSpace(type, userCode, checkType, showWarning);
        showSpaceWarning(application.getDesktopExtensions().getActiveFrame(), showWarning, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "AccountMaintenaceAvailableResourceWarning"));
        return false;
    }

    /**
     * Works only on the signed-in user's account. After a successful purge, the archive view is
     * refreshed and the usage counts are adjusted through updateFileStoreAccount with type 100.
     */
    public boolean deleteArchivedMessages(UserAccountUsage filestoreaccount, boolean force)
    {
        if(filestoreaccount.getUserId() != session.getUserIDCode())
            return false;
        // unless forced, run at most once a day and only when enough archived items exist
        if(!force && (System.currentTimeMillis() - lastArchiveTime < 86400000L || filestoreaccount.getCount(2) < 50))
            return false;
        UVCLogger.log(UVCLogger.LEVEL_INFO, "Deleting Archived Messages to clear out space.");
        // The time is recorded before the purge runs, so a failed purge still blocks unforced
        // retries for a day.
        lastArchiveTime = System.currentTimeMillis();
        if(MessageCleanup.deleteArchivedMessages(application, this, false, 0, 0, false, true, false, false, false, false, false, false, false, false))
        {
            ArchiveCleaner.refresh(session, session.getUserIDCode());
            updateFileStoreAccount(100, session.getUserIDCode(), false);
            return true;
        }
        return false;
    }

    /**
     * Nothing is shown in headless mode. Otherwise the subscription check runs first with its own
     * message and warns only non-subscribers. The space dialog follows only when the flag is set.
     */
    private void showSpaceWarning(Frame frame, boolean flag, String s)
    {
        if(SystemUtils.headless)
            return;
        isSubscribedUser("GOLD1", true, LocaleUtils.getString("Resources/LocaleInfo", "Get_additional_resources_by_subscribing_to_the_UVC_Gold_Edition..."), frame);
        if(!flag)
            return;
        else
            new DialogNotifier(frame, s, s, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), 2);
    }

    /**
     * Adjusts the cached usage of that user only when an entry exists. Without one, the change is
     * dropped, and the next getFileStoreAccount call loads fresh counts.
     */
    public void updateFileStoreAccount(int type, int userCode, boolean isCheckIn)
    {
        synchronized(fileStoreAccounts)
        {
            for(Iterator iterator = fileStoreAccounts.iterator(); iterator.hasNext();)
            {
                UserAccountUsage filestoreaccount = (UserAccountUsage)iterator.next();
                if(filestoreaccount.getUserId() == userCode)
                {
                    filestoreaccount.adjustCount(type, isCheckIn);
                    break;
                }
            }

        }
    }

    /**
     * Loads the category list once per user and caches it until reloadCategories clears it. Each
     * call then returns the categories marked for ALL views or for the requested one.
     */
    public CategoryData[] getCategoryData(CategoryData.ViewType viewtype)
    {
        if(categories == null)
        {
            ArrayList arraylist = new ArrayList();
            ResultSetInterface rsi = new LinkCategoryNoteQuery(1, 2, session.getUserIDCode(), application).getResult();
            if(rsi != null)
            {
                do
                {
                    if(!rsi.moveNext())
                        break;
                    try
                    {
                        int code = rsi.getLong(0);
                        String name = rsi.getStringNoNull(1);
                        String storedColor = rsi.getString(2);
                        int viewTypeCode = rsi.getLong(3);
                        // Rows with code 0 are skipped.
                        if(code != 0)
                        {
                            Color color = UserColorsAndSettingsData.getColor(storedColor, false);
                            // When no color is stored, a few category names get fixed colors.
                            // Other names keep whatever getColor returned for the null value.
                            if(storedColor == null)
                                if("Personal".equals(name))
                                    color = new Color(255, 255, 0);
                                else
                                if("Hot Contacts".equals(name))
                                    color = new Color(255, 64, 0);
                                else
                                if("International".equals(name))
                                    color = new Color(255, 128, 0);
                                else
                                if("Holiday Cards".equals(name))
                                    color = new Color(128, 255, 0);
                                else
                                if("Miscellaneous".equals(name))
                                    color = new Color(0, 128, 255);
                            // A view type code outside the enum's range falls back to 0 before it
                            // is converted.
                            if(viewTypeCode < 0 || viewTypeCode >= CategoryData.ViewType.values().length)
                                viewTypeCode = 0;
                            arraylist.add(new CategoryData(code, name, color, CategoryData.ViewType.getViewTypeFromDb(viewTypeCode), 0));
                        }
                    }
                    catch(Throwable throwable)
                    {
                        UVCLogger.logException(throwable, (new StringBuilder()).append("SelectCategory: ").append(throwable).toString(), false);
                    }
                } while(true);
                rsi.close();
            }
            // A failed query still caches an empty array, which is not retried until the cache is
            // cleared.
            categories = (CategoryData[])arraylist.toArray(new CategoryData[arraylist.size()]);
        }
        ArrayList matching = new ArrayList(categories.length);
        for(int k = 0; k < categories.length; k++)
            if(categories[k].viewType == CategoryData.ViewType.ALL || categories[k].viewType == viewtype)
                matching.add(categories[k]);

        return (CategoryData[])matching.toArray(new CategoryData[matching.size()]);
    }

    public NoteTypeData[] getNoteTypeData(CategoryData.ViewType viewtype, int userCode)
    {
        // The note types of the user and of the company that are shown for all views or for the
        // given one.
        ArrayList arraylist = new ArrayList();
        // Not cached: every call queries again, for the userCode passed in rather than the
        // signed-in user.
        ResultSetInterface rsi = new LinkCategoryNoteQuery(2, 2, userCode, application).getResult();
        if(rsi != null)
        {
            while(rsi.moveNext())
            {
                try
                {
                    NoteTypeData notetypedata = new NoteTypeData();
                    notetypedata.code = rsi.getLong(0);
                    notetypedata.name = rsi.getStringNoNull(1);
                    CategoryData.ViewType type = CategoryData.ViewType.getViewTypeFromDb(rsi.getLong(2));
                    // Rows with code 0 are dropped along with types for other views.
                    if(notetypedata.code != 0 && (type == CategoryData.ViewType.ALL || type == viewtype))
                        arraylist.add(notetypedata);
                }
                catch(Throwable throwable)
                {
                    UVCLogger.logException(throwable, (new StringBuilder()).append("SelectNoteTypes: ").append(throwable).toString(), false);
                }
            }
            rsi.close();
        }
        return (NoteTypeData[])arraylist.toArray(new NoteTypeData[arraylist.size()]);
    }

    /**
     * Only drops the cache; the next getCategoryData call queries again.
     */
    public void reloadCategories()
    {
        categories = null;
    }

    /**
     * Both group caches are dropped together under the same lock, so they reload as a matching
     * pair.
     */
    public void clearUserGroups()
    {
        synchronized(groupLock)
        {
            companyGroups = null;
            companyGroupUsers = null;
        }
    }

    /**
     * Loads the company groups once under groupLock. Every caller gets the same cached array
     * instance until clearUserGroups runs.
     */
    public UserGroupData[] getCompanyGroups()
    {
        UserGroupData result[];
        synchronized(groupLock)
        {
            if(companyGroups == null)
            {
                ArrayList arraylist = new ArrayList();
                RemoteProcedureInterface remoteProcedure = session.getRemoteProcedure("GV_SelectCompanyGroups_710", 2, null);
                remoteProcedure.setParamValue(0, (short)0);
                remoteProcedure.setParamValue(1, companyGroupFilter);
                // Rows are read only when the query returns 0. Any other result caches an empty
                // array until the cache is cleared.
                if(remoteProcedure.executeQuery(false) == 0)
                {
                    while(remoteProcedure.moveNext())
                    {
                        try
                        {
                            int code = remoteProcedure.getLong(0);
                            String label = remoteProcedure.getString(1);
                            remoteProcedure.getShort(2);
                            remoteProcedure.getShort(3);
                            // Rows with code 0 are skipped. The two short columns are read and not
                            // kept.
                            if(code == 0)
                                continue;
                            arraylist.add(new UserGroupData(code, 0, label, 0));
                        }
                        catch(Throwable throwable)
                        {
                            UVCLogger.logException(throwable, (new StringBuilder()).append("GV_SelectCompanyGroups_710: ").append(throwable).toString(), false);
                        }
                    }
                }
                remoteProcedure.close();
                companyGroups = (UserGroupData[])arraylist.toArray(new UserGroupData[arraylist.size()]);
            }
            result = companyGroups;
        }
        return result;
    }

    /**
     * Works like getCompanyGroups, but for group membership. Each row becomes a mapping from the
     * user code to the code in the second column. Rows with id 0 are skipped, and the id itself is
     * not kept.
     */
    public UserGroupMappingData[] getCompanyGroupUsers()
    {
        UserGroupMappingData result[];
        synchronized(groupLock)
        {
            if(companyGroupUsers == null)
            {
                ArrayList arraylist = new ArrayList();
                RemoteProcedureInterface remoteProcedure = session.getRemoteProcedure("GV_SelectCompanyGroupUsers_710", 2, null);
                remoteProcedure.setParamValue(0, 0);
                remoteProcedure.setParamValue(1, companyGroupFilter);
                if(remoteProcedure.executeQuery(false) == 0)
                {
                    while(remoteProcedure.moveNext())
                    {
                        try
                        {
                            int id = remoteProcedure.getLong(0);
                            int categoryCode = remoteProcedure.getLong(1);
                            int userCode = remoteProcedure.getLong(2);
                            remoteProcedure.getString(3);
                            remoteProcedure.getShort(4);
                            if(id == 0)
                                continue;
                            arraylist.add(new UserGroupMappingData(0, userCode, categoryCode));
                        }
                        catch(Throwable throwable)
                        {
                            UVCLogger.logException(throwable, (new StringBuilder()).append("GV_SelectCompanyGroupUsers_550: ").append(throwable).toString(), false);
                        }
                    }
                }
                remoteProcedure.close();
                companyGroupUsers = (UserGroupMappingData[])arraylist.toArray(new UserGroupMappingData[arraylist.size()]);
            }
            result = companyGroupUsers;
        }
        return result;
    }

    /**
     * Builds the rule groups once. A background ItemListLoader fills the rule list while this
     * thread reads the groups. After waiting up to 45 seconds, each rule is attached to the group
     * whose filterId equals its ownerId. Each call returns the groups whose operator equals the
     * requested type.
     */
    public FilterData[] getGroupMembers(SearchViewType type)
    {
        ArrayList arraylist = new ArrayList();
        synchronized(memberLock)
        {
            if(ruleGroups == null)
            {
                ruleGroups = new ArrayList();
                ArrayList rules = new ArrayList();
                WaitableFlag completionflag = new WaitableFlag();
                application.getThreadPool().invokeInBackground(new ItemListLoader(this, rules, completionflag));
                ResultSetInterface rsi = new LocalFilterQuery(0, session.getUserIDCode(), -1, application).getResult();
                if(rsi != null)
                {
                    do
                    {
                        if(!rsi.moveNext())
                            break;
                        FilterData ruleGroup = FilterData.fromDbRow(rsi);
                        if(ruleGroup != null)
                            ruleGroups.add(ruleGroup);
                    } while(true);
                    rsi.close();
                }
                // If the loader has not finished after 45 seconds, rules are attached from
                // whatever the list holds at that point, and the cache keeps that result until
                // clearGroupMembers.
                completionflag.waitFor(45000);
                for(Iterator iterator = ruleGroups.iterator(); iterator.hasNext();)
                {
                    FilterData ruleGroup = (FilterData)iterator.next();
                    for(Iterator ruleIterator = rules.iterator(); ruleIterator.hasNext();)
                    {
                        FilterRule rule = (FilterRule)ruleIterator.next();
                        if(rule.ownerId == ruleGroup.filterId)
                            ruleGroup.conditions.add(rule);
                    }
                }

            }
            Iterator groupIterator = ruleGroups.iterator();
            do
            {
                if(!groupIterator.hasNext())
                    break;
                FilterData ruleGroup = (FilterData)groupIterator.next();
                if(ruleGroup.operator == type)
                    arraylist.add(ruleGroup);
            } while(true);
        }
        return (FilterData[])arraylist.toArray(new FilterData[arraylist.size()]);
    }

    public List getVisibleUsers(int i, boolean flag, boolean flag1)
    {
        // The users of module i this user works with: for a GOLD1 account (flag passed on to that
        // check), the workgroup members the messenger lists, with their access type, sorted. With
        // flag1 the user's own entry comes first.
        ArrayList arraylist = new ArrayList();
        if(isSubscribedUser("GOLD1", flag, null, null))
        {
            UserInfoData users[] = application.getMessengerModule().getUserInfoData(MessengerModuleInterface.UserInfoType.UVCLIST);
            UserModuleUser moduleUsers[] = getModuleUsers(i);
            for(int j = 0; j < moduleUsers.length; j++)
            {
                for(int k = 0; k < users.length; k++)
                    if(users[k].getUserCode() == moduleUsers[j].id)
                    {
                        users[k].setAccessType(moduleUsers[j].index);
                        arraylist.add(users[k]);
                    }
            }
        }
        // Sorting happens before the user's own entry is inserted, so that entry stays first
        // whatever the ordering.
        Collections.sort(arraylist);
        if(flag1)
            arraylist.add(0, new UserInfoData(0, session.getUserIDCode(), "", firstName + ' ' + lastName, userEmail, null, 0, "", 2, 0));
        return arraylist;
    }

    public void clearGroupMembers()
    {
        synchronized(memberLock)
        {
            ruleGroups = null;
        }
    }

    /**
     * Also marks all of the signed-in user's tables dirty, then drops one module's users, or every
     * module's users when the argument is -1.
     */
    public void clearModuleUserCache(int module)
    {
        synchronized(moduleUserCache)
        {
            UserPreferencesQuery.setAllTablesDirty(session, session.getUserIDCode());
            if(module == -1)
                moduleUserCache.clear();
            else
                moduleUserCache.remove(Integer.valueOf(module));
        }
    }

    /**
     * Loads a module's users once and caches them by module. Access type 3 is stored as 0, and
     * entries the list already contains are skipped. A failed query caches an empty list until the
     * cache is cleared. Each call returns a new array.
     */
    public UserModuleUser[] getModuleUsers(int module)
    {
        ArrayList list;
        synchronized(moduleUserCache)
        {
            list = (ArrayList)moduleUserCache.get(module);
            if(list == null)
            {
                list = new ArrayList();
                // The list is placed in the cache before it is filled, but the lock is held for
                // the whole load, so no other caller sees it half built.
                moduleUserCache.put(module, list);
                ResultSetInterface rsi = new UserPreferencesQuery(0, module, application).getResult();
                if(rsi != null)
                {
                    do
                    {
                        if(!rsi.moveNext())
                            break;
                        try
                        {
                            int userCode = rsi.getLong(0);
                            short accessType = rsi.getShort(1);
                            String label = rsi.getString(2);
                            if(accessType == 3)
                                accessType = 0;
                            UserModuleUser moduleUser = new UserModuleUser(userCode, accessType, label);
                            if(!list.contains(moduleUser))
                                list.add(moduleUser);
                        }
                        catch(Throwable throwable)
                        {
                            UVCLogger.logException(throwable, (new StringBuilder()).append("SelectUserModuleUserData: ").append(throwable).toString(), false);
                        }
                    } while(true);
                    rsi.close();
                }
            }
        }
        return (UserModuleUser[])list.toArray(new UserModuleUser[list.size()]);
    }

    /**
     * Searches the module's cached users, loading them through getModuleUsers when they are not
     * cached yet. The search itself runs after the lock is released.
     */
    public UserModuleUser getModuleUser(int module, int userCode, boolean createMissing)
    {
        List list;
        synchronized(moduleUserCache)
        {
            list = (List)moduleUserCache.get(module);
            if(list == null)
                list = Arrays.asList(getModuleUsers(module));
        }
        for(Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            UserModuleUser moduleUser = (UserModuleUser)iterator.next();
            if(moduleUser.id == userCode)
                return moduleUser;
        }

        // With createMissing set, an unknown user yields a placeholder with type 0 and no template instead
        // of null.
        if(createMissing)
            return new UserModuleUser(userCode, 0, null);
        return null;
    }

    public void clearGroupFolders()
    {
        synchronized(groupFolderLock)
        {
            groupFolders = null;
        }
    }

    /**
     * True when any folder of the record type belongs to the user. Hidden folders count only when
     * includeHiddenFolders is set.
     */
    public boolean isFolderSharedWithUser(GroupFolderData.RecordType recordtype, boolean includeHiddenFolders, int userCode)
    {
        GroupFolderData groupfolderdata[] = getGroupFolderData(recordtype, includeHiddenFolders);
        for(int j = 0; j < groupfolderdata.length; j++)
            if(groupfolderdata[j].getUserCode() == userCode)
                return true;

        return false;
    }

    /**
     * Loads all folders once from two queries and caches them until clearGroupFolders. Each call
     * then filters the cache by record type and status.
     */
    public GroupFolderData[] getGroupFolderData(GroupFolderData.RecordType recordtype, boolean includeHiddenFolders)
    {
        ArrayList arraylist = new ArrayList();
        synchronized(groupFolderLock)
        {
            if(groupFolders == null)
            {
                groupFolders = new ArrayList();
                // 16 selects the folders of every module but the address book's, which its own record type selects
                for(int folderType : new int[] {16, GroupFolderData.RecordType.CONTACT.dbValue()}) {
                ResultSetInterface rsi = new UserPreferencesQuery(4, folderType, application).getResult();
                if(rsi != null)
                {
                    do
                    {
                        if(!rsi.moveNext())
                            break;
                        GroupFolderData folderData = GroupFolderData.parseDbData(rsi, session.getUserIDCode());
                        // Null results and folders already in the list are skipped, so a folder
                        // returned by both queries appears once.
                        if(folderData != null && !groupFolders.contains(folderData))
                            groupFolders.add(folderData);
                    } while(true);
                    rsi.close();
                }
                }
            }
            for(Iterator iterator = groupFolders.iterator(); iterator.hasNext();)
            {
                GroupFolderData folderData = (GroupFolderData)iterator.next();
                // includeHiddenFolders includes folders with non-zero status; otherwise only status 0 is returned.
                if(folderData.getRecordType() == recordtype && (includeHiddenFolders || folderData.getStatus() == 0))
                    arraylist.add(folderData);
            }

        }
        return (GroupFolderData[])arraylist.toArray(new GroupFolderData[arraylist.size()]);
    }

    /**
     * Registered listeners survive a reload and are cleared by a loadUserData call that is not a
     * reload.
     */
    public void addFileRefreshListener(RefreshScreenInterface refreshscreeninterface)
    {
        refreshListeners.add(refreshscreeninterface);
    }

    public void removeFileRefreshListener(RefreshScreenInterface refreshscreeninterface)
    {
        refreshListeners.remove(refreshscreeninterface);
    }

    /**
     * Calls every registered listener on the calling thread with REFRESHUSERCACHE and no data.
     */
    public void notifyUserCacheRefresh()
    {
        for(Iterator iterator = refreshListeners.iterator(); iterator.hasNext();)
        {
            RefreshScreenInterface refreshscreeninterface = (RefreshScreenInterface)iterator.next();
            refreshscreeninterface.refreshScreen(RefreshScreenInterface.RefreshType.REFRESHUSERCACHE, null);
        }

    }

    /**
     * ASSIGNEDTASK always gets a synthetic folder. CALENDAR, TASK, PROJECT and INBOX first look
     * for the user's stored default. For the inbox that default has the record type INBOXDEFAULT;
     * for the others it is the type whose database value is 30 higher. A match is wrapped with the
     * requested record type and access, and a built-in default is returned when there is none.
     */
    public GroupFolderData getDefaultFolder(GroupFolderData.RecordType recordtype, int userCode, int userAccess)
    {
        if(recordtype == GroupFolderData.RecordType.ASSIGNEDTASK)
            return new GroupFolderData(0, userCode, 500, LocaleUtils.getString("Resources/Task/LocaleInfo", "Assigned_Tasks"), userAccess, GroupFolderData.RecordType.ASSIGNEDTASK);
        if(recordtype == GroupFolderData.RecordType.CALENDAR || recordtype == GroupFolderData.RecordType.TASK || recordtype == GroupFolderData.RecordType.PROJECT || recordtype == GroupFolderData.RecordType.INBOX)
        {
            GroupFolderData.RecordType recordtype1 = recordtype;
            GroupFolderData.RecordType defaultRecordType;
            if(recordtype == GroupFolderData.RecordType.INBOX)
                defaultRecordType = GroupFolderData.RecordType.INBOXDEFAULT;
            else
                defaultRecordType = GroupFolderData.RecordType.fromDbValue(recordtype.dbValue() + 30);
            GroupFolderData groupfolderdata[] = getGroupFolderData(defaultRecordType, false);
            for(int l = 0; l < groupfolderdata.length; l++)
                if(groupfolderdata[l].getUserCode() == userCode)
                {
                    GroupFolderData folderData = new GroupFolderData.DefaultGroupFolderData(groupfolderdata[l], groupfolderdata[l].getType(), userAccess, recordtype);
                    if(recordtype == GroupFolderData.RecordType.INBOX)
                        folderData.setDescription(LocaleUtils.getString("Resources/LocaleInfo", "Default_Inbox_Folder"));
                    return folderData;
                }

        }
        // When no stored default exists for the user, a built-in default folder is created. Any
        // record type not listed falls through to a project folder.
        if(recordtype == GroupFolderData.RecordType.CALENDAR)
            return new GroupFolderData.DefaultGroupFolderData(userCode, LocaleUtils.getString("Resources/LocaleInfo", "Default_Calendar_Folder"), 0, userAccess, GroupFolderData.RecordType.CALENDAR);
        if(recordtype == GroupFolderData.RecordType.TASK)
            return new GroupFolderData.DefaultGroupFolderData(userCode, LocaleUtils.getString("Resources/LocaleInfo", "Default_Task_Folder"), 0, userAccess, GroupFolderData.RecordType.TASK);
        if(recordtype == GroupFolderData.RecordType.INBOX)
            return new GroupFolderData.DefaultGroupFolderData(userCode, LocaleUtils.getString("Resources/LocaleInfo", "Default_Inbox_Folder"), 0, userAccess, GroupFolderData.RecordType.INBOX);
        if(recordtype == GroupFolderData.RecordType.CONTACT)
            return new GroupFolderData.DefaultGroupFolderData(userCode, LocaleUtils.getString("Resources/LocaleInfo", "My_Address_Book"), 0, userAccess, GroupFolderData.RecordType.CONTACT);
        if(recordtype == GroupFolderData.RecordType.NOTE)
            return new GroupFolderData.DefaultGroupFolderData(userCode, LocaleUtils.getString("Resources/LocaleInfo", "My_Notes"), 0, userAccess, GroupFolderData.RecordType.NOTE);
        else
            return new GroupFolderData.DefaultGroupFolderData(userCode, LocaleUtils.getString("Resources/LocaleInfo", "Default_Project_Folder"), 0, userAccess, GroupFolderData.RecordType.PROJECT);
    }

    /**
     * Drops the colour cache. Until the next getUserColorsAndSettingsData call,
     * updateColorSettings returns false.
     */
    public void clearUserColors()
    {
        synchronized(colorLock)
        {
            userColorSettings = null;
        }
    }

    /**
     * Loads every colour and setting row once into a cache, then returns the rows of the given
     * type.
     */
    public UserColorsAndSettingsData[] getUserColorsAndSettingsData(int type)
    {
        ArrayList arraylist = new ArrayList();
        synchronized(colorLock)
        {
            if(userColorSettings == null)
            {
                userColorSettings = new ArrayList();
                ResultSetInterface rsi = new UserPreferencesQuery(10, 0, application).getResult();
                if(rsi != null)
                {
                    do
                    {
                        if(!rsi.moveNext())
                            break;
                        try
                        {
                            int contactUserCode = rsi.getLong(0);
                            short settingType = rsi.getShort(1);
                            int folderCode = rsi.getLong(2);
                            String value = rsi.getString(3);
                            userColorSettings.add(new UserColorsAndSettingsData(contactUserCode, folderCode, settingType, value));
                        }
                        catch(Throwable throwable)
                        {
                            UVCLogger.logException(throwable, (new StringBuilder()).append("getUserColorsAndSettingsData: ").append(throwable).toString(), false);
                        }
                    } while(true);
                    rsi.close();
                }
            }
            Iterator iterator = userColorSettings.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                UserColorsAndSettingsData colorData = (UserColorsAndSettingsData)iterator.next();
                if(colorData.getType() == type)
                    arraylist.add(colorData);
            } while(true);
        }
        return (UserColorsAndSettingsData[])arraylist.toArray(new UserColorsAndSettingsData[arraylist.size()]);
    }

    /**
     * Replaces the cached entry with the same type, contact and folder, or adds a new one. Only
     * the cache changes here. When the cache is not loaded yet, it returns false and keeps
     * nothing.
     */
    public boolean updateColorSettings(UserColorsAndSettingsData usercolorsandsettingsdata)
    {
        synchronized(colorLock)
        {
            if(userColorSettings == null)
                return false;
            UserColorsAndSettingsData colorData;
            for(Iterator iterator = userColorSettings.iterator(); iterator.hasNext();)
            {
                colorData = (UserColorsAndSettingsData)iterator.next();
                if(colorData.getType() == usercolorsandsettingsdata.getType() && colorData.getContactUserCode() == usercolorsandsettingsdata.getContactUserCode() && colorData.getFolderCode() == usercolorsandsettingsdata.getFolderCode())
                {
                    iterator.remove();
                    break;
                }
            }

            userColorSettings.add(usercolorsandsettingsdata);
        }
        return true;
    }

    /**
     * Drops the upload queue and resets the scan position. It is synchronized on this, like the
     * other queue methods.
     */
    private synchronized void resetUploadQueue()
    {
        fileAttachmentsForUpload = null;
        uploadIndex = 0;
    }

    /**
     * Offline, no queue is loaded and an empty array is returned. Online, the queue is read from
     * the server once for this user and machine, and the local file links are refreshed. Each call
     * returns a snapshot array, so later queue changes do not affect a sync pass already running.
     */
    private synchronized Attachment[] getFilesForUpload()
    {
        if(session.isWorkingOffline())
            return new Attachment[0];
        if(fileAttachmentsForUpload == null)
        {
            fileAttachmentsForUpload = new ArrayList();
            RemoteProcedureInterface remoteProcedure = session.getRemoteProcedure("GV_SelectFileAttachmentsForUploadToServer_560", 3, null);
            remoteProcedure.setParamValue(0, (short)0);
            remoteProcedure.setParamValue(1, session.getUserIDCode());
            remoteProcedure.setParamValue(2, userLocalMachineCode);
            remoteProcedure.executeQuery(false);
            while(remoteProcedure.moveNext())
            {
                Attachment fileattachment = FileAttachmentUtils.parseAttachmentRow(remoteProcedure, 0);
                if(fileattachment != null)
                    fileAttachmentsForUpload.add(fileattachment);
            }

            remoteProcedure.close();
            FileAttachmentUtils.refreshLocalFileLinks(application, userLocalMachineCode, (Attachment[])fileAttachmentsForUpload.toArray(new Attachment[fileAttachmentsForUpload.size()]), true);
        }
        return (Attachment[])fileAttachmentsForUpload.toArray(new Attachment[fileAttachmentsForUpload.size()]);
    }

    public void addAttachmentRefreshListener(RefreshScreenInterface refreshscreeninterface)
    {
        attachmentRefreshListeners.add(refreshscreeninterface);
    }

    public void removeAttachmentRefreshListener(RefreshScreenInterface refreshscreeninterface)
    {
        attachmentRefreshListeners.remove(refreshscreeninterface);
    }

    /**
     * Marks the owner's tables dirty, posts the event to listeners on the event thread, and, when
     * sendMessage is set and the user code is not 0, sends the file event message.
     */
    public void fireFileAttachmentEvent(Attachment fileattachment, boolean flag, boolean sendMessage)
    {
        if(fileattachment.getUserCode() == 0)
        {
            UVCLogger.log("fireFileAttachmentEvent UserCode set to 0!");
            session.getUserIDCode();
        }
        UVCLogger.log((new StringBuilder()).append("fireFileAttachmentEvent called for ").append(fileattachment.getName()).toString());
        FileAttachmentsDb.markTablesDirty(session, fileattachment.getUserCode(), fileattachment.getOwnerType());
        dispatchFileEvent(new FileAttachmentEvent(fileattachment, fileattachment.getOwnerType(), fileattachment.getUserCode(), false, flag));
        if(sendMessage && fileattachment.getUserCode() != 0)
            sendFileEventMessage(fileattachment.getOwnerType(), fileattachment.getUserCode(), null);
    }

    /**
     * An owner type of -1 skips marking tables dirty but still dispatches the event. A user code
     * of 0 sends no message.
     */
    public void fireFileEvent(int ownerType, int userCode, boolean flag, boolean sendMessage)
    {
        if(ownerType != -1)
            FileAttachmentsDb.markTablesDirty(session, userCode, ownerType);
        dispatchFileEvent(new FileAttachmentEvent(null, ownerType, userCode, flag, false));
        if(sendMessage && userCode != 0)
            sendFileEventMessage(ownerType, userCode, null);
    }

    /**
     * Marks tables dirty for each user code in the comma-separated list. A code that does not
     * parse is logged, and the remaining codes are still processed. One event covers the whole
     * list.
     */
    public void fireFileEvents(int ownerType, String userCodes, boolean flag, boolean sendMessage)
    {
        String codes[] = StringUtils.split(userCodes, ',');
        for(int j = 0; j < codes.length; j++)
            try
            {
                FileAttachmentsDb.markTablesDirty(session, Integer.parseInt(codes[j]), ownerType);
            }
            catch(Throwable throwable)
            {
                UVCLogger.logException(throwable, null, true);
            }

        dispatchFileEvent(new FileAttachmentEvent(ownerType, userCodes, flag));
        if(sendMessage && userCodes != null)
            sendFileEventMessage(ownerType, 0, userCodes);
    }

    /**
     * Listeners are notified later on the event thread through FileRefreshNotifier.
     */
    private void dispatchFileEvent(FileAttachmentEvent fileattachmentevent)
    {
        SwingUtilities.invokeLater(new FileRefreshNotifier(this, fileattachmentevent));
    }

    public void sendFileEventMessage(int ownerType, int userCode, String userCodes)
    {
        // Message body is "V3\r16\r<ownerType>\r<userCode>\r", with "<list>\r" appended only for
        // a non-empty list.
        StringBuilder stringbuilder = new StringBuilder("V3\r");
        stringbuilder.append(16).append('\r');
        stringbuilder.append(ownerType).append('\r');
        stringbuilder.append(userCode).append('\r');
        if(userCodes != null && userCodes.length() > 0)
            stringbuilder.append(userCodes).append('\r');
        application.getMessengerModule().sendMessageCmd(309370, 150, MessengerModuleInterface.MessageFlags.REALTIMESERVER, MessengerModuleInterface.MessageStatus.DEFAULT, "", stringbuilder.toString(), null, 0, true);
    }

    /**
     * Subtracts the file's size from usage whenever its upload state is not zero, even if the
     * queue is not loaded. It then removes the queued entry with the same id. The scan position
     * resets because the removal shifts the later indices.
     */
    public boolean removeFileUpload(Attachment fileattachment)
    {
        synchronized(this)
        {
            if(fileattachment.getOfflineFlag() != 0)
                updateFileStoreUsage(-fileattachment.getFileSize());
            if(fileAttachmentsForUpload == null)
                return false;
            Attachment queued = findUpload(fileattachment);
            if(queued != null)
            {
                fileAttachmentsForUpload.remove(queued);
                uploadIndex = 0;
                return true;
            }
            return false;
        }
    }

    /**
     * Matches by id, not by identity. It is called here only inside synchronized(this) blocks.
     */
    private Attachment findUpload(Attachment fileattachment)
    {
        if(fileAttachmentsForUpload == null)
            return null;
        for(Iterator iterator = fileAttachmentsForUpload.iterator(); iterator.hasNext();)
        {
            Attachment queued = (Attachment)iterator.next();
            if(queued.getId() == fileattachment.getId())
                return queued;
        }

        return null;
    }

    /**
     * Removes every queued upload of that owner type and record, subtracting the sizes of those
     * with a non-zero upload state. With no queue loaded, the usage is dropped so it reloads, and
     * false is returned. Otherwise it returns true, even when nothing matched.
     */
    public boolean removeUploadsFor(int ownerType, int tableRefCode)
    {
        synchronized(this)
        {
            if(fileAttachmentsForUpload == null)
            {
                resetFileStoreAccount();
                return false;
            }
            int removedCount = 0;
            for(Iterator iterator = fileAttachmentsForUpload.iterator(); iterator.hasNext();)
            {
                Attachment fileattachment = (Attachment)iterator.next();
                if(fileattachment.getOwnerType() == ownerType && fileattachment.getTableRefCode() == tableRefCode)
                {
                    iterator.remove();
                    if(fileattachment.getOfflineFlag() != 0)
                        updateFileStoreUsage(-fileattachment.getFileSize());
                    int removed = 1;
                    uploadIndex = 0;
                }
            }

            return true;
        }
    }

    /**
     * Adds an upload to the queue or replaces one. For an existing upload, the queued copy is
     * removed and its size subtracted. For example, replacing a 300-byte entry with a 500-byte one
     * changes usage by 500 - 300 = 200. Only uploads with a non-zero upload state are queued.
     * Returns false when the queue is not loaded.
     */
    public boolean updateUpload(Attachment fileattachment, boolean isNew, boolean adjustUsage)
    {
        synchronized(this)
        {
            // Added size is counted only for a non-zero upload state, and only when isNew is set or
            // the queue is loaded.
            if(adjustUsage && fileattachment.getOfflineFlag() != 0 && (isNew || fileAttachmentsForUpload != null))
                updateFileStoreUsage(fileattachment.getFileSize());
            if(fileAttachmentsForUpload == null)
            {
                // Without a queue, a changed existing upload cannot be accounted for, so the usage
                // cache is dropped and reloads on next use.
                if(adjustUsage && !isNew)
                    resetFileStoreAccount();
                return false;
            }
            if(!isNew)
            {
                Attachment queued = findUpload(fileattachment);
                if(queued != null)
                {
                    fileAttachmentsForUpload.remove(queued);
                    if(adjustUsage && queued.getOfflineFlag() != 0)
                        updateFileStoreUsage(-queued.getFileSize());
                    uploadIndex = 0;
                } else
                if(adjustUsage && fileattachment.getOfflineFlag() != 0 && (fileattachment.getFlags() & 0x10) > 0)
                    updateFileStoreUsage(-fileattachment.getFileSize());
            }
            if(fileattachment.getOfflineFlag() != 0)
                fileAttachmentsForUpload.add(fileattachment);
            return true;
        }
    }

    /**
     * The note size limit is 100000 for GOLD1 or CORP1 members and 16000 for others. The argument
     * is not used, and no warning is shown.
     */
    public int getNoteSizeLimit(int i)
    {
        if(isSubscribedUser("GOLD1", false, null, null))
            return 100000;
        return 16000;
    }

    /**
     * Forgets all upload request times, so the next request for any file is not throttled.
     */
    public void clearLastFileRequestTimes()
    {
        lastFileRequestTime.clear();
    }

    /**
     * Asks the file store server to take an upload, throttled per attachment: a repeat request is
     * ignored within 10 seconds when the flag is set, and within 30 minutes otherwise. Empty files
     * and files without a local path are skipped. So is the request when more uploads are pending
     * than allowed, or when this one is already active.
     */
    public void requestFileStoreUpload(Attachment fileattachment, boolean flag)
    {
        if(fileattachment.getFileSize() == 0L || fileattachment.getLocalPath() == null)
            return;
        synchronized(lastFileRequestTime)
        {
            Object lastRequest = lastFileRequestTime.get(fileattachment.getId());
            long throttleMillis = flag ? 10000L : 1800000L;
            if(lastRequest != null && Calendar.getInstance().getTimeInMillis() - ((Calendar)lastRequest).getTimeInMillis() < throttleMillis)
                return;
            int pendingCount = AttachmentSaver.countPending();
            if(pendingCount > maxSimultaneousFileUploads)
                return;
            if(pendingCount >= 1 && AttachmentSaver.isUploadActive(fileattachment, serverUserIDCode))
                return;
            // The request time is recorded and the transfer registered before the quota check
            // below, so a request refused for quota is still throttled.
            lastFileRequestTime.put(fileattachment.getId(), Calendar.getInstance());
            AttachmentSaver.registerTransfer(fileattachment, serverUserIDCode);
        }
        // When the used space already exceeds the server limit, the link flags are cleared and no
        // message is sent.
        if(getFileStoreSpaceUsed() > getFileStoreLimitOnServer())
        {
            fileattachment.setLinkFlags(0);
            UVCLogger.log(UVCLogger.LEVEL_WARNING, "File store limit exceeded. Skipping sendFileStoreRequestUploadMessage.");
            return;
        }
        // The routing argument is true when routeThroughUvc is set or the file is under 100000
        // bytes. The header is encrypted for the current user and sent to serverUserIDCode.
        String requestHeader = Message.encryptText(TransferHeader.buildInfoHeader(application.isP2PModuleActive(), routeThroughUvc || fileattachment.getFileSize() < 100000L, httpFileStore, fileattachment), session.getUserIDCode(), 0, 4);
        application.getMessengerModule().sendMessageCmd(serverUserIDCode, 93, MessengerModuleInterface.MessageFlags.ENCRYPTEDREALTIMESERVER, MessengerModuleInterface.MessageStatus.DEFAULT, "", requestHeader, null, 0, true);
    }

    /**
     * Drops the current user's usage, so getFileStoreAccountManager reloads it. Until then,
     * updateFileStoreUsage ignores changes.
     */
    public synchronized void resetFileStoreAccount()
    {
        fileStoreAccount = null;
    }

    /**
     * Creates the current user's usage on first use and reloads it when stale. Offline, the stale
     * values are returned as they are. A warning is logged when this runs on the event thread.
     */
    private synchronized UserAccountUsage getFileStoreAccountManager()
    {
        if(fileStoreAccount == null)
            fileStoreAccount = new UserAccountUsage(session.getUserIDCode());
        if(fileStoreAccount.isFileStoreStale())
        {
            if(SwingUtilities.isEventDispatchThread())
                UVCLogger.log(UVCLogger.LEVEL_INFO, "Warning: getFileStoreAccountManagementData called on EDT!");
            if(!session.isWorkingOffline())
                fileStoreAccount.loadFileStoreUsage(session);
        }
        return fileStoreAccount;
    }

    /**
     * A size change is applied only to loaded usage that is not stale. Otherwise the change is
     * dropped, and the next load reads the usage afresh.
     */
    public synchronized void updateFileStoreUsage(long size)
    {
        if(fileStoreAccount == null || fileStoreAccount.isFileStoreStale())
            return;
        else
            fileStoreAccount.addUsedBytes(size);
    }

    public long getFileStoreSpaceUsed()
    {
        return getFileStoreAccountManager().getUsedBytes();
    }

    /**
     * A disabled file store gives a limit of 0, so any size above zero exceeds it.
     */
    public long getFileSizeLimit(int i)
    {
        if(fileStoreDisabled)
            return 0L;
        else
            return getFileStoreAccountManager().getMaxBytes(i);
    }

    public long getFileStoreLimitOnServer()
    {
        return getFileStoreAccountManager().getQuotaBytes();
    }

    /**
     * 262144000 bytes is 250 MiB. Only a server quota above that counts as large.
     */
    public boolean isLargeFileStore()
    {
        return getFileStoreLimitOnServer() > 262144000L;
    }

    /**
     * 0 when the tunnel proxy is disabled or the user is in workgroup FILE0. Otherwise the limit
     * is 50 MiB (0x3200000) for GOLD1 or CORP1 members and 10 MiB (0xa00000) for others.
     */
    public long getTunnelProxySizeLimit()
    {
        if(fileTransferDisableTunnelProxy || belongsToWorkgroup(new String[] {
    "FILE0"
}))
            return 0L;
        return !isSubscribedUser("GOLD1", false, null, null) ? 0xa00000L : 0x3200000L;
    }

    public boolean isUploadAllowed(Attachment fileattachment)
    {
        return true;
    }

    /**
     * Refuses when the file store is disabled or the size exceeds the per-file limit. Then, online
     * only, it refuses unless the size plus the used space is strictly below the quota. For
     * example, 10 MB added to 90 MB used against a 100 MB quota gives 100, which is not below 100,
     * so it is refused. Dialogs appear only with the flag set, no check dialog visible, and a
     * subscribed user.
     */
    public boolean canStoreFile(long l, int i, boolean flag)
    {
        if(fileStoreDisabled)
            return false;
        if(l > getFileSizeLimit(i))
        {
            if(flag && (fileStoreDialog == null || !fileStoreDialog.isVisible()) && isSubscribedUser("GOLD1", flag, LocaleUtils.getString("Resources/LocaleInfo", "Get_advanced_file_transfer_by_subscribing_to_the_UVC_Gold_Edition..."), application.getDesktopExtensions().getActiveFrame()))
            {
                StringBuilder stringbuilder = new StringBuilder("<html>");
                if(LocaleUtils.getOrientation().isLeftToRight())
                    stringbuilder.append("<p>");
                else
                    stringbuilder.append("<p align=\"right\">");
                stringbuilder.append(LocaleUtils.getString("Resources/LocaleInfo", "FileStoreFileSizeLimitExceeded"));
                stringbuilder.append("<br><br>").append(LocaleUtils.getString("Resources/LocaleInfo", "File_size:"));
                stringbuilder.append(" <b>").append(Utils.formatSize(l, false)).append("</b><br>").append(LocaleUtils.getString("Resources/LocaleInfo", "File_size_limit:"));
                stringbuilder.append(" <b>").append(Utils.formatSize(getFileSizeLimit(i), false)).append("</b></p></html>");
                new DialogNotifier(application.getDesktopExtensions().getActiveFrame(), stringbuilder.toString(), "File size limit exceeded...", LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Warning"), 2);
            }
            return false;
        }
        if(session.isWorkingOffline())
            return true;
        // l1 is the total that would be used after storing the file; l2 is the server quota it
        // must stay under.
        long l1 = l + getFileStoreSpaceUsed();
        long l2 = getFileStoreLimitOnServer();
        if(l1 < l2)
            return true;
        if(flag && (fileStoreDialog == null || !fileStoreDialog.isVisible()) && isSubscribedUser("GOLD1", flag, LocaleUtils.getString("Resources/LocaleInfo", "Get_advanced_file_transfer_by_subscribing_to_the_UVC_Gold_Edition..."), application.getDesktopExtensions().getActiveFrame()))
            showFileStoreUpgrade(l1, l2);
        return false;
    }

    public boolean canStoreFileOnServer(File file, int i, boolean flag)
    {
        return canStoreFile(file.length(), i, flag);
    }

    /**
     * Builds an HTML warning with the two sizes, aligned right for right-to-left locales, and
     * queues it on the event thread as window type 1.
     */
    public void showFileStoreUpgrade(long l, long l1)
    {
        StringBuilder stringbuilder = new StringBuilder("<html>");
        if(LocaleUtils.getOrientation().isLeftToRight())
            stringbuilder.append("<p>");
        else
            stringbuilder.append("<p align=\"right\">");
        stringbuilder.append(LocaleUtils.getString("Resources/LocaleInfo", "NotEnoughFileServerStorageAvailable"));
        stringbuilder.append("<br><br>").append(LocaleUtils.getString("Resources/LocaleInfo", "Storage_space_needed:"));
        stringbuilder.append(" <b>").append(Utils.formatSize(l, false)).append("</b><br>").append(LocaleUtils.getString("Resources/LocaleInfo", "Storage_space_available:"));
        stringbuilder.append(" <b>").append(Utils.formatSize(l1, false)).append("</b></p></html>");
        showWarningLater(application.getDesktopExtensions().getActiveFrame(), stringbuilder.toString(), 1);
    }

    /**
     * 7777 makes selectFileStoreCodeFor always ask for server storage, subject only to the space
     * check.
     */
    public int getFileStoreFlag(String filePath, boolean flag)
    {
        return selectFileStoreCodeFor(7777, filePath, flag);
    }

    public int selectFileStoreCodeFor(int i, String filePath, boolean flag)
    {
        int fileStoreCode = 0;
        // Types 7777 and 100 always ask for server storage. Other types ask only when bit 0 of
        // autoMarkFilesAvailableOnServer is set. The code drops to 0 if the file will not fit.
        if(i == 7777)
            fileStoreCode = serverUserIDCode;
        else
        if(i == 100)
            fileStoreCode = serverUserIDCode;
        else
        if((autoMarkFilesAvailableOnServer & 1) > 0)
            fileStoreCode = serverUserIDCode;
        // The file is measured on disk through canStoreFileOnServer, which may show dialogs when
        // the flag is set.
        if(fileStoreCode != 0 && !canStoreFileOnServer(new File(filePath), i, flag))
            fileStoreCode = 0;
        return fileStoreCode;
    }

    /**
     * One time-limited pass over the upload queue; offline it does nothing and returns false. It
     * removes idle transfers, runs the periodic purge, refreshes file status once the refresh
     * delay has passed, and requests uploads for pending files. It returns false when it stops
     * after 10 seconds, leaving uploadIndex set for the next call, and true after a full pass.
     */
    public boolean syncFileAttachments()
    {
        if(session.isWorkingOffline())
            return false;
        long startTime = System.currentTimeMillis();
        AttachmentSaver.removeIdleTransfers();
        // Once every 300000 ms (5 minutes) the cleanup check runs. Inside it, the purge itself
        // runs only when at least 7 days have passed since lastStatsDate.
        if(startTime - lastLoginCheckTime >= 300000L)
        {
            if(lastStatsDate == null || TimeSpan.daysBetween(lastStatsDate, Calendar.getInstance().getTime()) >= 7)
            {
                if(lastStatsDate == null)
                    lastStatsDate = (new GregorianCalendar(1970, 1, 1)).getTime();
                int count = MessageCleanup.purgeOldItems(application, this, lastStatsDate);
                // The purged count is passed as a string when the date is recorded on the machine
                // row.
                UserPreferencesQuery.updateUserLocalMachineLastArchiveDate(session, this, Integer.toString(count), false);
            }
            lastLoginCheckTime = startTime;
        }
        boolean refreshDue = false;
        // fileRefreshDelay is in minutes. The default of 5 gives 5 * 60 * 1000 = 300000 ms between
        // file status checks.
        if(startTime - lastSyncCheckTime >= fileRefreshDelay * 60 * 1000)
        {
            refreshDue = true;
            lastSyncCheckTime = startTime;
        }
        // A snapshot array. Removals during the pass reset uploadIndex but do not change this
        // array.
        Attachment attachments[] = getFilesForUpload();
        // resume where the previous time-limited pass stopped
        for(int index = uploadIndex; index < attachments.length; index++)
        {
            boolean checked = false;
            if(refreshDue)
            {
                // Started files with flag 0x10, and files without a local path, skip the status
                // check. The continue also skips the upload request for them.
                if((attachments[index].getFlags() & 0x10) > 0 && attachments[index].isStarted() || attachments[index].getLocalPath() == null)
                    continue;
                checked = true;
                boolean changed = FileAttachmentUtils.refreshFileStatus(attachments[index], getUserLocalMachineCode(), localFilesPath, application, false, true);
                // A changed file with flag 0x10 is only logged. A changed file owned by the
                // current user gets a new version stamp.
                if(changed && (attachments[index].getFlags() & 0x10) > 0)
                    UVCLogger.log(UVCLogger.LEVEL_WARNING, (new StringBuilder()).append("ReadOnly FileAttachment modified before being uploaded to server: ").append(attachments[index].getId()).toString());
                else
                if(refreshDue && changed && attachments[index].getOwnerCode() == session.getUserIDCode())
                    FileAttachmentUtils.updateFileVersionStamp(attachments[index], application);
            }
            if(attachments[index].getLocalPath() != null && attachments[index].isPendingUpload())
                requestFileStoreUpload(attachments[index], false);
            // After 10 seconds, the position after this file is saved, unless the queue was
            // dropped meanwhile, and the pass returns false so the next call resumes there.
            if(System.currentTimeMillis() - startTime > 10000L)
            {
                synchronized(this)
                {
                    if(fileAttachmentsForUpload != null)
                        uploadIndex = index + 1;
                }
                return false;
            }
            // Sleeps 50 ms after each status check. When SystemUtils.sleep returns false, the loop
            // ends early, the position is reset, and a full pass is reported.
            if(checked && !SystemUtils.sleep(50L))
                break;
        }

        // A finished pass, or one ended by the sleep, starts from the beginning next time.
        uploadIndex = 0;
        return true;
    }

    /**
     * The status defaults to 100 when there is no server session. The display name joins first and
     * last name with a space.
     */
    public UserInfoData getMyUserInfoData()
    {
        int userStatus = 100;
        if(session.getServerSession() != null)
            userStatus = session.getServerSession().getUserStatus();
        return new UserInfoData(0, session.getUserIDCode(), null, firstName + ' ' + lastName, userEmail, null, 0, firstName, 0, 0, userStatus, getAccessType());
    }

    /**
     * Writes the user row values, starting at the given index, in aUserFields order, with UserCode
     * taken from the session. Only province and countryCode are replaced by empty strings when
     * null. This order differs from the read order in loadUserData, so a new column must be added
     * to both methods and to aUserFields.
     */
    @Override
    public void setParamValues(ParamInterface paraminterface, int i)
    {
        if(province == null)
            province = "";
        if(countryCode == null)
            countryCode = "";
        // values are written in the column order of aUserFields
        paraminterface.setParamValue(i++, session.getUserIDCode());
        paraminterface.setParamValue(i++, localeCode);
        paraminterface.setParamValue(i++, dateTimeFormats);
        paraminterface.setParamValue(i++, province);
        paraminterface.setParamValue(i++, countryCode);
        paraminterface.setParamValue(i++, (short)phoneTemplateIndex);
        paraminterface.setParamValue(i++, countryCodeText);
        paraminterface.setParamValue(i++, areaCode);
        paraminterface.setParamValue(i++, (short)themeTemplate);
        paraminterface.setParamValue(i++, autoStart);
        paraminterface.setParamValue(i++, startMinimizedOnBoot);
        paraminterface.setParamValue(i++, startMinimizedOnNormal);
        paraminterface.setParamValue(i++, onlineSoundEnabled);
        paraminterface.setParamValue(i++, chatSoundEnabled);
        paraminterface.setParamValue(i++, beepSoundEnabled);
        paraminterface.setParamValue(i++, newMessageSoundEnabled);
        paraminterface.setParamValue(i++, newMailSoundEnabled);
        paraminterface.setParamValue(i++, newRequestSoundEnabled);
        paraminterface.setParamValue(i++, newAlertSoundEnabled);
        paraminterface.setParamValue(i++, group3EnableSound3);
        paraminterface.setParamValue(i++, enableOnOnline);
        paraminterface.setParamValue(i++, enableOnChatRequest);
        paraminterface.setParamValue(i++, enableOnNewMessage);
        paraminterface.setParamValue(i++, enableOnSent);
        paraminterface.setParamValue(i++, nativeNotifyFlag5);
        paraminterface.setParamValue(i++, nativeNotifyFlag6);
        paraminterface.setParamValue(i++, nativeNotifyFlag7);
        paraminterface.setParamValue(i++, nativeNotifyFlag8);
        paraminterface.setParamValue(i++, (short)showEmotions);
        paraminterface.setParamValue(i++, (short)showChatTimeStamp);
        paraminterface.setParamValue(i++, chatTimeStampFormat);
        paraminterface.setParamValue(i++, scaleEmoticonsToFontSize);
        paraminterface.setParamValue(i++, chatFontValues);
        paraminterface.setParamValue(i++, chatFontSizeOverride);
        paraminterface.setParamValue(i++, (short)messengerNudgeLevelAllowed);
        paraminterface.setParamValue(i++, (short)tableSpacing);
        paraminterface.setParamValue(i++, pollCategoryMask);
        paraminterface.setParamValue(i++, (short)readNewMessageTimeout);
        paraminterface.setParamValue(i++, (short)idleTimeout);
        paraminterface.setParamValue(i++, (short)messengerRecentOnOffTimeOut);
        paraminterface.setParamValue(i++, (short)sortContactsBy);
        paraminterface.setParamValue(i++, (short)awayFlags);
        paraminterface.setParamValue(i++, (short)awayNotifyFlags);
        paraminterface.setParamValue(i++, (short)busyFlags);
        paraminterface.setParamValue(i++, (short)busyNotifyFlags);
        paraminterface.setParamValue(i++, messengerBusyWhenFullScreen);
        paraminterface.setParamValue(i++, messengerShowDisplayPictureForOthers);
        paraminterface.setParamValue(i++, messengerAutoStartWinks);
        paraminterface.setParamValue(i++, (short)showLastChatConversation);
        paraminterface.setParamValue(i++, (short)messengerDefaultDisplayNameBy);
        paraminterface.setParamValue(i++, calendarAmPm);
        paraminterface.setParamValue(i++, (short)calendarWebAccess);
        paraminterface.setParamValue(i++, (short)calendarActiveDayStartHour);
        paraminterface.setParamValue(i++, (short)calendarActiveDayStartMin);
        paraminterface.setParamValue(i++, (short)calendarActiveDayEndHour);
        paraminterface.setParamValue(i++, (short)calendarActiveDayEndMin);
        paraminterface.setParamValue(i++, (short)calendarBorderType);
        paraminterface.setParamValue(i++, (short)calendarWeekStartDay);
        paraminterface.setParamValue(i++, (short)calendarFirstWeekOfYear);
        paraminterface.setParamValue(i++, (short)calendarHourDivisions);
        paraminterface.setParamValue(i++, (short)calendarVisibleDays);
        paraminterface.setParamValue(i++, (short)calendarDayWeekCellHeight);
        paraminterface.setParamValue(i++, calendarMonthSpanMultiDay);
        paraminterface.setParamValue(i++, (short)calendarGradientType);
        paraminterface.setParamValue(i++, (short)calendarDefaultCategoryType);
        paraminterface.setParamValue(i++, (short)calendarDefaultShowSpaceAsForEvent);
        paraminterface.setParamValue(i++, tzEnable2);
        paraminterface.setParamValue(i++, (short)timeZone);
        paraminterface.setParamValue(i++, (short)timeZone2);
        paraminterface.setParamValue(i++, tzName);
        paraminterface.setParamValue(i++, tzName2);
        paraminterface.setParamValue(i++, (short)contactBasicViewShowPanels);
        paraminterface.setParamValue(i++, (short)contactDefaultType);
        paraminterface.setParamValue(i++, (short)taskSendStatusForAssigned);
        paraminterface.setParamValue(i++, (short)noteDefaultColor);
        paraminterface.setParamValue(i++, projectShowToday);
        paraminterface.setParamValue(i++, (short)projectEntryColorStyle);
        paraminterface.setParamValue(i++, (short)fileRefreshDelay);
        paraminterface.setParamValue(i++, (short)fileStoreFontSize);
        paraminterface.setParamValue(i++, (short)contactFontSize);
        paraminterface.setParamValue(i++, (short)taskFontSize);
        paraminterface.setParamValue(i++, (short)calendarFontSize);
        paraminterface.setParamValue(i++, (short)noteFontSize);
        paraminterface.setParamValue(i++, (short)projectFontSize);
        paraminterface.setParamValue(i++, (short)messengerListFontSize);
        paraminterface.setParamValue(i++, (short)messengerInboxFontSize);
        paraminterface.setParamValue(i++, (short)calendarMonthFontSize);
        paraminterface.setParamValue(i++, (short)calendarAvailableTimeFontSize);
        paraminterface.setParamValue(i++, (short)calendarTimeFontSize);
        paraminterface.setParamValue(i++, contactColorValues);
        paraminterface.setParamValue(i++, calendarColorValues);
        paraminterface.setParamValue(i++, taskColorValues);
        paraminterface.setParamValue(i++, projectColorValues);
        paraminterface.setParamValue(i++, messengerColorValues);
        paraminterface.setParamValue(i++, noteColorValues);
        paraminterface.setParamValue(i++, fileStoreColorValues);
        paraminterface.setParamValue(i++, (short)calendarDefaultAlertType);
        paraminterface.setParamValue(i++, (short)calendarDefaultAlertTime);
        paraminterface.setParamValue(i++, (short)taskDefaultAlertType);
        paraminterface.setParamValue(i++, (short)taskDefaultAlertTime);
        paraminterface.setParamValue(i++, (short)projectDefaultAlertType);
        paraminterface.setParamValue(i++, (short)projectDefaultAlertTime);
        paraminterface.setParamValue(i++, (short)contactGridStyle);
        paraminterface.setParamValue(i++, (short)taskGridStyle);
        paraminterface.setParamValue(i++, (short)calendarGridStyle);
        paraminterface.setParamValue(i++, (short)noteGridStyle);
        paraminterface.setParamValue(i++, (short)projectGridStyle);
        paraminterface.setParamValue(i++, (short)messengerGridStyle);
        paraminterface.setParamValue(i++, (short)fileStoreGridStyle);
        paraminterface.setParamValue(i++, (short)calendarAvailableTimeGridStyle);
        // The enum ordinal is stored, which loadUserData reads back as 0 giving LABEL and any
        // other value giving ROTATINGBARS.
        paraminterface.setParamValue(i++, (short)infiniteProgressPanelType.ordinal());
        paraminterface.setParamValue(i++, (short)dictionaryIndex);
        paraminterface.setParamValue(i++, (short)spellCheckFlags);
        paraminterface.setParamValue(i++, (short)autoMarkFilesAvailableOnServer);
        paraminterface.setParamValue(i++, (short)autoMarkFilesKeepInSync);
        paraminterface.setParamValue(i++, autoDownloadFromServer);
        paraminterface.setParamValue(i++, (short)maxSimultaneousFileUploads);
        paraminterface.setParamValue(i++, (short)calendarShowCurrentTime);
        paraminterface.setParamValue(i++, (short)enableTabbedWindows);
        paraminterface.setParamValue(i++, (short)messageRichTextTypeFlags);
        paraminterface.setParamValue(i++, messageRichTextDefaultFont);
        paraminterface.setParamValue(i++, defaultEmailAccountCode);
        paraminterface.setParamValue(i++, showMessageNoSubjectWarning);
        paraminterface.setParamValue(i++, (short)calendarShowTaskType);
        paraminterface.setParamValue(i++, (short)calendarShowTaskOptions);
        paraminterface.setParamValue(i++, (short)taskDefaultStatus);
        paraminterface.setParamValue(i++, (short)projectDefaultStatus);
        paraminterface.setParamValue(i++, fileTransferDisableTunnelProxy);
        paraminterface.setParamValue(i++, chatFontOverride);
        paraminterface.setParamValue(i++, chatFontColorOverride);
        paraminterface.setParamValue(i++, (short)projectWorkDays);
        paraminterface.setParamValue(i++, messageRecipientSharedAddressBookUserCode);
        paraminterface.setParamValue(i++, messageSentSoundEnabled);
        paraminterface.setParamValue(i++, group3EnableSound4);
        paraminterface.setParamValue(i++, group4EnableSound1);
        paraminterface.setParamValue(i++, group4EnableSound2);
        paraminterface.setParamValue(i++, group4EnableSound3);
        paraminterface.setParamValue(i++, hidePromptAddRecipientOnSend);
        paraminterface.setParamValue(i++, (short)defaultReadReceiptRequest);
        paraminterface.setParamValue(i++, (short)emptyTrashFlags);
        paraminterface.setParamValue(i++, (short)calendarOverlayOptions);
        paraminterface.setParamValue(i++, (short)calendarDayWeekEntryShowFlags);
        paraminterface.setParamValue(i++, (short)calendarAllDayEntryShowFlags);
        paraminterface.setParamValue(i++, (short)calendarMonthExpandRowHeight);
        paraminterface.setParamValue(i++, defaultNoDueDateForTask);
        paraminterface.setParamValue(i++, (short)messageListTooltipType);
        // The two booleans are written as the shorts 1 and 0, matching the non-zero checks in
        // loadUserData.
        paraminterface.setParamValue(i++, (short)(exitOnWindowClose ? 1 : 0));
        paraminterface.setParamValue(i++, (short)(showDashboardOnStartup ? 1 : 0));
        paraminterface.setParamValue(i++, (short)miniDashboardFlags);
    }

    /**
     * Every field counts as changed, so each save writes the whole row.
     */
    @Override
    public boolean isFieldDirty(int index)
    {
        return true;
    }

    public String userEmail;
    public String firstName;
    public String lastName;
    public int accountCode;
    public String province;
    public String countryCode;
    public int phoneTemplateIndex;
    public int themeTemplate;
    public boolean onlineSoundEnabled;
    public boolean chatSoundEnabled;
    public boolean beepSoundEnabled;
    public boolean newMessageSoundEnabled;
    public boolean newMailSoundEnabled;
    public boolean newRequestSoundEnabled;
    public boolean newAlertSoundEnabled;
    public boolean group3EnableSound3;
    public boolean enableOnOnline;
    public boolean enableOnChatRequest;
    public boolean enableOnNewMessage;
    public boolean enableOnSent;
    public boolean nativeNotifyFlag5;
    public boolean nativeNotifyFlag6;
    public boolean nativeNotifyFlag7;
    public boolean nativeNotifyFlag8;
    public int readNewMessageTimeout;
    public int idleTimeout;
    public int pollCategoryMask;
    public int sortContactsBy;
    public int calendarWebAccess;
    /**
     * Minutes between file status checks in syncFileAttachments; it is 5 until the user row is
     * read.
     */
    public int fileRefreshDelay = 5;
    public boolean projectShowToday;
    public int contactBasicViewShowPanels;
    public int contactDefaultType;
    public int taskSendStatusForAssigned;
    public int noteDefaultColor;
    public int projectEntryColorStyle;
    public int messengerDefaultDisplayNameBy;
    public int calendarDefaultAlertType;
    public int calendarDefaultAlertTime;
    public int taskDefaultAlertType;
    public int taskDefaultAlertTime;
    public int projectDefaultAlertType;
    public int projectDefaultAlertTime;
    public int calendarGridStyle;
    public int calendarAvailableTimeGridStyle;
    public int taskGridStyle;
    public int projectGridStyle;
    public int contactGridStyle;
    public int messengerGridStyle;
    public int fileStoreGridStyle;
    public int noteGridStyle;
    public boolean calendarAmPm;
    public boolean calendarMonthSpanMultiDay;
    public int calendarGradientType;
    public int calendarActiveDayStartHour;
    public int calendarActiveDayStartMin;
    public int calendarActiveDayEndHour;
    public int calendarActiveDayEndMin;
    public int calendarBorderType;
    public int calendarWeekStartDay;
    public int calendarHourDivisions;
    public int calendarVisibleDays;
    public int calendarFirstWeekOfYear;
    public int calendarDayWeekCellHeight;
    public int calendarDefaultCategoryType;
    public int calendarDefaultShowSpaceAsForEvent;
    public boolean tzEnable2;
    public int timeZone;
    public int timeZone2;
    public String tzName;
    public String tzName2;
    public String chatFontValues;
    public int showEmotions;
    public int showChatTimeStamp;
    public String chatTimeStampFormat;
    public boolean scaleEmoticonsToFontSize;
    public boolean chatFontSizeOverride;
    public int messengerNudgeLevelAllowed;
    public int alertFlags;
    public String alertEmail;
    public String alertMobile;
    public String localeCode;
    public String dateTimeFormats;
    public String countryCodeText;
    public String areaCode;
    public boolean startMinimizedOnBoot;
    public boolean startMinimizedOnNormal;
    public int tableSpacing;
    public int messengerRecentOnOffTimeOut;
    public int awayFlags;
    public int awayNotifyFlags;
    public int busyFlags;
    public int busyNotifyFlags;
    public boolean messengerBusyWhenFullScreen;
    public boolean messengerShowDisplayPictureForOthers;
    public boolean messengerAutoStartWinks;
    public boolean autoStart;
    public int showLastChatConversation;
    public int calendarFontSize;
    public int calendarMonthFontSize;
    public int calendarAvailableTimeFontSize;
    public int calendarTimeFontSize;
    public int taskFontSize;
    public int noteFontSize;
    public int fileStoreFontSize;
    public int contactFontSize;
    public int projectFontSize;
    public int messengerListFontSize;
    public int messengerInboxFontSize;
    public String contactColorValues;
    public String calendarColorValues;
    public String taskColorValues;
    public String projectColorValues;
    public String noteColorValues;
    public String messengerColorValues;
    public String fileStoreColorValues;
    /**
     * Read from a short column: 0 gives LABEL and anything else ROTATINGBARS.
     */
    public UserViewStyle infiniteProgressPanelType = UserViewStyle.ROTATINGBARS;
    public int dictionaryIndex;
    public int spellCheckFlags;
    public int autoMarkFilesAvailableOnServer;
    public int autoMarkFilesKeepInSync;
    public boolean autoDownloadFromServer;
    /**
     * requestFileStoreUpload sends no request when more than this many uploads are pending.
     */
    public int maxSimultaneousFileUploads = 5;
    public int calendarShowCurrentTime;
    public int enableTabbedWindows;
    public int messageRichTextTypeFlags;
    public String messageRichTextDefaultFont;
    public int defaultEmailAccountCode;
    public boolean showMessageNoSubjectWarning;
    public int calendarShowTaskType = 0;
    public int calendarShowTaskOptions = 0;
    public int taskDefaultStatus = 0;
    public int projectDefaultStatus = 0;
    public boolean routeThroughUvc;
    public boolean httpFileStore;
    public boolean fileTransferDisableTunnelProxy;
    public boolean chatFontOverride;
    public boolean chatFontColorOverride;
    public int accountValue = 0;
    public int projectWorkDays = 0;
    public int messageRecipientSharedAddressBookUserCode = 0;
    /**
     * When true, the file size limit is 0 and canStoreFile refuses every file.
     */
    public boolean fileStoreDisabled;
    public boolean accountFlag2;
    public boolean accountFlag3;
    public boolean accountFlag4;
    public boolean accountFlag5;
    public boolean accountFlag6;
    public boolean accountFlag7;
    public boolean accountFlag8;
    public boolean accountFlag9;
    public boolean accountFlag10;
    public boolean accountFlag11;
    public boolean accountFlag12;
    public int extraSettingValue;
    public int extraSettingFlags;
    /**
     * Passed to both company group procedures; loadUserData resets it to null.
     */
    public String companyGroupFilter;
    public String companyName;
    public int companyCode;
    public int companyOption;
    public boolean ticketEnabled;
    public boolean corporate;
    public boolean invoicesEnabled;
    public boolean showActivityDashboard;
    public boolean showSharedActivityDashboard;
    /**
     * The module code UnloadableModules.setDefaultModule selects when the main window is set up.
     * No stored setting holds one: -1 matches no module, so the view the layout restored stays.
     */
    public int defaultModuleCode = -1;
    public String calendarBaseUrl;
    /**
     * These four dates are filled by initWorkGroups: the first two from GOLD1 or CORP1 rows, and
     * the last two from codes starting with FILE.
     */
    public Date subscriptionMemberSince;
    public Date goldExpiry;
    public Date fileStoreMemberSince;
    public Date fileStoreExpires;
    public int calendarOverlayOptions;
    public int calendarDayWeekEntryShowFlags;
    public int calendarAllDayEntryShowFlags;
    public int calendarMonthExpandRowHeight;
    public boolean defaultNoDueDateForTask = true;
    public int messageListTooltipType = 1;
    public boolean exitOnWindowClose;
    public boolean showDashboardOnStartup = true;
    public int miniDashboardFlags;
    public boolean promptsEnabled = true;
    /**
     * The last local machine id read from the preferences file; saveUserPreferences writes it
     * back.
     */
    public String machineId = null;
    /**
     * Read from preferences. When true, local caching stays off unless the session is working
     * offline.
     */
    public boolean localDatabaseDisabled = false;
    /**
     * Attachments folder. loadPreferences fills in a default under the download folder when none
     * is stored.
     */
    public String localFilesPath;
    public boolean promptForLocation;
    /**
     * The user code that upload requests are sent to, and that selectFileStoreCodeFor returns when
     * server storage is chosen.
     */
    public int serverUserIDCode = 309375;
    public int chatMessageId = 309376;
    /**
     * The signed-in user's templates, keyed by module index and set through putModuleCustomField.
     */
    public final ArrayMap moduleCustomFields = new ArrayMap();
    /**
     * Company templates, replaced as a whole by loadCustomFieldsBase and guarded by the list's own
     * monitor.
     */
    private final ArrayList companyCustomFields = new ArrayList();
    /**
     * -1 means no log level override. loadUserData applies the value, and saveUserPreferences
     * recomputes it from the session.
     */
    public int exceptionLogLevel = -1;
    public int globalFontSizeRatio = 100;
    public boolean showTipsOnStartup;
    public int tipIndex;
    /**
     * Defaults to 6970 when the preferences hold no value.
     */
    public int iStartPortNum;
    public boolean usePeerOverride;
    public boolean bFixedPorts;
    public int iConnectionSpeed;
    public String peerOverrideAddress;
    public String sReceiveFileDirectory;
    public boolean mainWindowState;
    public boolean secondaryPlacement;
    public boolean tertiaryPlacement;
    public int iFrame1X;
    public int iFrame1Y;
    public int iFrame2X;
    public int iFrame2Y;
    public int iFrame3X;
    public int iFrame3Y;
    public int iFrame1Width;
    public int iFrame1Height;
    public int iFrame2Width;
    public int iFrame2Height;
    public int iFrame3Width;
    public int iFrame3Height;
    public String sFrame1Values;
    public String sFrame2Values;
    public String sFrame3Values;
    public boolean bFrame1Maximized;
    /**
     * The stored layout mode; -1 until loadPreferences resolves it to 0 on Windows or 2 elsewhere.
     */
    public int defaultLayoutMode;
    /**
     * storedLookAndFeelClass and selectedTheme hold what was read. lookAndFeelClass and themeName,
     * below, hold what saveUserPreferences writes.
     */
    public String storedLookAndFeelClass;
    public String selectedTheme;
    public int layoutMode;
    public String lookAndFeelClass;
    public String themeName;
    /**
     * Replaced on every load, either by the stored command or by the default given in
     * loadPreferences.
     */
    public String browserCommand = "mozilla";
    public boolean onlineSoundCustom;
    public boolean chatSoundCustom;
    public boolean beepSoundCustom;
    public boolean newMessageSoundCustom;
    public boolean newMailSoundCustom;
    public boolean newRequestSoundCustom;
    public boolean newAlertSoundCustom;
    public boolean messageSentSoundCustom;
    public boolean messageSentSoundEnabled;
    public boolean group3EnableSound4;
    public boolean group4EnableSound1;
    public boolean group4EnableSound2;
    public boolean group4EnableSound3;
    public String onlineSoundPath;
    public String chatSoundPath;
    public String beepSoundPath;
    public String newMessageSoundPath;
    public String newMailSoundPath;
    public String newRequestSoundPath;
    public String newAlertSoundPath;
    public String messageSentSoundPath;
    public boolean useCustomEmoticons;
    public String emoticonTheme;
    public boolean hidePromptAddRecipientOnSend;
    public int defaultReadReceiptRequest;
    public int emptyTrashFlags;
    /**
     * The machine code sent with the upload queue query and with the local file link refresh.
     */
    public int userLocalMachineCode = 0;
    /**
     * Date of the last purge run. null makes the next periodic check run the purge.
     */
    public Date lastStatsDate = null;
    /**
     * Guarded by its own monitor and replaced as a whole by initWorkGroups.
     */
    private final ModuleAccessSet workgroups = new ModuleAccessSet();
    /**
     * Set by init; most methods dereference it.
     */
    StatusReportLog session;
    /**
     * Shared properties. They are used when the per-user file cannot be read, and for the offline
     * login names.
     */
    private PreferenceProperties localProperties;
    /**
     * Per-user file-backed properties, replaced by each loadPreferences call.
     */
    private PreferenceProperties userProperties;
    /**
     * Properties unpacked from the database string and saved back by saveUserSettings.
     */
    private PreferenceProperties userLocalProperties;
    public String userDataDir;
    AbstractApplication application;
    /**
     * Column names in the exact order setParamValues writes values; they are passed to the base
     * class.
     */
    private static final String aUserFields[] = {
        "UserCode", "LanguageLocale", "DateFormat", "DefaultProvince", "DefaultCountry", "DefaultPhoneTemplate", "DefaultPhoneCountryCode", "DefaultPhoneAreaCode", "ThemeTemplate", "AutoStartOnBoot", 
        "StartMinimizedOnBoot", "StartMinimizedOnNormal", "Group1EnableSound1", "Group1EnableSound2", "Group1EnableSound3", "Group2EnableSound1", "Group2EnableSound2", "Group3EnableSound1", "Group3EnableSound2", "Group3EnableSound3", 
        "NativeNotifyFlag1", "NativeNotifyFlag2", "NativeNotifyFlag3", "NativeNotifyFlag4", "NativeNotifyFlag5", "NativeNotifyFlag6", "NativeNotifyFlag7", "NativeNotifyFlag8", "ShowEmotions", "ShowChatTimeStamp", 
        "ChatTimeStampFormat", "ScaleEmoticonsToFontSize", "ChatFontValues", "ChatFontSizeOverride", "MessengerNudgeLevelAllowed", "TableSpacing", "PollCategoryMask", "ReadNewMessageTimeout", "IdleTimeout", "MessengerRecentOnOffTimeOut", 
        "SortContactsBy", "OnAwayDisableSounds", "OnAwayDisableNotifications", "OnBusyDisableSounds", "OnBusyDisableNotifications", "MessengerBusyWhenFullScreen", "MessengerShowDisplayPictureForOthers", "MessengerAutoStartWinks", "ShowLastChatConversation", "MessengerDefaultDisplayNameBy", 
        "CalendarAM_PM", "CalendarWebAccess", "CalendarActiveDayStartHour", "CalendarActiveDayStartMin", "CalendarActiveDayEndHour", "CalendarActiveDayEndMin", "CalendarBorderType", "CalendarWeekStartDay", "CalendarFirstWeekOfYear", "CalendarHourDivisions", 
        "CalendarVisibleDays", "CalendarDayWeekCellHeight", "CalendarMonthSpanMultiDay", "CalendarGradientType", "CalendarDefaultCategoryType", "CalendarDefaultShowSpaceAsForEvent", "TZEnable2", "TimeZone", "TimeZone2", "TZName", 
        "TZName2", "ContactBasicViewShowPanels", "ContactDefaultType", "TaskSendStatusForAssigned", "NoteDefaultColor", "ProjectShowToday", "ProjectEntryColorStyle", "FileRefreshDelay", "FileStoreFontSize", "ContactFontSize", 
        "TaskFontSize", "CalendarFontSize", "NoteFontSize", "ProjectFontSize", "MessengerListFontSize", "MessengerInboxFontSize", "CalendarMonthFontSize", "CalendarAvailableTimeFontSize", "CalendarTimeFontSize", "ContactColorValues", 
        "CalendarColorValues", "TaskColorValues", "ProjectColorValues", "MessengerColorValues", "NoteColorValues", "FileStoreColorValues", "CalendarDefaultAlertType", "CalendarDefaultAlertTime", "TaskDefaultAlertType", "TaskDefaultAlertTime", 
        "ProjectDefaultAlertType", "ProjectDefaultAlertTime", "ContactGridStyle", "TaskGridStyle", "CalendarGridStyle", "NoteGridStyle", "ProjectGridStyle", "MessengerGridStyle", "FileStoreGridStyle", "CalendarAvailableTimeGridStyle", 
        "InfiniteProgressPanelType", "DictionaryLanguage", "DisableSpellCheck", "AutoMarkFilesAvailableOnServer", "AutoMarkFilesKeepInSync", "AutoDownloadFromServer", "MaxSimultaneousFileUploads", "CalendarShowCurrentTime", "EnableTabbedWindows", "MessageRichTextTypeFlags", 
        "MessageRichTextDefaultFont", "DefaultEmailAccountCode", "ShowMessageNoSubjectWarning", "CalendarShowTaskType", "CalendarShowTaskOptions", "TaskDefaultStatus", "ProjectDefaultStatus", "FileTransferDisableTunnelProxy", "ChatFontOverride", "ChatFontColorOverride", 
        "ProjectWorkDays", "MessageRecipientSharedAddressBookUserCode", "Group1EnableSound4", "Group3EnableSound4", "Group4EnableSound1", "Group4EnableSound2", "Group4EnableSound3", "HidePromptAddRecipientOnSend", "DefaultReadReceiptRequest", "EmptyTrashFlags", 
        "CalendarOverlayOptions", "CalendarDayWeekEntryShowFlags", "CalendarAllDayEntryShowFlags", "CalendarMonthExpandRowHeight", "DefaultNoDueDateForTask", "MessageListTooltipType", "ExitOnWindowClose", 
        "MiniDashboardShowOnStartup", "MiniDashboardWindowFlags"
    };
    /**
     * Module overrides from loadModuleUserData, matched by code in applyModuleUserData.
     */
    ArrayList userModules = new ArrayList();
    /**
     * Keys copied from the preferences file when the database holds no packed properties.
     */
    private static final String aUserColumns[] = {
        "FileShareColumns", "TaskColumns", "MessageHistoryColumns", "MessageHistoryColumns2", "TaskRelationshipsColumns", "TaskResourcesColumns", "ContactDetailColumns", "NoteColumns", "CalendarDetailColumns", "NewInboxColumns", 
        "AccessRightsColumns", "FileAttachmentMiniColumns", "FileAttachmentColumns", "JournalActivitiesColumns", "UploadsColumns", "RulesColumns"
    };
    /**
     * Theme property keys, indexed by SoundType ordinal.
     */
    public static final String aSoundNames[] = {
        "UserOnlineSound", "ChatLineSound", "AttentionSound", "NewMessageSound", "NewMailWaitingSound", "NewRequestSound", "NewAlertSound", "MessageSentSound"
    };
    /**
     * Built-in fallback resources, indexed the same way as aSoundNames.
     */
    public static final String aDefaultSoundPaths[] = {
        "/Sounds/alert_asterisk_10.wav", "/Sounds/alert_27.wav", "/Sounds/alert_asterisk_12.wav", "/Sounds/alert_35.wav", "/Sounds/Notify.wav", "/Sounds/alert_36.wav", "/Sounds/Notify.wav", "/Sounds/Notify.wav"
    };
    /**
     * While this dialog is visible, canStoreFile shows no further dialogs.
     */
    FileStoreCheckDialog fileStoreDialog;
    /**
     * Usage entries per user, guarded by the list's own monitor.
     */
    private final ArrayList fileStoreAccounts = new ArrayList();
    /**
     * Time of the last archive purge attempt. 0 lets the first attempt pass the daily check.
     */
    private long lastArchiveTime = 0L;
    /**
     * null means not loaded yet.
     */
    private CategoryData categories[] = null;
    /**
     * Guards companyGroups and companyGroupUsers.
     */
    private final Object groupLock = new Object();
    private UserGroupData companyGroups[] = null;
    private UserGroupMappingData companyGroupUsers[];
    /**
     * Guards ruleGroups.
     */
    private final Object memberLock = new Object();
    private List ruleGroups = null;
    /**
     * Maps a module index to its list of users; guarded by its own monitor.
     */
    private final ArrayMap moduleUserCache = new ArrayMap();
    /**
     * Guards groupFolders.
     */
    private final Object groupFolderLock = new Object();
    private List groupFolders = null;
    /**
     * Cleared by any loadUserData call that is not a reload.
     */
    ArrayList refreshListeners = new ArrayList(5);
    /**
     * Guards userColorSettings.
     */
    private final Object colorLock = new Object();
    private List userColorSettings = null;
    /**
     * The upload queue; null until getFilesForUpload loads it. It is guarded by this object's
     * monitor.
     */
    private List fileAttachmentsForUpload = null;
    /**
     * Where the next syncFileAttachments pass resumes. Any removal from the queue sets it back to
     * 0.
     */
    private int uploadIndex = 0;
    ArrayList attachmentRefreshListeners = new ArrayList(2);
    /**
     * Maps an attachment id to the Calendar time of its last upload request.
     */
    private final HashMap lastFileRequestTime = new HashMap();
    /**
     * The signed-in user's file store usage, created on first use.
     */
    private UserAccountUsage fileStoreAccount = null;
    /**
     * Set at construction, so the first status refresh waits a full fileRefreshDelay.
     */
    private long lastSyncCheckTime = System.currentTimeMillis();
    /**
     * Set at construction, so the first purge check runs 5 minutes later.
     */
    private long lastLoginCheckTime = System.currentTimeMillis();
}
