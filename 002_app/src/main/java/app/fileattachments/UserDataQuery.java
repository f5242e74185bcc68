package app.fileattachments;

import app.database.DatabaseObject;
import app.database.SyncDirection;
import app.prefs.UserSettings;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.CategoryData;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.UserColorsAndSettingsData;
import com.dorritix.database.DatabaseUtils;
import com.dorritix.database.RemoteProcedureInterface;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;
import com.dorritix.utils.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;

/**
 * Query object whose behaviour is set by queryType and the parameter fields filled in the
 * constructors; nothing in this class changes them afterwards, so one instance runs one kind of
 * query, and it hands tableNames6 and procedureNames to DatabaseObject.
 */
public class UserDataQuery
    extends DatabaseObject {

  /**  Names of the USP's. */
  private static final String[] procedureNames =  {
      "GV_SelectUserModuleUserData_550", "GV_SelectUserModules_370",
      "GV_SelectUserCustomFieldsTemplate_320",
      "GV_SelectCategory",
      "GV_SelectGroups_550",
      "GV_SelectGroupPermissions_730", "GV_SelectUser_320",
      "GV_SelectUserWorkGroups",
      "GV_SelectUserCompany_550",
      "GV_SelectAllGroupPermissions_550",
      "GV_SelectUserChatContactSettings_320"
  };

  /**
   * Cached tables behind these queries, handed to DatabaseObject and flagged dirty as one set by
   * markTablesDirty. Every table named in the local SQL below appears here, plus
   * User_LocalMachine, which saveUserLocalMachine reads.
   */
  public final static String[] tableNames6 = {
      "User_ChatContactPermissions", "UserCustomFieldsTemplate",
      "UserModules", "Category", "Groups", "GroupPermissions", "UserSettings",
      "UserContact", "Users", "User_LocalMachine", "WorkGroupUsers", "Company", "CompanyCategory",
      "User_ChatContactSettings"
  };

  // index 0 is not used
  private static final String[] sqlQueries = new String[procedureNames.length];
  // contact permission queries used by TYPE_USER_MODULE_DATA
  private static final String[] permissionQueries = new String[6];
  static {
    // permissionQueries[0], picked when queryParam is 0. serverUserCodeParam is a text placeholder
    // replaced by the user code before preparing, not a JDBC marker. Rows are the user's contact
    // links with Status 0 and address-book access above 0; the LEFT JOIN keeps a contact that has
    // no TableRef 0 template, returning null in the third column.
    String sql1 = "SELECT User_ChatContactPermissions.ContactUserCode, User_ChatContactPermissions.ContactABModuleAccess,"+
        " UserCustomFieldsTemplate.CustomFieldsTemplate" +
        " FROM User_ChatContactPermissions LEFT JOIN UserCustomFieldsTemplate ON User_ChatContactPermissions.ContactUserCode = UserCustomFieldsTemplate.UserCode"+
        " AND UserCustomFieldsTemplate.TableRef = 0"+
        " WHERE User_ChatContactPermissions.UserCode = serverUserCodeParam" +
        " AND User_ChatContactPermissions.Status = 0" +
        " AND User_ChatContactPermissions.ContactABModuleAccess > 0 ";

    // permissionQueries[1], picked when queryParam is 2. The access column is the contact's task
    // access, forced to 0 when the contact owns a RecordType 32 group whose PermissionType is not
    // above 0. A contact is listed when its task access is above 0 or it owns a RecordType 2
    // group, with Groups and GroupPermissions Status below 128, granting this user UserAccess
    // above 0; so a contact with task access 0 but such a grant comes back with 0 in the access
    // column.
    String sql2 =
        "SELECT User_ChatContactPermissions.ContactUserCode," +
        " CASE WHEN Groups.Code Is NULL OR Groups.PermissionType > 0 THEN User_ChatContactPermissions.ContactTaskModuleAccess ELSE CAST(0 AS smallint) END,"+
        " UserCustomFieldsTemplate.CustomFieldsTemplate" +
        " FROM User_ChatContactPermissions LEFT JOIN UserCustomFieldsTemplate ON User_ChatContactPermissions.ContactUserCode = UserCustomFieldsTemplate.UserCode"+
        " AND UserCustomFieldsTemplate.TableRef = 1" +
        " LEFT JOIN Groups ON Groups.UserCode = User_ChatContactPermissions.ContactUserCode "+
        "AND Groups.RecordType = 32"+
        " WHERE User_ChatContactPermissions.UserCode = serverUserCodeParam" +
        " AND User_ChatContactPermissions.Status = 0" +
        " AND ( User_ChatContactPermissions.ContactTaskModuleAccess > 0" +
        " OR EXISTS(SELECT Groups.Code FROM Groups INNER JOIN GroupPermissions ON Groups.PermissionsGroupCode = GroupPermissions.GroupCode AND GroupPermissions.ContactUserCode = serverUserCodeParam"+
        " WHERE Groups.RecordType = 2 AND Groups.Status < 128 AND GroupPermissions.Status < 128 AND GroupPermissions.UserAccess > 0 AND Groups.UserCode = User_ChatContactPermissions.ContactUserCode)) ";

    // permissionQueries[2], picked when queryParam is 1; same shape as the task query but reads
    // calendar access, joins TableRef 2 templates, uses RecordType 33 for the zeroing join and
    // RecordType 3 for the group-grant test.
    String sql3 =
        "SELECT User_ChatContactPermissions.ContactUserCode, CASE WHEN Groups.Code Is NULL OR Groups.PermissionType > 0 THEN User_ChatContactPermissions.ContactCalendarModuleAccess ELSE CAST(0 AS smallint) END,"+
            " UserCustomFieldsTemplate.CustomFieldsTemplate" +
            " FROM User_ChatContactPermissions LEFT JOIN UserCustomFieldsTemplate ON User_ChatContactPermissions.ContactUserCode = UserCustomFieldsTemplate.UserCode"+
            " AND UserCustomFieldsTemplate.TableRef =  2" +
            " LEFT JOIN Groups ON Groups.UserCode = User_ChatContactPermissions.ContactUserCode "+
            "AND Groups.RecordType = 33"+
            " WHERE User_ChatContactPermissions.UserCode = serverUserCodeParam" +
            " AND User_ChatContactPermissions.Status = 0" +
            " AND ( User_ChatContactPermissions.ContactCalendarModuleAccess > 0" +
            " OR EXISTS(SELECT Groups.Code FROM Groups INNER JOIN GroupPermissions ON Groups.PermissionsGroupCode = GroupPermissions.GroupCode AND GroupPermissions.ContactUserCode = serverUserCodeParam"+
            " WHERE Groups.RecordType = 3 AND Groups.Status < 128 AND GroupPermissions.Status < 128 AND GroupPermissions.UserAccess > 0 AND Groups.UserCode = User_ChatContactPermissions.ContactUserCode)) ";

    // permissionQueries[3], picked when queryParam is 5: project access, TableRef 5 templates,
    // RecordType 34 for the zeroing join and 4 for the group-grant test.
    String sql4 =
        "SELECT User_ChatContactPermissions.ContactUserCode, CASE WHEN Groups.Code Is NULL OR Groups.PermissionType > 0 THEN User_ChatContactPermissions.ContactProjectModuleAccess ELSE CAST(0 AS smallint) END,"+
            " UserCustomFieldsTemplate.CustomFieldsTemplate" +
            " FROM User_ChatContactPermissions LEFT JOIN UserCustomFieldsTemplate ON User_ChatContactPermissions.ContactUserCode = UserCustomFieldsTemplate.UserCode"+
            " AND UserCustomFieldsTemplate.TableRef = 5" +
            " LEFT JOIN Groups ON Groups.UserCode = User_ChatContactPermissions.ContactUserCode "+
            "AND Groups.RecordType = 34"+
            " WHERE User_ChatContactPermissions.UserCode = serverUserCodeParam" +
            " AND User_ChatContactPermissions.Status = 0" +
            " AND (User_ChatContactPermissions.ContactProjectModuleAccess > 0" +
            " OR EXISTS(SELECT Groups.Code FROM Groups INNER JOIN GroupPermissions ON Groups.PermissionsGroupCode = GroupPermissions.GroupCode AND GroupPermissions.ContactUserCode = serverUserCodeParam"+
            " WHERE Groups.RecordType = 4 AND Groups.Status < 128 AND GroupPermissions.Status < 128 AND GroupPermissions.UserAccess > 0 AND Groups.UserCode = User_ChatContactPermissions.ContactUserCode)) ";

    // permissionQueries[4], picked when queryParam is 100: inbox access, TableRef 100 templates,
    // RecordType 39 for the zeroing join and 100 for the group-grant test.
    String sql5 =
        "SELECT User_ChatContactPermissions.ContactUserCode, CASE WHEN Groups.Code Is NULL OR Groups.PermissionType > 0 THEN User_ChatContactPermissions.ContactInboxModuleAccess ELSE CAST(0 AS smallint) END,"+
            " UserCustomFieldsTemplate.CustomFieldsTemplate" +
            " FROM User_ChatContactPermissions LEFT JOIN UserCustomFieldsTemplate ON User_ChatContactPermissions.ContactUserCode = UserCustomFieldsTemplate.UserCode"+
            " AND UserCustomFieldsTemplate.TableRef = 100" +
            " LEFT JOIN Groups ON Groups.UserCode = User_ChatContactPermissions.ContactUserCode "+
            "AND Groups.RecordType = 39"+
            " WHERE User_ChatContactPermissions.UserCode = serverUserCodeParam" +
            " AND User_ChatContactPermissions.Status = 0" +
            " AND ( User_ChatContactPermissions.ContactInboxModuleAccess > 0" +
            " OR EXISTS(SELECT Groups.Code FROM Groups INNER JOIN GroupPermissions ON Groups.PermissionsGroupCode = GroupPermissions.GroupCode AND GroupPermissions.ContactUserCode = serverUserCodeParam"+
            " WHERE Groups.RecordType = 100 AND Groups.Status < 128 AND GroupPermissions.Status < 128 AND GroupPermissions.UserAccess > 0 AND Groups.UserCode = User_ChatContactPermissions.ContactUserCode)) ";

    // permissionQueries[5], picked when queryParam is 3; like the address-book query but filters
    // on and returns note access and joins TableRef 3 templates, with no group-grant path and no
    // zeroing join.
    String sql6 =
        "SELECT User_ChatContactPermissions.ContactUserCode, User_ChatContactPermissions.ContactNoteModuleAccess,"+
            " UserCustomFieldsTemplate.CustomFieldsTemplate" +
            " FROM User_ChatContactPermissions LEFT JOIN UserCustomFieldsTemplate ON User_ChatContactPermissions.ContactUserCode = UserCustomFieldsTemplate.UserCode"+
            " AND UserCustomFieldsTemplate.TableRef = 3" +
            " WHERE User_ChatContactPermissions.UserCode = serverUserCodeParam" +
            " AND User_ChatContactPermissions.Status = 0" +
            " AND User_ChatContactPermissions.ContactNoteModuleAccess > 0 ";

    // TYPE_USER_MODULES: one bound user code; ORDER BY TabPosition returns the modules in tab
    // order.
    String sql1a = "SELECT Code, Enabled, TabPosition FROM UserModules WHERE UserCode = ? ORDER BY TabPosition";
    // TYPE_CUSTOM_FIELDS_TEMPLATE: the second and third markers take the same value, so 0 matches
    // every TableRef and any other value selects that one; getLocalResultSet binds 0, returning
    // the user's templates for all tables.
    String sql3b = "SELECT TableRef, CustomFieldsTemplate FROM UserCustomFieldsTemplate WHERE UserCode = ? AND (? = 0 OR TableRef = ?)";
    // TYPE_CATEGORY: the user's categories with Status below 128 merged with company categories,
    // whose ViewType is shifted by 1000, so a stored 2 comes back as 1002. The ORDER BY applies to
    // the whole UNION, sorting both sources together by name, and company rows are not filtered by
    // user.
    String sql4c = "SELECT Code, Name, CategoryColor, ViewType FROM Category WHERE UserCode = ? AND Status < 128 UNION ALL"+
                   " SELECT Code, Name, CategoryColor, ViewType+1000 FROM CompanyCategory WHERE Status < 128"+
                   " ORDER BY Name";
    // TYPE_GROUPS: recordTypeParam, userCodeParam and serverUserCodeParam are text placeholders. A
    // group appears only if User_ChatContactPermissions links the user to the group's owner.
    // recordTypeParam 16 widens the type filter to the listed set and drops the owner filter;
    // otherwise RecordType must equal it, and userCodeParam 0 allows any owner. Groups the user
    // does not own also need PermissionType above 0 plus a GroupPermissions grant above 0 or a
    // listed module access value for RecordType 32, 33 or 34.
    String sql5d =
        "SELECT Groups.Code, Groups.UserCode, Groups.Type, " +
        "Groups.Description, Groups.URL, Groups.Private, Groups.PublishToPublic, Groups.PublishCategory," +
        " Groups.Status, Groups.PermissionType, GroupPermissions.UserAccess, Groups.RecordType, " +
        "Groups.TreeParent, Groups.IndexOffset, Groups.RelativePath, Groups.UserName, Groups.UserPassword,"+
        " Groups.EnableSync, Groups.BitFlags, Groups.PermissionsGroupCode, Groups.LastPublishDate," +
        " Groups.LastModifiedDate FROM Groups INNER JOIN User_ChatContactPermissions" +
        " ON Groups.UserCode = User_ChatContactPermissions.ContactUserCode" +
        " LEFT JOIN GroupPermissions ON Groups.PermissionsGroupCode = GroupPermissions.GroupCode" +
        " AND GroupPermissions.ContactUserCode = User_ChatContactPermissions.UserCode" +
        " AND GroupPermissions.Status < 128" +
        " WHERE User_ChatContactPermissions.UserCode = serverUserCodeParam AND "+
        "((recordTypeParam = 16 AND Groups.RecordType IN (0,2,3,4,10,32,33,34,100)) OR Groups.RecordType = recordTypeParam) AND"+
        "       (userCodeParam = 0 OR recordTypeParam = 16 OR Groups.UserCode = userCodeParam) AND"+
        "       ("+
        "         Groups.UserCode = serverUserCodeParam OR"+
        "        (Groups.PermissionType > 0 AND"+
        "        ("+
        "          GroupPermissions.UserAccess > 0 OR"+
        "          ( Groups.RecordType IN (32) AND " +
        "User_ChatContactPermissions.ContactTaskModuleAccess IN (1,2, 129,130) ) OR"+
        "          ( Groups.RecordType IN (33) AND " +
        "User_ChatContactPermissions.ContactCalendarModuleAccess IN (1,2,4, 129,130,132) ) OR"+
        "          ( Groups.RecordType IN (34) AND " +
        "User_ChatContactPermissions.ContactProjectModuleAccess IN (1,2, 129,130) )"+
        "   ))"+
        "  ) AND Groups.Status < 128 ";
    // TYPE_GROUP_PERMISSIONS: grants with Status below 128 for one group owned by the first bound
    // user, the second marker being compared with GroupPermissions.GroupCode. The JDBC escape fn
    // concat builds "Name Surname" for the contact, and the inner join to UserContact with
    // TableRef 1 drops grants whose contact has no such row.
    String sql6e =
        "SELECT GroupPermissions.Code, GroupPermissions.ContactUserCode," +
        " {fn concat({fn concat(UserContact.Name, ' ')}, UserContact.Surname)},"+
        " GroupPermissions.UserAccess, GroupPermissions.Status FROM GroupPermissions INNER JOIN Groups" +
        " ON GroupPermissions.GroupCode = Groups.PermissionsGroupCode INNER JOIN UserContact" +
        " ON GroupPermissions.ContactUserCode = UserContact.TableRefCode AND UserContact.TableRef = 1" +
        " WHERE Groups.UserCode = ? AND GroupPermissions.GroupCode = ? AND GroupPermissions.Status < 128";
    // TYPE_USER: yields a row only when Users, a UserContact row with TableRef 1 and RecordType 0,
    // and a UserSettings row all exist for the bound code. Reading these columns by position
    // depends on this order, so inserting a column shifts every later index.
    String sql7f = "SELECT Users.Handle,"+
        " UserSettings.LanguageLocale,"+
        " UserSettings.DateFormat,"+
        " UserSettings.DefaultProvince,"+
        " UserSettings.DefaultCountry,"+
        " UserSettings.DefaultPhoneTemplate,"+
        " UserSettings.DefaultPhoneCountryCode,"+
        " DefaultPhoneAreaCode,"+
        " UserSettings.ThemeTemplate," +
        "UserSettings.AutoStartOnBoot," +
        " UserSettings.StartMinimizedOnBoot," +
        " UserSettings.StartMinimizedOnNormal," +
        " UserSettings.Group1EnableSound1," +
        " UserSettings.Group1EnableSound2," +
        " UserSettings.Group1EnableSound3," +
        " UserSettings.Group2EnableSound1," +
        " UserSettings.Group2EnableSound2," +
        " UserSettings.Group3EnableSound1," +
        " UserSettings.Group3EnableSound2," +
        " UserSettings.Group3EnableSound3," +
        " UserSettings.NativeNotifyFlag1," +
        " UserSettings.NativeNotifyFlag2," +
        " UserSettings.NativeNotifyFlag3, "+
        " UserSettings.NativeNotifyFlag4," +
        " UserSettings.NativeNotifyFlag5," +
        " UserSettings.NativeNotifyFlag6," +
        " UserSettings.NativeNotifyFlag7, "+
        " UserSettings.NativeNotifyFlag8," +
        " UserSettings.ShowEmotions,"+
        " UserSettings.ShowChatTimeStamp," +
        " UserSettings.ChatTimeStampFormat," +
        " UserSettings.ScaleEmoticonsToFontSize," +
        " UserSettings.ChatFontValues," +
        " UserSettings.ChatFontSizeOverride,"+
        " UserSettings.MessengerNudgeLevelAllowed,"+
        " Users.AlertFlags,"+
        " Users.AlertAddress,"+
        " Users.AlertAddress2," +
        " UserSettings.TableSpacing," +
        " UserSettings.PollCategoryMask,"+
        " UserSettings.ReadNewMessageTimeout," +
        " UserSettings.IdleTimeout," +
        " UserSettings.MessengerRecentOnOffTimeOut," +
        " UserSettings.SortContactsBy," +
        " UserSettings.OnAwayDisableSounds," +
        " UserSettings.OnAwayDisableNotifications," +
        " UserSettings.OnBusyDisableSounds," +
        " UserSettings.OnBusyDisableNotifications," +
        " UserSettings.MessengerBusyWhenFullScreen," +
        " UserSettings.MessengerShowDisplayPictureForOthers," +
        " UserSettings.MessengerAutoStartWinks," +
        " UserSettings.ShowLastChatConversation," +
        " UserSettings.CalendarAM_PM," +
        " UserSettings.CalendarTimeFontSize,"+
        " UserSettings.CalendarWebAccess,"+
        " UserSettings.CalendarActiveDayStartHour," +
        " UserSettings.CalendarActiveDayStartMin,"+
        " UserSettings.CalendarActiveDayEndHour,"+
        " UserSettings.CalendarActiveDayEndMin,"+
        " UserSettings.CalendarBorderType,"+
        " UserSettings.CalendarWeekStartDay,"+
        " UserSettings.CalendarHourDivisions,"+
        " UserSettings.CalendarVisibleDays," +
        " UserSettings.TZEnable2,"+
        " UserSettings.TimeZone,"+
        " UserSettings.TimeZone2," +
        " UserSettings.TZName," +
        " UserSettings.TZName2," +
        " UserSettings.ContactFontSize,"+
        " UserSettings.TaskFontSize,"+
        " UserSettings.CalendarFontSize,"+
        " UserSettings.NoteFontSize,"+
        " UserSettings.ProjectFontSize,"+
        " UserSettings.MessengerListFontSize,"+
        " UserSettings.MessengerInboxFontSize,"+
        " UserSettings.CalendarColorValues,"+
        " UserSettings.TaskColorValues,"+
        " UserSettings.ProjectColorValues,"+
        " UserContact.Code,"+
        " UserContact.Name,"+
        " UserContact.Surname,"+
        " UserSettings.CalendarFirstWeekOfYear,"+
        " UserSettings.CalendarDayWeekCellHeight,"+
        " UserSettings.ContactBasicViewShowPanels,"+
        " UserSettings.ContactDefaultType,"+
        " UserSettings.CalendarMonthSpanMultiDay,"+
        " UserSettings.CalendarGradientType,"+
        " UserSettings.CalendarDefaultCategoryType," +
        " UserSettings.CalendarDefaultShowSpaceAsForEvent," +
        " UserSettings.ProjectShowToday,"+
        " UserSettings.FileRefreshDelay,"+
        " UserSettings.FileStoreFontSize,"+
        " UserSettings.TaskSendStatusForAssigned,"+
        " UserSettings.CalendarDefaultAlertType,"+
        " UserSettings.CalendarDefaultAlertTime,"+
        " UserSettings.TaskDefaultAlertType,"+
        " UserSettings.TaskDefaultAlertTime,"+
        " UserSettings.ProjectDefaultAlertType,"+
        " UserSettings.ProjectDefaultAlertTime,"+
        " UserSettings.CalendarGridStyle,"+
        " UserSettings.TaskGridStyle,"+
        " UserSettings.ProjectGridStyle,"+
        " UserSettings.ContactGridStyle,"+
        " UserSettings.MessengerGridStyle,"+
        " UserSettings.FileStoreGridStyle,"+
        " UserSettings.NoteGridStyle,"+
        " UserSettings.CalendarMonthFontSize,"+
        " UserSettings.CalendarAvailableTimeFontSize,"+
        " UserSettings.CalendarAvailableTimeGridStyle,"+
        " UserSettings.NoteDefaultColor,"+
        " UserSettings.ProjectEntryColorStyle,"+
        " UserSettings.MessengerColorValues,"+
        " UserSettings.ContactColorValues,"+
        " UserSettings.NoteColorValues,"+
        " UserSettings.FileStoreColorValues,"+
        " UserSettings.MessengerDefaultDisplayNameBy,"+
        " UserSettings.InfiniteProgressPanelType,"+
        " UserSettings.DictionaryLanguage,"+
        " UserSettings.DisableSpellCheck,"+
        " UserSettings.AutoMarkFilesAvailableOnServer,"+
        " UserSettings.AutoMarkFilesKeepInSync,"+
        " UserSettings.AutoDownloadFromServer,"+
        " UserSettings.MaxSimultaneousFileUploads,"+
        " UserSettings.CalendarShowCurrentTime,"+
        " UserSettings.EnableTabbedWindows,"+
        " UserSettings.MessageRichTextTypeFlags,"+
        " UserSettings.MessageRichTextDefaultFont,"+
        " UserSettings.DefaultEmailAccountCode,"+
        " UserSettings.ShowMessageNoSubjectWarning,"+
        " UserSettings.CalendarShowTaskType,"+
        " UserSettings.CalendarShowTaskOptions,"+
        " UserSettings.TaskDefaultStatus,"+
        " UserSettings.ProjectDefaultStatus,"+
        " UserSettings.FileTransferDisableTunnelProxy,"+
        " UserSettings.ChatFontOverride," +
        " UserSettings.ChatFontColorOverride," +
        " UserSettings.PropSettings," +
        " UserSettings.DisabledModules," +
        " UserSettings.ProjectWorkDays," +
        " UserSettings.MessageRecipientSharedAddressBookUserCode," +
        " UserSettings.Group1EnableSound4," +
        " UserSettings.Group3EnableSound4," +
        " UserSettings.Group4EnableSound1," +
        " UserSettings.Group4EnableSound2," +
        " UserSettings.Group4EnableSound3," +
        " UserSettings.HidePromptAddRecipientOnSend," +
        " UserSettings.DefaultReadReceiptRequest," +
        " UserSettings.EmptyTrashFlags," +
        " UserSettings.CalendarOverlayOptions," +
        " UserSettings.CalendarDayWeekEntryShowFlags," +
        " UserSettings.CalendarAllDayEntryShowFlags," +
        " UserSettings.CalendarMonthExpandRowHeight," +
        " UserSettings.DefaultNoDueDateForTask," +
        " UserSettings.MessageListTooltipType"+
        " FROM Users INNER JOIN UserContact ON Users.Code = UserContact.TableRefCode AND UserContact.TableRef = 1" +
        " AND UserContact.RecordType = 0" +
        " INNER JOIN UserSettings ON Users.Code = UserSettings.UserCode" +
        " WHERE Users.Code = ?";
    // TYPE_WORK_GROUPS: memberships with WorkGroupStatus 0 whose work-group and membership expiry
    // dates are both either null or later than the database's CURRENT_TIMESTAMP.
    String sql8g = "SELECT WorkGroupUsers.WorkGroupCode, WorkGroupUsers.Status," +
        " WorkGroupUsers.WorkGroupExpiryDate, WorkGroupUsers.ExpiryDate," +
        " WorkGroupUsers.WorkGroupCategory, WorkGroupUsers.CreatedDate" +
        " FROM WorkGroupUsers WHERE WorkGroupUsers.UserCode = ?" +
        " AND WorkGroupUsers.WorkGroupStatus = 0 AND" +
        " (WorkGroupExpiryDate Is NULL OR WorkGroupExpiryDate > CURRENT_TIMESTAMP)" +
        " AND (WorkGroupUsers.ExpiryDate Is NULL OR WorkGroupUsers.ExpiryDate > CURRENT_TIMESTAMP)";
    // TYPE_USER_COMPANY: companies of the user's work groups reached through WorkGroupUsers,
    // without the status or expiry filters the work-group query applies.
    String sql9h = "SELECT Company.Code, Company.WorkGroupCode, Company.GoldType, Company.ExpiryDate," +
        " Company.ContactName, Company.FileStoreServerUserCode, Company.TunnelProxyServerUserCode," +
        " Company.AutoUpdatePath" +
        " FROM Company INNER JOIN WorkGroupUsers ON WorkGroupUsers.WorkGroupCode = Company.WorkGroupCode" +
        " WHERE WorkGroupUsers.UserCode = ?";
    // TYPE_ALL_GROUP_PERMISSIONS: grants with Status below 128 from groups owned by the first
    // bound user to the contact in the second, limited by the join to groups with Status below 128
    // and PermissionType above 0; RecordType tells which kind of group each grant belongs to.
    String sql10i = "SELECT GroupPermissions.Code, GroupPermissions.GroupCode, GroupPermissions.UserAccess," +
        " GroupPermissions.Status, Groups.RecordType FROM GroupPermissions INNER JOIN Groups" +
        " ON GroupPermissions.GroupCode = Groups.PermissionsGroupCode AND Groups.Status < 128 AND Groups.PermissionType > 0" +
        " WHERE Groups.UserCode = ? AND GroupPermissions.ContactUserCode = ? AND GroupPermissions.Status < 128";
    // TYPE_USER_CHAT_CONTACT_SETTINGS: as in the template query, the last two markers share one
    // value and 0 returns every Type.
    String sql11j = "SELECT ContactUserCode, Type, FolderCode, TextValue FROM User_ChatContactSettings WHERE UserCode = ? AND (? = 0 OR Type = ?)";

    // The module branch in getLocalResultSet maps queryParam to these slots: 0 to slot 0, 2 to 1,
    // 1 to 2, 5 to 3, 100 to 4 and 3 to 5.
    permissionQueries[0] = sql1;
    permissionQueries[1] = sql2;
    permissionQueries[2] = sql3;
    permissionQueries[3] = sql4;
    permissionQueries[4] = sql5;
    permissionQueries[5] = sql6;

    // Slot 0 stays empty because TYPE_USER_MODULE_DATA takes its SQL from permissionQueries. The
    // TYPE_ constants are compile-time constants, so reading them here, before their declarations,
    // is legal and yields their values.
    sqlQueries[0] = "";
    sqlQueries[UserDataQuery.TYPE_USER_MODULES] = sql1a;
    sqlQueries[UserDataQuery.TYPE_CUSTOM_FIELDS_TEMPLATE] = sql3b;
    sqlQueries[UserDataQuery.TYPE_CATEGORY] = sql4c;
    sqlQueries[UserDataQuery.TYPE_GROUPS] = sql5d;
    sqlQueries[UserDataQuery.TYPE_GROUP_PERMISSIONS] = sql6e;
    sqlQueries[UserDataQuery.TYPE_USER] = sql7f;
    sqlQueries[UserDataQuery.TYPE_WORK_GROUPS] = sql8g;
    sqlQueries[UserDataQuery.TYPE_USER_COMPANY] = sql9h;
    sqlQueries[UserDataQuery.TYPE_ALL_GROUP_PERMISSIONS] = sql10i;
    sqlQueries[UserDataQuery.TYPE_USER_CHAT_CONTACT_SETTINGS] = sql11j;
  }

  //Local Query parameters
  private int queryType = 0;
  /**
   * Holds the tableRef constructor argument; its meaning depends on the type: module selector for
   * TYPE_USER_MODULE_DATA, record type for TYPE_GROUPS, Type filter for chat contact settings, and
   * the first short parameter of several server procedures.
   */
  private int queryParam = 0;
  /**
   * Set only by the five-argument constructor and read only by TYPE_GROUP_PERMISSIONS, locally and
   * on the server; the other constructors leave it 0.
   */
  private int groupCode;
  /**
   * Set from tableRefCode by the four-argument constructor; TYPE_ALL_GROUP_PERMISSIONS uses it as
   * the contact user code in both the local and the server query.
   */
  private int settingType;

  /**
   * Each value doubles as an index into procedureNames and sqlQueries, so renumbering one means
   * reordering both arrays and the slot numbers used in getLocalResultSet.
   */
  public static final int TYPE_USER_MODULE_DATA = 0; //Index of the procedure in the procedureNames array
  public static final int TYPE_USER_MODULES = 1;
  public static final int TYPE_CUSTOM_FIELDS_TEMPLATE = 2;
  public static final int TYPE_CATEGORY = 3;
  public static final int TYPE_GROUPS = 4;
  public static final int TYPE_GROUP_PERMISSIONS = 5;
  public static final int TYPE_USER = 6;
  public static final int TYPE_WORK_GROUPS = 7;
  public static final int TYPE_USER_COMPANY = 8;
  public static final int TYPE_ALL_GROUP_PERMISSIONS = 9;
  public static final int TYPE_USER_CHAT_CONTACT_SETTINGS = 10;

  /**
   * Runs the query for the logged-in user, taken from the global pool; tableRef becomes
   * queryParam.
   */
  public UserDataQuery(int queryType, int tableRef, AbstractApplication app) {
    super(app.getGlobalPool().getUserIDCode(), app, false, tableNames6, procedureNames);
    this.queryType = queryType;
    this.queryParam = tableRef;
  }

  /**
   * Runs for an explicit user code, such as the owner of the group whose grants
   * TYPE_GROUP_PERMISSIONS lists, and keeps groupCode for that query.
   */
  public UserDataQuery(int queryType, int tableRef, int userCode, int groupCode, AbstractApplication app) {
    super(userCode, app, false, tableNames6, procedureNames);
    this.queryType = queryType;
    this.queryParam = tableRef;
    this.groupCode = groupCode;
  }

  /**
   * Like the three-argument constructor but with tableRefCode, stored in settingType for
   * TYPE_ALL_GROUP_PERMISSIONS; Java picks between the two by argument count alone.
   */
  public UserDataQuery(int queryType, int tableRef, int tableRefCode, AbstractApplication app) {
    super(app.getGlobalPool().getUserIDCode(), app, false, tableNames6, procedureNames);
    this.queryType = queryType;
    this.queryParam = tableRef;
    this.settingType = tableRefCode;
  }

  /**
   * Does nothing unless local caching is enabled; otherwise flags all 14 tables of tableNames6
   * dirty for the given user.
   */
  public static void markTablesDirty(GlobalPoolInterface gp, int userCode) {
    if (gp.isLocalCachingEnabled()) {
      gp.getLocalDatabaseManager().getTableManager().setTablesDirty(userCode, tableNames6);
    }
  }

  /**
   * Narrower form of markTablesDirty covering only Groups and GroupPermissions, called after a
   * group folder is saved or deleted online.
   */
  public static void markGroupTablesDirty(GlobalPoolInterface gp, int userCode) {
    if (gp.isLocalCachingEnabled()) {
      gp.getLocalDatabaseManager().getTableManager().setTablesDirty(userCode, new String[] {"Groups", "GroupPermissions"});
    }
  }

  /**
   * Offline, every type takes the inherited path. Online, TYPE_USER and TYPE_WORK_GROUPS are read
   * from the server; with caching on, the cache is initialised and this user's tables synced
   * first, but the returned rows still come from the server call. Other types are left to the
   * inherited logic.
   */
  @Override
  public ResultSetInterface getResultSet() {
    if (globalPool.isWorkingOffline()) {
      return super.getResultSet();
    }
    // initLocalCache runs before syncTables, and the sync covers only this query's userCode.
    if (queryType == TYPE_USER || queryType == TYPE_WORK_GROUPS) {
      if (globalPool.isLocalCachingEnabled()) {
        initLocalCache();
        //Sync tables
        syncTables(SyncDirection.ALL, new int[] {userCode}, false);
      }
      return getServerResultSet();
    }
    return super.getResultSet();
  }

  /**
   * Builds one PreparedStatement for the query type, runs it through executeQuery on this object
   * and returns this object, whose rows the caller then reads. A type with no branch leaves stmt
   * null, and any Throwable is logged with keepAlive set; both cases end by closing this object
   * and returning null.
   */
  @Override
  public ResultSetInterface getLocalResultSet() {
    try {
      PreparedStatement stmt = null;
      // The user code is spliced into the module SQL as text through Integer.toString, so only
      // digits and a possible minus sign reach the statement.
      if (queryType == TYPE_USER_MODULE_DATA) { //TYPE_USER_MODULE_DATA
        String sql = null;
        if (queryParam == 0) { // address book
          sql = permissionQueries[0];
        }
        else if (queryParam == 2) { // task
          sql = permissionQueries[1];
        }
        else if (queryParam == 1) { // calendar
          sql = permissionQueries[2];
        }
        else if (queryParam == 5) { // project
          sql = permissionQueries[3];
        }
        else if (queryParam == 100) { // inbox
          sql = permissionQueries[4];
        }
        else if (queryParam == 3) { // note
          sql = permissionQueries[5];
        }
        sql = StringUtils.replaceAll(sql, "serverUserCodeParam", Integer.toString(userCode));
        stmt = prepareQuery(sql);
      }
      else if (queryType == TYPE_USER_MODULES) { //TYPE_USER_MODULES
        // The sqlQueries slots in these branches are literal numbers equal to the TYPE_ constants,
        // e.g. 1 for TYPE_USER_MODULES.
        stmt = prepareQuery(sqlQueries[1]);
        stmt.setInt(1, userCode);
      }
      else if (queryType == TYPE_CUSTOM_FIELDS_TEMPLATE) { //TYPE_CUSTOM_FIELDS_TEMPLATE
        stmt = prepareQuery(sqlQueries[2]);
        stmt.setInt(1, userCode);
        // Binding 0 to both markers makes "(0 = 0 OR ...)" true, so templates for all TableRefs
        // come back.
        stmt.setShort(2, (short) 0);
        stmt.setShort(3, (short) 0);
      }
      else if (queryType == TYPE_CATEGORY) { //TYPE_CATEGORY
        stmt = prepareQuery(sqlQueries[3]);
        stmt.setInt(1, userCode);
      }
      else if (queryType == TYPE_GROUPS) { //TYPE_GROUPS
        // Example: queryParam 16 and userCode 42 turn the type filter into "(16 = 16 AND
        // Groups.RecordType IN (...)) OR Groups.RecordType = 16" and both user placeholders into
        // 42; the owner filter then passes through "16 = 16".
        String sql = StringUtils.replaceAll(sqlQueries[4], "recordTypeParam", Integer.toString(queryParam));
        sql = StringUtils.replaceAll(sql, "userCodeParam", Integer.toString(userCode));
        sql = StringUtils.replaceAll(sql, "serverUserCodeParam", Integer.toString(userCode));
        stmt = prepareQuery(sql);
      }
      else if (queryType == TYPE_GROUP_PERMISSIONS) { //TYPE_GROUP_PERMISSIONS
        stmt = prepareQuery(sqlQueries[5]);
        stmt.setInt(1, userCode); //group owner
        // groupCode from the five-argument constructor is matched against
        // GroupPermissions.GroupCode.
        stmt.setInt(2, groupCode);
      }
      else if (queryType == TYPE_USER) { //TYPE_USER
        stmt = prepareQuery(sqlQueries[6]);
        stmt.setInt(1, userCode);
      }
      else if (queryType == TYPE_WORK_GROUPS) { //TYPE_WORK_GROUPS
        stmt = prepareQuery(sqlQueries[7]);
        stmt.setInt(1, userCode);
      }
      else if (queryType == TYPE_USER_COMPANY) { //TYPE_USERCOMPANY
        stmt = prepareQuery(sqlQueries[8]);
        stmt.setInt(1, userCode);
      }
      else if (queryType == TYPE_ALL_GROUP_PERMISSIONS) { //TYPE_ALL_GROUP_PERMISSIONS
        stmt = prepareQuery(sqlQueries[9]);
        stmt.setInt(1, userCode); //group owner
        // settingType is the contact whose grants from this owner are listed.
        stmt.setInt(2, settingType);
      }
      else if (queryType == TYPE_USER_CHAT_CONTACT_SETTINGS) { //TYPE_USER_CHAT_CONTACT_SETTINGS
        stmt = prepareQuery(sqlQueries[10]);
        stmt.setInt(1, userCode);
        // queryParam fills both markers, so 0 returns every setting Type and any other value only
        // that Type.
        stmt.setInt(2, queryParam);
        stmt.setInt(3, queryParam);
      }
      // The statement's rows are read through this object, which is why it returns itself rather
      // than a separate result set.
      if (stmt != null) {
        executeQuery(stmt);
        return this;
      }
    }
    catch (Throwable e) {
      UVCLogger.logException(e, null, true);
      keepAlive = true;
    }
    this.close();
    return null;
  }

  /**
   * Gets the procedure named for this type with its parameter count, binds the parameters,
   * executes it and returns the procedure object as the result set. A queryType outside 0 to 10
   * leaves sql null and returns null; a non-zero executeQuery code is logged with the procedure
   * text, the procedure closed and null returned. isReturnData is true only for TYPE_USER,
   * TYPE_WORK_GROUPS and TYPE_USER_COMPANY.
   */
  @Override
  public ResultSetInterface getServerResultSet() {
    RemoteProcedureInterface sql = null;
    boolean isReturnData = false;
    if (queryType == TYPE_USER_MODULE_DATA) { //TYPE_USER_MODULE_DATA
      sql = (RemoteProcedureInterface) globalPool.getRemoteProcedure(procedureNames[queryType],
          1, null);
      // The (short) casts choose the short overload of setParamValue; queryParam is narrowed, so a
      // value above 32767 would wrap.
      sql.setParamValue(0, (short) queryParam);
    }
    else if (queryType == TYPE_USER_MODULES) { //TYPE_USER_MODULES
      sql = (RemoteProcedureInterface) globalPool.getRemoteProcedure(procedureNames[queryType],
          1, null);
      sql.setParamValue(0, (short) queryParam);
    }
    else if (queryType == TYPE_CUSTOM_FIELDS_TEMPLATE) { //TYPE_CUSTOM_FIELDS_TEMPLATE
      sql = (RemoteProcedureInterface) globalPool.getRemoteProcedure(procedureNames[queryType],
          3, null);
      // queryParam is not sent for templates; three zero values are bound instead.
      sql.setParamValue(0, (short) 0); //userType
      sql.setParamValue(1, 0); //userCode
      sql.setParamValue(2, (short) 0); //categoryType
    }
    else if (queryType == TYPE_CATEGORY) { //TYPE_CATEGORY
      sql = (RemoteProcedureInterface) globalPool.getRemoteProcedure(procedureNames[queryType],
          1, null);
      sql.setParamValue(0, (short) queryParam);
    }
    else if (queryType == TYPE_GROUPS) { //TYPE_GROUPS
      sql = (RemoteProcedureInterface) globalPool.getRemoteProcedure(procedureNames[queryType],
          3, null);
      sql.setParamValue(0, (short) queryParam);
      // Sends the logged-in user code from the global pool, not the userCode field that the local
      // TYPE_GROUPS query uses.
      sql.setParamValue(1, globalPool.getUserIDCode());
      sql.setParamValue(2, (String) null);
    }
    else if (queryType == TYPE_GROUP_PERMISSIONS) { //TYPE_GROUP PERMISSIONS
      sql = (RemoteProcedureInterface) globalPool.getRemoteProcedure(procedureNames[queryType],
          3, null);
      // Group code first, then the owner user code, the reverse of the local query's marker order.
      sql.setParamValue(0, groupCode);
      sql.setParamValue(1, (int) userCode);
      sql.setParamValue(2, (String) null);
    }
    else if (queryType == TYPE_ALL_GROUP_PERMISSIONS) {
      sql = (RemoteProcedureInterface) globalPool.getRemoteProcedure(procedureNames[queryType],
          4, null);
      // Binds 0, the owner, settingType as the contact, and a null string.
      sql.setParamValue(0, (short) 0);
      sql.setParamValue(1, userCode);
      sql.setParamValue(2, settingType);
      sql.setParamValue(3, (String) null);
    }
    else if (queryType == TYPE_USER) { //TYPE_USER
      // These three user-level procedures run with isReturnData true and take only a user type of
      // 0, so their rows belong to the session's user.
      isReturnData = true;
      sql = (RemoteProcedureInterface) globalPool.getRemoteProcedure(procedureNames[queryType],
          1, null);
      sql.setParamValue(0, (short) 0); //UserType
    }
    else if (queryType == TYPE_WORK_GROUPS) { //TYPE_WORK_GROUPS
      isReturnData = true;
      sql = (RemoteProcedureInterface) globalPool.getRemoteProcedure(procedureNames[queryType],
          1, null);
      sql.setParamValue(0, (short) 0); //UserType
    }
    else if (queryType == TYPE_USER_COMPANY) { //TYPE_USERCOMPANY
      isReturnData = true;
      sql = (RemoteProcedureInterface) globalPool.getRemoteProcedure(procedureNames[queryType],
          1, null);
      sql.setParamValue(0, (short) 0); //UserType
    }
    else if (queryType == TYPE_USER_CHAT_CONTACT_SETTINGS) {
      sql = (RemoteProcedureInterface) globalPool.getRemoteProcedure(procedureNames[queryType],
          4, null);
      sql.setParamValue(0, (short) 0); //UserType
      // Binds the logged-in user, 0, and queryParam narrowed to short as the setting type.
      sql.setParamValue(1, globalPool.getUserIDCode());
      sql.setParamValue(2, 0);
      sql.setParamValue(3, (short) queryParam);
    }
    if (sql == null) {
      return null;
    }
    else if (sql.executeQuery(isReturnData) != 0) {
      UVCLogger.logException(null, "getRemoteResultSet failed for: " + sql.toString(), false);
      sql.close();
      return null;
    }
    return sql;
  }

  /**
   * Online, calls GV_Category_450 with action 0 for a new record or 1 for an update. A new
   * record's code comes from executeSqlWithPKey and is written back into category.code, so success
   * means a non-zero code; an update succeeds when executeSql(2) returns 0. Offline with caching,
   * inserts with a code from getNextLocalIdentity or updates by code and user. The name sent is
   * category.toString() and the view type its enum ordinal.
   */
  public static boolean saveCategory(GlobalPoolInterface gp, CategoryData category, int userCode, boolean isNewRecord, boolean isShowWarningMessage) {
    boolean result = false;
    if (!gp.isWorkingOffline()) {
      RemoteProcedureInterface proc = gp.getRemoteProcedure("GV_Category_450", 7, null);
      // Warnings are switched off only when the caller passes false; otherwise the procedure keeps
      // its own setting.
      if (!isShowWarningMessage) {
        proc.setShowWarningMessage(false);
      }
      if (isNewRecord) {
        proc.setParamValue(0, (short) 0);
      }
      else {
        proc.setParamValue(0, (short) 1);
      }
      proc.setParamValue(1, category.code);
      proc.setParamValue(2, userCode);
      proc.setParamValue(3, (short) category.viewType.ordinal());
      proc.setParamValue(4, category.toString());
      proc.setParamValue(5, UserColorsAndSettingsData.colorToString(category.color, null));
      proc.setParamValue(6, 0);
      if (isNewRecord) {
        category.code = proc.executeSqlWithPKey();
        result = category.code != 0;
      }
      else if (proc.executeSql(2) == 0) {
        result = true;
      }
      proc.close();
      // On success the cached Category table is flagged dirty for userCode; a failed call leaves
      // the cache flags as they were.
      if (result && gp.isLocalCachingEnabled()) {
        gp.getLocalDatabaseManager().getTableManager().setTablesDirty(userCode, new String[] {"Category"});
      }
    }
    else if (gp.isLocalCachingEnabled()) {
      boolean releaseFail = false;
      Statement stmt = null;
      // The pooled connection goes back through releaseConnection below, whose second argument is
      // true unless an exception was caught.
      Connection con = gp.getLocalDatabaseManager().getPooledConnection(null, "UserPreferenctDb.addUpdateCategory");
      try {
        stmt = con.createStatement();
        if (isNewRecord) {
          // A zero identity skips the insert and makes result false.
          category.code = gp.getLocalDatabaseManager().getTableManager().getNextLocalIdentity(
              "Category");
        if (category.code != 0) {
          // New rows start with Status 0 and all three dates set to the database's current time;
          // string values pass through quoteSqlString.
          stmt.executeUpdate("INSERT INTO Category (Code,UserCode, ViewType, Name, CategoryColor, Status, CreatedDate, " +
                             "LastModifiedDate, localLastModifiedDate) " +
                             "Values (" + category.code + "," + userCode + "," + category.viewType.ordinal() + "," +
                             quoteSqlString(category.toString(), false) + "," + quoteSqlString(UserColorsAndSettingsData.colorToString(category.color, null), false) +
                             ",0,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP)");
        }
       result = category.code != 0;
      }
      else {
        // Only Name, ViewType, CategoryColor and the local date change, and the WHERE on both code
        // and user limits the update to this user's row.
        stmt.executeUpdate("UPDATE Category SET Name = " + quoteSqlString(category.toString(), false) +
                           ", ViewType = " + category.viewType.ordinal() +
                           ", CategoryColor = " + quoteSqlString(UserColorsAndSettingsData.colorToString(category.color, null), false) +
                           ", localLastModifiedDate = CURRENT_TIMESTAMP " +
                           "WHERE Code = " + category.code + " AND UserCode = " + userCode);
        result = true;
      }
      // Stamped after either branch, including when an insert was skipped for a zero code.
      gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Category", Calendar.getInstance().getTime());
      stmt.close();
    }
    catch (Throwable ex) {
      UVCLogger.logException(ex, null, true);
      releaseFail = true;
    }
    if (con != null) {
      gp.getLocalDatabaseManager().releaseConnection(con, !releaseFail);
    }
  }
  return result;
}

/**
 * Online, sends action 2 to GV_Category_450 with the category's code, user and name. Offline with
 * caching, marks the row deleted locally by setting Status to 128, which the Status below 128
 * filter of the category query then excludes. Either path sets result true on success, and the
 * online path then flags Category dirty.
 */
public static boolean deleteCategory(GlobalPoolInterface gp, CategoryData category, int userCode, boolean isShowWarningMessage) {
  boolean result = false;
  if (!gp.isWorkingOffline()) {
    RemoteProcedureInterface proc = gp.getRemoteProcedure("GV_Category_450", 7, null);
    if (!isShowWarningMessage) {
      proc.setShowWarningMessage(false);
    }
    proc.setParamValue(0, (short) 2);
    proc.setParamValue(1, category.code);
    proc.setParamValue(2, userCode);
    proc.setParamValue(3, (short) 0);
    proc.setParamValue(4, category.toString()); //Name
    proc.setParamValue(5, (String) null);
    proc.setParamValue(6, 0);
    if (proc.executeSql(2) == 0) {
      result = true;
    }
    proc.close();
    if (result && gp.isLocalCachingEnabled()) {
      gp.getLocalDatabaseManager().getTableManager().setTablesDirty(userCode, new String[] {"Category"});
    }
  }
  else if (gp.isLocalCachingEnabled()) {
    Statement stmt = null;
    boolean releaseFail = false;
    Connection con = gp.getLocalDatabaseManager().getPooledConnection(null, "UserPreferenctDb.deleteCategory");
    try {
      stmt = con.createStatement();
      stmt.executeUpdate("UPDATE Category SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = " + category.code + " AND UserCode = " + userCode);
      result = true;
      gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Category", Calendar.getInstance().getTime());
      stmt.close();
    }
    catch (Throwable ex) {
      UVCLogger.logException(ex, null, true);
      releaseFail = true;
    }
    if (con != null) {
      gp.getLocalDatabaseManager().releaseConnection(con, !releaseFail);
    }
  }
  return result;
}

/**
 * Wraps the folder in a GroupFolderRecord whose fields fill the procedure parameters from index 1,
 * after the action at index 0, so the count is 1 plus getNumFields. New folders get their code
 * from the server or from getNextLocalIdentity, and a folder whose permissions group code is 0 is
 * pointed at its own code: a new folder numbered 57 gets PermissionsGroupCode 57.
 */
public static boolean saveGroupFolder(GlobalPoolInterface gp, GroupFolderData group, boolean isNewRecord, boolean isShowWarningMessage) {
  boolean result = false;
  GroupFolderRecord groupRec = new GroupFolderRecord(group);
  if (!gp.isWorkingOffline()) {
    RemoteProcedureInterface proc = gp.getRemoteProcedure("GV_Groups_410", 1 + groupRec.getNumFields(), null);
    if (!isShowWarningMessage) {
      proc.setShowWarningMessage(false);
    }
    if (isNewRecord) {
      proc.setParamValue(0, (short) 0);
    }
    else {
      proc.setParamValue(0, (short) 1);
    }
    groupRec.setParamValues(proc, 1);
    if (isNewRecord) {
      group.setFolderCode(proc.executeSqlWithPKey());
      result = group.getFolderCode() != 0;
      if (group.getPermissionsGroupCode() == 0) {
        group.setPermissionsGroupCode(group.getFolderCode());
      }
    }
    else if (proc.executeSql(2) == 0) {
      result = true;
    }
    proc.close();
    if (result) {
      // Only Groups and GroupPermissions are flagged, for the folder's owner rather than the
      // logged-in user.
      markGroupTablesDirty(gp, group.getUserCode());
    }
  }
  else if (gp.isLocalCachingEnabled()) {
    boolean releaseFail = false;
    Statement stmt = null;
    Connection con = gp.getLocalDatabaseManager().getPooledConnection(null, "UserPreferenctDb.AddUpdateGroup");
    try {
      stmt = con.createStatement();
      groupRec.setAllFieldsDirty(true);
      // A default folder is matched by owner and record type in the local table: if a row exists
      // its code is reused and the save becomes an update, whatever isNewRecord the caller passed;
      // otherwise it becomes an insert.
      if (group instanceof GroupFolderData.DefaultGroupFolderData) {
        ResultSet rs = stmt.executeQuery("SELECT Code FROM Groups WHERE UserCode = " + group.getUserCode() + " AND RecordType = " + group.getDBRecordType().dbValue());
        if (rs.next()) {
          group.setFolderCode(rs.getInt(1));
          isNewRecord = false;
        }
        else {
          isNewRecord = true;
        }
        rs.close();
      }
      if (isNewRecord) {
        group.setFolderCode(gp.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("Groups"));
        if (group.getFolderCode() != 0) {
          stmt.executeUpdate(groupRec.buildAddQuery("Groups"));
        }
        result = group.getFolderCode() != 0;
        if (group.getPermissionsGroupCode() == 0) {
          group.setPermissionsGroupCode(group.getFolderCode());
        }
      }
      else {
        // An empty query string means there is nothing to write and the statement is skipped, yet
        // result is still true.
        String query = groupRec.buildUpdateQuery("Groups", 0, "localLastModifiedDate = CURRENT_TIMESTAMP", null);
        if (query.length() > 0) {
          stmt.executeUpdate(query);
        }
        result = true;
      }
      gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Groups", Calendar.getInstance().getTime());
      stmt.close();
    }
    catch (Throwable ex) {
      UVCLogger.logException(ex, null, true);
      releaseFail = true;
    }
    if (con != null) {
      gp.getLocalDatabaseManager().releaseConnection(con, !releaseFail);
    }
  }
  return result;
}

/**
 * Online, sends action 5 with the record's fields to GV_Groups_410 using a fixed count of 20
 * parameters. Offline with caching, soft-deletes the folder and its grants with Status 128, then,
 * by record type, soft-deletes the task, project, calendar or inbox items stored in it together
 * with their alerts, repeats, attachments and relationships.
 */
public static boolean deleteGroupFolder(GlobalPoolInterface gp, GroupFolderData group, boolean isShowWarningMessage) {
  boolean result = false;
  if (!gp.isWorkingOffline()) {
    RemoteProcedureInterface proc = gp.getRemoteProcedure("GV_Groups_410", 20, null);
    if (!isShowWarningMessage) {
      proc.setShowWarningMessage(false);
    }
    proc.setParamValue(0, (short) 5);
    GroupFolderRecord groupRec = new GroupFolderRecord(group);
    groupRec.setParamValues(proc, 1);
    if (proc.executeSql(2) == 0) {
      result = true;
    }
    proc.close();
    if (result) {
      markGroupTablesDirty(gp, group.getUserCode());
    }
  }
  else if (gp.isLocalCachingEnabled()) {
    boolean releaseFail = false;
    Statement stmt = null;
    Statement stmt2 = null;
    Connection con = gp.getLocalDatabaseManager().getPooledConnection(null, "UserPreferenctDb.deleteGroup");
    try {
      stmt = con.createStatement();
      stmt2 = con.createStatement();
      // Grants are soft-deleted before the folder; both updates filter on the folder code and its
      // owner.
      stmt.executeUpdate("UPDATE GroupPermissions SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP WHERE GroupCode = " + group.getFolderCode() + " AND UserCode = " + group.getUserCode());
      stmt.executeUpdate("UPDATE Groups SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = " + group.getFolderCode() + " AND UserCode = " + group.getUserCode());
      // codes are collected in batches; loop again while a batch was cut off
      boolean isMore = true;
      // The Task or Appointment update at the end of a batch sets bDeleted to 128, which drops
      // those codes from the next SELECT; that lets the next pass start on the remaining rows
      // instead of repeating the same batch.
      while (isMore) {
        isMore = false;
        if (group.getFolderCode() != 0 && (group.getRecordType() == GroupFolderData.RecordType.TASK || group.getRecordType() == GroupFolderData.RecordType.PROJECT)) {
          StringBuilder sb = new StringBuilder();
          // Only tasks of this folder and owner with bDeleted below 128 are collected, and a
          // folder code of 0 skips the cascade entirely.
          ResultSet rs = stmt2.executeQuery("SELECT Code FROM Task WHERE bDeleted < 128 AND TaskGroupCode = " + group.getFolderCode() + " AND UserCode = " + group.getUserCode());
          while (rs.next()) {
            // The check runs before appending, so with five-digit codes (6 characters each after
            // the first) a batch stops at 334 codes and 2003 characters. The row read when the
            // limit hits is not appended but stays undeleted, so the next pass picks it up.
            if (sb.length() >= 2000) {
              isMore = true;
              break;
            }
            int code = rs.getInt(1);
            if (sb.length() > 0) {
              sb.append(',');
            }
            sb.append(code);
          }
          rs.close();
          String codes = sb.toString();
          if (codes.length() > 0) {
            // Task and project items share TableRef 2 for alerts and repeats; the task branch then
            // clears TaskFileAttachments, the project branch ProjectFileAttachments under TableRef
            // 5 and relationships at either end.
            stmt.executeUpdate("UPDATE Alert SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP WHERE TableRef = 2 AND TableRefCode IN (" + codes + ") AND Status < 128");
            stmt.executeUpdate("UPDATE Repeat SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP WHERE TableRef = 2 AND TableRefCode IN (" + codes + ") AND Status < 128");
            if (group.getRecordType() == GroupFolderData.RecordType.TASK) {
              stmt.executeUpdate("UPDATE TaskFileAttachments SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP WHERE TableRef = 2 AND TableRefCode IN (" + codes + ") AND Status < 128");
              gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("TaskFileAttachments", Calendar.getInstance().getTime());
            }
            else {
              stmt.executeUpdate("UPDATE ProjectFileAttachments SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP WHERE TableRef = 5 AND TableRefCode IN (" + codes + ") AND Status < 128");
              stmt.executeUpdate("UPDATE TaskRelationships SET localLastModifiedDate = CURRENT_TIMESTAMP, Status = 128 WHERE (TaskCodeFrom IN (" + codes + ") OR TaskCodeTo IN (" + codes + ")) AND Status < 128");
              gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("ProjectFileAttachments", Calendar.getInstance().getTime());
              gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("TaskRelationships", Calendar.getInstance().getTime());
            }
            // Status is raised by 128 rather than replaced, so a task with Status 3 ends at 131,
            // while bDeleted is set to 128 outright.
            stmt.executeUpdate("UPDATE Task SET Status = Status+128, bDeleted = 128, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code IN (" + sb.toString() + ") AND bDeleted < 128");
            gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Task", Calendar.getInstance().getTime());
            gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Alert", Calendar.getInstance().getTime());
            gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Repeat", Calendar.getInstance().getTime());
          }
        }
        else if (group.getFolderCode() != 0 && group.getRecordType() == GroupFolderData.RecordType.CALENDAR) {
          StringBuilder sb = new StringBuilder();
          // Same batching as for tasks, over this folder's appointments with bDeleted below 128.
          ResultSet rs = stmt2.executeQuery("SELECT Code FROM Appointment WHERE bDeleted < 128 AND AppointmentGroupCode = " + group.getFolderCode() + " AND UserCode = " + group.getUserCode());
          while (rs.next()) {
            if (sb.length() >= 2000) {
              isMore = true;
              break;
            }
            int code = rs.getInt(1);
            if (sb.length() > 0) {
              sb.append(',');
            }
            sb.append(code);
          }
          rs.close();
          String codes = sb.toString();
          if (codes.length() > 0) {
            // Calendar items use TableRef 1 for alerts and repeats but 2 for their attachments.
            stmt.executeUpdate("UPDATE Alert SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP WHERE TableRef = 1 AND TableRefCode IN (" + codes + ") AND Status < 128");
            stmt.executeUpdate("UPDATE Repeat SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP WHERE TableRef = 1 AND TableRefCode IN (" + codes + ") AND Status < 128");
            stmt.executeUpdate("UPDATE AppointmentFileAttachments SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP WHERE TableRef = 2 AND TableRefCode IN (" + codes + ") AND Status < 128");
            stmt.executeUpdate("UPDATE Appointment SET Status = Status+128, bDeleted = 128, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code IN (" + sb.toString() + ") AND bDeleted < 128");
            gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Appointment", Calendar.getInstance().getTime());
            gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Alert", Calendar.getInstance().getTime());
            gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Repeat", Calendar.getInstance().getTime());
            gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("AppointmentFileAttachments", Calendar.getInstance().getTime());
          }
        }
        else if (group.getFolderCode() != 0 && group.getRecordType() == GroupFolderData.RecordType.INBOX) {
          // Inbox folders need no batching: received messages in the folder get Status + 4 and
          // StatusDeleted2 4, sent ones Status + 2 and StatusDeleted1 2. The StatusDeleted = 0
          // guards keep a second run from adding again, so Status 1 becomes 5 once.
          stmt.executeUpdate("UPDATE User_Messages SET Status = Status + 4, StatusDeleted2 = 4, localLastModifiedDate = CURRENT_TIMESTAMP WHERE StatusDeleted2 = 0 AND ToUserCode =" + group.getUserCode() +
                             " AND MessageFolder = " + group.getFolderCode());
          stmt.executeUpdate("UPDATE User_Messages SET Status = Status + 2, StatusDeleted1 = 2, localLastModifiedDate = CURRENT_TIMESTAMP WHERE StatusDeleted1 = 0 AND FromUserCode =" + group.getUserCode() +
                             " AND FromMessageFolder = " + group.getFolderCode());
          // Message instances follow the same scheme: recipient types 0, 1 and 2 get the +4 flag
          // and type 50 the +2 flag.
          stmt.executeUpdate("UPDATE User_MessageInstance SET Status = Status + 4, StatusDeleted2 = 4, localLastModifiedDate = CURRENT_TIMESTAMP WHERE RecipientType IN (0,1,2) AND StatusDeleted2 = 0 AND RecipientCode =" + group.getUserCode() +
                             " AND MessageGroupCode = " + group.getFolderCode());
          stmt.executeUpdate("UPDATE User_MessageInstance SET Status = Status + 2, StatusDeleted1 = 2, localLastModifiedDate = CURRENT_TIMESTAMP WHERE RecipientType = 50 AND StatusDeleted1 = 0 AND RecipientCode =" + group.getUserCode() +
                             " AND MessageGroupCode = " + group.getFolderCode());
          gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("User_Messages", Calendar.getInstance().getTime());
          gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("User_MessageInstance", Calendar.getInstance().getTime());
        }
      }
      // Set true once the loop ends without an exception, even when the record type matched no
      // branch and only the folder and grants were marked.
      result = true;
      gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Groups", Calendar.getInstance().getTime());
      gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("GroupPermissions", Calendar.getInstance().getTime());
      stmt.close();
      stmt2.close();
    }
    catch (Throwable ex) {
      UVCLogger.logException(ex, null, true);
      releaseFail = true;
    }
    if (con != null) {
      gp.getLocalDatabaseManager().releaseConnection(con, !releaseFail);
    }
  }
  return result;
}

/**
 * Online, GV_UserModules_370 is run as a query and succeeds only when it returns a row; the date
 * in that row is read and discarded, with read errors logged. On success the logged-in user's
 * cached UserModules table is flagged dirty. Offline with caching, the row keyed by module code
 * and logged-in user is inserted if missing or updated otherwise, with the boolean written through
 * DatabaseUtils.getBooleanString.
 */
public static boolean saveUserModule(GlobalPoolInterface gp, int moduleType, boolean enabled, int tabPosition,
                                     boolean isShowWarningMessage) {
  boolean result = false;
  if (!gp.isWorkingOffline()) {
    RemoteProcedureInterface proc = gp.getRemoteProcedure("GV_UserModules_370", 4, null);
    if (!isShowWarningMessage) {
      proc.setShowWarningMessage(false);
    }
    proc.setParamValue(0, (short) 0);
    proc.setParamValue(1, moduleType);
    proc.setParamValue(2, enabled);
    proc.setParamValue(3, (short) tabPosition);
    if (proc.executeQuery(true) == 0) {
      if (proc.moveNext()) {
        result = true;
        try {
          proc.getDate(0);
        }
        catch (Throwable e) {
          UVCLogger.logException(e, null, true);
        }
      }
    }
    proc.close();
    if (result && gp.isLocalCachingEnabled()) {
      gp.getLocalDatabaseManager().getTableManager().setTablesDirty(gp.getUserIDCode(), new String[] {"UserModules"});
    }
  }
  else if (gp.isLocalCachingEnabled()) {
    Statement stmt = null;
    Statement stmt2 = null;
    ResultSet rs = null;
    boolean releaseFail = false;
    Connection con = gp.getLocalDatabaseManager().getPooledConnection(null, "UserPreferenctDb.addUPdateUserModule");
    try {
      stmt = con.createStatement();
      stmt2 = con.createStatement();
      boolean exists = false;
      // stmt serves the existence check and stmt2 the write, and the result set is closed before
      // the write runs.
      rs = stmt.executeQuery("SELECT Code FROM UserModules WHERE Code = " + moduleType + " AND UserCode = " + gp.getUserIDCode());
      if (rs.next()) {
        rs.getInt(1);
        exists = true;
      }
      rs.close();
      if (!exists) {
        stmt2.executeUpdate(
            "INSERT INTO UserModules (Code, UserCode, Enabled, TabPosition, CreatedDate, LastModifiedDate, localLastModifiedDate) " +
            "Values (" + moduleType + "," + gp.getUserIDCode() + "," + DatabaseUtils.getBooleanString(enabled) + "," + tabPosition + ",CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP)");
      }
      else {
        stmt2.executeUpdate("UPDATE UserModules " +
                            "SET Enabled = " + DatabaseUtils.getBooleanString(enabled) + ", " +
                            "TabPosition = " + tabPosition + ", " +
                            "localLastModifiedDate = CURRENT_TIMESTAMP " +
                            "WHERE Code = " + moduleType + " AND UserCode = " + gp.getUserIDCode());
      }
      result = true;
      gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("UserModules", Calendar.getInstance().getTime());
      stmt2.close();
      stmt.close();
    }
    catch (Throwable ex) {
      UVCLogger.logException(ex, null, true);
      releaseFail = true;
    }
    if (con != null) {
      gp.getLocalDatabaseManager().releaseConnection(con, !releaseFail);
    }
  }
  return result;
}

/**
 * Online, sends the property string to GV_UpdateUserPropertySettings_510 and on a 0 return flags
 * the cached UserModules table dirty. Offline with caching, writes it to the PropSettings column
 * of the logged-in user's UserSettings row, quoted with quoteSqlString.
 */
public static boolean saveUserPropertySettings(GlobalPoolInterface gp, String properties, boolean isShowWarningMessage) {
  boolean result = false;
  if (!gp.isWorkingOffline()) {
    RemoteProcedureInterface proc = gp.getRemoteProcedure("GV_UpdateUserPropertySettings_510", 2, null);
    proc.setParamValue(0, (short) 0);
    proc.setParamValue(1, properties);
    if (proc.executeSql(2) == 0) {
      result = true;
    }
    proc.close();
    if (result && gp.isLocalCachingEnabled()) {
      gp.getLocalDatabaseManager().getTableManager().setTablesDirty(gp.getUserIDCode(), new String[] {"UserModules"});
    }
  }
  else if (gp.isLocalCachingEnabled()) {
    Statement stmt = null;
    boolean releaseFail = false;
    Connection con = gp.getLocalDatabaseManager().getPooledConnection(null, "UserPreferenctDb.updateUserRemotePreferences");
    try {
      stmt = con.createStatement();
      stmt.executeUpdate("UPDATE UserSettings SET PropSettings = " + quoteSqlString(properties, false) +
                         ", localLastModifiedDate = CURRENT_TIMESTAMP WHERE UserCode = " + gp.getUserIDCode());
      result = true;
      gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("UserSettings", Calendar.getInstance().getTime());
      stmt.close();
    }
    catch (Throwable ex) {
      UVCLogger.logException(ex, null, true);
      releaseFail = true;
    }
    if (con != null) {
      gp.getLocalDatabaseManager().releaseConnection(con, !releaseFail);
    }
  }
  return result;
}

/**
 * Online, the procedure takes 147 parameters: the user type 0, then the values
 * UserSettings.setParamValues places from index 1, leaving 146 slots for it. result becomes true
 * once the call returns, whatever executeSql reports. Offline with caching, writes the
 * UserSettings row with the query the settings object builds, skipping an empty one.
 */
public static boolean saveUserPreferences(GlobalPoolInterface gp, UserSettings userSettings, boolean isShowWarningMessage) {
  boolean result = false;
  if (!gp.isWorkingOffline()) {
    RemoteProcedureInterface proc = gp.getRemoteProcedure("GV_UpdateUserPreferences_730", 147, null);
    proc.setParamValue(0, (short) 0);
    userSettings.setParamValues(proc, 1);
    proc.executeSql(2);
    proc.close();
    result = true;
    if (result && gp.isLocalCachingEnabled()) {
      gp.getLocalDatabaseManager().getTableManager().setTablesDirty(gp.getUserIDCode(), new String[] {"UserModules"});
    }
  }
  else if (gp.isLocalCachingEnabled()) {
    Statement stmt = null;
    boolean releaseFail = false;
    Connection con = gp.getLocalDatabaseManager().getPooledConnection(null, "UserPreferenctDb.updateUserPreference");
    try {
      stmt = con.createStatement();
      String query = userSettings.buildUpdateQuery("UserSettings", 0, "localLastModifiedDate = CURRENT_TIMESTAMP", null);
      if (query.length() > 0) {
        stmt.executeUpdate(query);
      }
      result = true;
      gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("UserSettings", Calendar.getInstance().getTime());
      stmt.close();
    }
    catch (Throwable ex) {
      UVCLogger.logException(ex, null, true);
      releaseFail = true;
    }
    if (con != null) {
      gp.getLocalDatabaseManager().releaseConnection(con, !releaseFail);
    }
  }
  return result;
}

/**
 * Online, registers this machine with GV_UserLocalMachine_470, sending the stored machineId, the
 * current identifier "V1-" plus the machine number (123456 gives "V1-123456"), the host name and
 * the current time. From the first returned row it takes the local machine code and last archive
 * date, then stores the current identifier in machineId; read errors there are ignored.
 */
public static boolean saveUserLocalMachine(GlobalPoolInterface gp, UserSettings userSettings, boolean isShowWarningMessage) {
  boolean result = false;
  if (!gp.isWorkingOffline()) {
    RemoteProcedureInterface proc = gp.getRemoteProcedure("GV_UserLocalMachine_470", 6, null);
    proc.setParamValue(0, (short) 0);
    proc.setParamValue(1, userSettings.machineId);
    proc.setParamValue(2, "V1-" + Long.toString(Utils.getMachineNumber()));
    proc.setParamValue(3, Utils.getLocalHostName(false));
    proc.setParamValue(4, (String) null);
    proc.setParamValue(5, Calendar.getInstance().getTime(), false);
    proc.executeQuery(true);
    if (proc.moveNext()) {
      try {
        userSettings.userLocalMachineCode = proc.getLong(0);
        userSettings.lastArchiveDate = proc.getDate(1);
        userSettings.machineId = "V1-" + Long.toString(Utils.getMachineNumber());
      }
      catch (Throwable e) {}
    }
    proc.close();
    // result is true online even when no row came back.
    result = true;
    if (result && gp.isLocalCachingEnabled()) {
      gp.getLocalDatabaseManager().getTableManager().setTablesDirty(gp.getUserIDCode(), new String[] {"User_LocalMachine"});
    }
  }
  else if (gp.isLocalCachingEnabled()) {
    Statement stmt = null;
    boolean releaseFail = false;
    Connection con = gp.getLocalDatabaseManager().getPooledConnection(null, "UserPreferenctDb.updateUserLocalMachine");
    try {
      stmt = con.createStatement();
      // Offline, the local row is matched by the same "V1-" identifier the online path sends;
      // nothing is inserted when no row matches, and result is still true.
      ResultSet rs = stmt.executeQuery("SELECT Code, LastArchiveDate FROM User_LocalMachine WHERE UserCode = " + gp.getUserIDCode() + " AND MachineID = " +
                                       quoteSqlString("V1-" + Long.toString(Utils.getMachineNumber()), false));
      if (rs.next()) {
        userSettings.userLocalMachineCode = rs.getInt(1);
        userSettings.lastArchiveDate = getDate(rs, 2);
      }
      rs.close();
      result = true;
      gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("UserSettings", Calendar.getInstance().getTime());
      stmt.close();
    }
    catch (Throwable ex) {
      UVCLogger.logException(ex, null, true);
      releaseFail = true;
    }
    if (con != null) {
      gp.getLocalDatabaseManager().releaseConnection(con, !releaseFail);
    }
  }
  return result;
}

/**
 * Online only: sends the machine code and the archive log date string, then stores the date the
 * procedure returns in lastArchiveDate, ignoring read errors. Offline, nothing runs and false is
 * returned.
 */
public static boolean updateUserLocalMachineArchiveDate(GlobalPoolInterface gp, UserSettings userSettings,
                                                        String archiveLogDate, boolean isShowWarningMessage) {
  boolean result = false;
  if (!gp.isWorkingOffline()) {
    RemoteProcedureInterface proc = gp.getRemoteProcedure("GV_UpdateUserLocalMachineLastArchiveDate_520", 3, null);
    proc.setParamValue(0, (short) 0);
    proc.setParamValue(1, userSettings.getUserLocalMachineCode());
    proc.setParamValue(2, archiveLogDate);
    proc.executeQuery(true);
    if (proc.moveNext()) {
      try {
        userSettings.lastArchiveDate = proc.getDate(0);
      }
      catch (Throwable e) {}
    }
    proc.close();
    result = true;
    if (result && gp.isLocalCachingEnabled()) {
      gp.getLocalDatabaseManager().getTableManager().setTablesDirty(gp.getUserIDCode(), new String[] {"User_LocalMachine"});
    }
  }
  return result;
}

  /**
   * Online, sends the contact, folder, type and string value for userCode to
   * GV_UserChatContactSettings_320 and returns true once the call returns. The cached
   * User_ChatContactSettings table is flagged for the logged-in user rather than userCode.
   * Offline, result stays false.
   */
  public static boolean saveUserChatContactSettings(GlobalPoolInterface gp, UserColorsAndSettingsData userColorsAndSettingsData, int userCode,
      boolean isShowWarningMessage) {
    boolean result = false;
    if (!gp.isWorkingOffline()) {
      RemoteProcedureInterface proc = gp.getRemoteProcedure("GV_UserChatContactSettings_320", 6, null);
      if (!isShowWarningMessage) {
        proc.setShowWarningMessage(false);
      }
      proc.setParamValue(0, (short) 0);
      proc.setParamValue(1, userCode);
      proc.setParamValue(2, userColorsAndSettingsData.getContactUserCode());
      proc.setParamValue(3, userColorsAndSettingsData.getFolderCode());
      proc.setParamValue(4, (short) userColorsAndSettingsData.getType());
      proc.setParamValue(5, userColorsAndSettingsData.getStrValue());
      proc.executeSql(2);
      proc.close();
      result = true;
      if (result && gp.isLocalCachingEnabled()) {
        gp.getLocalDatabaseManager().getTableManager()
            .setTablesDirty(gp.getUserIDCode(), new String[] {"User_ChatContactSettings"});
      }
    }
    else if (gp.isLocalCachingEnabled()) {
    }
    return result;
  }
  /**
   * Names the query by its stored procedure, e.g. TYPE_CATEGORY gives "GV_SelectCategory".
   */
  @Override
  public String toString() {
    return procedureNames[queryType];
  }

}
