/*
 * Reads and writes file attachment records attached to contacts, appointments, tasks, notes,
 * projects and user messages, plus per-machine local file links, against either the server
 * database or a local cache. A tableRef value (0, 1, 2, 3, 5, 10 or 100) picks the attachment
 * table and its parent tables throughout, and the inherited userDatabase value picks which SQL
 * template runQuery fills in and executes. Reads go through runQuery, with queryFiltered deciding
 * whether base filtering applies. Writes go through saveAttachment and
 * updateFileAttachmentLocalFileLinks: online they defer to the base class and then mark the
 * matching cache tables dirty, and offline they edit the local database directly.
 */
package app.fileattachments;

import app.attachments.FileAttachment;
import app.database.DatabaseObject;
import com.dorritix.core.AbstractApplication;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

/**
 * Relies on state inherited from BaseDb, such as tableRef, userDatabase, procType, userCode,
 * tableRefCode, pool and the statement helpers; the values the constructors set decide which
 * branch each method below takes.
 */
public class FileAttachmentsDb extends BaseDb
{
	/**
	 * Table lists returned by getTableNames for each tableRef. Each one holds the attachment
	 * table, the permission table, the parent tables and the local link table. projectTables
	 * repeats the task parent tables because ProjectFileAttachments rows join Task and
	 * TaskRecipients.
	 */
	private static final String[] contactTables = {"ContactFileAttachments", "User_ChatContactPermissions", "Contact", "FileAttachmentLocalFileLinks"};
	private static final String[] appointmentTables = {"AppointmentFileAttachments", "User_ChatContactPermissions", "Appointment", "Groups", "GroupPermissions", "FileAttachmentLocalFileLinks"};
	private static final String[] taskTables = {"TaskFileAttachments", "User_ChatContactPermissions", "Task", "TaskRecipients", "FileAttachmentLocalFileLinks"};
	private static final String[] projectTables = {"ProjectFileAttachments", "User_ChatContactPermissions", "Task", "TaskRecipients", "FileAttachmentLocalFileLinks"};
	private static final String[] noteTables = {"NoteFileAttachments", "User_ChatContactPermissions", "Notes", "FileAttachmentLocalFileLinks"};
	private static final String[] userMessageTables = {"UserMessageFileAttachments", "User_ChatContactPermissions", "User_Messages", "User_MessageInstance", "Groups", "GroupPermissions", "FileAttachmentLocalFileLinks"};

	/**
	 * Templates used when userDatabase is 1, 2 or 3: entry 0 reads local file links, entry 1 reads
	 * message attachments newer than a date, and entry 2 reads chosen attachments from one table.
	 * Words such as fileAttachmentCodeParam, serverUserCodeParam and FileAttachmentsTableParam are
	 * replaced as text in runQuery before preparing, and each ? is bound afterwards. Entries 1 and
	 * 2 fill columns 15 to 17 and 20 with constants so their rows match the twenty-column layout
	 * of selectQueries.
	 */
	private static final String[] lookupQueries = new String[]
	{
		"SELECT Code, FileAttachmentCode, UserCode, LocalMachineCode, FilePath, FileVersion, BitFlags FROM FileAttachmentLocalFileLinks WHERE UserCode = ? AND FileAttachmentCode IN (fileAttachmentCodeParam) AND (? = 0 OR LocalMachineCode = ?)",//0
		"SELECT UserMessageFileAttachments.Code, UserMessageFileAttachments.TableRef, UserMessageFileAttachments.TableRefCode, UserMessageFileAttachments.UserCode, UserMessageFileAttachments.Description, UserMessageFileAttachments.FileName, UserMessageFileAttachments.FileSize, UserMessageFileAttachments.FileVersionStamp," +
									   " UserMessageFileAttachments.Status, UserMessageFileAttachments.Private, UserMessageFileAttachments.PermissionType, UserMessageFileAttachments.AccessType, UserMessageFileAttachments.CreatedDate, UserMessageFileAttachments.LastModifiedDate, '', 0, 0, UserMessageFileAttachments.ServerProviderUserCode, UserMessageFileAttachments.ServerFileVersionStamp, 0" +
									   " FROM UserMessageFileAttachments WHERE UserMessageFileAttachments.UserCode = ServerProviderUserCode AND UserMessageFileAttachments.TableRef = 100 AND (? Is NULL OR UserMessageFileAttachments.CreatedDate > ?) AND UserMessageFileAttachments.Status < 128" +
									   " UNION ALL SELECT UserMessageFileAttachments.Code, UserMessageFileAttachments.TableRef, UserMessageFileAttachments.TableRefCode, UserMessageFileAttachments.UserCode, UserMessageFileAttachments.Description, UserMessageFileAttachments.FileName, UserMessageFileAttachments.FileSize, UserMessageFileAttachments.FileVersionStamp," +
									   " UserMessageFileAttachments.Status, UserMessageFileAttachments.Private, UserMessageFileAttachments.PermissionType, UserMessageFileAttachments.AccessType, UserMessageFileAttachments.CreatedDate, UserMessageFileAttachments.LastModifiedDate, '', 0, 0, UserMessageFileAttachments.ServerProviderUserCode, UserMessageFileAttachments.ServerFileVersionStamp, 0" +
									   " FROM UserMessageFileAttachments INNER JOIN User_Messages ON UserMessageFileAttachments.TableRefCode = User_Messages.Code LEFT JOIN User_MessageInstance ON User_Messages.Code = User_MessageInstance.UserMessageCode AND User_MessageInstance.RecipientCode = serverUserCodeParam AND User_MessageInstance.Status = 0" +
									   "WHERE UserMessageFileAttachments.TableRef = 100 AND UserMessageFileAttachments.UserCode != ServerProviderUserCode AND ( (User_Messages.ToUserCode = serverUserCodeParam AND User_Messages.StatusDeleted2 = 0 ) OR   (User_MessageInstance.RecipientCode = serverUserCodeParam AND User_MessageInstance.StatusDeleted2 = 0) ) AND (? Is NULL OR UserMessageFileAttachments.CreatedDate > ?) AND UserMessageFileAttachments.Status < 128",//1
		"SELECT FileAttachmentsTableParam.Code, FileAttachmentsTableParam.TableRef, FileAttachmentsTableParam.TableRefCode, FileAttachmentsTableParam.UserCode, FileAttachmentsTableParam.Description, FileAttachmentsTableParam.FileName, FileAttachmentsTableParam.FileSize, FileAttachmentsTableParam.FileVersionStamp, FileAttachmentsTableParam.Status, FileAttachmentsTableParam.Private," +
									   " FileAttachmentsTableParam.PermissionType, FileAttachmentsTableParam.AccessType, FileAttachmentsTableParam.CreatedDate, FileAttachmentsTableParam.LastModifiedDate, '', 0, 0, FileAttachmentsTableParam.ServerProviderUserCode, FileAttachmentsTableParam.ServerFileVersionStamp, 0" +
									   " FROM FileAttachmentsTableParam WHERE FileAttachmentsTableParam.UserCode = ? AND FileAttachmentsTableParam.Code IN (fileAttachmentCodeParam) "//2
	};

