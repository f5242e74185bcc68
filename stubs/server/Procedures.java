package server;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the program's server: the remote procedures it starts with (stored in the table
 * StandInProcedures; more can be added there). Parameters are ?1, ?2, ... in the order the client
 * sets them; @USERCODE is the signed-in user. Where the client itself holds the same query for its
 * local cache (UserPreferencesQuery, run when it works offline), that query is used as it stands,
 * with its user-code parameter bound to @USERCODE, so the columns come in the order the client
 * reads them.
 */
final class Procedures {
	private Procedures() {
	}

	/** name, SQL */
	static final String[][] DEFINITIONS = {
		// WebDev.loadThemes: file, type
		{"GV_SelectUserThemes_2", "SELECT FilePath, ThemeType FROM StandInUserThemes WHERE UserCode = @USERCODE"},
		// LoginPanel: (short 0, status)
		{"GV_UpdateOnlineStatus_731", "UPDATE Users SET UserStatus = ?2 WHERE Code = @USERCODE"},
		// UserPreferencesQuery TYPE_CHAT_CONTACT_SETTINGS: (short 0, short type)
		{"GV_SelectUserChatContactSettings_800", "SELECT ContactUserCode, Type, FolderCode, TextValue, UserCode FROM User_ChatContactSettings"
				+ " WHERE UserCode = @USERCODE AND (?2 = 0 OR Type = ?2)"},
		// MessengerService.getUserInfoData: (short 0) -> the user's chat contacts: code, contact user, display name, login
		// name, (short, short, boolean), caps flags (bit 0: show the contact's own names), (short, short, int, short),
		// first name, last name. The contacts are the user's User_ChatContactPermissions rows but his own.
		{"GV_SelectUserChatContactsByUser_300", "SELECT p.Code, p.ContactUserCode, COALESCE(p.DisplayName, u.Handle), u.UserID, p.Status,"
				+ " p.ArchiveHistory, p.isBlocked <> 0, p.DisplayNameFlag, p.ContactABModuleAccess, p.ContactInboxModuleAccess,"
				+ " p.PermissionsGroupCode, p.ContactCalendarModuleAccess, c.Name, c.SurName FROM User_ChatContactPermissions p"
				+ " JOIN Users u ON u.Code = p.ContactUserCode LEFT JOIN UserContact c ON c.TableRef = 1 AND c.TableRefCode = p.ContactUserCode"
				+ " WHERE p.UserCode = @USERCODE AND p.ContactUserCode <> @USERCODE ORDER BY u.Handle"},
		// SharePermissionsPanel.saveToDatabase: (short 5, then ContactAccessRecord.setParamValues: code, user, contact user,
		// personal, home, business detail access, description, status, calendar, address book, task, note, taboo, project,
		// inbox access) -> the user's own permission row updated
		{"GV_UserChatContact_380", "UPDATE User_ChatContactPermissions SET ContactPersonalDetailAccess = ?5, ContactHomeDetailAccess = ?6,"
				+ " ContactBusinessDetailAccess = ?7, Description = ?8, Status = ?9, ContactCalendarModuleAccess = ?10,"
				+ " ContactABModuleAccess = ?11, ContactTaskModuleAccess = ?12, ContactNoteModuleAccess = ?13, ContactTabooModuleAccess = ?14,"
				+ " ContactProjectModuleAccess = ?15, ContactInboxModuleAccess = ?16, LastModifiedDate = CURRENT_TIMESTAMP"
				+ " WHERE Code = ?2 AND UserCode = @USERCODE"},
		// UserPreferencesQuery.updateUserChatContactSettings: (short 0, user, contact user, folder, short type, text) -> one
		// row per user, contact, folder and type
		{"GV_UserChatContactSettings_320", "MERGE INTO User_ChatContactSettings (Code, UserCode, ContactUserCode, Type, FolderCode, TextValue,"
				+ " CreatedDate, LastModifiedDate) KEY (UserCode, ContactUserCode, Type, FolderCode) VALUES (COALESCE((SELECT Code FROM"
				+ " User_ChatContactSettings WHERE UserCode = @USERCODE AND ContactUserCode = ?3 AND Type = ?5 AND FolderCode = ?4),"
				+ " (SELECT COALESCE(MAX(Code), 0) + 1 FROM User_ChatContactSettings)), @USERCODE, ?3, ?5, ?4, ?6, CURRENT_TIMESTAMP,"
				+ " CURRENT_TIMESTAMP)"},
		// AttachmentSaver.fetchAttachment (a user's file requested by another user): (short 5, requester, header's
		// table ref, attachment, short 0, 0) -> the user's own attachment with its local file link, in the 20 columns
		// FileAttachmentUtils.parseAttachmentRow reads (link type, link time = the link's file version and bit flags, as
		// refreshLocalFileLinks reads them)
		{"GV_SelectFileAttachments_550", "SELECT f.Code, f.TableRef, f.TableRefCode, f.UserCode, f.Description, f.FileName, f.FileSize,"
				+ " f.FileVersionStamp, f.Status, f.Private <> 0, f.PermissionType, f.AccessType, f.FileVersionStamp, f.LastModifiedDate,"
				+ " l.FilePath, CAST(l.FileVersion AS int), CAST(l.BitFlags AS int), 0, f.ServerFileVersionStamp, 0 FROM FileAttachments f"
				+ " JOIN FileAttachmentLocalFileLinks l ON l.FileAttachmentCode = f.Code AND l.UserCode = @USERCODE"
				+ " WHERE ?1 = 5 AND f.TableRef = ?3 AND f.Code = ?4 AND f.UserCode = @USERCODE"},
		// UserPreferences.getFilesForUpload: (short 0, user, local machine) -> the user's files marked to be kept on the
		// server (a server provider) whose copy there is missing or older than the file, in parseAttachmentRow's columns
		{"GV_SelectFileAttachmentsForUploadToServer_560", "SELECT Code, TableRef, TableRefCode, UserCode, Description, FileName, FileSize,"
				+ " FileVersionStamp, Status, Private <> 0, PermissionType, AccessType, FileVersionStamp, LastModifiedDate, NULL, 0, 0,"
				+ " ServerProviderUserCode, ServerFileVersionStamp, 0 FROM FileAttachments WHERE UserCode = @USERCODE AND Status < 128"
				+ " AND ServerProviderUserCode <> 0 AND (ServerFileVersionStamp IS NULL OR ServerFileVersionStamp < FileVersionStamp)"},
		// TransferCompletion (a download saved): (short 0, 0, attachment, user, file date, short status, short access type
		// (64: from the file store, 0: from its owner)) -> a new row; FromUserCode is the attachment's owner
		{"GV_FileAttachmentTransferDetails_370", "INSERT INTO FileAttachmentTransferDetails (Code, FileAttachmentCode, UserCode, FromUserCode,"
				+ " FileVersionStamp, Status, AccessType, CreatedDate, LastModifiedDate) SELECT (SELECT COALESCE(MAX(Code), 0) + 1 FROM"
				+ " FileAttachmentTransferDetails), ?3, ?4, COALESCE((SELECT MAX(UserCode) FROM FileAttachments WHERE Code = ?3), 0), ?5, ?6, ?7,"
				+ " CURRENT_TIMESTAMP, CURRENT_TIMESTAMP FROM DUAL"},
		// LocalTableManager.initLastSyncDateOverride: (short 0, user, local machine) -> table, user, last sync, last modified
		{"GV_SelectUserTableLastSyncOverride_630", "SELECT TableName, UserCode, LastSyncDateStamp, LastSyncLastModifiedDate"
				+ " FROM StandInTableLastSyncOverride WHERE UserCode = @USERCODE"},
		// LocalTableManager.updateLastSyncRecord: (short 0, user, machine, table, data owner, last sync, last modified)
		{"GV_UpdateUserTableLastSync_630", "MERGE INTO StandInTableLastSync (UserCode, MachineCode, TableName, DataUserCode, LastSyncDateStamp,"
				+ " LastSyncLastModifiedDate) KEY (UserCode, MachineCode, TableName, DataUserCode) VALUES (@USERCODE, ?3, ?4, ?5, ?6, ?7)"},
		// WebDev.checkPendingPolls: (mode, language, 0, 65535) -> id, subject, date, destination, sender, sender name,
		// class code, URL, poll class, min version, max version, read
		{"GV_SelectUserPolls_2", "SELECT PollID, Subject, PollDate, DestinationCode, SenderCode, SenderName, ClassCode, Url, PollClassName,"
				+ " MinVersion, MaxVersion, ReadFlag FROM StandInPolls WHERE (DestinationCode = @USERCODE OR DestinationCode = 0)"
				+ " AND (Language = ?2 OR Language = 0) ORDER BY PollID"},
		// ServerPreferenceData: (short 0, user, file, sub key) -> user, file, settings text
		{"GV_SelectUserAppSettings_730", "SELECT UserCode, FileName, SettingsText FROM StandInUserAppSettings"
				+ " WHERE UserCode = @USERCODE AND FileName = ?3 AND SubKey = ?4"},
		// ServerPreferenceData: (short 0, user, file, sub key, settings text)
		{"GV_UserAppSettings_730", "MERGE INTO StandInUserAppSettings (UserCode, FileName, SubKey, SettingsText) KEY (UserCode, FileName, SubKey)"
				+ " VALUES (@USERCODE, ?3, ?4, ?5)"},
		// UserPreferencesQuery: (short 0, property settings)
		{"GV_UpdateUserPropertySettings_510", "UPDATE UserSettings SET PropSettings = ?2, LastModifiedDate = CURRENT_TIMESTAMP WHERE UserCode = @USERCODE"},
		// UserPreferencesQuery.updateUserLocalMachine: (short 0, old machine id, machine id, computer name, stats, now)
		// -> the machine's code, last archive date
		{"GV_UserLocalMachine_470", "UPDATE User_LocalMachine SET ComputerName = ?4, LastLogonDate = ?6, LastModifiedDate = CURRENT_TIMESTAMP"
				+ " WHERE UserCode = @USERCODE AND MachineID = ?3;\n"
				+ "INSERT INTO User_LocalMachine (Code, UserCode, MachineID, ComputerName, LastLogonDate, CreatedDate, LastModifiedDate)"
				+ " SELECT (SELECT COALESCE(MAX(Code), 0) + 1 FROM User_LocalMachine), @USERCODE, ?3, ?4, ?6, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP"
				+ " FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM User_LocalMachine WHERE UserCode = @USERCODE AND MachineID = ?3);\n"
				+ "SELECT Code, LastArchiveDate FROM User_LocalMachine WHERE UserCode = @USERCODE AND MachineID = ?3"},
		// UserPreferencesQuery: (short 0, machine code, backup file) -> the last archive date
		{"GV_UpdateUserLocalMachineLastArchiveDate_520", "UPDATE User_LocalMachine SET LastArchiveDate = CURRENT_TIMESTAMP,"
				+ " LastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ?2 AND UserCode = @USERCODE;\n"
				+ "SELECT LastArchiveDate FROM User_LocalMachine WHERE Code = ?2"},
		// EmailProcedures MODE_ACCOUNTS: (short 0, account (0 = all), user, folder) -> the user's e-mail accounts in the
		// 59 columns EmailAccount.loadFromResultSet reads, each field from the User_EmailAccounts column it stands for:
		// code, user, type, name, logon name (UserName), personal name (EmailName), address, reply address, organization,
		// provider, incoming server, password, enabled, was enabled, poll minutes (SyncPeriod), outgoing server and
		// password, leave on server, delete after send, incoming port, SSL, outgoing port, TLS (OutgoingUseSSL), auth
		// (OutgoingServerLoginType), retries, timeout (ConnectionTimeout), log level, poll seconds, sort order,
		// subfolder (DefaultAttachmentFolder), use signature, notify (ReturnReceiptFlags), folder id, flags (Status),
		// folder name, expiry, timeout ms, permissions, auto connect, errors, last updated, state, then sent count,
		// inbox, received count, sent, drafts, deleted count, trash, draft count, spam folders, mail access, valid
		// from/until, tokens, access flags, quota used/limit. NULL where the table has no column for the field.
		{"GV_SelectUserEmailAccounts_730", "SELECT Code, UserCode, AccountType, Name, UserName, EmailName, EmailAddress,"
				+ " ReplyEmailAddress, Organization, NULL, IncomingServerAddress, UserPassword, NULL, NULL, SyncPeriod,"
				+ " OutgoingServerAddress, OutgoingServerUserPassword, LeaveCopyOnServer, NULL, IncomingServerPort, IncomingUseSSL,"
				+ " OutgoingServerPort, OutgoingUseSSL, OutgoingServerLoginType, NULL, ConnectionTimeout, NULL, NULL, NULL,"
				+ " DefaultAttachmentFolder, ApplySignature, ReturnReceiptFlags, NULL, Status, NULL, NULL, NULL, NULL, NULL, NULL,"
				+ " LastModifiedDate, NULL, NULL, NULL, NULL, SentItemsFolderPath, DraftFolderPath, NULL, DeletedItemsFolderPath,"
				+ " NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL FROM User_EmailAccounts"
				+ " WHERE UserCode = @USERCODE AND (?2 = 0 OR Code = ?2) ORDER BY Code"},
		// UserPreferencesQuery.addUpdateUserModule: (short 0, module, enabled, short tab position) -> a date row; one row
		// per module and user (the local cache keys it so too)
		{"GV_UserModules_370", "MERGE INTO UserModules (Code, UserCode, Enabled, TabPosition, CreatedDate, LastModifiedDate)"
				+ " KEY (Code, UserCode) VALUES (?2, @USERCODE, ?3, ?4, COALESCE((SELECT CreatedDate FROM UserModules"
				+ " WHERE Code = ?2 AND UserCode = @USERCODE), CURRENT_TIMESTAMP), CURRENT_TIMESTAMP);\n"
				+ "SELECT LastModifiedDate FROM UserModules WHERE Code = ?2 AND UserCode = @USERCODE"},
		// PublicProfilePanel.loadProfile: (short 0) -> show name, handle, email, partial name
		{"GV_SelectUserPublicProfile_650", "SELECT PublicProfileFlag1 <> 0, PublicProfileFlag2 <> 0, PublicProfileFlag3 <> 0,"
				+ " PublicProfileFlag4 <> 0 FROM Users WHERE Code = @USERCODE"},
		// ProfileSaveTask: (show name, handle, email, partial name), the same four in the same order
		{"GV_UpdateUVPublicProfile_510", "UPDATE Users SET PublicProfileFlag1 = ?1, PublicProfileFlag2 = ?2, PublicProfileFlag3 = ?3,"
				+ " PublicProfileFlag4 = ?4 WHERE Code = @USERCODE"},
		// UserPreferences.updatePublicProfile: (short 0, handle, short alert flags, alert address, alert address 2), the
		// columns GV_SelectUser_320 reads them from
		{"GV_UpdateUserPublicProfile_320", "UPDATE Users SET Handle = ?2, AlertFlags = ?3, AlertAddress = ?4, AlertAddress2 = ?5"
				+ " WHERE Code = @USERCODE"},
		// TemplateSaveTask: (short 0, user, short module (the template's table ref), template text); one template per
		// user and table ref, as GV_SelectUserCustomFieldsTemplates_800 reads them back
		{"GV_UserCustomFieldsTemplate_320", "UPDATE UserCustomFieldsTemplate SET CustomFieldsTemplate = ?4, LastModifiedDate = CURRENT_TIMESTAMP"
				+ " WHERE UserCode = @USERCODE AND TableRef = ?3;\n"
				+ "INSERT INTO UserCustomFieldsTemplate (Code, UserCode, TableRef, CustomFieldsTemplate, CreatedDate, LastModifiedDate)"
				+ " SELECT (SELECT COALESCE(MAX(Code), 0) + 1 FROM UserCustomFieldsTemplate), @USERCODE, ?3, ?4, CURRENT_TIMESTAMP,"
				+ " CURRENT_TIMESTAMP FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM UserCustomFieldsTemplate WHERE UserCode = @USERCODE"
				+ " AND TableRef = ?3)"},
		// FollowUpQuery.saveFollowUp: (short 0 new / 1 existing, code, short table ref, table ref code, user, short flag,
		// message, date, then the reminder: alert code, short type, date, mobile flag, mobile address, e-mail flag,
		// e-mail address, message flag, short time zone, short offset) -> the follow-up's code, its update date. Table
		// ref 0 is the contact's own follow-up (on its Contact row), others a FollowUp row; a reminder with a type is
		// the record's Alert row.
		{"GV_UpdateFollowUpFlag_810", "UPDATE Contact SET FollowUpFlag = ?6, FollowUpMessage = ?7, FollowUpDate = ?8,"
				+ " LastModifiedDate = CURRENT_TIMESTAMP WHERE ?3 = 0 AND Code = ?4 AND TableRefCode = ?5;\n"
				+ "UPDATE FollowUp SET FollowUpFlag = ?6, FollowUpMessage = ?7, FollowUpDate = ?8, LastModifiedDate = CURRENT_TIMESTAMP"
				+ " WHERE ?3 <> 0 AND TableRef = ?3 AND TableRefCode = ?4 AND UserCode = ?5;\n"
				+ "INSERT INTO FollowUp (Code, TableRef, TableRefCode, UserCode, FollowUpFlag, FollowUpMessage, FollowUpDate, CreatedDate,"
				+ " LastModifiedDate) SELECT (SELECT COALESCE(MAX(Code), 0) + 1 FROM FollowUp), ?3, ?4, ?5, ?6, ?7, ?8, CURRENT_TIMESTAMP,"
				+ " CURRENT_TIMESTAMP FROM DUAL WHERE ?3 <> 0 AND NOT EXISTS (SELECT 1 FROM FollowUp WHERE TableRef = ?3"
				+ " AND TableRefCode = ?4 AND UserCode = ?5);\n"
				+ "UPDATE Alert SET AlertType = ?10, AlertDate = ?11, MobileFlag = ?12, MobileAddress = ?13, EmailFlag = ?14,"
				+ " EmailAddress = ?15, UVCMessageFlag = ?16, TimeZoneID = ?17, TimeZoneOffset = ?18, LastModifiedDate = CURRENT_TIMESTAMP"
				+ " WHERE ?9 <> 0 AND Code = ?9;\n"
				+ "INSERT INTO Alert (Code, TableRef, TableRefCode, UserCode, AlertType, AlertDate, MobileFlag, MobileAddress, EmailFlag,"
				+ " EmailAddress, UVCMessageFlag, TimeZoneID, TimeZoneOffset, CreatedDate, LastModifiedDate)"
				+ " SELECT (SELECT COALESCE(MAX(Code), 0) + 1 FROM Alert), ?3, ?4, ?5, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17, ?18,"
				+ " CURRENT_TIMESTAMP, CURRENT_TIMESTAMP FROM DUAL WHERE ?9 = 0 AND ?10 <> 0;\n"
				+ "SELECT CASE WHEN ?3 = 0 THEN ?4 ELSE (SELECT Code FROM FollowUp WHERE TableRef = ?3 AND TableRefCode = ?4"
				+ " AND UserCode = ?5) END, CURRENT_TIMESTAMP FROM DUAL"},
		// UserPreferencesQuery.addUpdateGroup: (short 0 add / 1 update, then FolderRecord's columns: code, user, tree
		// parent, short record type, short type, description, URL, private, publish, short publish category, short
		// permission type, short index, short status, relative path, user name, password, sync, short flags, permissions
		// group) -> an add answers the new folder's code; a permissions group of 0 is the folder's own
		{"GV_Groups_790", "UPDATE Groups SET TreeParent = ?4, RecordType = ?5, Type = ?6, Description = ?7, URL = ?8, Private = ?9,"
				+ " PublishToPublic = ?10, PublishCategory = ?11, PermissionType = ?12, IndexOffset = ?13, Status = ?14, RelativePath = ?15,"
				+ " UserName = ?16, UserPassword = ?17, EnableSync = ?18, BitFlags = ?19, PermissionsGroupCode = ?20,"
				+ " LastModifiedDate = CURRENT_TIMESTAMP WHERE ?1 = 1 AND Code = ?2 AND UserCode = @USERCODE;\n"
				+ "INSERT INTO Groups (Code, UserCode, TreeParent, RecordType, Type, Description, URL, Private, PublishToPublic,"
				+ " PublishCategory, PermissionType, IndexOffset, Status, RelativePath, UserName, UserPassword, EnableSync, BitFlags,"
				+ " PermissionsGroupCode, CreatedDate, LastModifiedDate) SELECT (SELECT COALESCE(MAX(Code), 0) + 1 FROM Groups), @USERCODE,"
				+ " ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12, ?13, ?14, ?15, ?16, ?17, ?18, ?19, CASE WHEN ?20 = 0"
				+ " THEN (SELECT COALESCE(MAX(Code), 0) + 1 FROM Groups) ELSE ?20 END, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP FROM DUAL"
				+ " WHERE ?1 = 0;\n"
				+ "SELECT CASE WHEN ?1 = 0 THEN (SELECT MAX(Code) FROM Groups WHERE UserCode = @USERCODE) ELSE ?2 END FROM DUAL"},
		// BlobAttachmentQuery: (short object code, table ref, table ref codes "1,2,...", user) -> code, table ref code,
		// object type, data, flags, as its own query on the local cache (table ref 0: the user's own rows only)
		{"GV_SelectBlobAttachments_750", "SELECT Code, TableRefCode, ObjectType, ObjectData, BitFlags FROM BlobAttachments"
				+ " WHERE TableRef = ?2 AND POSITION(',' || TableRefCode || ',', ',' || REPLACE(?3, ' ', '') || ',') > 0"
				+ " AND (?2 <> 0 OR UserCode = ?4)"},
		// UserAccountUsage.loadCounts: (short 0, user) -> count, limit, licence type; the user's items of each kind
		// not deleted: received (1) and sent (2) messages, contacts (4), tasks (6), appointments (8), notes (9); the
		// stand-in holds no posts (10) or projects (15); type 0 carries the limit of all items together
		{"GV_SelectUserAccountMaintenance_301", "SELECT CAST(CASE LicenseType"
				+ " WHEN 1 THEN (SELECT COUNT(*) FROM User_Messages WHERE UserCode = ?2 AND ToUserCode = ?2 AND StatusDeleted2 = 0)"
				+ " WHEN 2 THEN (SELECT COUNT(*) FROM User_Messages WHERE UserCode = ?2 AND FromUserCode = ?2 AND StatusDeleted1 = 0)"
				+ " WHEN 4 THEN (SELECT COUNT(*) FROM Contact WHERE TableRefCode = ?2 AND Status < 128)"
				+ " WHEN 6 THEN (SELECT COUNT(*) FROM Task WHERE UserCode = ?2 AND bDeleted < 128)"
				+ " WHEN 8 THEN (SELECT COUNT(*) FROM Appointment WHERE UserCode = ?2 AND bDeleted < 128)"
				+ " WHEN 9 THEN (SELECT COUNT(*) FROM Notes WHERE UserCode = ?2 AND Status < 128) ELSE 0 END AS INT), ItemLimit, LicenseType"
				+ " FROM StandInAccountLimits WHERE LicenseType < 100 ORDER BY LicenseType"},
		// UserAccountUsage.loadFileStoreUsage: (short 0, user) -> quota MB, file limit MB, used bytes, type-100 file
		// limit MB; used = the user's files that have a copy on the server
		{"GV_SelectUserAccountMaintenanceFileStore_560", "SELECT ItemLimit, FileLimitMB, CAST((SELECT COALESCE(SUM(FileSize), 0)"
				+ " FROM FileAttachments WHERE UserCode = ?2 AND ServerFileVersionStamp IS NOT NULL AND Status < 128) AS BIGINT),"
				+ " LargeFileLimitMB FROM StandInAccountLimits WHERE LicenseType = 100"},
		// MessageCleanup.deleteArchivedMessages: (short 0, user, kinds (bit n = licence type n), months (0 = any age))
		// deletes the signed-in user's items of those kinds older than that, as the client's sync reads a deletion:
		// the recipient's or the sender's deleted flag of a message, Status or bDeleted 128 and up for the others
		{"GV_DeleteUserAccountMaintenance_301", "UPDATE User_Messages SET StatusDeleted2 = 1, LastModifiedDate = CURRENT_TIMESTAMP"
				+ " WHERE BITAND(?3, 2) <> 0 AND UserCode = @USERCODE AND ToUserCode = @USERCODE AND StatusDeleted2 = 0"
				+ " AND (?4 = 0 OR MessageDate < DATEADD('MONTH', -?4, CURRENT_TIMESTAMP));\n"
				+ "UPDATE User_Messages SET StatusDeleted1 = 1, LastModifiedDate = CURRENT_TIMESTAMP"
				+ " WHERE BITAND(?3, 4) <> 0 AND UserCode = @USERCODE AND FromUserCode = @USERCODE AND StatusDeleted1 = 0"
				+ " AND (?4 = 0 OR MessageDate < DATEADD('MONTH', -?4, CURRENT_TIMESTAMP));\n"
				+ "UPDATE Contact SET Status = Status + 128, LastModifiedDate = CURRENT_TIMESTAMP WHERE BITAND(?3, 16) <> 0"
				+ " AND TableRefCode = @USERCODE AND Status < 128 AND (?4 = 0 OR CreatedDate < DATEADD('MONTH', -?4, CURRENT_TIMESTAMP));\n"
				+ "UPDATE Task SET bDeleted = 128, LastModifiedDate = CURRENT_TIMESTAMP WHERE BITAND(?3, 64) <> 0"
				+ " AND UserCode = @USERCODE AND bDeleted < 128 AND (?4 = 0 OR CreatedDate < DATEADD('MONTH', -?4, CURRENT_TIMESTAMP));\n"
				+ "UPDATE Appointment SET bDeleted = 128, LastModifiedDate = CURRENT_TIMESTAMP WHERE BITAND(?3, 256) <> 0"
				+ " AND UserCode = @USERCODE AND bDeleted < 128 AND (?4 = 0 OR CreatedDate < DATEADD('MONTH', -?4, CURRENT_TIMESTAMP));\n"
				+ "UPDATE Notes SET Status = Status + 128, LastModifiedDate = CURRENT_TIMESTAMP WHERE BITAND(?3, 512) <> 0"
				+ " AND UserCode = @USERCODE AND Status < 128 AND (?4 = 0 OR CreatedDate < DATEADD('MONTH', -?4, CURRENT_TIMESTAMP))"},
	};

