/*
 * Defines the local UserSettings table, with one row per user keyed by UserCode, and how that
 * table takes part in sync. Three lists describe the columns and must be kept in step by hand:
 * columnNames, which goes to the base class and to each syncer; the CREATE TABLE statement that
 * builds the local table; and the SELECT given to setKeyColumn. The constructor registers these
 * with SyncTable along with the table names and query names. createSyncer pairs the table with a
 * UserSettingsRecordSet, whose readRowId takes column 2 of a result set; in that SELECT, column 2
 * is UserCode.
 */
package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.utils.LocaleUtils;

/**
 * Final and package-private, this class overrides only getUserCodeColumn and createSyncer.
 * Everything else comes from SyncTable, so this table's own behaviour is set entirely by the
 * static arrays and the setter calls in the constructor.
 */
final class UserSettingsTable extends SyncTable
{

	/**
	 * Column order that is passed to the base class and to each UserSettingsRecordSet. Positions
	 * matter because the syncer addresses fields by index, as markFieldsDirty does with index 1,
	 * so inserting a name shifts every later index. The first four entries follow the pattern of
	 * the other sync tables, except that the key is UserCode rather than Code. The set differs
	 * from the CREATE statement: CreatedDate and LastUpdateServerID are listed here but not
	 * created locally, while AddressBookOptions, MessengerOptions, CalendarMonthVisibleDays,
	 * FileStoreForceHTTP and localLastModifiedDate exist only in the table.
	 */
	private static final String[] columnNames = new String[]
	{
		"UserCode",
		"CreatedDate",
		"LastModifiedDate",
		"LastUpdateServerID",
		"LanguageLocale",
		"DateFormat",

		"DefaultProvince",
		"DefaultCountry",
		"DefaultPhoneTemplate",

		"DefaultPhoneCountryCode",
		"DefaultPhoneAreaCode",

		"ThemeTemplate",
		"AutoStartOnBoot",
		"StartMinimizedOnBoot",
		"StartMinimizedOnNormal",
		"Group1EnableSound1",
		"Group1EnableSound2",
		"Group1EnableSound3",
		"Group2EnableSound1",
		"Group2EnableSound2",
		"Group3EnableSound1",
		"Group3EnableSound2",
		"Group3EnableSound3",
		"NativeNotifyFlag1",
		"NativeNotifyFlag2",
		"NativeNotifyFlag3",
		"NativeNotifyFlag4",
		"NativeNotifyFlag5",
		"NativeNotifyFlag6",
		"NativeNotifyFlag7",
		"NativeNotifyFlag8",
		"ShowEmotions",
		"ShowChatTimeStamp",
		"ChatTimeStampFormat",
		"ScaleEmoticonsToFontSize",
		"ChatFontValues",
		"ChatFontSizeOverride",
		"MessengerNudgeLevelAllowed",
		"TableSpacing",

		"PollCategoryMask",
		"ReadNewMessageTimeout",
		"IdleTimeout",
		"MessengerRecentOnOffTimeOut",
		"SortContactsBy",
		"OnAwayDisableSounds",
		"OnAwayDisableNotifications",
		"OnBusyDisableSounds",
		"OnBusyDisableNotifications",
		"MessengerBusyWhenFullScreen",
		"MessengerShowDisplayPictureForOthers",
		"MessengerAutoStartWinks",
		"ShowLastChatConversation",
		"MessengerDefaultDisplayNameBy",
		"CalendarAM_PM",
		"CalendarWebAccess",
		"CalendarActiveDayStartHour",
		"CalendarActiveDayStartMin",
		"CalendarActiveDayEndHour",
		"CalendarActiveDayEndMin",
		"CalendarBorderType",
		"CalendarWeekStartDay",
		"CalendarFirstWeekOfYear",
		"CalendarHourDivisions",
		"CalendarVisibleDays",

		"CalendarDayWeekCellHeight",
		"CalendarMonthSpanMultiDay",
		"CalendarGradientType",

		"CalendarDefaultCategoryType",
		"CalendarDefaultShowSpaceAsForEvent",

		"TZEnable2",
		"TimeZone",
		"TimeZone2",
		"TZName",
		"TZName2",

		"ContactBasicViewShowPanels",
		"ContactDefaultType",
		"TaskSendStatusForAssigned",
		"NoteDefaultColor",
		"ProjectShowToday",
		"ProjectEntryColorStyle",
		"FileRefreshDelay",

		"FileStoreFontSize",
		"ContactFontSize",
		"TaskFontSize",
		"CalendarFontSize",
		"NoteFontSize",
		"ProjectFontSize",
		"MessengerListFontSize",
		"MessengerInboxFontSize",
		"CalendarMonthFontSize",
		"CalendarAvailableTimeFontSize",
		"CalendarTimeFontSize",

		"ContactColorValues",
		"CalendarColorValues",
		"TaskColorValues",
		"ProjectColorValues",
		"MessengerColorValues",
		"NoteColorValues",
		"FileStoreColorValues",

		"CalendarDefaultAlertType",
		"CalendarDefaultAlertTime",
		"TaskDefaultAlertType",
		"TaskDefaultAlertTime",
		"ProjectDefaultAlertType",
		"ProjectDefaultAlertTime",

		"ContactGridStyle",
		"TaskGridStyle",
		"CalendarGridStyle",
		"NoteGridStyle",
		"ProjectGridStyle",
		"MessengerGridStyle",
		"FileStoreGridStyle",
		"CalendarAvailableTimeGridStyle",

		"InfiniteProgressPanelType",
		"DictionaryLanguage",
		"DisableSpellCheck",

		"AutoMarkFilesAvailableOnServer",
		"AutoMarkFilesKeepInSync",
		"AutoDownloadFromServer",
		"MaxSimultaneousFileUploads",
		"CalendarShowCurrentTime",

		"EnableTabbedWindows",

		"MessageRichTextTypeFlags",
		"MessageRichTextDefaultFont",
		"DefaultEmailAccountCode",
		"ShowMessageNoSubjectWarning",
		"CalendarShowTaskType",
		"CalendarShowTaskOptions",
		"TaskDefaultStatus",
		"ProjectDefaultStatus",
		"FileTransferDisableTunnelProxy",
		"ChatFontOverride",
		"ChatFontColorOverride",
		"PropSettings",
		"DisabledModules",
		"ProjectWorkDays",
		"MessageRecipientSharedAddressBookUserCode",
		"Group1EnableSound4",
		"Group3EnableSound4",
		"Group4EnableSound1",
		"Group4EnableSound2",
		"Group4EnableSound3",
		"HidePromptAddRecipientOnSend",
		"DefaultReadReceiptRequest",
		"EmptyTrashFlags",
		"CalendarOverlayOptions",
		"CalendarDayWeekEntryShowFlags",
		"CalendarAllDayEntryShowFlags",
		"CalendarMonthExpandRowHeight",
		"DefaultNoDueDateForTask",
		"MessageListTooltipType",
	};

