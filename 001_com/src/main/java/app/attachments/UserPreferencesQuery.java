/*
 * Reads and writes one user's preference data: enabled modules, custom field templates, groups
 * (folders) and their permissions, user settings, work groups, company, local machine and chat
 * contact settings. A query object is built from one of the TYPE_* codes plus an argument.
 * getResult routes it, getServerResult prepares SQL from the queries or moduleListQueries text,
 * and getOfflineResult calls the stored procedure named in procedureNames. The TYPE_* values index
 * both procedureNames and queries, so the three must stay in step. The static methods write
 * changes: online through a stored procedure followed by marking cached tables dirty, offline with
 * local caching mostly by editing local tables and stamping their last-modified date.
 */
package app.attachments;

import app.contacts.UserPreferences;
import app.contacts.records.FolderRecord;
import app.db.AbstractCachedResultSet;
import app.db.SyncMode;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.UserColorsAndSettingsData;
import com.dorritix.database.DatabaseUtils;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.SystemUtils;
import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;

/**
 * Sql query results from various stored procedures relating to user preferences
 *
 */
public class UserPreferencesQuery extends AbstractCachedResultSet {
    /**
     * Stored procedure names indexed by queryType, read by getOfflineResult and toString and also
     * handed to the base class constructor together with tableNames. Position 3 is empty, and no
     * TYPE_* constant has the value 3. For example, TYPE_COMPANY (8) selects
     * "GV_SelectUserCompany_550".
     */
    private static final String[] procedureNames = {"GV_SelectUserModuleUserData_550",
                                                    "GV_SelectUserModules_370",
                                                    "GV_SelectUserCustomFieldsTemplates_800",
                                                    "",
                                                    "GV_SelectGroups_550",
                                                    "GV_SelectGroupPermissions_730",
                                                    "GV_SelectUser_320",
                                                    "GV_SelectUserWorkGroups",
                                                    "GV_SelectUserCompany_550",
                                                    "GV_SelectAllGroupPermissions_550",
                                                    "GV_SelectUserChatContactSettings_800"};    // Make sure order matches TYPE_* defines
                                                                                                // See UserPreferencesQuery.queryType

    public static final String tableNames[] = {"User_ChatContactPermissions",
                                               "UserCustomFieldsTemplate",
                                               "UserModules",
                                               "Groups",
                                               "GroupPermissions",
                                               "UserSettings",
                                               "UserContact",
                                               "Users",
                                               "User_LocalMachine",
                                               "WorkGroupUsers",
                                               "Company",
                                               "CompanyUserCustomFieldsTemplate",
                                               "User_ChatContactSettings"};