	/**
	 * Server templates indexed directly by tableRef 0 to 5; entry 7 serves tableRef 100, and
	 * entries 4 and 6 are empty. Each non-empty entry returns twenty columns: fourteen attachment
	 * columns, a parent title, two copies of an owner code, ServerProviderUserCode,
	 * ServerFileVersionStamp and a group or folder code. The procTypeParam clause picks the rows:
	 * procType 1 with tableRefCode 0 returns all of the user's parents, with 7 only parent 7,
	 * procType 2 skips the parent filter, and procType 3 with 42 returns attachment 42. The UNION
	 * branches add rows the user sees as a recipient.
	 */
	private static final String[] selectQueries = new String[]
	{
		"SELECT ContactFileAttachments.Code, ContactFileAttachments.TableRef, ContactFileAttachments.TableRefCode, ContactFileAttachments.UserCode, ContactFileAttachments.Description, ContactFileAttachments.FileName, ContactFileAttachments.FileSize, ContactFileAttachments.FileVersionStamp," +
													" ContactFileAttachments.Status, ContactFileAttachments.Private, ContactFileAttachments.PermissionType, ContactFileAttachments.AccessType, ContactFileAttachments.CreatedDate, ContactFileAttachments.LastModifiedDate," +
													" {fn concat({fn concat(Contact.Name, ' ')}, Contact.Surname)}, Contact.TableRefCode, Contact.TableRefCode, ContactFileAttachments.ServerProviderUserCode, ContactFileAttachments.ServerFileVersionStamp, CAST(0 as int)" +
													" FROM ContactFileAttachments INNER JOIN Contact ON ContactFileAttachments.TableRefCode = Contact.Code INNER JOIN User_ChatContactPermissions ON Contact.TableRefCode = User_ChatContactPermissions.ContactUserCode" +
													" WHERE ContactFileAttachments.TableRef = 0 AND User_ChatContactPermissions.UserCode = serverUserCodeParam AND Contact.TableRefCode = userCodeParam AND ( (procTypeParam = 1 AND (tableRefCodeParam = 0 OR ContactFileAttachments.TableRefCode = tableRefCodeParam) ) OR   (procTypeParam = 2) OR   (procTypeParam = 3 AND ContactFileAttachments.Code = tableRefCodeParam) )" +
													"  AND       (          (procTypeParam IN (1,2,3) AND Contact.TableRefCode = serverUserCodeParam) OR         (  User_ChatContactPermissions.ContactABModuleAccess IN (1,2,129,130) AND (User_ChatContactPermissions.ContactABModuleAccess >= 128 OR Contact.AccessType = 0)  )       ) AND Contact.Status < 128 AND ContactFileAttachments.Status < 128",//0
		"SELECT AppointmentFileAttachments.Code, AppointmentFileAttachments.TableRef, AppointmentFileAttachments.TableRefCode, AppointmentFileAttachments.UserCode, AppointmentFileAttachments.Description, AppointmentFileAttachments.FileName, AppointmentFileAttachments.FileSize, AppointmentFileAttachments.FileVersionStamp," +
													" AppointmentFileAttachments.Status, AppointmentFileAttachments.Private, AppointmentFileAttachments.PermissionType, AppointmentFileAttachments.AccessType, AppointmentFileAttachments.CreatedDate, AppointmentFileAttachments.LastModifiedDate," +
													" Appointment.Description, Appointment.UserCode, Appointment.UserCode, AppointmentFileAttachments.ServerProviderUserCode, AppointmentFileAttachments.ServerFileVersionStamp, Appointment.AppointmentGroupCode" +
													" FROM AppointmentFileAttachments INNER JOIN Appointment ON AppointmentFileAttachments.TableRefCode = Appointment.Code WHERE AppointmentFileAttachments.TableRef = 1 AND Appointment.UserCode = userCodeParam" +
													" AND ( (procTypeParam = 1 AND (tableRefCodeParam = 0 OR AppointmentFileAttachments.TableRefCode = tableRefCodeParam) ) OR   (procTypeParam = 2) OR   (procTypeParam = 3 AND AppointmentFileAttachments.Code = tableRefCodeParam) )" +
													" AND Appointment.Status < 128 AND AppointmentFileAttachments.Status < 128 ",//1
		"SELECT TaskFileAttachments.Code, TaskFileAttachments.TableRef, TaskFileAttachments.TableRefCode, TaskFileAttachments.UserCode, TaskFileAttachments.Description, TaskFileAttachments.FileName, TaskFileAttachments.FileSize, TaskFileAttachments.FileVersionStamp, TaskFileAttachments.Status, TaskFileAttachments.Private," +
												" TaskFileAttachments.PermissionType, TaskFileAttachments.AccessType, TaskFileAttachments.CreatedDate, TaskFileAttachments.LastModifiedDate, Task.Subject, Task.UserCode, Task.UserCode, TaskFileAttachments.ServerProviderUserCode, TaskFileAttachments.ServerFileVersionStamp, Task.TaskGroupCode" +
												" FROM TaskFileAttachments INNER JOIN Task ON TaskFileAttachments.TableRefCode = Task.Code WHERE TaskFileAttachments.TableRef = 2 AND Task.UserCode = userCodeParam" +
												" AND ( (procTypeParam = 1 AND (tableRefCodeParam = 0 OR TaskFileAttachments.TableRefCode = tableRefCodeParam) ) OR   (procTypeParam = 2) OR   (procTypeParam = 3 AND TaskFileAttachments.Code = tableRefCodeParam) )" +
												" AND Task.Status < 128 AND TaskFileAttachments.Status < 128 UNION SELECT TaskFileAttachments.Code, TaskFileAttachments.TableRef, TaskFileAttachments.TableRefCode, TaskFileAttachments.UserCode, TaskFileAttachments.Description, TaskFileAttachments.FileName, TaskFileAttachments.FileSize, TaskFileAttachments.FileVersionStamp, TaskFileAttachments.Status," +
												" TaskFileAttachments.Private, TaskFileAttachments.PermissionType, TaskFileAttachments.AccessType, TaskFileAttachments.CreatedDate, TaskFileAttachments.LastModifiedDate, Task.Subject, TaskRecipients.UserCode, TaskRecipients.UserCode, TaskFileAttachments.ServerProviderUserCode, TaskFileAttachments.ServerFileVersionStamp, CAST(0 as int)" +
												" FROM TaskFileAttachments INNER JOIN TaskRecipients ON TaskFileAttachments.TableRefCode = TaskRecipients.TaskCode INNER JOIN Task ON TaskFileAttachments.TableRefCode = Task.Code WHERE TaskFileAttachments.TableRef = 2 AND TaskRecipients.UserCode = userCodeParam" +
												" AND ( (procTypeParam = 1 AND (tableRefCodeParam = 0 OR TaskFileAttachments.TableRefCode = tableRefCodeParam) ) OR   (procTypeParam = 2) OR   (procTypeParam = 3 AND TaskFileAttachments.Code = tableRefCodeParam) )" +
												" AND Task.Status < 128 AND TaskFileAttachments.Status < 128AND TaskRecipients.Status < 128",//2
		"SELECT NoteFileAttachments.Code, NoteFileAttachments.TableRef, NoteFileAttachments.TableRefCode, NoteFileAttachments.UserCode, NoteFileAttachments.Description, NoteFileAttachments.FileName, NoteFileAttachments.FileSize, NoteFileAttachments.FileVersionStamp," +
												" NoteFileAttachments.Status, NoteFileAttachments.Private, NoteFileAttachments.PermissionType, NoteFileAttachments.AccessType, NoteFileAttachments.CreatedDate, NoteFileAttachments.LastModifiedDate, Notes.Description," +
												" Notes.UserCode, Notes.UserCode, NoteFileAttachments.ServerProviderUserCode, NoteFileAttachments.ServerFileVersionStamp, CAST(0 as int)" +
												" FROM NoteFileAttachments INNER JOIN Notes ON NoteFileAttachments.TableRefCode = Notes.Code WHERE NoteFileAttachments.TableRef = 3 AND Notes.UserCode = userCodeParam" +
												" AND ( (procTypeParam = 1 AND (tableRefCodeParam = 0 OR NoteFileAttachments.TableRefCode = tableRefCodeParam) ) OR   (procTypeParam = 2) OR   (procTypeParam = 3 AND NoteFileAttachments.Code = tableRefCodeParam) )" +
												" AND Notes.Status < 128 AND NoteFileAttachments.Status < 128 ",//3
		"",//4
		"SELECT ProjectFileAttachments.Code, ProjectFileAttachments.TableRef, ProjectFileAttachments.TableRefCode, ProjectFileAttachments.UserCode, ProjectFileAttachments.Description, ProjectFileAttachments.FileName, ProjectFileAttachments.FileSize, ProjectFileAttachments.FileVersionStamp," +
												" ProjectFileAttachments.Status, ProjectFileAttachments.Private, ProjectFileAttachments.PermissionType, ProjectFileAttachments.AccessType, ProjectFileAttachments.CreatedDate, ProjectFileAttachments.LastModifiedDate," +
												" Task.Subject, Task.UserCode, Task.UserCode, ProjectFileAttachments.ServerProviderUserCode, ProjectFileAttachments.ServerFileVersionStamp, Task.TaskGroupCode" +
												" FROM ProjectFileAttachments INNER JOIN Task ON ProjectFileAttachments.TableRefCode = Task.Code WHERE ProjectFileAttachments.TableRef = 5 AND Task.UserCode = userCodeParam" +
												" AND ( (procTypeParam = 1 AND (tableRefCodeParam = 0 OR ProjectFileAttachments.TableRefCode = tableRefCodeParam) ) OR   (procTypeParam = 2) OR   (procTypeParam = 3 AND ProjectFileAttachments.Code = tableRefCodeParam) )" +
												" AND Task.Status < 128 AND ProjectFileAttachments.Status < 128 UNION SELECT ProjectFileAttachments.Code, ProjectFileAttachments.TableRef, ProjectFileAttachments.TableRefCode, ProjectFileAttachments.UserCode, ProjectFileAttachments.Description, ProjectFileAttachments.FileName, ProjectFileAttachments.FileSize, ProjectFileAttachments.FileVersionStamp, ProjectFileAttachments.Status," +
												" ProjectFileAttachments.Private, ProjectFileAttachments.PermissionType, ProjectFileAttachments.AccessType, ProjectFileAttachments.CreatedDate, ProjectFileAttachments.LastModifiedDate, Task.Subject, TaskRecipients.UserCode, TaskRecipients.UserCode, ProjectFileAttachments.ServerProviderUserCode, ProjectFileAttachments.ServerFileVersionStamp, CAST(0 as int)" +
												" FROM ProjectFileAttachments INNER JOIN TaskRecipients ON ProjectFileAttachments.TableRefCode = TaskRecipients.TaskCode INNER JOIN Task ON ProjectFileAttachments.TableRefCode = Task.Code WHERE ProjectFileAttachments.TableRef = 5 AND TaskRecipients.UserCode = userCodeParam" +
												" AND ( (procTypeParam = 1 AND (tableRefCodeParam = 0 OR ProjectFileAttachments.TableRefCode = tableRefCodeParam) ) OR   (procTypeParam = 2) OR   (procTypeParam = 3 AND ProjectFileAttachments.Code = tableRefCodeParam) )" +
												" AND Task.Status < 128 AND ProjectFileAttachments.Status < 128AND TaskRecipients.Status < 128",//5
		"",//6
		"SELECT UserMessageFileAttachments.Code, UserMessageFileAttachments.TableRef, UserMessageFileAttachments.TableRefCode, UserMessageFileAttachments.UserCode, UserMessageFileAttachments.Description, UserMessageFileAttachments.FileName, UserMessageFileAttachments.FileSize, UserMessageFileAttachments.FileVersionStamp," +
												  " UserMessageFileAttachments.Status, UserMessageFileAttachments.Private, UserMessageFileAttachments.PermissionType, UserMessageFileAttachments.AccessType, UserMessageFileAttachments.CreatedDate, UserMessageFileAttachments.LastModifiedDate," +
												  " User_Messages.Subject, userCodeParam, userCodeParam, UserMessageFileAttachments.ServerProviderUserCode, UserMessageFileAttachments.ServerFileVersionStamp, CASE WHEN User_Messages.FromUserCode = userCodeParam THEN FromMessageFolder ELSE MessageFolder END" +
												  " FROM UserMessageFileAttachments INNER JOIN User_Messages ON UserMessageFileAttachments.TableRefCode = User_Messages.Code LEFT JOIN User_MessageInstance ON User_Messages.Code = User_MessageInstance.UserMessageCode" +
												  " WHERE UserMessageFileAttachments.TableRef = 100 AND (User_Messages.FromUserCode = userCodeParam OR User_Messages.ToUserCode = userCodeParam)" +
												  " AND ( (procTypeParam = 1 AND (tableRefCodeParam = 0 OR UserMessageFileAttachments.TableRefCode = tableRefCodeParam) ) OR   (procTypeParam = 2) OR   (procTypeParam = 3 AND UserMessageFileAttachments.Code = tableRefCodeParam) )" +
												  " AND ( (User_Messages.FromUserCode = userCodeParam AND User_Messages.StatusDeleted1 <  statusDeletedParam1) OR       (User_Messages.ToUserCode = userCodeParam AND User_Messages.StatusDeleted2 < statusDeletedParam2) )" +
												  " AND UserMessageFileAttachments.Status < 128 UNION SELECT UserMessageFileAttachments.Code, UserMessageFileAttachments.TableRef, UserMessageFileAttachments.TableRefCode, UserMessageFileAttachments.UserCode, UserMessageFileAttachments.Description, UserMessageFileAttachments.FileName, UserMessageFileAttachments.FileSize, UserMessageFileAttachments.FileVersionStamp," +
												  " UserMessageFileAttachments.Status, UserMessageFileAttachments.Private, UserMessageFileAttachments.PermissionType, UserMessageFileAttachments.AccessType, UserMessageFileAttachments.CreatedDate, UserMessageFileAttachments.LastModifiedDate, User_Messages.Subject, userCodeParam, userCodeParam, UserMessageFileAttachments.ServerProviderUserCode, UserMessageFileAttachments.ServerFileVersionStamp, User_MessageInstance.MessageGroupCode" +
												  " FROM UserMessageFileAttachments INNER JOIN User_Messages ON UserMessageFileAttachments.TableRefCode = User_Messages.Code INNER JOIN User_MessageInstance ON User_Messages.Code = User_MessageInstance.UserMessageCode" +
												  " WHERE UserMessageFileAttachments.TableRef = 100 AND User_MessageInstance.RecipientCode = userCodeParam" +
												  " AND ( (procTypeParam = 1 AND (tableRefCodeParam = 0 OR UserMessageFileAttachments.TableRefCode = tableRefCodeParam) ) OR   (procTypeParam = 2) OR   (procTypeParam = 3 AND UserMessageFileAttachments.Code = tableRefCodeParam) )" +
												  " AND User_MessageInstance.StatusDeleted1 < statusDeletedParam1 AND User_MessageInstance.StatusDeleted2 < statusDeletedParam2 AND UserMessageFileAttachments.Status < 128 ",//7
	};