	/**
	 * Builds the local table in one statement, with no extra index. Nearly every setting is NOT
	 * NULL with a default, so an insert that names only UserCode still gives a full row:
	 * IdleTimeout becomes 15, ReadNewMessageTimeout 5, MaxSimultaneousFileUploads 2, the four
	 * OnAway/OnBusy columns 255, and ContactGridStyle and ProjectGridStyle 3. Text columns such as
	 * TZName, ChatFontValues and PropSettings have no default and stay NULL, as do
	 * LastModifiedDate and localLastModifiedDate. A new setting must be added here, to columnNames
	 * and, if it is to be read, to the key SELECT.
	 */
	private static String[] createStatements = new String[]
	{
		"CREATE TABLE UserSettings ( " +
		"UserCode int NOT NULL PRIMARY KEY, " +
		"PollCategoryMask int DEFAULT 0 NOT NULL, " +
		"ReadNewMessageTimeout smallint DEFAULT 5 NOT NULL, " +
		"IdleTimeout smallint DEFAULT 15 NOT NULL, " +

		"DefaultCountry varchar(5), " +
		"DefaultProvince varchar(200), " +
		"DefaultPhoneTemplate smallint DEFAULT 0 NOT NULL, " +
		
		"Group1EnableSound1 smallint DEFAULT 1 NOT NULL, " +
		"Group1EnableSound2 smallint DEFAULT 1 NOT NULL, " +
		"Group1EnableSound3 smallint DEFAULT 1 NOT NULL, " +
		"Group2EnableSound1 smallint DEFAULT 1 NOT NULL, " +
		"Group2EnableSound2 smallint DEFAULT 1 NOT NULL, " +
		
		"Group3EnableSound1 smallint DEFAULT 1 NOT NULL, " +
		"Group3EnableSound2 smallint DEFAULT 1 NOT NULL, " +
		"Group3EnableSound3 smallint DEFAULT 1 NOT NULL, " + 
		
"ThemeTemplate smallint DEFAULT 0 NOT NULL, " +
"AddressBookOptions smallint DEFAULT 0 NOT NULL, " +
"MessengerOptions smallint DEFAULT 0 NOT NULL, " +
		
		"ShowEmotions smallint DEFAULT 0 NOT NULL, " +
		"ChatFontValues varchar(255), " +
		
		"NativeNotifyFlag1 smallint DEFAULT 1 NOT NULL, "+
		"NativeNotifyFlag2 smallint DEFAULT 1 NOT NULL, "+
		"NativeNotifyFlag3 smallint DEFAULT 1 NOT NULL, "+
		"NativeNotifyFlag4 smallint DEFAULT 1 NOT NULL, "+
		
		"ShowChatTimeStamp smallint DEFAULT 1 NOT NULL, "+
		"SortContactsBy smallint DEFAULT 0 NOT NULL, "+
		
		"CalendarAM_PM smallint DEFAULT 1 NOT NULL, "+
		
		"CalendarWebAccess smallint DEFAULT 0 NOT NULL, "+
				
		"CalendarActiveDayStartHour smallint DEFAULT 0 NOT NULL, "+
		"CalendarActiveDayStartMin smallint DEFAULT 0 NOT NULL, "+
		"CalendarActiveDayEndHour smallint DEFAULT 0 NOT NULL, "+
		"CalendarActiveDayEndMin smallint DEFAULT 0 NOT NULL, "+
		
		"CalendarFontSize smallint DEFAULT 0 NOT NULL, "+
		"CalendarBorderType smallint DEFAULT 0 NOT NULL, "+
		"CalendarWeekStartDay smallint DEFAULT 0 NOT NULL, "+
		"CalendarHourDivisions smallint DEFAULT 0 NOT NULL, "+
		
		"CalendarVisibleDays smallint DEFAULT 0 NOT NULL, "+
		
		"TZName varchar(60), "+
		"TimeZone smallint DEFAULT 0 NOT NULL, "+
		"TZEnable2 smallint DEFAULT 0 NOT NULL, "+
		"TZName2 varchar(60), "+
		"TimeZone2 smallint DEFAULT 0 NOT NULL, "+
		"TaskFontSize smallint DEFAULT 0 NOT NULL, "+
		"NoteFontSize smallint DEFAULT 0 NOT NULL, "+
		"ProjectFontSize smallint DEFAULT 0 NOT NULL, "+
		"ContactFontSize smallint DEFAULT 0 NOT NULL, "+
		"CalendarMonthVisibleDays smallint DEFAULT 0 NOT NULL, "+
		"CalendarTimeFontSize smallint DEFAULT 0 NOT NULL, "+
		"ChatFontSizeOverride smallint DEFAULT 0 NOT NULL, "+
		"DefaultPhoneCountryCode varchar(5), "+
		"DefaultPhoneAreaCode varchar(5), "+
		
		"MessengerListFontSize smallint DEFAULT 0 NOT NULL, "+
		"MessengerInboxFontSize smallint DEFAULT 0 NOT NULL, "+

		"StartMinimizedOnBoot smallint DEFAULT 0 NOT NULL, " +
		"StartMinimizedOnNormal smallint DEFAULT 0 NOT NULL, " +

		"LanguageLocale varchar(10), "+
		"MessengerRecentOnOffTimeOut smallint DEFAULT 0 NOT NULL, "+

		"ChatTimeStampFormat varchar(25), "+
		
		"NativeNotifyFlag5 smallint DEFAULT 0 NOT NULL, "+ 
		"NativeNotifyFlag6 smallint DEFAULT 0 NOT NULL, "+
		"NativeNotifyFlag7 smallint DEFAULT 0 NOT NULL, "+
		
		"NativeNotifyFlag8 smallint DEFAULT 0 NOT NULL, "+
		
		"ScaleEmoticonsToFontSize smallint DEFAULT 0 NOT NULL, "+
		
		"CalendarColorValues varchar(255), "+
		"TaskColorValues varchar(255), "+
		"ProjectColorValues varchar(255), "+
		"DateFormat varchar(50), "+
			
		"OnAwayDisableNotifications smallint DEFAULT 255 NOT NULL, "+
		"OnAwayDisableSounds smallint DEFAULT 255 NOT NULL, "+
		"OnBusyDisableNotifications smallint DEFAULT 255 NOT NULL, "+
		"OnBusyDisableSounds smallint DEFAULT 255 NOT NULL, "+
		
		"TableSpacing smallint DEFAULT 0 NOT NULL, "+
		
		"MessengerNudgeLevelAllowed smallint DEFAULT 0 NOT NULL, "+
		
		"MessengerBusyWhenFullScreen smallint DEFAULT 0 NOT NULL, "+
		
		"MessengerShowDisplayPictureForOthers smallint DEFAULT 0 NOT NULL, "+
		
		"AutoStartOnBoot smallint DEFAULT 0 NOT NULL, "+
		"MessengerAutoStartWinks smallint DEFAULT 0 NOT NULL, "+
		"ShowLastChatConversation smallint DEFAULT 0 NOT NULL, "+

		"LastModifiedDate TIMESTAMP, "+
		
		"CalendarFirstWeekOfYear smallint DEFAULT 0 NOT NULL, "+
		"CalendarDayWeekCellHeight smallint DEFAULT 0 NOT NULL, "+
		"ContactBasicViewShowPanels smallint DEFAULT 0 NOT NULL, "+
		"CalendarMonthSpanMultiDay smallint DEFAULT 1 NOT NULL, "+
		"CalendarGradientType smallint DEFAULT 1 NOT NULL, "+
		"ProjectShowToday smallint DEFAULT 1 NOT NULL, "+
		"FileRefreshDelay smallint DEFAULT 0 NOT NULL, "+
		"FileStoreFontSize smallint DEFAULT 0 NOT NULL, "+
		"ContactDefaultType smallint DEFAULT 0 NOT NULL, " +
		"TaskSendStatusForAssigned smallint DEFAULT 0 NOT NULL, "+
		
		"CalendarDefaultCategoryType smallint DEFAULT 0 NOT NULL, "+
		"CalendarDefaultShowSpaceAsForEvent smallint DEFAULT 0 NOT NULL, "+
		"CalendarDefaultAlertType smallint DEFAULT 0 NOT NULL, "+
		"CalendarDefaultAlertTime smallint DEFAULT 0 NOT NULL, "+
		"TaskDefaultAlertType smallint DEFAULT 0 NOT NULL, "+
		"TaskDefaultAlertTime smallint DEFAULT 0 NOT NULL, "+
		"ProjectDefaultAlertType smallint DEFAULT 0 NOT NULL, "+
		"ProjectDefaultAlertTime smallint DEFAULT 0 NOT NULL, "+
		"CalendarGridStyle smallint DEFAULT 0 NOT NULL, "+
		"TaskGridStyle smallint DEFAULT 0 NOT NULL, "+
		"ProjectGridStyle smallint DEFAULT 3 NOT NULL, "+
		"ContactGridStyle smallint DEFAULT 3 NOT NULL, "+
		"MessengerGridStyle smallint DEFAULT 0 NOT NULL, "+
		"FileStoreGridStyle smallint DEFAULT 0 NOT NULL, "+
		"NoteGridStyle smallint DEFAULT 0 NOT NULL, "+
		
		"CalendarMonthFontSize smallint DEFAULT 0 NOT NULL, "+
		"CalendarAvailableTimeFontSize smallint DEFAULT 0 NOT NULL, "+
		
		"CalendarAvailableTimeGridStyle smallint DEFAULT 3 NOT NULL, "+
		
		"ContactColorValues varchar(255), "+
		
		"NoteDefaultColor smallint DEFAULT 4 NOT NULL, "+
		"ProjectEntryColorStyle smallint DEFAULT 0 NOT NULL, "+
		"NoteColorValues varchar(255), "+
		"FileStoreColorValues varchar(255), "+
		"MessengerColorValues varchar(255), "+
		
		"MessengerDefaultDisplayNameBy smallint DEFAULT 0 NOT NULL, "+
		"InfiniteProgressPanelType smallint DEFAULT 1 NOT NULL, "+
		"DictionaryLanguage smallint DEFAULT 0 NOT NULL, "+
		"DisableSpellCheck smallint DEFAULT 0 NOT NULL, "+
		"AutoMarkFilesAvailableOnServer smallint DEFAULT 15 NOT NULL, "+
		"AutoMarkFilesKeepInSync smallint DEFAULT 15 NOT NULL, "+
		"AutoDownloadFromServer smallint DEFAULT 1 NOT NULL, "+
		"MaxSimultaneousFileUploads smallint DEFAULT 2 NOT NULL, "+
		"CalendarShowCurrentTime smallint DEFAULT 1 NOT NULL, "+
		
		"EnableTabbedWindows smallint DEFAULT 0 NOT NULL, "+
		
		"MessageRichTextTypeFlags smallint DEFAULT 0 NOT NULL, "+
		"MessageRichTextDefaultFont varchar(255), "+
		"DefaultEmailAccountCode int DEFAULT 0 NOT NULL, "+
		"ShowMessageNoSubjectWarning smallint DEFAULT 0 NOT NULL, "+
		"CalendarShowTaskType smallint DEFAULT 2 NOT NULL, "+
		"CalendarShowTaskOptions smallint DEFAULT 3 NOT NULL, "+
		
		"TaskDefaultStatus smallint DEFAULT 0 NOT NULL, "+
		"ProjectDefaultStatus smallint DEFAULT 0 NOT NULL, "+
		"FileStoreForceHTTP smallint DEFAULT 0 NOT NULL, "+
			
		"FileTransferDisableTunnelProxy smallint DEFAULT 0 NOT NULL, "+
		"ChatFontOverride smallint DEFAULT 0 NOT NULL, "+
		"ChatFontColorOverride smallint DEFAULT 0 NOT NULL, "+
		"PropSettings varchar(6000), "+
		"DisabledModules int DEFAULT 0 NOT NULL, "+
		"ProjectWorkDays smallint DEFAULT 0 NOT NULL, "+
		
		"MessageRecipientSharedAddressBookUserCode int DEFAULT 0 NOT NULL, " +
		
		"Group1EnableSound4 smallint DEFAULT 1 NOT NULL, " +
		"Group3EnableSound4 smallint DEFAULT 1 NOT NULL, " +
		"Group4EnableSound1 smallint DEFAULT 1 NOT NULL, " + 
		"Group4EnableSound2 smallint DEFAULT 1 NOT NULL, " +  
		"Group4EnableSound3 smallint DEFAULT 1 NOT NULL, " + 
		
		"HidePromptAddRecipientOnSend smallint DEFAULT 0 NOT NULL, " +
		"DefaultReadReceiptRequest smallint DEFAULT 0 NOT NULL, " +
		
		"EmptyTrashFlags smallint DEFAULT 0 NOT NULL, " +
		
		"CalendarOverlayOptions smallint DEFAULT 0 NOT NULL, " +
		"CalendarDayWeekEntryShowFlags smallint DEFAULT 0 NOT NULL, " +
		"CalendarAllDayEntryShowFlags smallint DEFAULT 0 NOT NULL, " +
		"CalendarMonthExpandRowHeight smallint DEFAULT 0 NOT NULL, " +
		
		"DefaultNoDueDateForTask smallint DEFAULT 1 NOT NULL, " +
		"MessageListTooltipType smallint DEFAULT 1 NOT NULL, " +
		
		"localLastModifiedDate TIMESTAMP )"
	};