    /**
     * SQL text for getServerResult, indexed by queryType the same way as procedureNames. An empty
     * entry marks a type with no direct SQL here: TYPE_CONTACT_MODULE_ACCESS uses
     * moduleListQueries instead, and index 3 has no type. Entries with ? placeholders are bound in
     * getServerResult, while the TYPE_GROUPS text carries named tokens that are replaced by string
     * substitution. Several queries filter on Status < 128, and 128 is the value deleteGroup
     * writes to mark groups and their entries deleted.
     */
    private static final String queries[] = {   // Make sure order matches TYPE_* defines
                                                // See UserPreferencesQuery.queryType
                                                // Also make sure empty string is placed on items that handled with multiple selects using the moduleListQueries
                                                "",  // Contact module permission list uses a multiple queries handled in getServerResult
                                                "SELECT Code, Enabled, TabPosition FROM UserModules WHERE UserCode = ? ORDER BY TabPosition",

                                                // User templates are returned with RecordType 0, company templates with RecordType 1000
                                                "SELECT TableRef, CustomFieldsTemplate, 0 AS RecordType, 0 AS IndexOffset, 0 AS DestUserCode, 0 AS DestFolderCode, '' AS Description, 0 AS FormID  "
                                              + "FROM UserCustomFieldsTemplate WHERE UserCode = ? AND (? = 0 OR TableRef = ?)"
                                              + "UNION ALL SELECT TableRef, CustomFieldsTemplate, 1000, IndexOffset, DestUserCode, DestFolderCode, Description, Code "
                                              + "FROM CompanyUserCustomFieldsTemplate WHERE (? = 0 OR TableRef = ?) AND Status < 128 "
                                              + "ORDER BY TableRef, RecordType, IndexOffset",

                                                "",

                                                // serverUserCodeParam, recordTypeParam and userCodeParam are replaced before the query is prepared
                                                "SELECT Groups.Code, Groups.UserCode, Groups.Type, Groups.Description, Groups.URL, Groups.Private, Groups.PublishToPublic, Groups.PublishCategory, Groups.Status, "
                                              + "Groups.PermissionType, GroupPermissions.UserAccess, Groups.RecordType, Groups.TreeParent, Groups.IndexOffset, Groups.RelativePath, Groups.UserName, "
                                              + "Groups.UserPassword, Groups.EnableSync, Groups.BitFlags, Groups.PermissionsGroupCode, Groups.LastPublishDate, Groups.LastModifiedDate "
                                              + "FROM "
                                                + "Groups INNER JOIN User_ChatContactPermissions "
                                                + "ON Groups.UserCode = User_ChatContactPermissions.ContactUserCode "

                                                + "LEFT JOIN GroupPermissions "
                                                + "ON Groups.PermissionsGroupCode = GroupPermissions.GroupCode AND GroupPermissions.ContactUserCode = User_ChatContactPermissions.UserCode "
                                                                              + "AND GroupPermissions.Status < 128 "
                                              + "WHERE "
                                              + "User_ChatContactPermissions.UserCode = serverUserCodeParam "
                                              + "AND "
                                              + "((recordTypeParam = 16 AND Groups.RecordType IN (0,2,3,4,10,32,33,34,100)) OR Groups.RecordType = recordTypeParam) "
                                              +    "AND "
                                              + "      (userCodeParam = 0 OR recordTypeParam = 16 OR Groups.UserCode = userCodeParam) "
                                              +    "AND "
                                              + "      ( "
                                              + "        Groups.UserCode = serverUserCodeParam "
                                              + "OR "
                                              + "       (Groups.PermissionType > 0 "
                                              +    "AND "
                                              + "       ( "
                                              + "         GroupPermissions.UserAccess > 0 OR "
                                              + "         ( Groups.RecordType IN (32) AND User_ChatContactPermissions.ContactTaskModuleAccess IN (1,2, 129,130) ) OR "
                                              + "         ( Groups.RecordType IN (33) AND User_ChatContactPermissions.ContactCalendarModuleAccess IN (1,2,4, 129,130,132) ) OR "
                                              + "         ( Groups.RecordType IN (34) AND User_ChatContactPermissions.ContactProjectModuleAccess IN (1,2, 129,130) )   "
                                              + "))  "
                                              + ") "
                                              + "AND Groups.Status < 128 ",

                                                "SELECT GroupPermissions.Code, GroupPermissions.ContactUserCode, {fn concat({fn concat(UserContact.Name, ' ')}, UserContact.Surname)}, "
                                              + "GroupPermissions.UserAccess, GroupPermissions.Status, GroupPermissions.GroupCode "
                                              + "FROM "
                                              + "GroupPermissions "
                                              + "INNER JOIN Groups "
                                              + "ON GroupPermissions.GroupCode = Groups.PermissionsGroupCode AND Groups.Status < 128 "
                                              + "INNER JOIN UserContact "
                                              + "ON GroupPermissions.ContactUserCode = UserContact.TableRefCode AND UserContact.TableRef = 1 "
                                              + "WHERE Groups.UserCode = ? AND Groups.Code = ? AND GroupPermissions.Status < 128",

                                                "SELECT Users.Handle, UserSettings.LanguageLocale, UserSettings.DateFormat, UserSettings.DefaultProvince, UserSettings.DefaultCountry, UserSettings.DefaultPhoneTemplate, UserSettings.DefaultPhoneCountryCode, "
                                              + "DefaultPhoneAreaCode, UserSettings.ThemeTemplate,UserSettings.AutoStartOnBoot, UserSettings.StartMinimizedOnBoot, UserSettings.StartMinimizedOnNormal, "
                                              + "UserSettings.Group1EnableSound1, UserSettings.Group1EnableSound2, UserSettings.Group1EnableSound3, UserSettings.Group2EnableSound1, UserSettings.Group2EnableSound2, "
                                              + "UserSettings.Group3EnableSound1, UserSettings.Group3EnableSound2, UserSettings.Group3EnableSound3, UserSettings.NativeNotifyFlag1, UserSettings.NativeNotifyFlag2, UserSettings.NativeNotifyFlag3, "
                                              + " UserSettings.NativeNotifyFlag4, UserSettings.NativeNotifyFlag5, UserSettings.NativeNotifyFlag6, UserSettings.NativeNotifyFlag7, "
                                              + " UserSettings.NativeNotifyFlag8, UserSettings.ShowEmotions, UserSettings.ShowChatTimeStamp, UserSettings.ChatTimeStampFormat, UserSettings.ScaleEmoticonsToFontSize, UserSettings.ChatFontValues,"
                                              + " UserSettings.ChatFontSizeOverride, UserSettings.MessengerNudgeLevelAllowed, Users.AlertFlags, Users.AlertAddress, Users.AlertAddress2,"
                                              + " UserSettings.TableSpacing, UserSettings.PollCategoryMask, UserSettings.ReadNewMessageTimeout, UserSettings.IdleTimeout, UserSettings.MessengerRecentOnOffTimeOut,"
                                              + " UserSettings.SortContactsBy, UserSettings.OnAwayDisableSounds, UserSettings.OnAwayDisableNotifications, UserSettings.OnBusyDisableSounds, UserSettings.OnBusyDisableNotifications,"
                                              + " UserSettings.MessengerBusyWhenFullScreen, UserSettings.MessengerShowDisplayPictureForOthers, UserSettings.MessengerAutoStartWinks, UserSettings.ShowLastChatConversation, UserSettings.CalendarAM_PM,"
                                              + " UserSettings.CalendarTimeFontSize, UserSettings.CalendarWebAccess, UserSettings.CalendarActiveDayStartHour, UserSettings.CalendarActiveDayStartMin, UserSettings.CalendarActiveDayEndHour,"
                                              + " UserSettings.CalendarActiveDayEndMin, UserSettings.CalendarBorderType, UserSettings.CalendarWeekStartDay, UserSettings.CalendarHourDivisions, UserSettings.CalendarVisibleDays,"
                                              + " UserSettings.TZEnable2, UserSettings.TimeZone, UserSettings.TimeZone2, UserSettings.TZName, UserSettings.TZName2,"
                                              + " UserSettings.ContactFontSize, UserSettings.TaskFontSize, UserSettings.CalendarFontSize, UserSettings.NoteFontSize, UserSettings.ProjectFontSize,"
                                              + " UserSettings.MessengerListFontSize, UserSettings.MessengerInboxFontSize, UserSettings.CalendarColorValues, UserSettings.TaskColorValues, UserSettings.ProjectColorValues,"
                                              + " UserContact.Code, UserContact.Name, UserContact.Surname, UserSettings.CalendarFirstWeekOfYear, UserSettings.CalendarDayWeekCellHeight,"
                                              + " UserSettings.ContactBasicViewShowPanels, UserSettings.ContactDefaultType, UserSettings.CalendarMonthSpanMultiDay, UserSettings.CalendarGradientType, UserSettings.CalendarDefaultCategoryType,"
                                              + " UserSettings.CalendarDefaultShowSpaceAsForEvent, UserSettings.ProjectShowToday, UserSettings.FileRefreshDelay, UserSettings.FileStoreFontSize, UserSettings.TaskSendStatusForAssigned,"
                                              + " UserSettings.CalendarDefaultAlertType, UserSettings.CalendarDefaultAlertTime, UserSettings.TaskDefaultAlertType, UserSettings.TaskDefaultAlertTime, UserSettings.ProjectDefaultAlertType,"
                                              + " UserSettings.ProjectDefaultAlertTime, UserSettings.CalendarGridStyle, UserSettings.TaskGridStyle, UserSettings.ProjectGridStyle, UserSettings.ContactGridStyle,"
                                              + " UserSettings.MessengerGridStyle, UserSettings.FileStoreGridStyle, UserSettings.NoteGridStyle, UserSettings.CalendarMonthFontSize, UserSettings.CalendarAvailableTimeFontSize,"
                                              + " UserSettings.CalendarAvailableTimeGridStyle, UserSettings.NoteDefaultColor, UserSettings.ProjectEntryColorStyle, UserSettings.MessengerColorValues, UserSettings.ContactColorValues,"
                                              + " UserSettings.NoteColorValues, UserSettings.FileStoreColorValues, UserSettings.MessengerDefaultDisplayNameBy, UserSettings.InfiniteProgressPanelType, UserSettings.DictionaryLanguage,"
                                              + " UserSettings.DisableSpellCheck, UserSettings.AutoMarkFilesAvailableOnServer, UserSettings.AutoMarkFilesKeepInSync, UserSettings.AutoDownloadFromServer, UserSettings.MaxSimultaneousFileUploads,"
                                              + " UserSettings.CalendarShowCurrentTime, UserSettings.EnableTabbedWindows, UserSettings.MessageRichTextTypeFlags, UserSettings.MessageRichTextDefaultFont, UserSettings.DefaultEmailAccountCode,"
                                              + " UserSettings.ShowMessageNoSubjectWarning, UserSettings.CalendarShowTaskType, UserSettings.CalendarShowTaskOptions, UserSettings.TaskDefaultStatus, UserSettings.ProjectDefaultStatus,"
                                              + " UserSettings.FileTransferDisableTunnelProxy, UserSettings.ChatFontOverride, UserSettings.ChatFontColorOverride, UserSettings.DisableFileStoreUploads, UserSettings.DisableFileStoreAvailableOnServerSettings,"
                                              + " UserSettings.DisableTaskNotificationSettings, UserSettings.DisablePublicIM, UserSettings.DisableAddingDeletingIMContacts, UserSettings.DisableIMorEmailAccountModifications, UserSettings.DisableApprovingNewUserRequests,"
                                              + " UserSettings.DisableCalendarAccessChanges, UserSettings.DisableTaskAccessChanges, UserSettings.DisableProjectAccessChanges, UserSettings.DisableContactAccessChanges, UserSettings.DisableInboxAccessChanges,"
                                              + " UserSettings.PropSettings, UserSettings.DisabledModules, UserSettings.ProjectWorkDays, UserSettings.MessageRecipientSharedAddressBookUserCode, UserSettings.Group1EnableSound4, UserSettings.Group3EnableSound4, UserSettings.Group4EnableSound1,"
                                              + " UserSettings.Group4EnableSound2, UserSettings.Group4EnableSound3, UserSettings.HidePromptAddRecipientOnSend, UserSettings.DefaultReadReceiptRequest, UserSettings.EmptyTrashFlags,"
                                              + " UserSettings.CalendarOverlayOptions, UserSettings.CalendarDayWeekEntryShowFlags, UserSettings.CalendarAllDayEntryShowFlags, UserSettings.CalendarMonthExpandRowHeight, UserSettings.DefaultNoDueDateForTask,"
                                              + " UserSettings.MessageListTooltipType, UserSettings.ExitOnWindowClose, UserSettings.MessageBodyFontSize, UserSettings.ShowInstantMessageWindow, UserSettings.MiniDashboardShowOnStartup,"
                                              + " UserSettings.MiniDashboardWindowFlags, DisableModifyingCompletedAppointments, DisableModifyingCompletedTasks, DisableModifyingCompletedNotes, UserSettings.DefaultSharedAddressBookUserCode,"
                                              + " UserSettings.AddressBookOptions, UserSettings.MessengerOptions, UserSettings.DefaultNoteUserCode, UserSettings.DefaultNewTaskUserCode, UserSettings.DefaultNewAppointmentUserCode,"
                                              + " UserSettings.DefaultNoteStatus, UserSettings.AutoApproveFileTransfers, UserSettings.UseTagColorOnCellBackground "
                                              + "FROM Users INNER JOIN UserContact "
                                              + "ON Users.Code = UserContact.TableRefCode AND UserContact.TableRef = 1 AND UserContact.RecordType = 0 "
                                              + "INNER JOIN UserSettings "
                                              + "ON Users.Code = UserSettings.UserCode "
                                              + "WHERE Users.Code = ?",

                                                "SELECT WorkGroupUsers.WorkGroupCode, WorkGroupUsers.Status, WorkGroupUsers.WorkGroupExpiryDate, WorkGroupUsers.ExpiryDate, WorkGroupUsers.WorkGroupCategory, WorkGroupUsers.CreatedDate "
                                              + "FROM WorkGroupUsers WHERE WorkGroupUsers.UserCode = ? AND WorkGroupUsers.WorkGroupStatus = 0 AND (WorkGroupExpiryDate Is NULL OR WorkGroupExpiryDate > CURRENT_TIMESTAMP) "
                                              + "AND (WorkGroupUsers.ExpiryDate Is NULL OR WorkGroupUsers.ExpiryDate > CURRENT_TIMESTAMP)",

                                                "SELECT Company.Code, Company.WorkGroupCode, Company.GoldType, Company.ExpiryDate, Company.ContactName, Company.FileStoreServerUserCode, Company.TunnelProxyServerUserCode, "
                                              + "Company.AutoUpdatePath, Company.ActiveTicketSystemFeatures, Company.ActiveCRMFeatures, Company.ActiveInvoiceSystemFeatures "
                                              + "FROM Company INNER JOIN WorkGroupUsers ON WorkGroupUsers.WorkGroupCode = Company.WorkGroupCode "
                                              + "WHERE WorkGroupUsers.UserCode = ?",

                                                "SELECT GroupPermissions.Code, GroupPermissions.GroupCode, GroupPermissions.UserAccess, GroupPermissions.Status, Groups.RecordType "
                                              + "FROM GroupPermissions INNER JOIN Groups "
                                              + "ON GroupPermissions.GroupCode = Groups.PermissionsGroupCode AND Groups.Status < 128 AND Groups.PermissionType > 0 "
                                              + "WHERE Groups.UserCode = ? AND GroupPermissions.ContactUserCode = ? AND GroupPermissions.Status < 128",

                                                "SELECT ContactUserCode, Type, FolderCode, TextValue, UserCode FROM User_ChatContactSettings WHERE UserCode = ? AND (? = 0 OR Type = ?)"
                                               };