	/**
	 * Procedures whose query is the client's own (UserPreferencesQuery.queries[index]): name, index,
	 * what each of its '?' stands for in the call (in the order the client's getOfflineResult sets
	 * the parameters), and for TYPE_GROUPS the words it replaces before preparing the query.
	 */
	static final Object[][] CLIENT_QUERIES = {
		{"GV_SelectUserModules_370", 1, new String[] {"@USERCODE"}},
		// (short 2, user, short tableRef)
		{"GV_SelectUserCustomFieldsTemplates_800", 2, new String[] {"?2", "?3", "?3", "?3", "?3"}},
		// (short recordType, user, null)
		{"GV_SelectGroups_550", 4, new String[0], "serverUserCodeParam", "@USERCODE", "recordTypeParam", "?1", "userCodeParam", "?2"},
		// (group, user, null)
		{"GV_SelectGroupPermissions_730", 5, new String[] {"?2", "?1"}},
		{"GV_SelectUser_320", 6, new String[] {"@USERCODE"}},
		{"GV_SelectUserWorkGroups", 7, new String[] {"@USERCODE"}},
		{"GV_SelectUserCompany_550", 8, new String[] {"@USERCODE"}},
		// (short 0, user, contact, null)
		{"GV_SelectAllGroupPermissions_550", 9, new String[] {"?2", "?3"}},
	};