	/**
	 * Passes tableRef, application and forMerge unchanged to BaseDb and sets no query parameters
	 * itself.
	 */
	public FileAttachmentsDb(int tableRef, AbstractApplication application, boolean forMerge)
	{
		super(tableRef, application, forMerge);
	}

	/**
	 * Local Query by user
	 */
	public FileAttachmentsDb(int userCode, int localCacheModifiedDates, int localMachineCode, int tableRef, int procType, int updateMode, AbstractApplication application)
	{
		// The base constructor receives procType as its first argument and true as its last;
		// userCode, the cached modified-dates value, the machine code, tableRef and updateMode
		// then go to setQueryParameters.
		super(procType, application, true);

		setQueryParameters(userCode, localCacheModifiedDates, localMachineCode, tableRef, updateMode);
		// Any tableRef other than 0 sets bFlagM to 1000; for tableRef 0 it keeps the value the
		// base left.
		if (tableRef != 0) bFlagM = 1000;
	}

	/**
	 * Maps a tableRef to its attachment table name; runQuery uses it to fill
	 * FileAttachmentsTableParam in mode 3. A value with no case, such as 4 or 10, yields
	 * FileAttachments.
	 */
	public static String getTableName(int tableRef)
	{
		if		(tableRef == 0)		return "ContactFileAttachments";
		else if (tableRef == 1)		return "AppointmentFileAttachments";
		else if (tableRef == 2)		return "TaskFileAttachments";
		else if (tableRef == 3)		return "NoteFileAttachments";
		else if (tableRef == 5)		return "ProjectFileAttachments";
		else if (tableRef == 100)	return "UserMessageFileAttachments";
		else						return "FileAttachments";
	}