    // Per-module contact permission queries used by TYPE_CONTACT_MODULE_ACCESS; serverUserCodeParam is replaced with the user code
    private static final String moduleListQueries[] = {
                                                       "SELECT User_ChatContactPermissions.ContactUserCode, User_ChatContactPermissions.ContactABModuleAccess, UserCustomFieldsTemplate.CustomFieldsTemplate " +
                                                       "FROM User_ChatContactPermissions " +
                                                       "LEFT JOIN UserCustomFieldsTemplate ON User_ChatContactPermissions.ContactUserCode = UserCustomFieldsTemplate.UserCode AND UserCustomFieldsTemplate.TableRef = 0 " +
                                                       "WHERE User_ChatContactPermissions.UserCode = serverUserCodeParam AND User_ChatContactPermissions.Status = 0 AND User_ChatContactPermissions.ContactABModuleAccess > 0 ",

                                                       "SELECT User_ChatContactPermissions.ContactUserCode, " +
                                                       "CASE " +
                                                           "WHEN Groups.Code Is NULL OR Groups.PermissionType > 0 THEN User_ChatContactPermissions.ContactTaskModuleAccess " +
                                                           "ELSE CAST(0 AS smallint) " +
                                                       "END, " +
                                                       "UserCustomFieldsTemplate.CustomFieldsTemplate " +
                                                       "FROM User_ChatContactPermissions " +
                                                       "LEFT JOIN UserCustomFieldsTemplate ON User_ChatContactPermissions.ContactUserCode = UserCustomFieldsTemplate.UserCode AND UserCustomFieldsTemplate.TableRef = 1 " +
                                                       "LEFT JOIN Groups ON Groups.UserCode = User_ChatContactPermissions.ContactUserCode AND Groups.RecordType = 32 " +
                                                       "WHERE User_ChatContactPermissions.UserCode = serverUserCodeParam AND User_ChatContactPermissions.Status = 0 AND ( " +
                                                       "User_ChatContactPermissions.ContactTaskModuleAccess > 0 " +
                                                       "OR EXISTS(SELECT Groups.Code FROM Groups INNER JOIN GroupPermissions ON Groups.PermissionsGroupCode = GroupPermissions.GroupCode AND GroupPermissions.ContactUserCode = serverUserCodeParam WHERE Groups.RecordType = 2 AND Groups.Status < 128 AND GroupPermissions.Status < 128 AND GroupPermissions.UserAccess > 0 AND Groups.UserCode = User_ChatContactPermissions.ContactUserCode)) ",

                                                       "SELECT User_ChatContactPermissions.ContactUserCode, " +
                                                       "CASE " +
                                                           "WHEN Groups.Code Is NULL OR Groups.PermissionType > 0 THEN User_ChatContactPermissions.ContactCalendarModuleAccess " +
                                                           "ELSE CAST(0 AS smallint) " +
                                                       "END, " +
                                                       "UserCustomFieldsTemplate.CustomFieldsTemplate " +
                                                       "FROM User_ChatContactPermissions " +
                                                       "LEFT JOIN UserCustomFieldsTemplate ON User_ChatContactPermissions.ContactUserCode = UserCustomFieldsTemplate.UserCode AND UserCustomFieldsTemplate.TableRef =  2 " +
                                                       "LEFT JOIN Groups ON Groups.UserCode = User_ChatContactPermissions.ContactUserCode AND Groups.RecordType = 33 " +
                                                       "WHERE User_ChatContactPermissions.UserCode = serverUserCodeParam AND User_ChatContactPermissions.Status = 0 AND ( " +
                                                       "User_ChatContactPermissions.ContactCalendarModuleAccess > 0 " +
                                                       "OR EXISTS(SELECT Groups.Code FROM Groups INNER JOIN GroupPermissions ON Groups.PermissionsGroupCode = GroupPermissions.GroupCode AND GroupPermissions.ContactUserCode = serverUserCodeParam WHERE Groups.RecordType = 3 AND Groups.Status < 128 AND GroupPermissions.Status < 128 AND GroupPermissions.UserAccess > 0 AND Groups.UserCode = User_ChatContactPermissions.ContactUserCode)) ",

                                                       "SELECT User_ChatContactPermissions.ContactUserCode, " +
                                                       "CASE " +
                                                           "WHEN Groups.Code Is NULL OR Groups.PermissionType > 0 THEN User_ChatContactPermissions.ContactProjectModuleAccess " +
                                                           "ELSE CAST(0 AS smallint) " +
                                                       "END, " +
                                                       "UserCustomFieldsTemplate.CustomFieldsTemplate " +
                                                       "FROM User_ChatContactPermissions " +
                                                       "LEFT JOIN UserCustomFieldsTemplate ON User_ChatContactPermissions.ContactUserCode = UserCustomFieldsTemplate.UserCode AND UserCustomFieldsTemplate.TableRef = 5 " +
                                                       "LEFT JOIN Groups ON Groups.UserCode = User_ChatContactPermissions.ContactUserCode AND Groups.RecordType = 34 " +
                                                       "WHERE User_ChatContactPermissions.UserCode = serverUserCodeParam AND User_ChatContactPermissions.Status = 0 AND (" +
                                                       "User_ChatContactPermissions.ContactProjectModuleAccess > 0 " +
                                                       "OR EXISTS(SELECT Groups.Code FROM Groups INNER JOIN GroupPermissions ON Groups.PermissionsGroupCode = GroupPermissions.GroupCode AND GroupPermissions.ContactUserCode = serverUserCodeParam WHERE Groups.RecordType = 4 AND Groups.Status < 128 AND GroupPermissions.Status < 128 AND GroupPermissions.UserAccess > 0 AND Groups.UserCode = User_ChatContactPermissions.ContactUserCode)) ",

                                                       "SELECT User_ChatContactPermissions.ContactUserCode, " +
                                                       "CASE " +
                                                           "WHEN Groups.Code Is NULL OR Groups.PermissionType > 0 THEN User_ChatContactPermissions.ContactInboxModuleAccess " +
                                                           "ELSE CAST(0 AS smallint) " +
                                                       "END, " +
                                                       "UserCustomFieldsTemplate.CustomFieldsTemplate " +
                                                       "FROM User_ChatContactPermissions " +
                                                       "LEFT JOIN UserCustomFieldsTemplate ON User_ChatContactPermissions.ContactUserCode = UserCustomFieldsTemplate.UserCode AND UserCustomFieldsTemplate.TableRef = 100 " +
                                                       "LEFT JOIN Groups ON Groups.UserCode = User_ChatContactPermissions.ContactUserCode AND Groups.RecordType = 39 " +
                                                       "WHERE User_ChatContactPermissions.UserCode = serverUserCodeParam AND User_ChatContactPermissions.Status = 0 AND ( " +
                                                       "User_ChatContactPermissions.ContactInboxModuleAccess > 0 " +
                                                       "OR EXISTS(SELECT Groups.Code FROM Groups INNER JOIN GroupPermissions ON Groups.PermissionsGroupCode = GroupPermissions.GroupCode AND GroupPermissions.ContactUserCode = serverUserCodeParam WHERE Groups.RecordType = 100 AND Groups.Status < 128 AND GroupPermissions.Status < 128 AND GroupPermissions.UserAccess > 0 AND Groups.UserCode = User_ChatContactPermissions.ContactUserCode)) ",

                                                       "SELECT User_ChatContactPermissions.ContactUserCode, User_ChatContactPermissions.ContactNoteModuleAccess, UserCustomFieldsTemplate.CustomFieldsTemplate " +
                                                       "FROM User_ChatContactPermissions LEFT JOIN UserCustomFieldsTemplate ON User_ChatContactPermissions.ContactUserCode = UserCustomFieldsTemplate.UserCode AND UserCustomFieldsTemplate.TableRef = 3 " +
                                                       "WHERE User_ChatContactPermissions.UserCode = serverUserCodeParam AND User_ChatContactPermissions.Status = 0 AND User_ChatContactPermissions.ContactNoteModuleAccess > 0 ",

                                                       "SELECT User_ChatContactPermissions.ContactUserCode, 2, UserCustomFieldsTemplate.CustomFieldsTemplate " +
                                                       "FROM User_ChatContactPermissions LEFT JOIN UserCustomFieldsTemplate ON User_ChatContactPermissions.ContactUserCode = UserCustomFieldsTemplate.UserCode AND UserCustomFieldsTemplate.TableRef = 35 " +
                                                       "WHERE User_ChatContactPermissions.UserCode = serverUserCodeParam AND User_ChatContactPermissions.Status = 0 "
                                                      };

    // Used with class variable queryType
    private int queryType = 0;
    /**
     * Its meaning depends on queryType. It is a module selector for TYPE_CONTACT_MODULE_ACCESS, a
     * record type for TYPE_GROUPS, and a setting type (0 for all) for TYPE_CHAT_CONTACT_SETTINGS.
     * getOfflineResult also forwards it for TYPE_USER_MODULES, and the other types ignore it.
     */
    private int queryArg = 0;
    /**
     * The group whose permission rows TYPE_GROUP_PERMISSIONS reads. Only the five-argument
     * constructor sets it, so with the other constructors it stays 0.
     */
    private int groupCode;
    /**
     * getServerResult and getOfflineResult bind this as the contact user code for
     * TYPE_USER_GROUP_ACCESS. Only the constructor whose third parameter is an int tableRef sets
     * it, and otherwise it is 0.
     */
    private int tableRef;