	/** All definitions; the client queries are taken from the client class when it is built. */
	static List<String[]> all() {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] d : DEFINITIONS)
			list.add(d);
		String[] queries = null;
		try {
			Field f = Class.forName("app.attachments.UserPreferencesQuery").getDeclaredField("queries");
			f.setAccessible(true);
			queries = (String[]) f.get(null);
		} catch (Throwable e) {
			System.err.println("Stand-in server: the client's UserPreferencesQuery is not available, "
					+ "so its procedures are not defined: " + e);
		}
		if (queries != null)
			for (Object[] q : CLIENT_QUERIES)
				list.add(new String[] {(String) q[0], bind(queries[(Integer) q[1]], (String[]) q[2], q)});
		String[] fields = (String[]) clientField("app.contacts.UserPreferences", "aUserFields");
		String localChanges = localChangesQuery("UserSettings");
		if (fields != null && localChanges != null)
			list.add(new String[] {"GV_UpdateUserPreferences_800", updateUserPreferences(fields, localChanges)});
		// FollowUpQuery by date range: (short search type, user, from, to) -> its own UNION of the user's flagged
		// messages and contacts (user, from, from, to for each half)
		String[] followUps = (String[]) clientField("app.followup2.FollowUpQuery", "userFollowUpQueries");
		if (followUps != null)
			list.add(new String[] {"GV_SelectUserFollowUps_760", bind(followUps[0] + " UNION ALL " + followUps[1],
					new String[] {"?2", "?3", "?3", "?4", "?2", "?3", "?3", "?4"}, new Object[0])});
		// FollowUpQuery by code: (short search type, table ref code, short table ref, code, user) -> its own query for the
		// search type (0: the contact's follow-up on its Contact row, bound (code, user); else the FollowUp row, bound
		// (type, table ref code, type, code, table ref, user))
		String[] byCode = (String[]) clientField("app.followup2.FollowUpQuery", "sqlQueries");
		if (byCode != null)
			list.add(new String[] {"GV_SelectFollowUp_410", bind(byCode[0], new String[] {"?4", "?5"}, new Object[0]) + " AND ?1 = 0 UNION ALL "
					+ bind(byCode[1], new String[] {"?1", "?2", "?1", "?4", "?3", "?5"}, new Object[0]) + " AND ?1 <> 0"});
		// FileAttachmentQuery by table ref (AttachmentPanel.queryAttachments before the local tables are synced): (short
		// kind (1: the record's files, 2: all, 3: one file), user, short table ref, record or file code, short, user) ->
		// the client's own query of the local cache for that table ref, after the request of mode 5 above
		String[] attachments = (String[]) clientField("app.attachments.FileAttachmentsDb", "selectQueries");
		for (int i = 0; i < list.size() && attachments != null; i++)
			if (list.get(i)[0].equals("GV_SelectFileAttachments_550"))
				for (int ref = 0; ref <= 5; ref++)
					if (attachments[ref].length() > 0)
						list.set(i, new String[] {list.get(i)[0], list.get(i)[1] + " UNION ALL " + bind(attachments[ref], new String[0], new Object[] {null,
								null, null, "serverUserCodeParam", "@USERCODE", "procTypeParam", "?1", "tableRefCodeParam", "?4", "userCodeParam", "?2"}).replace(" UNION ", " AND ?1 <> 5 AND ?3 = " + ref + " UNION ")
								+ " AND ?1 <> 5 AND ?3 = " + ref}); // each half of a query that is a UNION
		// FileAttachmentQuery by local path: (short kind, user (309375 for the file service's links), local machine,
		// attachment codes "1,2,...") -> the client's own query of the local cache, the codes' list bound as one value
		if (attachments != null) {
			String[] links = (String[]) clientField("app.attachments.FileAttachmentsDb", "localLinkQueries");
			list.add(new String[] {"GV_SelectFileAttachmentLocalFileLinks_470", bind(links[0], new String[] {"?2", "?3", "?3"}, new Object[0]).replace(
					"FileAttachmentCode IN (fileAttachmentCodeParam)", "POSITION(',' || FileAttachmentCode || ',', ',' || REPLACE(?4, ' ', '') || ',') > 0")});
		}
		// ContactLinkQuery: (short link direction, short table ref, table ref code, user) -> its own query on the local
		// cache for the direction (0: the record's links and their target contacts, else the links pointing at the
		// contact and their sources), bound (table ref, user, table ref code)
		String[] links = (String[]) clientField("app.attachments.ContactLinkQuery", "queryTexts");
		if (links != null) {
			String[] params = {"?2", "@USERCODE", "?3"};
			list.add(new String[] {"GV_SelectContactLinks_301", bind(links[0], params, new Object[0]) + " AND ?1 = 0 UNION ALL "
					+ bind(links[1], params, new Object[0]) + " AND ?1 <> 0"});
		}
		// AddressBookService.getContacts (the address book without the local cache): (user, short 1) -> code, record type,
		// title, first, middle and last name, nick name, company, creator, bit flags (ContactInfoData's), four flags,
		// e-mail, link type; the rows of the client's own ContactQuery (its joins and condition, bound to the user)
		String contacts = (String) clientField("contacts.ContactQuery", "sqlQuery");
		if (contacts != null)
			list.add(new String[] {"GV_SelectUserContactsNoAddress_301", "SELECT Contact.Code, Contact.RecordType, Contact.Title, Contact.Name,"
					+ " Contact.MiddleName, Contact.Surname, Contact.NickName, Contact.Company, Contact.CreatedUserCode, Contact.BitFlags, FALSE, FALSE,"
					+ " FALSE, FALSE, A1.Email, 0" + bind(contacts.substring(contacts.indexOf(" FROM Contact")), new String[] {"?1"}, new Object[0])});
		return list;
	}

	/** A static field of a client class, or null (logged) when the class is not built. */
	private static Object clientField(String className, String name) {
		try {
			Field f = Class.forName(className).getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (Throwable e) {
			System.err.println("Stand-in server: " + className + "." + name + " is not available, "
					+ "so the procedures built from it are not defined: " + e);
			return null;
		}
	}

	/**
	 * GV_UpdateUserPreferences_800 has two callers: UserPreferencesQuery.updateUserPreferences (short
	 * 0, then UserPreferences.setParamValues: the user code and the settings in the order of its
	 * column list aUserFields; the 159 parameters' rest stays unset) and the upload of settings
	 * changed offline (SyncDatabaseObject: the action, then the UserSettings table's local-changes
	 * query after its first column, which puts more columns in another order). The first parameter
	 * after aUserFields' values tells them apart: unset (NULL) in the first call, a NOT NULL column
	 * in the second.
	 */
	private static String updateUserPreferences(String[] fields, String localChangesQuery) {
		String guard = "?" + (fields.length + 2);
		StringBuilder sql = new StringBuilder("UPDATE UserSettings SET LastModifiedDate = CURRENT_TIMESTAMP");
		for (int i = 1; i < fields.length; i++)
			sql.append(", ").append(fields[i]).append(" = ?").append(i + 2);
		sql.append(" WHERE UserCode = @USERCODE AND ").append(guard).append(" IS NULL;\n");
		String upper = localChangesQuery.toUpperCase();
		String[] columns = localChangesQuery.substring(upper.indexOf("SELECT ") + 7, upper.indexOf(" FROM ")).split(",");
		sql.append("UPDATE UserSettings SET LastModifiedDate = CURRENT_TIMESTAMP");
		for (int c = 2; c < columns.length; c++)
			sql.append(", ").append(columns[c].trim()).append(" = ?").append(c + 1);
		return sql.append(" WHERE UserCode = @USERCODE AND ").append(guard).append(" IS NOT NULL").toString();
	}

	/** The local-changes query of the client's sync table of that name, or null. */
	private static String localChangesQuery(String tableName) {
		try {
			for (Object table : (Object[]) Class.forName("app.sync.tables.TaskTableList").getMethod("allTables").invoke(null))
				if (tableName.equals(table.getClass().getMethod("getTableName").invoke(table)))
					return (String) table.getClass().getMethod("getLocalChangesQuery").invoke(table);
		} catch (Throwable e) {
			System.err.println("Stand-in server: the client's sync table " + tableName + " is not available: " + e);
		}
		return null;
	}

	private static String bind(String sql, String[] params, Object[] q) {
		StringBuilder sb = new StringBuilder();
		int next = 0;
		for (char ch : sql.toCharArray()) {
			if (ch == '?' && next < params.length)
				sb.append(params[next++]);
			else
				sb.append(ch);
		}
		String result = sb.toString();
		for (int i = 3; i + 1 < q.length; i += 2)
			result = result.replace((String) q[i], (String) q[i + 1]);
		return result;
	}
}