	/**
	 * The order of calls matters: the base constructor receives the static arrays first, and the
	 * setters then adjust that configuration. All the configuration lives here, so every instance
	 * ends up identical, with the same names, queries, enabled state and key SELECT.
	 */
	UserSettingsTable()
	{
		// Passes "7.3" where the two category tables pass "6.3"; the value is only handed on to
		// SyncTable here.
		super(columnNames, createStatements, "7.3");
		// The display name is looked up with the same resource path and key that both category
		// tables use, so all three get the same localized string.
		setTableNames("UserSettings", LocaleUtils.getString("Resources/LocaleInfo", "SyncUsersTable"));
		// Both query slots are filled here, whereas the category tables pass null for the second;
		// the names are plain strings and are not resolved in this file.
		setQueries("GV_UVCSyncSelectUserSettings_630",
					"GV_UpdateUserPreferences_710");
		// The table starts disabled, like the other two tables. Unlike UserCategoryTable, push is
		// not switched off here, and createSyncer builds the same syncer whatever isPush is.
		setEnabled(false);

		// Receives a complete SELECT over the local table. Column order matters: LastModifiedDate
		// comes first and UserCode second, so readRowId's column 2 is UserCode when it is given
		// this query's result. The list is a subset of columnNames: CreatedDate,
		// LastUpdateServerID, PropSettings, DisabledModules, DefaultNoDueDateForTask and
		// MessageListTooltipType are not selected. The WHERE clause keeps only rows whose
		// localLastModifiedDate is later than the fixed literal; a NULL there compares as unknown
		// in SQL, so that row is left out. Any appended column needs a comma after the current
		// last one, and the leading space before FROM must stay.
		setKeyColumn(
				"SELECT " +
				"LastModifiedDate, " +
				"UserCode, " +		
				"LanguageLocale, " +
				"DateFormat, "+
				"DefaultProvince, " +
				"DefaultCountry, " +
				"DefaultPhoneTemplate, " +
				"DefaultPhoneCountryCode, " +
				"DefaultPhoneAreaCode, " +

"ThemeTemplate, " +
"AutoStartOnBoot, " +
"StartMinimizedOnBoot, " +
"StartMinimizedOnNormal, " +
"Group1EnableSound1, " +
"Group1EnableSound2, " +
"Group1EnableSound3, " +
"Group2EnableSound1, " +
"Group2EnableSound2, " +
"Group3EnableSound1, " +
"Group3EnableSound2," +
"Group3EnableSound3," +
"NativeNotifyFlag1, " +
"NativeNotifyFlag2, " +
"NativeNotifyFlag3, " +
"NativeNotifyFlag4, " +
"NativeNotifyFlag5, " +
"NativeNotifyFlag6, " +
"NativeNotifyFlag7, " +
"NativeNotifyFlag8, " +
"ShowEmotions, " +
"ShowChatTimeStamp, " +
"ChatTimeStampFormat, " +
"ScaleEmoticonsToFontSize, " +
"ChatFontValues, " +
"ChatFontSizeOverride, " +
"MessengerNudgeLevelAllowed, " +
"TableSpacing, " +

				"PollCategoryMask, " +
				"ReadNewMessageTimeout, " +
				"IdleTimeout, " +
				"MessengerRecentOnOffTimeOut, " +
				"SortContactsBy, " +
				"OnAwayDisableSounds, " +
				"OnAwayDisableNotifications, " +
				"OnBusyDisableSounds, " +
				"OnBusyDisableNotifications, " +
				"MessengerBusyWhenFullScreen, " +
				"MessengerShowDisplayPictureForOthers, " +
				"MessengerAutoStartWinks, " +
				"ShowLastChatConversation, " +
				"MessengerDefaultDisplayNameBy, "+
				"CalendarAM_PM, " +
				"CalendarWebAccess, " +
				"CalendarActiveDayStartHour, "+
				"CalendarActiveDayStartMin, "+
				"CalendarActiveDayEndHour, "+
				"CalendarActiveDayEndMin, "+
				"CalendarBorderType, "+
				"CalendarWeekStartDay, "+
				"CalendarFirstWeekOfYear, "+
				"CalendarHourDivisions,  "+
				"CalendarVisibleDays, "+
				
"CalendarDayWeekCellHeight, "+
"CalendarMonthSpanMultiDay, "+
"CalendarGradientType, "+

"CalendarDefaultCategoryType, "+
"CalendarDefaultShowSpaceAsForEvent, "+

				"TZEnable2, "+
				"TimeZone, "+
				"TimeZone2, "+
				"TZName, "+
				"TZName2, "+
"ContactBasicViewShowPanels, "+
"ContactDefaultType, "+
"TaskSendStatusForAssigned, "+
"NoteDefaultColor, "+
"ProjectShowToday, "+
"ProjectEntryColorStyle, "+
"FileRefreshDelay, "+
				"FileStoreFontSize, " +
				"ContactFontSize, "+
				"TaskFontSize, "+				
				"CalendarFontSize, "+
				"NoteFontSize, "+				
				"ProjectFontSize, "+				
				"MessengerListFontSize, " +
				"MessengerInboxFontSize, " +
				"CalendarMonthFontSize, "+
				"CalendarAvailableTimeFontSize, "+
				"CalendarTimeFontSize, "+
				
				"ContactColorValues, "+
				"CalendarColorValues, "+
				"TaskColorValues, "+
				"ProjectColorValues, "+
				"MessengerColorValues, "+
				"NoteColorValues, "+
				"FileStoreColorValues, "+
				
				"CalendarDefaultAlertType, "+
				"CalendarDefaultAlertTime, "+
				"TaskDefaultAlertType, "+
				"TaskDefaultAlertTime, "+
				"ProjectDefaultAlertType, "+
				"ProjectDefaultAlertTime, "+
				
				"ContactGridStyle, "+
				"TaskGridStyle, "+
				"CalendarGridStyle, "+
				"NoteGridStyle, "+
				"ProjectGridStyle, "+
				"MessengerGridStyle, "+
				"FileStoreGridStyle, "+
				"CalendarAvailableTimeGridStyle, "+
				
				"InfiniteProgressPanelType, "+
				"DictionaryLanguage, "+
				"DisableSpellCheck, "+
				
				"AutoMarkFilesAvailableOnServer, "+
				"AutoMarkFilesKeepInSync, "+
				"AutoDownloadFromServer, "+
				"MaxSimultaneousFileUploads, "+
				"CalendarShowCurrentTime, "+
				"EnableTabbedWindows, "+
				
				"MessageRichTextTypeFlags, "+
				"MessageRichTextDefaultFont, "+
				"DefaultEmailAccountCode, "+
				"ShowMessageNoSubjectWarning, "+
				"CalendarShowTaskType, "+
				"CalendarShowTaskOptions, "+
				"TaskDefaultStatus, "+
				"ProjectDefaultStatus, "+
				
				"FileTransferDisableTunnelProxy, "+
				"ChatFontOverride, "+
				"ChatFontColorOverride, "+
				
				"ProjectWorkDays, "+
				"MessageRecipientSharedAddressBookUserCode, "+
				"Group1EnableSound4, "+
				"Group3EnableSound4, "+
				"Group4EnableSound1, "+
				"Group4EnableSound2, "+
				"Group4EnableSound3, "+
				
				"HidePromptAddRecipientOnSend, " +
				"DefaultReadReceiptRequest, " +
				
				"EmptyTrashFlags, " +
				
				"CalendarOverlayOptions, " +
				"CalendarDayWeekEntryShowFlags, " +
				"CalendarAllDayEntryShowFlags, " +
				"CalendarMonthExpandRowHeight"+
				
				" FROM UserSettings WHERE localLastModifiedDate > '2000-1-1 00:00:00'"
				);
				
	}

	/**
	 * Names the column that ties a row to its user. Here it is also the primary key and the first
	 * entry of columnNames, so the local table holds at most one settings row per user.
	 */
	@Override
	public String getUserCodeColumn()
	{
		return "UserCode";
	}

	/**
	 * Ignores isPush and returns a new UserSettingsRecordSet on each call, so push and pull use
	 * identical column handling and share no syncer state between calls.
	 */
	@Override
	public TableSyncer createSyncer(boolean isPush)
	{
		// Passes the full columnNames array, not the narrower key SELECT list, so the syncer's
		// field indices follow columnNames order; the table itself becomes the syncer's owner
		// field.
		return new UserSettingsRecordSet(this, columnNames);
	}
}