    /**
     * Query type codes. Each value is also the index into procedureNames and queries, so a new
     * type needs entries at the matching position in both arrays plus a case in getServerResult
     * and getOfflineResult.
     */
    public static final int TYPE_CONTACT_MODULE_ACCESS = 0;           // args: TableRef
    public static final int TYPE_USER_MODULES = 1;                    // no args
    public static final int TYPE_CUSTOM_FIELDS_TEMPLATES = 2;         // returns templates for all table refs
    /**
     * Value 3 is skipped, which lines up with the empty strings at position 3 of procedureNames
     * and queries.
     */
    public static final int TYPE_GROUPS = 4;                          // args: record type
    public static final int TYPE_GROUP_PERMISSIONS = 5;               // args: GroupCode
    public static final int TYPE_USER = 6;                            // args: none (asking for current user)
    public static final int TYPE_WORK_GROUPS = 7;                     // args: none
    public static final int TYPE_COMPANY = 8;                         // args: none
    public static final int TYPE_USER_GROUP_ACCESS = 9;               // args: contact user code
    public static final int TYPE_CHAT_CONTACT_SETTINGS = 10;          // args: setting type, 0 for all

    /**
     *
     * @param type The query type (i.e. procedureIndex)
     * @param param the query argument
     * @param application the running application
     */
    public UserPreferencesQuery(int type, int param, AbstractApplication application) {
        // Queries on behalf of the logged-in user, whose code comes from the global pool.
        // groupCode and tableRef stay 0.
        super(application.getGlobalPool().getUserIDCode(), application, false, tableNames, procedureNames);
        queryType = type;
        queryArg = param;
    }

    /**
     *
     * @param type The query type (i.e. procedureIndex)
     * @param param the query argument
     * @param userCode the user whose data is queried
     * @param groupCode the group code
     * @param application the running application
     */
    public UserPreferencesQuery(int type, int param, int userCode, int groupCode, AbstractApplication application) {
        // Lets the caller name the user whose data is read, plus the group that
        // TYPE_GROUP_PERMISSIONS binds.
        super(userCode, application, false, tableNames, procedureNames);
        queryType = type;
        queryArg = param;
        this.groupCode = groupCode;
    }

    /**
     * Queries for the logged-in user and keeps tableRef, which TYPE_USER_GROUP_ACCESS binds as the
     * contact user code. Java tells this overload apart from the five-argument one only by
     * parameter count.
     */
    public UserPreferencesQuery(int type, int param, int tableRef, AbstractApplication application) {
        super(application.getGlobalPool().getUserIDCode(), application, false, tableNames, procedureNames);
        queryType = type;
        queryArg = param;
        this.tableRef = tableRef;
    }

    /**
     * Marks every table in tableNames dirty for the given user in the local table manager. It does
     * nothing when local caching is off, so callers need not check first.
     */
    public static void setAllTablesDirty(GlobalPoolInterface globalPool, int userCode) {
        if (globalPool.isLocalCachingEnabled()){
            globalPool.getLocalDatabaseManager().getTableManager().setTablesDirty(userCode, tableNames);
        }
    }

    /**
     * A narrower form that marks only Groups and GroupPermissions dirty. addUpdateGroup and
     * deleteGroup call it after a successful server call, passing the group owner's user code.
     */
    public static void setGroupTablesDirty(GlobalPoolInterface globalPool, int userCode) {
        if (globalPool.isLocalCachingEnabled()){
            globalPool.getLocalDatabaseManager().getTableManager().setTablesDirty(userCode, new String[]{"Groups", "GroupPermissions"});
        }
    }

    /**
     * When working offline, every type goes to the base class. When online, TYPE_USER,
     * TYPE_COMPANY and TYPE_WORK_GROUPS skip the base path: they first refresh the local tables if
     * caching is on, then run their stored procedure through getOfflineResult. All other online
     * types also go to the base class.
     */
    @Override
    public ResultSetInterface getResult() {
        if (globalPool.isWorkingOffline()) {
            return super.getResult();
        } else if (queryType == TYPE_USER || queryType == TYPE_COMPANY || queryType == TYPE_WORK_GROUPS) {
            // Because of the && order, prepareLocalTables runs only when caching is enabled, and
            // the sync runs only when it returns true. The sync covers this query's userId with
            // SyncMode.ALL.
            if (globalPool.isLocalCachingEnabled() && prepareLocalTables()) {
                syncTablesForMode(SyncMode.ALL, new int[]{userId}, false);
            }
            // Runs even when caching is off or table preparation fails; in those cases only the
            // sync step is skipped.
            return getOfflineResult();
        } else {
            return super.getResult();
        }
    }

    /**
     * Prepares and runs SQL for queryType and returns this object as the result set. It returns
     * null when queryType has no case (such as 3) or when any step throws. In the throwing case
     * keepConnectionOpen is set first, and close() runs before the null return in both cases.
     */
    @Override
    public ResultSetInterface getServerResult() {
        try {
            // Select the query and set its parameters
            PreparedStatement selectStatement = null;
            switch (queryType) {
                case TYPE_CONTACT_MODULE_ACCESS: {
                    String query = null;
                    // Picks the per-module query by queryArg: 0 address book, 1 calendar, 2 task,
                    // 3 note, 5 project, 35 a query that reports access 2 for every contact row
                    // with Status 0, and 100 inbox. Each query returns the contact user code, an
                    // access value and that contact's custom field template. The task, calendar,
                    // project and inbox queries also list a contact whose group of record type 2,
                    // 3, 4 or 100 grants this user UserAccess above 0. Their access column reads 0
                    // when the contact's matching module group has PermissionType 0.
                    switch (queryArg) {
                        case 0:
                            query = moduleListQueries[0];
                            break;
                        case 1:
                            query = moduleListQueries[2];
                            break;
                        case 2:
                            query = moduleListQueries[1];
                            break;
                        case 3:
                            query = moduleListQueries[5];
                            break;
                        case 5:
                            query = moduleListQueries[3];
                            break;
                        case 35:
                            query = moduleListQueries[6];
                            break;
                        case 100:
                            query = moduleListQueries[4];
                            break;
                        // Any other queryArg leaves query null.
                        default:
                            break;
                    }

                    // The user code is pasted into the text in place of every serverUserCodeParam,
                    // so these queries have no ? placeholders to bind.
                    selectStatement = prepareStatement(StringUtils.replaceString(query, "serverUserCodeParam", Integer.toString(userId)));
                    break;
                }
                // Binds only the user code; rows come back ordered by TabPosition.
                case TYPE_USER_MODULES:
                    selectStatement = prepareStatement(queries[TYPE_USER_MODULES]);
                    selectStatement.setInt(1, userId);
                    break;
                case TYPE_CUSTOM_FIELDS_TEMPLATES:
                    // The query has five placeholders: the user code, then the table-ref filter
                    // twice in each half of the UNION. Binding 0 makes (0 = 0 OR TableRef = 0)
                    // true, so user and company templates come back for every table ref. They are
                    // ordered by TableRef, with user rows (RecordType 0) ahead of company rows
                    // (1000).
                    selectStatement = prepareStatement(queries[TYPE_CUSTOM_FIELDS_TEMPLATES]);
                    selectStatement.setInt(1, userId);
                    selectStatement.setShort(2, (short) 0);
                    selectStatement.setShort(3, (short) 0);
                    selectStatement.setShort(4, (short) 0);
                    selectStatement.setShort(5, (short) 0);
                    break;
                case TYPE_GROUPS: {
                    // Three text substitutions are made: recordTypeParam becomes queryArg, and
                    // userCodeParam and serverUserCodeParam both become userId. Example: queryArg
                    // 33 and userId 500 give Groups.RecordType = 33 and (500 = 0 OR 33 = 16 OR
                    // Groups.UserCode = 500), so only user 500's own record-type-33 groups match.
                    // queryArg 16 instead accepts the listed record types and makes the owner
                    // clause true. Through the inner join, a group's owner must appear as
                    // ContactUserCode in one of the user's User_ChatContactPermissions rows.
                    selectStatement = prepareStatement(StringUtils.replaceString(StringUtils.replaceString(StringUtils.replaceString(queries[TYPE_GROUPS], "recordTypeParam", Integer.toString(queryArg)), "userCodeParam", Integer.toString(userId)), "serverUserCodeParam", Integer.toString(userId)));
                    break;
                }
                case TYPE_GROUP_PERMISSIONS:
                    selectStatement = prepareStatement(queries[TYPE_GROUP_PERMISSIONS]);
                    selectStatement.setInt(1, userId);
                    // Binds the group owner (userId) and the group code. The query joins
                    // UserContact to add each permitted contact's name as "Name Surname".
                    selectStatement.setInt(2, groupCode);
                    break;
                // Reads Users, the user's own contact card (TableRef 1, RecordType 0) and
                // UserSettings as one row. Because all three joins are inner joins, a user missing
                // any of these rows gets no row at all.
                case TYPE_USER:
                    selectStatement = prepareStatement(queries[TYPE_USER]);
                    selectStatement.setInt(1, userId);
                    break;
                // Keeps only work groups with WorkGroupStatus 0 whose group expiry and membership
                // expiry are both unset or later than CURRENT_TIMESTAMP.
                case TYPE_WORK_GROUPS:
                    selectStatement = prepareStatement(queries[TYPE_WORK_GROUPS]);
                    selectStatement.setInt(1, userId);
                    break;
                // Finds the company through the user's WorkGroupUsers rows, with no status or
                // expiry filter, so one row comes back per matching membership.
                case TYPE_COMPANY:
                    selectStatement = prepareStatement(queries[TYPE_COMPANY]);
                    selectStatement.setInt(1, userId);
                    break;
                case TYPE_USER_GROUP_ACCESS:
                    selectStatement = prepareStatement(queries[TYPE_USER_GROUP_ACCESS]);
                    selectStatement.setInt(1, userId); // user code
                    // Returns the permission rows that owner userId has granted to this contact on
                    // the owner's groups with PermissionType above 0.
                    selectStatement.setInt(2, tableRef); // contact user code
                    break;
                case TYPE_CHAT_CONTACT_SETTINGS:
                    selectStatement = prepareStatement(queries[TYPE_CHAT_CONTACT_SETTINGS]);
                    selectStatement.setInt(1, userId); // user code
                    // queryArg fills both halves of (? = 0 OR Type = ?). A value of 0 returns
                    // every setting type, while 5 gives (5 = 0 OR Type = 5) and keeps only type 5
                    // rows.
                    selectStatement.setInt(2, queryArg); // type
                    selectStatement.setInt(3, queryArg);
                    break;
                default:
                    break;
            }

            // Run query and return result
            if (selectStatement != null) {
                // The inherited executeQuery runs the statement for this object, and the method
                // then returns this object as the result set.
                executeQuery(selectStatement);
                return this;
            }
        } catch (Throwable e) {
            // Any Throwable from preparing, binding or executing lands here and is logged. Control
            // then falls through to close() and the null return.
            UVCLogger.logException(e, null, true);
            keepConnectionOpen = true;
        }

        // Reached both after a failure and when no statement was prepared.
        close();
        return null;
    }