	/**
	 * Flags the given user's local cache tables for a resync after a server-side write. Each list
	 * holds the attachment table, its direct parent table and the link table, without the
	 * permission and group tables that getTableNames adds. tableRef 10 flags only the link table.
	 * An unmatched value such as 4 leaves tables null, so nothing is flagged, and nothing happens
	 * at all when local caching is off.
	 */
	public static void markLocalCacheDirty(GlobalPoolInterface pool, int osUserCode, int tableRef)
	{
		if (pool.isLocalCachingEnabled())
		{
			String[] tables = null;
			if (tableRef == 0) tables = new String[] {"ContactFileAttachments", "Contact", "FileAttachmentLocalFileLinks"};
			else if (tableRef == 1) tables = new String[] {"AppointmentFileAttachments", "Appointment", "FileAttachmentLocalFileLinks"};
			else if (tableRef == 2) tables = new String[] {"TaskFileAttachments", "Task", "FileAttachmentLocalFileLinks"};
			else if (tableRef == 3) tables = new String[] {"NoteFileAttachments", "Notes", "FileAttachmentLocalFileLinks"};
			else if (tableRef == 5) tables = new String[] {"ProjectFileAttachments", "Task", "FileAttachmentLocalFileLinks"};
			else if (tableRef == 10) tables = new String[] {"FileAttachmentLocalFileLinks"};
			else if (tableRef == 100) tables = new String[] {"UserMessageFileAttachments", "FileAttachmentLocalFileLinks"};
			if (tables != null) pool.getLocalDatabaseManager().getTableManager().setTablesDirty(osUserCode, tables);
		}
	}