    /**
     * Builds a stored-procedure call for queryType through the global pool, naming it from
     * procedureNames. When executeQuery reports 0, the procedure object itself is returned as the
     * result set. The parameter counts differ per type and must match what each procedure expects.
     * Types without a case, such as 3, return null before any call is made.
     */
    @Override
    public ResultSetInterface getOfflineResult() {
        RemoteProcedureInterface remoteProcedure = null;
        boolean separateUserPrefs = false;

        switch (queryType) {
            case TYPE_CONTACT_MODULE_ACCESS:
                // The module-access and user-module procedures each take queryArg as a single
                // short.
                remoteProcedure = globalPool.getRemoteProcedure(procedureNames[queryType], 1, null);
                remoteProcedure.setParamValue(0, (short) queryArg);
                break;
            case TYPE_USER_MODULES:
                remoteProcedure = globalPool.getRemoteProcedure(procedureNames[queryType], 1, null);
                remoteProcedure.setParamValue(0, (short) queryArg);
                break;
            case TYPE_CUSTOM_FIELDS_TEMPLATES:
                // Three parameters: a short 2, the user code and a short 0.
                remoteProcedure = globalPool.getRemoteProcedure(procedureNames[queryType], 3, null);
                remoteProcedure.setParamValue(0, (short) 2);
                remoteProcedure.setParamValue(1, userId);
                remoteProcedure.setParamValue(2, (short) 0);
                break;
            case TYPE_GROUPS:
                remoteProcedure = globalPool.getRemoteProcedure(procedureNames[queryType], 3, null);
                // The record type goes first. The second parameter is the logged-in user from the
                // pool rather than userId, so the five-argument constructor's user code does not
                // reach this procedure.
                remoteProcedure.setParamValue(0, (short) queryArg);
                remoteProcedure.setParamValue(1, globalPool.getUserIDCode());
                remoteProcedure.setParamValue(2, (String) null);
                break;
            case TYPE_GROUP_PERMISSIONS:
                remoteProcedure = globalPool.getRemoteProcedure(procedureNames[queryType], 3, null);
                // The group code goes first, then the user code, then a null string.
                remoteProcedure.setParamValue(0, groupCode);
                remoteProcedure.setParamValue(1, userId);
                remoteProcedure.setParamValue(2, (String) null);
                break;
            case TYPE_USER:
                // TYPE_USER, TYPE_WORK_GROUPS and TYPE_COMPANY set separateUserPrefs, which is
                // passed to executeQuery below; the other types pass false.
                separateUserPrefs = true;
                remoteProcedure = globalPool.getRemoteProcedure(procedureNames[queryType], 1, null);
                remoteProcedure.setParamValue(0, (short) 0);
                break;
            case TYPE_WORK_GROUPS:
                separateUserPrefs = true;
                remoteProcedure = globalPool.getRemoteProcedure(procedureNames[queryType], 1, null);
                remoteProcedure.setParamValue(0, (short) 0);
                break;
            case TYPE_COMPANY:
                separateUserPrefs = true;
                remoteProcedure = globalPool.getRemoteProcedure(procedureNames[queryType], 1, null);
                remoteProcedure.setParamValue(0, (short) 0);
                break;
            case TYPE_USER_GROUP_ACCESS:
                // Four parameters: short 0, the owner userId, the contact user code held in
                // tableRef, and a null string.
                remoteProcedure = globalPool.getRemoteProcedure(procedureNames[queryType], 4, null);
                remoteProcedure.setParamValue(0, (short) 0);
                remoteProcedure.setParamValue(1, userId);
                remoteProcedure.setParamValue(2, tableRef);
                remoteProcedure.setParamValue(3, (String) null);
                break;
            case TYPE_CHAT_CONTACT_SETTINGS:
                // The setting type goes second as a short, so a queryArg outside the short range
                // wraps; for example, 40000 becomes -25536.
                remoteProcedure = globalPool.getRemoteProcedure(procedureNames[queryType], 2, null);
                remoteProcedure.setParamValue(0, (short) 0);
                remoteProcedure.setParamValue(1, (short) queryArg);
                break;
            default:
                break;
        }

        // remoteProcedure is null only when queryType matched no case.
        if (remoteProcedure == null) {
            return null;
        }

        // A return of 0 counts as success, and the procedure is handed to the caller still open.
        if (remoteProcedure.executeQuery(separateUserPrefs) == 0) {
            return remoteProcedure;
        }
        // On failure the procedure's toString names it in the log, and it is closed so nothing
        // open is returned.
        UVCLogger.logException(null, "getRemoteResultSet failed for: " + remoteProcedure.toString(), false);
        remoteProcedure.close();
        return null;
    }

    /**
     * Names the stored procedure for this query type; for example, TYPE_GROUPS (4) gives
     * "GV_SelectGroups_550".
     */
    @Override
    public String toString() {
        return procedureNames[queryType];
    }

    /**
     * Saves a group folder and reports whether it worked. Online it calls GV_Groups_790 with an
     * action code (0 add, 1 update) followed by the FolderRecord fields. Offline with caching it
     * writes the Groups table directly. On add, the new code is stored in data, and a zero
     * permissions group code becomes the group's own code. When neither path applies, it returns
     * false.
     */
    public static boolean addUpdateGroup(GlobalPoolInterface globalPool, GroupFolderData data, boolean add, boolean showErrors) {
        FolderRecord folderRecord = new FolderRecord(data);
        boolean success = false;

        if (!globalPool.isWorkingOffline()) {
            // The parameter list is sized to 2 plus the record's field count. Slot 0 holds the
            // action code, and the record fills slots from 1 onward.
            RemoteProcedureInterface remoteProcedure = globalPool.getRemoteProcedure("GV_Groups_790", 2 + folderRecord.getNumFields(), null);
            if (!showErrors) {
                remoteProcedure.setShowWarningMessage(false);
            }

            if (add) {
                remoteProcedure.setParamValue(0, (short) 0);
            } else {
                remoteProcedure.setParamValue(0, (short) 1);
            }

            folderRecord.setParamValues(remoteProcedure, 1);

            if (add) {
                // executeSqlWithPKey returns the new key, and a key of 0 counts as failure.
                data.setFolderCode(remoteProcedure.executeSqlWithPKey());
                success = data.getFolderCode() != 0;
                // A group with no separate permissions group points at itself; for example, a new
                // folder 812 gets PermissionsGroupCode 812.
                if (data.getPermissionsGroupCode() == 0) {
                    data.setPermissionsGroupCode(data.getFolderCode());
                }
            } else if (remoteProcedure.executeSql(2) == 0) {    // command was success
                success = true;
            }

            remoteProcedure.close();
            
            if (success) {
                // The cache is cleared only after a successful call, and only for the owner's user
                // code taken from data.
                UserPreferencesQuery.setGroupTablesDirty(globalPool, data.getUserCode());
            }        
        } else if (globalPool.isLocalCachingEnabled()) {
            // Offline, the local database is changed in place. errors turns true if anything
            // throws, and that decides how the connection is released.
            boolean errors = false;
            Connection connection = globalPool.getLocalDatabaseManager().getPooledConnection(null, "UserPreferenctDb.AddUpdateGroup");;
            try (Statement stmt = connection.createStatement()) {
                
                folderRecord.setAllFieldsDirty(true);
                
                // The caller's add flag is overwritten for default folders. Passing add=true for a
                // default folder that already exists therefore updates the existing row under its
                // code.
                if (data instanceof GroupFolderData.DefaultGroupFolderData) {
                    // a default folder is looked up by its record type to decide between add and update
                    try (ResultSet codeRS = stmt.executeQuery("SELECT Code FROM Groups WHERE UserCode = " + data.getUserCode() + 
                            " AND RecordType = " + data.getDBRecordType().dbValue())) {
                        if (codeRS.next()) {
                            data.setFolderCode(codeRS.getInt(1));
                            add = false;
                        } else {
                            add = true;
                        }
                    }
                }
                
                if (add) {
                    // Offline codes come from the table manager's local identity counter for
                    // Groups. When it returns 0, no row is inserted and success stays false.
                    data.setFolderCode(globalPool.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("Groups"));
                    
                    if (data.getFolderCode() != 0) {
                        stmt.executeUpdate(folderRecord.buildAddQuery("Groups"));
                    }
                    
                    success = data.getFolderCode() != 0;
                    if (data.getPermissionsGroupCode() == 0) {
                        data.setPermissionsGroupCode(data.getFolderCode());
                    }
                } else {
                    // Builds an UPDATE for Groups that also stamps localLastModifiedDate. When the
                    // builder returns an empty string, no statement runs but success is still set.
                    String updateQuery = folderRecord.buildUpdateQuery("Groups", 0, "localLastModifiedDate = CURRENT_TIMESTAMP", null);
                    if (updateQuery.length() > 0) {
                        stmt.executeUpdate(updateQuery);
                    }
                    success = true;
                }
                
                // Stamps the local last-modified time of Groups, even on the update path where no
                // statement may have run.
                globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Groups", Calendar.getInstance().getTime());    
            } catch (Throwable t) { 
                UVCLogger.logException(t, null, true);
                errors = true;
            }        
            
            if (connection != null) {
                // The second argument is true only when no exception was caught.
                globalPool.getLocalDatabaseManager().releaseConnection(connection, !errors);
            }
        }
        
        return success;
    }

    /**
     * Deletes a group folder. Online it calls GV_Groups_790 with action code 5 and the folder's
     * fields. Offline with caching it marks deleted the group, its permissions and the folder's
     * contents in the local tables: task, project and calendar entries in batches, inbox messages
     * in one pass. It returns false when neither path applies.
     */
    public static boolean deleteGroup(GlobalPoolInterface globalPool, GroupFolderData data, boolean showErrors) {
        boolean success = false;
        
        if (!globalPool.isWorkingOffline()) {
            FolderRecord folderRecord = new FolderRecord(data);
            // Uses the same procedure and parameter layout as addUpdateGroup, so the record fields
            // start at slot 1 after the action code.
            RemoteProcedureInterface remoteProcedure = globalPool.getRemoteProcedure("GV_Groups_790", 2 + folderRecord.getNumFields(), null);
            
            if (!showErrors) {
                remoteProcedure.setShowWarningMessage(false);
            }

            // This delete sends action code 5, while addUpdateGroup sends 0 or 1 to the same
            // procedure.
            remoteProcedure.setParamValue(0, (short) 5);
            folderRecord.setParamValues(remoteProcedure, 1);

            if (remoteProcedure.executeSql(2) == 0) {
                success = true;
            }

            remoteProcedure.close();
            
            if (success) {
                UserPreferencesQuery.setGroupTablesDirty(globalPool, data.getUserCode());
            }        
        } else if (globalPool.isLocalCachingEnabled()) {
            boolean errors = false;
            Connection connection = globalPool.getLocalDatabaseManager().getPooledConnection(null, "UserPreferenctDb.deleteGroup");;
            try (Statement stmt = connection.createStatement()) {              
                // stmt2 runs the code lookups and stmt runs every update, both on the same pooled
                // connection.
                try (Statement stmt2 = connection.createStatement()) {
                    // mark the group and its permissions deleted
                    stmt.executeUpdate("UPDATE GroupPermissions SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP" + 
                            " WHERE GroupCode = " + data.getFolderCode() + " AND UserCode = " + data.getUserCode());
                    // Both updates write Status 128, the value the read queries exclude with
                    // Status < 128. The rows stay in place, matched by folder code and owner.
                    stmt.executeUpdate("UPDATE Groups SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP" + 
                            " WHERE Code = " + data.getFolderCode() + " AND UserCode = " + data.getUserCode());
                    
                    // mark the folder's entries deleted, in batches of codes
                    boolean moreFiles = true;                    
                    // Each pass handles at most one batch of child codes and sets moreFiles when
                    // rows remain. The loop ends because each batch's final UPDATE sets bDeleted
                    // to 128, so the next SELECT with bDeleted < 128 no longer returns those rows.
                    // Other folder types, or folder code 0, leave moreFiles false and exit after
                    // one pass.
                    while (moreFiles) {
                        moreFiles = false;
                        // Task and project folders share this branch because both keep their
                        // entries in the Task table, keyed by TaskGroupCode and owner.
                        if (data.getFolderCode() != 0 && (data.getRecordType() == GroupFolderData.RecordType.TASK ||
                                data.getRecordType() == GroupFolderData.RecordType.PROJECT)) {
                            StringBuilder taskCodes = new StringBuilder();
                            
                            try (ResultSet codeRS = stmt2.executeQuery("SELECT Code FROM Task WHERE bDeleted < 128 AND TaskGroupCode = " + data.getFolderCode() + 
                                    " AND UserCode = " + data.getUserCode())) {
                                while (codeRS.next()) {                
                                    // Codes are appended until the list reaches 2000 characters.
                                    // With five-digit codes the list is 6n-1 long after n codes,
                                    // so 333 codes give 1997 and one more is added (2003); the
                                    // next row then stops the batch, giving 334 codes per pass.
                                    // The row read when the limit is hit is not lost, because the
                                    // next pass queries again.
                                    if (taskCodes.length() < 2000) {
                                        int taskCode = codeRS.getInt(1);
                                        if (taskCodes.length() > 0) {
                                            taskCodes.append(',');
                                        }
                                        taskCodes.append(taskCode);
                                    } else {
                                        // Requests another pass. The break leaves the remaining
                                        // rows for the next SELECT.
                                        moreFiles = true;
                                        break;
                                    }
                                }
                            }
                            
                            String taskCodeList = taskCodes.toString();
                            // An empty list means no live tasks remain in the folder, so no child
                            // updates run and the loop ends.
                            if (taskCodeList.length() > 0) {
                                // mark related alerts deleted
                                stmt.executeUpdate("UPDATE Alert SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP" + 
                                        " WHERE TableRef = 2 AND TableRefCode IN (" + taskCodeList + ") AND Status < 128");
                                // mark related repeats deleted
                                stmt.executeUpdate("UPDATE Repeat SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP" + 
                                        " WHERE TableRef = 2 AND TableRefCode IN (" + taskCodeList + ") AND Status < 128");
                                // mark related attachments deleted
                                if (data.getRecordType() == GroupFolderData.RecordType.TASK) {
                                    // Task attachments use TableRef 2, the same reference the
                                    // Alert and Repeat updates above use for tasks.
                                    stmt.executeUpdate("UPDATE TaskFileAttachments SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP" + 
                                            " WHERE TableRef = 2 AND TableRefCode IN (" + taskCodeList + ") AND Status < 128");
                                    globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("TaskFileAttachments", Calendar.getInstance().getTime());            
                                } else {
                                    // Project folders mark ProjectFileAttachments under TableRef
                                    // 5, and also any TaskRelationships whose from or to code is
                                    // in the batch.
                                    stmt.executeUpdate("UPDATE ProjectFileAttachments SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP" + 
                                            " WHERE TableRef = 5 AND TableRefCode IN (" + taskCodeList + ") AND Status < 128");
                                    // mark related task relationships deleted
                                    stmt.executeUpdate("UPDATE TaskRelationships SET localLastModifiedDate = CURRENT_TIMESTAMP, Status = 128" + 
                                            " WHERE (TaskCodeFrom IN (" + taskCodeList + ") OR TaskCodeTo IN (" + taskCodeList + ")) AND Status < 128");
                                    globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("ProjectFileAttachments", Calendar.getInstance().getTime());            
                                    globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("TaskRelationships", Calendar.getInstance().getTime());            
                                }
                                
                                // mark related tasks deleted
                                stmt.executeUpdate("UPDATE Task SET Status = Status+128, bDeleted = 128, localLastModifiedDate = CURRENT_TIMESTAMP" + 
                                        " WHERE Code IN (" + taskCodes.toString() + ") AND bDeleted < 128");
        
                                // The Task update just above runs after the dependent rows are
                                // marked. It is the step that drops these codes from the next
                                // pass's SELECT.
                                globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Task", Calendar.getInstance().getTime());            
                                globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Alert", Calendar.getInstance().getTime());            
                                globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Repeat", Calendar.getInstance().getTime());
                            }
                        } else if (data.getFolderCode() != 0 && data.getRecordType() == GroupFolderData.RecordType.CALENDAR) {
                            StringBuilder appointmentCodes = new StringBuilder();
                            
                            // Calendar folders follow the same batching, reading Appointment codes
                            // by AppointmentGroupCode and owner with the same 2000-character
                            // limit.
                            try (ResultSet codeRS = stmt2.executeQuery("SELECT Code FROM Appointment WHERE bDeleted < 128 AND AppointmentGroupCode = " 
                                    + data.getFolderCode() + " AND UserCode = " + data.getUserCode())) {
                                while (codeRS.next()) {                
                                    if (appointmentCodes.length() < 2000) {
                                        int appointmentCode = codeRS.getInt(1);
                                        if (appointmentCodes.length() > 0) {
                                            appointmentCodes.append(',');
                                        }
                                        appointmentCodes.append(appointmentCode);
                                    } else {
                                        moreFiles = true;
                                        break;
                                    }
                                }
                            }
                            
                            String appointmentCodeList = appointmentCodes.toString();
                            // Alerts and repeats for appointments use TableRef 1. The Appointment
                            // update runs last, so the next pass skips these codes.
                            if (appointmentCodeList.length() > 0) {
                                // mark related alerts deleted
                                stmt.executeUpdate("UPDATE Alert SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP" + 
                                        " WHERE TableRef = 1 AND TableRefCode IN (" + appointmentCodeList + ") AND Status < 128");
                                // mark related repeats deleted
                                stmt.executeUpdate("UPDATE Repeat SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP" + 
                                        " WHERE TableRef = 1 AND TableRefCode IN (" + appointmentCodeList + ") AND Status < 128");
                                // mark related appointment attachments deleted
                                stmt.executeUpdate("UPDATE AppointmentFileAttachments SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP" + 
                                        " WHERE TableRef = 2 AND TableRefCode IN (" + appointmentCodeList + ") AND Status < 128");
        
                                // mark related appointments deleted
                                stmt.executeUpdate("UPDATE Appointment SET Status = Status+128, bDeleted = 128, localLastModifiedDate = CURRENT_TIMESTAMP" + 
                                        " WHERE Code IN (" + appointmentCodes.toString() + ") AND bDeleted < 128");
        
                                // One timestamp is stamped per touched table, once per batch.
                                globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Appointment", Calendar.getInstance().getTime());            
                                globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Alert", Calendar.getInstance().getTime());            
                                globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Repeat", Calendar.getInstance().getTime());
                                globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("AppointmentFileAttachments", Calendar.getInstance().getTime());            
                            }
                             
                        } else if (data.getFolderCode() != 0 && data.getRecordType() == GroupFolderData.RecordType.INBOX) {
                            // mark messages deleted in user inbox
                            stmt.executeUpdate("UPDATE User_Messages SET Status = Status + 4, StatusDeleted2 = 4, localLastModifiedDate = CURRENT_TIMESTAMP" + 
                                    " WHERE StatusDeleted2 = 0 AND ToUserCode =" + data.getUserCode() + " AND MessageFolder = " + data.getFolderCode());
                            // mark messages deleted in sent folder
                            stmt.executeUpdate("UPDATE User_Messages SET Status = Status + 2, StatusDeleted1 = 2, localLastModifiedDate = CURRENT_TIMESTAMP" + 
                                    " WHERE StatusDeleted1 = 0 AND FromUserCode =" + data.getUserCode() + " AND FromMessageFolder = " + data.getFolderCode());
                            // update message instances for inbox mesages
                            stmt.executeUpdate("UPDATE User_MessageInstance SET Status = Status + 4, StatusDeleted2 = 4, localLastModifiedDate = CURRENT_TIMESTAMP" + 
                                    " WHERE RecipientType IN (0,1,2) AND StatusDeleted2 = 0 AND RecipientCode =" + data.getUserCode() + " AND MessageGroupCode = " + data.getFolderCode());
                            // update message instances for sent messages
                            stmt.executeUpdate("UPDATE User_MessageInstance SET Status = Status + 2, StatusDeleted1 = 2, localLastModifiedDate = CURRENT_TIMESTAMP" + 
                                    " WHERE RecipientType = 50 AND StatusDeleted1 = 0 AND RecipientCode =" + data.getUserCode() + " AND MessageGroupCode = " + data.getFolderCode());
                            // The inbox updates above run in a single pass with no batching.
                            // Received copies get Status + 4 with StatusDeleted2 = 4, and sent
                            // copies get Status + 2 with StatusDeleted1 = 2. The "= 0" guards stop
                            // a row from being bumped twice; for example, a received message with
                            // Status 1 becomes 5 once.
                            globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("User_Messages", Calendar.getInstance().getTime());            
                            globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("User_MessageInstance", Calendar.getInstance().getTime());
                        }
                    }
                    
                    // success is set once the loop finishes. An exception anywhere skips this
                    // line, and the method returns false.
                    success = true;
                    globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Groups", Calendar.getInstance().getTime());            
                    globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("GroupPermissions", Calendar.getInstance().getTime());
                }
            } catch (Throwable t) { 
                UVCLogger.logException(t, null, true);
                errors = true;
            }        
            
            if (connection != null) {
                // Follows the same release rule as addUpdateGroup: the flag passed is true only
                // when nothing threw.
                globalPool.getLocalDatabaseManager().releaseConnection(connection, !errors);
            }
        }
        
        return success;
    }