	/**
	 * Returns the table list for the current tableRef; tableRef 10 gets a new one-element array on
	 * each call.
	 */
	@Override
	protected String[] getTableNames()
	{
		if (tableRef == 0)		return contactTables;
		else if (tableRef == 1)	return appointmentTables;
		else if (tableRef == 2)	return taskTables;
		else if (tableRef == 3)	return noteTables;
		else if (tableRef == 5)	return projectTables;
		else if (tableRef == 10)return new String[] {"FileAttachmentLocalFileLinks"};
		else if (tableRef == 100)return userMessageTables;
		// Unknown values are logged and fall back to contactTables, so every path returns a
		// non-null array.
		UVCLogger.logError("Invalid FileAttachmentsDb.tableRef: " + tableRef);
		return contactTables;
	}

	/**
	 * Builds and executes the statement for the current userDatabase mode and returns this object
	 * as the result set. It returns null when the mode matches none of 0 to 3 or when anything
	 * throws; a throw is logged and sets failed, and every null return first calls close().
	 */
	@Override
	public ResultSetInterface runQuery()
	{
		try
		{
			PreparedStatement stmt = null;
			// Mode 0 reads from the server attachment table picked by tableRef, with every value
			// written into the SQL text rather than bound.
			if (userDatabase == 0)
			{
				String selectQuery = null;
				// tableRef 0 to 5 index selectQueries directly, and tableRef 100 uses entry 7 with
				// its StatusDeleted limits written in: procType 2 gives 2 and 4, and any other
				// procType gives 2048 and 4096. Any other tableRef leaves selectQuery null.
				if (tableRef <= 5)		selectQuery = selectQueries[tableRef];
				else if (tableRef == 100)	selectQuery =  StringUtils.replace(StringUtils.replace(selectQueries[7], "statusDeletedParam1", (procType == 2) ? "2" : "2048"), "statusDeletedParam2", (procType == 2) ? "4" : "4096");

				// Example: procType 3, tableRefCode 42, userCode 5 and pool user 9 turn the filter
				// into (3 = 1 AND ...) OR (3 = 2) OR (3 = 3 AND Code = 42). Only attachment 42
				// among the rows tied to user 5 is then returned.
				String sql2 = StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace(selectQuery, "procTypeParam", Integer.toString(procType)), "tableRefCodeParam", Integer.toString(tableRefCode)), "userCodeParam", Integer.toString(userCode)), "serverUserCodeParam", Integer.toString(pool.getUserIDCode()));
				stmt = prepareQuery(sql2);
			}
			else if (userDatabase == 1)
			{
				// Mode 1 reads local file links; the text of localProperties becomes the body of
				// the IN (...) list of attachment codes.
				String sql1 = StringUtils.replace(lookupQueries[0], "fileAttachmentCodeParam", localProperties);
				stmt = prepareQuery(sql1);
				stmt.setInt(1, userCode);
				// bFlagF fills both slots of (? = 0 OR LocalMachineCode = ?): 0 returns links from
				// every machine, while 17 returns only links whose LocalMachineCode is 17.
				stmt.setInt(2, bFlagF);
				stmt.setInt(3, bFlagF);
			}
			else if (userDatabase == 2)
			{
				// Mode 2 reads message attachments with tableRef 100. The first UNION branch takes
				// rows whose UserCode equals ServerProviderUserCode. The second takes the
				// remaining rows whose message is addressed to userCode, directly or through an
				// active message instance, and is not marked in StatusDeleted2.
				String sql1 = StringUtils.replace(lookupQueries[1], "serverUserCodeParam", Integer.toString(userCode));
				stmt = prepareQuery(sql1);
				// The same lastQueryDate fills all four slots because each UNION branch has its
				// own (? Is NULL OR CreatedDate > ?) pair, so this one value decides both whether
				// the date test applies and its lower bound.
				setTimestamp(stmt, 1, lastQueryDate, false);
				setTimestamp(stmt, 2, lastQueryDate, false);
				setTimestamp(stmt, 3, lastQueryDate, false);
				setTimestamp(stmt, 4, lastQueryDate, false);
			}
			else if (userDatabase == 3)
			{
				// Mode 3 reads chosen attachments from one table: the table name from getTableName
				// and the code list from localProperties are both written in before userCode is
				// bound.
				String sql1 = StringUtils.replace(StringUtils.replace(lookupQueries[2], "fileAttachmentCodeParam", localProperties), "FileAttachmentsTableParam", getTableName(tableRef));
				stmt = prepareQuery(sql1);
				stmt.setInt(1, userCode);
			}
			// When no mode matched, stmt is still null and control falls through to close() and a
			// null return.
			if (stmt != null)
			{
				executeStatement(stmt);
				// On success close() is skipped and this object itself is handed back as the
				// ResultSetInterface.
				return this;
			}
		}
		catch (Throwable t)
		{
			UVCLogger.logException(t, null, true);
			// failed lets callers tell a thrown error apart from the plain null returned when no
			// mode matched.
			this.failed = true;
		}
		close();
		return null;
	}

	/**
	 * Sends three cases to queryUnfiltered and leaves the rest to the base filtering: the link
	 * table outside mode 1, message attachments queried for a user other than the pool's own, and
	 * mode 1 with a nonzero procType.
	 */
	@Override
	public ResultSetInterface queryFiltered()
	{
		if (tableRef == 10 && userDatabase != 1)
		{
			return queryUnfiltered();
		}
		else if (tableRef == 100 && userCode != pool.getUserIDCode())
		{
			return queryUnfiltered();
		}
		else if (userDatabase == 1 && procType != 0)
		{
			return queryUnfiltered();
		}
		return super.queryFiltered();
	}

	/**
	 * Records where a user keeps a given attachment on a machine and which version was downloaded.
	 * Online it delegates to the base class. Offline with local caching it inserts or updates the
	 * row in the local database itself, and offline without caching it returns false. The result
	 * reports whether a row was written.
	 */
	@Override
	public boolean updateFileAttachmentLocalFileLinks(int osUserCode, int fileAttachmentCode, int localMachineCode, String serverPath, int lastDownloadedVersion, int bFlagFArg)
	{
		boolean cacheUpdated = false;
		if (!pool.isWorkingOffline())
		{
			cacheUpdated = super.updateFileAttachmentLocalFileLinks(osUserCode, fileAttachmentCode, localMachineCode, serverPath, lastDownloadedVersion, bFlagFArg);
			// The dirty flag uses the pool's own user code rather than osUserCode, so the pool
			// user's copy of the link table is the one resynced.
			if (cacheUpdated && pool.isLocalCachingEnabled()) pool.getLocalDatabaseManager().getTableManager().setTablesDirty(pool.getUserIDCode(), new String[] {"FileAttachmentLocalFileLinks"});//Mark cache at pool level dirty so tables are resynced
		}
		else if (pool.isLocalCachingEnabled())
		{
			boolean error = false;
			int fileLinkID = 0;
			Statement stmt1 = null;
			Statement stmt = null;
			Connection conn = pool.getLocalDatabaseManager().getPooledConnection(null, "FileAttachmentsDb.updateFileAttachmentLocalFileLinks");
			try
			{
				stmt1 = conn.createStatement();
				stmt = conn.createStatement();

				// An existing link is looked up by the user, machine and attachment triple;
				// fileLinkID stays 0 when none exists, which chooses the insert path below.
				ResultSet rs = stmt1.executeQuery("SELECT Code FROM FileAttachmentLocalFileLinks WHERE UserCode = " + osUserCode + " AND LocalMachineCode = " + localMachineCode + " AND FileAttachmentCode = " + fileAttachmentCode);
				if (rs.next()) fileLinkID = rs.getInt(1);
				rs.close();

				if (fileLinkID == 0)
				{
					// A new row takes the next local identity; if the table manager returns 0,
					// nothing is inserted and the method returns false.
					fileLinkID = pool.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("FileAttachmentLocalFileLinks");
					if (fileLinkID != 0)
					{
						// The created, modified and local modified dates all start at the current
						// time; serverPath goes through DatabaseObject.quoteSqlString and the
						// numbers are written in directly.
						String query = "INSERT INTO FileAttachmentLocalFileLinks (Code, FileAttachmentCode, UserCode, LocalMachineCode, FilePath, FileVersion, BitFlags, CreatedDate, LastModifiedDate, localLastModifiedDate) Values ("+fileLinkID+","+fileAttachmentCode+","+osUserCode+","+localMachineCode+","+DatabaseObject.quoteSqlString(serverPath, false)+","+lastDownloadedVersion+","+bFlagFArg+",CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP)";
						stmt.executeUpdate(query);
					}
				}
				else stmt.executeUpdate("UPDATE FileAttachmentLocalFileLinks SET FilePath = "+DatabaseObject.quoteSqlString(serverPath, false)+", FileVersion = "+lastDownloadedVersion+", BitFlags = "+bFlagFArg+", localLastModifiedDate = CURRENT_TIMESTAMP WHERE FileAttachmentCode = "+fileAttachmentCode+" AND UserCode = "+osUserCode+" AND LocalMachineCode = "+localMachineCode);

				stmt1.close();
				stmt.close();

				// This is set only after both statements close, so an exception anywhere above
				// leaves cacheUpdated false. The update path counts as success because fileLinkID
				// was already nonzero.
				cacheUpdated = fileLinkID != 0;

				// Stores the current time as the link table's local modified date once the write
				// has gone through.
				pool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("FileAttachmentLocalFileLinks", Calendar.getInstance().getTime());
			}
			catch (Throwable t)
			{
				UVCLogger.logException(t, null, true);
				error = true;
			}
			// The connection goes back with !error as its second argument, so a failed run is
			// released differently from a successful one.
			if (conn != null) pool.getLocalDatabaseManager().releaseConnection(conn, !error);
		}
		return cacheUpdated;
	}

	/**
	 * Creates, updates or soft-deletes one attachment row. Online the base class writes it, and
	 * the cache tables for the attachment's tableRef are marked dirty. Offline with local caching
	 * the row is written to the local database here and the parent's attachment flag is kept in
	 * step; offline without caching nothing is written and false is returned. The third argument
	 * is only passed on to the base class.
	 */
	@Override
	public boolean saveAttachment(FileAttachment fa, boolean deleteAttach, boolean b)
	{
		boolean cacheUpdated = false;
		if (!pool.isWorkingOffline())
		{
			cacheUpdated = super.saveAttachment(fa, deleteAttach, b);
			if (cacheUpdated) markLocalCacheDirty(pool, fa.getOsUserCode(), fa.getTableRef());
		}
		else if (pool.isLocalCachingEnabled())
		{
			boolean error = false;
			PreparedStatement stmt = null;
			Statement stmt1 = null;
			Connection conn = pool.getLocalDatabaseManager().getPooledConnection(null, "FileAttachmentsDb.updateData");
			try
			{
				boolean updateContactBitFlagSet = false;
				// The target table defaults to ContactFileAttachments, so tableRef 0 and any
				// unmatched value both write there.
				String key = "ContactFileAttachments";
				if (fa.getTableRef() == 1) key = "AppointmentFileAttachments";
				else if (fa.getTableRef() == 2) key = "TaskFileAttachments";
				else if (fa.getTableRef() == 3) key = "NoteFileAttachments";
				else if (fa.getTableRef() == 5) key = "ProjectFileAttachments";
				else if (fa.getTableRef() == 100) key = "UserMessageFileAttachments";
				// Deleting only sets Status to 128, which the Status < 128 test in every select
				// query excludes; the row itself stays.
				if (deleteAttach)
				{
					stmt = conn.prepareStatement("UPDATE "+key+" SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?");
					stmt.setInt(1, fa.getCode());
					stmt.setInt(2, fa.getUserCode());
					stmt.executeUpdate();
					cacheUpdated = true;
					stmt1 = conn.createStatement();
					// After the soft delete, the parent's flag is reconsidered only when the
					// parent has no active attachment left; deleting one of two attachments finds
					// the other and leaves the flag as it is.
					ResultSet rs = stmt1.executeQuery("SELECT Code FROM "+key+" WHERE TableRef = "+fa.getTableRef()+" AND TableRefCode = "+fa.getTableRefCode()+" AND Status < 128");
					if (!rs.next()) updateContactBitFlagSet = true;
					else updateContactBitFlagSet = false;
					rs.close();
				}
				else
				{
					if (fa.getCode() == 0)
					{
						// New codes are drawn from the FileAttachments identity whatever key is; a
						// zero identity skips the insert and leaves the result false.
						int key1 = pool.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("FileAttachments");
						fa.setCode(key1);
						if (fa.getCode() != 0)
						{
							String query = "INSERT INTO "+key+" (Code,TableRef, TableRefCode, UserCode, Description, FileName, FileSize, FileVersionStamp, ServerProviderUserCode, Status, Private, PermissionType, AccessType, ParentUserCode, CreatedDate, LastModifiedDate, localLastModifiedDate) ";
							query += "Values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP)";
							stmt = conn.prepareStatement(query);
							stmt.setInt(1, fa.getCode());
							stmt.setShort(2, fa.getTableRef());
							stmt.setInt(3, fa.getTableRefCode());
							stmt.setInt(4, fa.getUserCode());
							stmt.setString(5, fa.getDescription());
							stmt.setString(6, fa.getFileName());
							stmt.setLong(7, fa.getFileSize());
							setTimestamp(stmt, 8, fa.getFileVersionStamp(), true);
							stmt.setInt(9, fa.getServerProviderUserCode());
							// Status, Private, PermissionType and AccessType start at 0, and
							// ParentUserCode is set to the attachment's own user code.
							stmt.setShort(10, (short) 0);
							stmt.setShort(11, (short) 0);
							stmt.setShort(12, (short) 0);
							stmt.setShort(13, (short) 0);
							stmt.setInt(14, fa.getUserCode());
							stmt.executeUpdate();
						}
						cacheUpdated = fa.getCode() != 0;
						// Only a successful insert asks for the parent flag check; plain updates
						// never do.
						if (cacheUpdated) updateContactBitFlagSet = true;
					}
					else
					{
						// An update resets Status, Private, PermissionType and AccessType to 0
						// just as an insert does, and it matches the row on both Code and
						// UserCode, so another user's row is not changed.
						stmt = conn.prepareStatement("UPDATE "+key+" SET Description = ?, FileName = ?, FileSize = ?, FileVersionStamp = ?, ServerProviderUserCode = ?, Status = ?, "+
								"Private = ?, PermissionType = ?, AccessType = ?, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?");
						stmt.setString(1, fa.getDescription());
						stmt.setString(2, fa.getFileName());
						stmt.setLong(3, fa.getFileSize());
						setTimestamp(stmt, 4, fa.getFileVersionStamp(), true);
						stmt.setInt(5, fa.getServerProviderUserCode());
						stmt.setShort(6, (short) 0);
						stmt.setShort(7, (short) 0);
						stmt.setShort(8, (short) 0);
						stmt.setShort(9, (short) 0);
						stmt.setInt(10, fa.getCode());
						stmt.setInt(11, fa.getUserCode());
						stmt.executeUpdate();
						cacheUpdated = true;
						// With no server provider user, any ServerFileVersionStamp is cleared; the
						// NOT ... Is Null guard limits the statement to rows that still hold one.
						if (fa.getServerProviderUserCode() == 0)
						{
							stmt = conn.prepareStatement("UPDATE "+key+" SET ServerFileVersionStamp = NULL "+
									"WHERE Code = ? AND UserCode = ? AND NOT ServerFileVersionStamp Is Null");
							stmt.setInt(1, fa.getCode());
							stmt.setInt(2, fa.getUserCode());
							stmt.executeUpdate();
						}
					}
				}
				// Message attachments (tableRef 100) have no parent flag to keep, so they skip
				// this block.
				if (updateContactBitFlagSet && fa.getTableRef() != 100)
				{
					// stmt1 is created only on the delete path, so after an insert it is opened
					// here.
					if (stmt1 == null) stmt1 = conn.createStatement();
					// Toggle the parent's attachment flag only when it does not yet match the new state
					boolean xor = countAttachments(stmt1, fa.getTableRef(), fa.getTableRefCode()) > 0 ^ !deleteAttach;
					// Example: adding to a parent whose bHasAttachments is 0 gives (0 > 0) ^ true
					// = true, so 4096 is added; adding when it is already 4096 gives true ^ true =
					// false and nothing changes. Deleting the last attachment of a parent at 4096
					// gives true ^ false = true, so 4096 is subtracted.
					if (xor)
					{
						// BitFlags is changed by adding or subtracting 4096 while bHasAttachments
						// is set outright, which is why the xor check has to stop a second add or
						// subtract.
						String setBitFlag = "BitFlags = BitFlags + 4096, bHasAttachments = 4096, localLastModifiedDate = CURRENT_TIMESTAMP";
						if (deleteAttach) setBitFlag = "BitFlags = BitFlags - 4096, bHasAttachments = 0, localLastModifiedDate = CURRENT_TIMESTAMP";
						// Each parent update also records a new local modified date for that
						// parent table; tableRef 2 and 5 both update Task, as in the joins of
						// selectQueries.
						if (fa.getTableRef() == 0)
						{
							stmt1.executeUpdate("UPDATE Contact SET "+ setBitFlag +" WHERE Code = "+fa.getTableRefCode());
							pool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Contact", Calendar.getInstance().getTime());
						}
						if (fa.getTableRef() == 1)
						{
							stmt1.executeUpdate("UPDATE Appointment SET "+ setBitFlag +" WHERE Code = "+fa.getTableRefCode());
							pool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Appointment", Calendar.getInstance().getTime());
						}
						else if (fa.getTableRef() == 2 || fa.getTableRef() == 5)
						{
							stmt1.executeUpdate("UPDATE Task SET "+ setBitFlag +" WHERE Code = "+fa.getTableRefCode());
							pool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Task", Calendar.getInstance().getTime());
						}
						else if (fa.getTableRef() == 3)
						{
							stmt1.executeUpdate("UPDATE Notes SET "+ setBitFlag +" WHERE Code = "+fa.getTableRefCode());
							pool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Notes", Calendar.getInstance().getTime());
						}
					}
				}
				
				stmt.close();
				if (stmt1 != null)
				{
					stmt1.close();
				}
				// The attachment table's own local modified date is recorded last, once every
				// statement above has run without throwing.
				pool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate(key, Calendar.getInstance().getTime());
			}
			catch (Throwable t)
			{
				UVCLogger.logException(t, null, true);
				error = true;
			}
			// As in the link update, release passes !error so a failed write is handled apart from
			// a successful one.
			if (conn != null) pool.getLocalDatabaseManager().releaseConnection(conn, !error);
		}
		return cacheUpdated;
	}

	/**
	 * Reads the parent row's bHasAttachments value rather than counting attachment rows; after
	 * saveAttachment has set it, that value is 4096 or 0. A missing parent row or an unmatched
	 * tableRef gives 0.
	 */
	private static int countAttachments(Statement stmt, int tableRef, int tableRefCode) throws SQLException
	{
		ResultSet rs;
		if (tableRef == 0) rs = stmt.executeQuery("SELECT bHasAttachments FROM Contact WHERE Code = "+tableRefCode);
		else if (tableRef == 1) rs = stmt.executeQuery("SELECT bHasAttachments FROM Appointment WHERE Code = "+tableRefCode);
		else if (tableRef == 2 || tableRef == 5) rs = stmt.executeQuery("SELECT bHasAttachments FROM Task WHERE Code = "+tableRefCode);
		else if (tableRef == 3) rs = stmt.executeQuery("SELECT bHasAttachments FROM Notes WHERE Code = "+tableRefCode);
		else return 0;
		int count = 0;
		if (rs.next()) count = rs.getInt(1);
		rs.close();
		return count;
	}

	/**
	 * Names the object by its mode, using the inherited queryNames array indexed by userDatabase.
	 */
	@Override
	public String toString()
	{
		return queryNames[userDatabase];
	}
}