    /**
     * Saves whether a module is enabled, and its tab position, for the logged-in user. Online,
     * success needs the procedure to return at least one row. Offline with caching, the row is
     * inserted when missing and updated otherwise.
     */
    public static boolean addUpdateUserModule(GlobalPoolInterface globalPool, int moduleCode, boolean enabled, int tabPosition, boolean showErrors) {
        boolean success = false;
        Object userModuleData = null;

        if (!globalPool.isWorkingOffline()) {
            // Four parameters: short 0, the module code, the enabled flag, and the tab position as
            // a short.
            RemoteProcedureInterface remoteProcedure = globalPool.getRemoteProcedure("GV_UserModules_370", 4, null);
            if (!showErrors) {
                remoteProcedure.setShowWarningMessage(false);
            }

            remoteProcedure.setParamValue(0, (short) 0);
            remoteProcedure.setParamValue(1, moduleCode);
            remoteProcedure.setParamValue(2, enabled);
            remoteProcedure.setParamValue(3, (short) tabPosition);

            // A 0 return plus a row from moveNext count as success. A failure reading the first
            // column as a date is only logged and does not change success.
            if (remoteProcedure.executeQuery(true) == 0) {
                if (remoteProcedure.moveNext()) {
                    success = true;

                    try {
                        remoteProcedure.getDate(0);
                    }
                    catch (Throwable e) {
                        UVCLogger.logException(e, null, true);
                    }
                }
            }

            remoteProcedure.close();
            
            // Only UserModules is marked dirty, for the pool's user code.
            if (success && globalPool.isLocalCachingEnabled()) {
                globalPool.getLocalDatabaseManager().getTableManager().setTablesDirty(globalPool.getUserIDCode(), new String[] {"UserModules"});
            }            
        } else if (globalPool.isLocalCachingEnabled()) {
            boolean errors = false;
            Connection connection = globalPool.getLocalDatabaseManager().getPooledConnection(null, "UserPreferenctDb.addUPdateUserModule");;
            try (Statement stmt = connection.createStatement()) {
                try (Statement stmt2 = connection.createStatement()) {                
                    boolean foundData = false;
                    // Checks whether a row exists for this module code and user. foundData then
                    // picks INSERT or UPDATE below.
                    try (ResultSet idRS = stmt.executeQuery("SELECT Code FROM UserModules WHERE Code = " 
                            + moduleCode + " AND UserCode = " + globalPool.getUserIDCode())) {
                        if (idRS.next()) {
                            idRS.getInt(1);
                            foundData = true;
                        }
                    }                         
                    
                    // A new row sets CreatedDate, LastModifiedDate and localLastModifiedDate to
                    // the current time. The boolean goes in through
                    // DatabaseUtils.getBooleanString.
                    if (!foundData) {
                        stmt2.executeUpdate("INSERT INTO UserModules (Code, UserCode, Enabled, TabPosition, CreatedDate, LastModifiedDate, localLastModifiedDate) Values "
                        + "(" + moduleCode + "," + globalPool.getUserIDCode() + "," + DatabaseUtils.getBooleanString(enabled) + "," + tabPosition 
                        + ",CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP)");                        
                    } else {
                        // An update leaves CreatedDate and LastModifiedDate alone and stamps only
                        // localLastModifiedDate.
                        stmt2.executeUpdate("UPDATE UserModules SET Enabled = " + DatabaseUtils.getBooleanString(enabled) + ", TabPosition = " + tabPosition
                                + ", localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = " + moduleCode + " AND UserCode = " + globalPool.getUserIDCode());
                    }
                    
                    success = true;
                    globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("UserModules", Calendar.getInstance().getTime());            
                }
            } catch (Throwable t) { 
                UVCLogger.logException(t, null, true);
                errors = true;
            }        
            
            if (connection != null) {
                globalPool.getLocalDatabaseManager().releaseConnection(connection, !errors);
            }
        }
        return success;
    }
    
    /**
     * Stores the PropSettings text for the logged-in user.
     */
    public static boolean updateUserPropertySettings(GlobalPoolInterface globalPool, String propertySettings, boolean showErrors) {
        // Online, success depends on executeSql(2) returning 0. Offline with caching, the text is
        // written into the user's local UserSettings row.
        boolean success = false;

        if (!globalPool.isWorkingOffline()) {
            // Two parameters: short 0, then the settings text.
            RemoteProcedureInterface remoteProcedure = globalPool.getRemoteProcedure("GV_UpdateUserPropertySettings_510", 2, null);

            remoteProcedure.setParamValue(0, (short) 0);
            remoteProcedure.setParamValue(1, propertySettings);
            
            if (remoteProcedure.executeSql(2) == 0) {    // command was success
                success = true;
            }

            remoteProcedure.close();

            // Marks only UserSettings dirty, for the pool's user code.
            if (success && globalPool.isLocalCachingEnabled()) {
                globalPool.getLocalDatabaseManager().getTableManager().setTablesDirty(globalPool.getUserIDCode(), new String[] {"UserSettings"});
            }
        } else if (globalPool.isLocalCachingEnabled()) {
            boolean errors = false;
            Connection connection = globalPool.getLocalDatabaseManager().getPooledConnection(null, "UserPreferenctDb.updateUserRemotePreferences");;
            try (Statement stmt = connection.createStatement()) {                
                // toSqlLiteral turns the text into a literal before it is placed in the UPDATE
                // statement.
                stmt.executeUpdate("UPDATE UserSettings SET PropSettings = " 
                        + AbstractCachedResultSet.toSqlLiteral(propertySettings, false)  
                        + ", localLastModifiedDate = CURRENT_TIMESTAMP WHERE UserCode = " + globalPool.getUserIDCode());

                success = true;
                globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("UserSettings", Calendar.getInstance().getTime());            
            } catch (Throwable t) { 
                UVCLogger.logException(t, null, true);
                errors = true;
            }        
            
            if (connection != null) {
                globalPool.getLocalDatabaseManager().releaseConnection(connection, !errors);
            }
        }
        
        return success;
    }
    
    /**
     * Saves all user preference fields. Online it sends 159 parameters: slot 0 is a short 0, and
     * the preferences fill slot 1 onward. Offline with caching it runs an UPDATE on UserSettings
     * built by the preferences object.
     */
    public static boolean updateUserPreferences(GlobalPoolInterface globalPool, UserPreferences userPrefsData, boolean showErrors) {
        boolean success = false;

        if (!globalPool.isWorkingOffline()) {
            // The count 159 has to cover slot 0 plus every value UserPreferences.setParamValues
            // writes from slot 1.
            RemoteProcedureInterface remoteProcedure = globalPool.getRemoteProcedure("GV_UpdateUserPreferences_800", 159, null);

            remoteProcedure.setParamValue(0, (short) 0);
            userPrefsData.setParamValues(remoteProcedure, 1);
            remoteProcedure.executeSql(2);
            remoteProcedure.close();
            success = true;

            if (success && globalPool.isLocalCachingEnabled()) {
                globalPool.getLocalDatabaseManager().getTableManager().setTablesDirty(globalPool.getUserIDCode(), new String[] {"UserSettings"});
            }            
        } else if (globalPool.isLocalCachingEnabled()) {
            boolean errors = false;
            Connection connection = globalPool.getLocalDatabaseManager().getPooledConnection(null, "UserPreferenctDb.updateUserPreference");;
            try (Statement stmt = connection.createStatement()) {                
                // Build update query for the sql data change and get the sql
                String updateQuery = userPrefsData.buildUpdateQuery("UserSettings", 0, "localLastModifiedDate = CURRENT_TIMESTAMP", null);
                
                // When the builder returns an empty string, no statement runs, but the table's
                // local timestamp is still stamped and success is set.
                if (updateQuery.length() > 0) {
                    stmt.executeUpdate(updateQuery);
                }
                
                success = true;
                globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("UserSettings", Calendar.getInstance().getTime());            
            } catch (Throwable t) { 
                UVCLogger.logException(t, null, true);
                errors = true;
            }        
            
            if (connection != null) {
                globalPool.getLocalDatabaseManager().releaseConnection(connection, !errors);
            }
        }
        
        return success;
    }

    /**
     * update user local machine
     *
     * @param userData UserData structure is filled out with updated field values on success
     * @return success
     */
    public static boolean updateUserLocalMachine(GlobalPoolInterface globalPool, UserPreferences userData, boolean showErrors) {
        // Registers this machine for the user. The machine ID is "V1-" followed by
        // Utils.getHostNameHash(), and both paths build it the same way, so the offline lookup
        // uses the same ID the online call sends.
        boolean success = false;
        Object machineData = null;

        if (!globalPool.isWorkingOffline()) {
            // Six parameters: short 0, the current machineId, the new machine ID, the local host
            // name, a null string, and the current time.
            RemoteProcedureInterface remoteProcedure = globalPool.getRemoteProcedure("GV_UserLocalMachine_470", 6, null);

            remoteProcedure.setParamValue(0, (short) 0);
            remoteProcedure.setParamValue(1, userData.machineId);
            remoteProcedure.setParamValue(2, "V1-" +Long.toString(Utils.getHostNameHash()));
            remoteProcedure.setParamValue(3, SystemUtils.getLocalHostName(false));
            remoteProcedure.setParamValue(4, (String) null);
            remoteProcedure.setParamValue(5, Calendar.getInstance().getTime(), false);
            remoteProcedure.executeQuery(true);
            // moveNext decides whether userData is filled from the returned row.
            if (remoteProcedure.moveNext()) {
                try {
                    // Fills userData from the returned row: the code from column 0, the date from
                    // column 1, and machineId switched to the new ID. A read failure is swallowed
                    // and leaves in place whichever fields were set before it.
                    userData.userLocalMachineCode = remoteProcedure.getLong(0);
                    userData.lastStatsDate = remoteProcedure.getDate(1);
                    userData.machineId = "V1-" +Long.toString(Utils.getHostNameHash());
                } catch (Throwable e) {
                }
            }
            remoteProcedure.close();
            success = true;

            if (success && globalPool.isLocalCachingEnabled()) {
                // Marks only User_LocalMachine dirty, for the pool's user code.
                globalPool.getLocalDatabaseManager().getTableManager().setTablesDirty(globalPool.getUserIDCode(), new String[] {"User_LocalMachine"});
            }            
        } else if (globalPool.isLocalCachingEnabled()) {
            boolean errors = false;
            Connection connection = globalPool.getLocalDatabaseManager().getPooledConnection(null, "UserPreferenctDb.updateUserLocalMachine");;
            try (Statement stmt = connection.createStatement()) {                
                // look up the record of this machine
                try (ResultSet codeRS = stmt.executeQuery("SELECT Code, LastArchiveDate FROM User_LocalMachine WHERE UserCode = " + globalPool.getUserIDCode() 
                        + " AND MachineID = " + AbstractCachedResultSet.toSqlLiteral("V1-" +Long.toString(Utils.getHostNameHash()), false))) {
                    // Offline, this reads the local row for this user and machine ID. If no row is
                    // found, userData is left unchanged.
                    if (codeRS.next()) {                
                        // Column 1 gives the code and column 2, LastArchiveDate, goes into
                        // lastStatsDate.
                        userData.userLocalMachineCode = codeRS.getInt(1);
                        userData.lastStatsDate = AbstractCachedResultSet.getDate(codeRS, 2);
                    }
                }
            } catch (Throwable t) { 
                UVCLogger.logException(t, null, true);
                errors = true;
            }                        
            
            if (connection != null) {
                globalPool.getLocalDatabaseManager().releaseConnection(connection, !errors);
            }
        }

        return success;
    }

    /**
     * Records a backup file against this machine's code on the server and keeps the date the
     * server returns. Offline it returns false at once, with no local write.
     */
    public static boolean updateUserLocalMachineLastArchiveDate(GlobalPoolInterface globalPool, UserPreferences userData, String backupFile, boolean showErrors) {
        if (globalPool.isWorkingOffline()) {
            return false;
        }
        
        RemoteProcedureInterface remoteProcedure = globalPool.getRemoteProcedure("GV_UpdateUserLocalMachineLastArchiveDate_520", 3, null);

        remoteProcedure.setParamValue(0, (short) 0);
        // Uses the machine code from userData, which updateUserLocalMachine fills from the
        // server's reply.
        remoteProcedure.setParamValue(1, userData.getUserLocalMachineCode());
        remoteProcedure.setParamValue(2, backupFile);
        remoteProcedure.executeQuery(true);

        if (remoteProcedure.moveNext()) {
            try {
                // A returned date replaces lastStatsDate. A read failure is swallowed, and the old
                // value stays.
                userData.lastStatsDate = remoteProcedure.getDate(0);
            } catch (Throwable e) {
            }
        }
        remoteProcedure.close();
        boolean success = true;

        // success is true at this point, so the check reduces to whether caching is enabled.
        if (success && globalPool.isLocalCachingEnabled()) {
            globalPool.getLocalDatabaseManager().getTableManager().setTablesDirty(globalPool.getUserIDCode(), new String[] {"User_LocalMachine"});
        }            
        return success;
    }
    
    /**
     * Saves one chat contact setting (contact, folder, type and text) for serverUserCode. Online
     * it calls the procedure and marks User_ChatContactSettings dirty. Offline it writes nothing
     * and returns false.
     */
    public static boolean updateUserChatContactSettings(GlobalPoolInterface globalPool, UserColorsAndSettingsData colorData, int serverUserCode, boolean showErrors) {
        boolean success = false;
        Object saxPollCategoryData = null;

        if (!globalPool.isWorkingOffline()) {
            RemoteProcedureInterface remoteProcedure = globalPool.getRemoteProcedure("GV_UserChatContactSettings_320", 6, null);
            
            if (!showErrors) {
                remoteProcedure.setShowWarningMessage(false);
            }

            // Slots: short 0, serverUserCode, the contact user code, the folder code, the setting
            // type as a short, and the text value.
            remoteProcedure.setParamValue(0, (short) 0);
            remoteProcedure.setParamValue(1, serverUserCode);
            remoteProcedure.setParamValue(2, colorData.getContactUserCode());
            remoteProcedure.setParamValue(3, colorData.getFolderCode());
            remoteProcedure.setParamValue(4, (short) colorData.getType());
            remoteProcedure.setParamValue(5, colorData.getStrValue());
            
            remoteProcedure.executeSql(2);
            
            remoteProcedure.close();
            success = true;

            if (success && globalPool.isLocalCachingEnabled()) {
                // The table is marked dirty for the pool's logged-in user code rather than for
                // serverUserCode.
                globalPool.getLocalDatabaseManager().getTableManager().setTablesDirty(globalPool.getUserIDCode(), new String[] {"User_ChatContactSettings"});
            }        
        } else if (globalPool.isLocalCachingEnabled()) {
            // chat contact settings are not written to the local cache
        }

        // Offline this is false, since only the online path sets success.
        return success;
    }
}
