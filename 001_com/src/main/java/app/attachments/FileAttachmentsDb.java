/*
 * Reads and writes file-attachment rows that hang off contacts, appointments, tasks, notes,
 * projects and user messages, along with per-user local file links to those attachments.
 * getServerResult picks a SQL template by queryMode and by the table reference held in sortOrder.
 * It substitutes the named placeholders with integers, binds the remaining ? parameters and runs
 * the statement; getResult first sends certain cases to the offline store. When online,
 * saveAttachment and saveLocalFileLink delegate to the superclass and then mark cached tables
 * dirty. When working offline with local caching, they write the local database through a pooled
 * connection and release it with a success flag.
 */
package app.attachments;

import app.attachments2.Attachment;
import com.dorritix.core.AbstractApplication;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;
import app.db.AbstractCachedResultSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

public class FileAttachmentsDb extends FileAttachmentQuery {

    /**
     * Table lists returned by getTableNames, one per table reference. Each puts the attachment
     * table first, follows it with related tables, and ends with FileAttachmentLocalFileLinks.
     */
    private static final String[] contactTables = {"ContactFileAttachments", "User_ChatContactPermissions", "Contact", "FileAttachmentLocalFileLinks"};
    private static final String[] appointmentTables = {"AppointmentFileAttachments", "User_ChatContactPermissions", "Appointment", "Groups", "GroupPermissions", "FileAttachmentLocalFileLinks"};
    private static final String[] taskTables = {"TaskFileAttachments", "User_ChatContactPermissions", "Task", "TaskRecipients", "FileAttachmentLocalFileLinks"};
    /**
     * Project attachments join Task and TaskRecipients exactly as task attachments do, so this
     * list differs from taskTables only in its first entry.
     */
    private static final String[] projectTables = {"ProjectFileAttachments", "User_ChatContactPermissions", "Task", "TaskRecipients", "FileAttachmentLocalFileLinks"};
    private static final String[] noteTables = {"NoteFileAttachments", "User_ChatContactPermissions", "Notes", "FileAttachmentLocalFileLinks"};
    private static final String[] userMessageTables = {"UserMessageFileAttachments", "User_ChatContactPermissions", "User_Messages", "User_MessageInstance", "Groups", "GroupPermissions", "FileAttachmentLocalFileLinks"};

    /**
     * Templates for queryModes 1, 2 and 3, in array order. Index 0 binds the user code, then one ?
     * per attachment code in the fileAttachmentCodeParam slot, then a machine filter twice, so a 0
     * matches every LocalMachineCode. Index 1 joins two halves with UNION ALL: attachments whose
     * owner is their server provider, and attachments received by serverUserCodeParam that are
     * undeleted on the recipient side; each half has its own created-after pair. Index 2 reads
     * chosen codes from the table substituted for FileAttachmentsTableParam. Parent columns are
     * filled with '' and zeros, so the 20-column shape matches selectQueries.
     */
    private static final String[] localLinkQueries = {"SELECT Code, FileAttachmentCode, UserCode, LocalMachineCode, FilePath, " + "FileVersion, BitFlags FROM FileAttachmentLocalFileLinks WHERE UserCode = ? AND FileAttachmentCode IN (fileAttachmentCodeParam) " +
            "AND (? = 0 OR LocalMachineCode = ?)",
            "" +
                    "SELECT " +
                    "UserMessageFileAttachments.Code, " +
                    "UserMessageFileAttachments.TableRef, " +
                    "UserMessageFileAttachments.TableRefCode, " +
                    "UserMessageFileAttachments.UserCode, " +
                    "UserMessageFileAttachments.Description, " +
                    "UserMessageFileAttachments.FileName, " +
                    "UserMessageFileAttachments.FileSize, " +
                    "UserMessageFileAttachments.FileVersionStamp, " +
                    "UserMessageFileAttachments.Status, " +
                    "UserMessageFileAttachments.Private, " +
                    "UserMessageFileAttachments.PermissionType, " +
                    "UserMessageFileAttachments.AccessType, " +
                    "UserMessageFileAttachments.CreatedDate, " +
                    "UserMessageFileAttachments.LastModifiedDate, " +
                    "'', " +
                    "0, " +
                    "0, " +
                    "UserMessageFileAttachments.ServerProviderUserCode, " +
                    "UserMessageFileAttachments.ServerFileVersionStamp, " +
                    "0 " +
                    "FROM " +
                    "UserMessageFileAttachments " +
                    "WHERE " +
                    "UserMessageFileAttachments.UserCode = ServerProviderUserCode " +
                    "AND UserMessageFileAttachments.TableRef = 100 " +
                    "AND (? Is NULL OR UserMessageFileAttachments.CreatedDate > ?) " +
                    "AND UserMessageFileAttachments.Status < 128 " +
                    "UNION ALL " +
                    "SELECT " +
                    "UserMessageFileAttachments.Code, " +
                    "UserMessageFileAttachments.TableRef, " +
                    "UserMessageFileAttachments.TableRefCode, " +
                    "UserMessageFileAttachments.UserCode, " +
                    "UserMessageFileAttachments.Description, " +
                    "UserMessageFileAttachments.FileName, " +
                    "UserMessageFileAttachments.FileSize, " +
                    "UserMessageFileAttachments.FileVersionStamp, " +
                    "UserMessageFileAttachments.Status, " +
                    "UserMessageFileAttachments.Private, " +
                    "UserMessageFileAttachments.PermissionType, " +
                    "UserMessageFileAttachments.AccessType, " +
                    "UserMessageFileAttachments.CreatedDate, " +
                    "UserMessageFileAttachments.LastModifiedDate, " +
                    "'', " +
                    "0, " +
                    "0, " +
                    "UserMessageFileAttachments.ServerProviderUserCode, " +
                    "UserMessageFileAttachments.ServerFileVersionStamp, " +
                    "0 " +
                    "FROM " +
                    "UserMessageFileAttachments " +
                    "INNER JOIN " +
                    "User_Messages ON UserMessageFileAttachments.TableRefCode = User_Messages.Code " +
                    "LEFT JOIN " +
                    "User_MessageInstance ON " +
                    "User_Messages.Code = User_MessageInstance.UserMessageCode " +
                    "AND User_MessageInstance.RecipientCode = serverUserCodeParam " +
                    "AND User_MessageInstance.Status = 0" +
                    "" +
                    "WHERE " +
                    "UserMessageFileAttachments.TableRef = 100 " +
                    "AND UserMessageFileAttachments.UserCode != ServerProviderUserCode " +
                    "AND ( " +
                    "(User_Messages.ToUserCode = serverUserCodeParam AND User_Messages.StatusDeleted2 = 0 ) " +
                    "OR   (User_MessageInstance.RecipientCode = serverUserCodeParam AND User_MessageInstance.StatusDeleted2 = 0) " +
                    ") " +
                    "AND (? Is NULL OR UserMessageFileAttachments.CreatedDate > ?) " +
                    "AND UserMessageFileAttachments.Status < 128" +
                    "",
            "SELECT FileAttachmentsTableParam.Code, FileAttachmentsTableParam.TableRef, FileAttachmentsTableParam.TableRefCode, "
                    + "FileAttachmentsTableParam.UserCode, FileAttachmentsTableParam.Description,"
                    + " FileAttachmentsTableParam.FileName, FileAttachmentsTableParam.FileSize, FileAttachmentsTableParam.FileVersionStamp, "
                    + "FileAttachmentsTableParam.Status, FileAttachmentsTableParam.Private, FileAttachmentsTableParam.PermissionType, FileAttachmentsTableParam.AccessType, "
                    + "FileAttachmentsTableParam.CreatedDate, FileAttachmentsTableParam.LastModifiedDate, '', 0, 0, FileAttachmentsTableParam.ServerProviderUserCode, FileAttachmentsTableParam.ServerFileVersionStamp, 0 "
                    + "FROM FileAttachmentsTableParam WHERE FileAttachmentsTableParam.UserCode = ? AND FileAttachmentsTableParam.Code IN (fileAttachmentCodeParam) "};

    /**
     * Indexed by table reference: 0 contact, 1 appointment, 2 task, 3 note, 5 project, 7 user
     * message, with empty strings at 4 and 6. Each returns 20 columns: attachment fields, a parent
     * title, the parent owner twice, the server-provider columns, and a group or folder code.
     * procTypeParam 1 keeps attachments whose TableRefCode is tableRefCodeParam, 2 keeps all of
     * the user's, and 3 keeps the one attachment whose Code is tableRefCodeParam. Rows with Status
     * or bDeleted of 128 or more are dropped. Task and project queries UNION owner rows with rows
     * reached through TaskRecipients.
     */
    private static final String[] selectQueries = {"SELECT ContactFileAttachments.Code, ContactFileAttachments.TableRef, ContactFileAttachments.TableRefCode, ContactFileAttachments.UserCode, ContactFileAttachments.Description, ContactFileAttachments.FileName, ContactFileAttachments.FileSize, ContactFileAttachments.FileVersionStamp, ContactFileAttachments.Status, ContactFileAttachments.Private, ContactFileAttachments.PermissionType, ContactFileAttachments.AccessType, ContactFileAttachments.CreatedDate, ContactFileAttachments.LastModifiedDate, {fn concat({fn concat(Contact.Name, ' ')}, Contact.Surname)}, Contact.TableRefCode, Contact.TableRefCode, ContactFileAttachments.ServerProviderUserCode, ContactFileAttachments.ServerFileVersionStamp, CAST(0 as int) " +
            "FROM ContactFileAttachments " +
            "INNER JOIN Contact ON ContactFileAttachments.TableRefCode = Contact.Code " +
            "INNER JOIN User_ChatContactPermissions ON Contact.TableRefCode = User_ChatContactPermissions.ContactUserCode " +
            "WHERE ContactFileAttachments.TableRef = 0 " +
            "AND User_ChatContactPermissions.UserCode = serverUserCodeParam " +
            "AND Contact.TableRefCode = userCodeParam " +
            "AND ( (procTypeParam = 1 AND ContactFileAttachments.TableRefCode = tableRefCodeParam) " +
            "OR   (procTypeParam = 2) " +
            "OR   (procTypeParam = 3 AND ContactFileAttachments.Code = tableRefCodeParam) " +
            ") " +
            " AND       (" +
            "          (procTypeParam IN (1,2,3) AND Contact.TableRefCode = serverUserCodeParam) " +
            "OR         (  User_ChatContactPermissions.ContactABModuleAccess IN (1,2,129,130) AND (User_ChatContactPermissions.ContactABModuleAccess >= 128 OR Contact.AccessType = 0)  ) " +
            "      ) " +
            "AND Contact.Status < 128 " +
            "AND ContactFileAttachments.Status < 128",
            "SELECT AppointmentFileAttachments.Code, AppointmentFileAttachments.TableRef, AppointmentFileAttachments.TableRefCode, AppointmentFileAttachments.UserCode, AppointmentFileAttachments.Description, AppointmentFileAttachments.FileName, AppointmentFileAttachments.FileSize, AppointmentFileAttachments.FileVersionStamp, AppointmentFileAttachments.Status, AppointmentFileAttachments.Private, AppointmentFileAttachments.PermissionType, AppointmentFileAttachments.AccessType, AppointmentFileAttachments.CreatedDate, AppointmentFileAttachments.LastModifiedDate, Appointment.Description, Appointment.UserCode, Appointment.UserCode, AppointmentFileAttachments.ServerProviderUserCode, AppointmentFileAttachments.ServerFileVersionStamp, Appointment.AppointmentGroupCode " +
            "FROM AppointmentFileAttachments " +
            "INNER JOIN Appointment ON AppointmentFileAttachments.TableRefCode = Appointment.Code " +
            "WHERE AppointmentFileAttachments.TableRef = 1 " +
            "AND Appointment.UserCode = userCodeParam " +
            "AND ( (procTypeParam = 1 AND AppointmentFileAttachments.TableRefCode = tableRefCodeParam) " +
            "OR   (procTypeParam = 2) " +
            "OR   (procTypeParam = 3 AND AppointmentFileAttachments.Code = tableRefCodeParam) " +
            ") " +
            "AND Appointment.bDeleted < 128 " +
            "AND AppointmentFileAttachments.Status < 128 " +
            "",
            "SELECT TaskFileAttachments.Code, TaskFileAttachments.TableRef, TaskFileAttachments.TableRefCode, TaskFileAttachments.UserCode, TaskFileAttachments.Description, TaskFileAttachments.FileName, TaskFileAttachments.FileSize, TaskFileAttachments.FileVersionStamp, TaskFileAttachments.Status, TaskFileAttachments.Private, TaskFileAttachments.PermissionType, TaskFileAttachments.AccessType, TaskFileAttachments.CreatedDate, TaskFileAttachments.LastModifiedDate, Task.Subject, Task.UserCode, Task.UserCode, TaskFileAttachments.ServerProviderUserCode, TaskFileAttachments.ServerFileVersionStamp, Task.TaskGroupCode " +
            "FROM TaskFileAttachments " +
            "INNER JOIN Task ON TaskFileAttachments.TableRefCode = Task.Code " +
            "WHERE TaskFileAttachments.TableRef = 2 " +
            "AND Task.UserCode = userCodeParam " +
            "AND ( (procTypeParam = 1 AND TaskFileAttachments.TableRefCode = tableRefCodeParam) " +
            "OR   (procTypeParam = 2) " +
            "OR   (procTypeParam = 3 AND TaskFileAttachments.Code = tableRefCodeParam) " +
            ") " +
            "AND Task.bDeleted < 128 " +
            "AND TaskFileAttachments.Status < 128 " +
            "UNION " +
            "SELECT TaskFileAttachments.Code, TaskFileAttachments.TableRef, TaskFileAttachments.TableRefCode, TaskFileAttachments.UserCode, TaskFileAttachments.Description, TaskFileAttachments.FileName, TaskFileAttachments.FileSize, TaskFileAttachments.FileVersionStamp, TaskFileAttachments.Status, TaskFileAttachments.Private, TaskFileAttachments.PermissionType, TaskFileAttachments.AccessType, TaskFileAttachments.CreatedDate, TaskFileAttachments.LastModifiedDate, Task.Subject, TaskRecipients.UserCode, TaskRecipients.UserCode, TaskFileAttachments.ServerProviderUserCode, TaskFileAttachments.ServerFileVersionStamp, CAST(0 as int) " +
            "FROM TaskFileAttachments " +
            "INNER JOIN TaskRecipients ON TaskFileAttachments.TableRefCode = TaskRecipients.TaskCode " +
            "INNER JOIN Task ON TaskFileAttachments.TableRefCode = Task.Code " +
            "WHERE TaskFileAttachments.TableRef = 2 " +
            "AND TaskRecipients.UserCode = userCodeParam " +
            "AND ( (procTypeParam = 1 AND TaskFileAttachments.TableRefCode = tableRefCodeParam) " +
            "OR   (procTypeParam = 2) " +
            "OR   (procTypeParam = 3 AND TaskFileAttachments.Code = tableRefCodeParam) " +
            ") " +
            "AND Task.bDeleted < 128 " +
            "AND TaskFileAttachments.Status < 128" +
            "AND TaskRecipients.Status < 128",
            "SELECT NoteFileAttachments.Code, NoteFileAttachments.TableRef, NoteFileAttachments.TableRefCode, NoteFileAttachments.UserCode, NoteFileAttachments.Description, NoteFileAttachments.FileName, NoteFileAttachments.FileSize, NoteFileAttachments.FileVersionStamp, NoteFileAttachments.Status, NoteFileAttachments.Private, NoteFileAttachments.PermissionType, NoteFileAttachments.AccessType, NoteFileAttachments.CreatedDate, NoteFileAttachments.LastModifiedDate, Notes.Description, Notes.UserCode, Notes.UserCode, NoteFileAttachments.ServerProviderUserCode, NoteFileAttachments.ServerFileVersionStamp, CAST(0 as int) " +
            "FROM NoteFileAttachments " +
            "INNER JOIN Notes ON NoteFileAttachments.TableRefCode = Notes.Code " +
            "WHERE NoteFileAttachments.TableRef = 3 " +
            "AND Notes.UserCode = userCodeParam " +
            "AND ( (procTypeParam = 1 AND NoteFileAttachments.TableRefCode = tableRefCodeParam) " +
            "OR   (procTypeParam = 2) " +
            "OR   (procTypeParam = 3 AND NoteFileAttachments.Code = tableRefCodeParam) " +
            ") " +
            "AND Notes.bDeleted < 128 " +
            "AND NoteFileAttachments.Status < 128 " +
            "", "", "SELECT ProjectFileAttachments.Code, ProjectFileAttachments.TableRef, ProjectFileAttachments.TableRefCode, ProjectFileAttachments.UserCode, ProjectFileAttachments.Description, ProjectFileAttachments.FileName, ProjectFileAttachments.FileSize, ProjectFileAttachments.FileVersionStamp, ProjectFileAttachments.Status, ProjectFileAttachments.Private, ProjectFileAttachments.PermissionType, ProjectFileAttachments.AccessType, ProjectFileAttachments.CreatedDate, ProjectFileAttachments.LastModifiedDate, Task.Subject, Task.UserCode, Task.UserCode, ProjectFileAttachments.ServerProviderUserCode, ProjectFileAttachments.ServerFileVersionStamp, Task.TaskGroupCode " +
            "FROM ProjectFileAttachments " +
            "INNER JOIN Task ON ProjectFileAttachments.TableRefCode = Task.Code " +
            "WHERE ProjectFileAttachments.TableRef = 5 " +
            "AND Task.UserCode = userCodeParam " +
            "AND ( (procTypeParam = 1 AND ProjectFileAttachments.TableRefCode = tableRefCodeParam) " +
            "OR   (procTypeParam = 2) " +
            "OR   (procTypeParam = 3 AND ProjectFileAttachments.Code = tableRefCodeParam) " +
            ") " +
            "AND Task.bDeleted < 128 " +
            "AND ProjectFileAttachments.Status < 128 " +
            "UNION " +
            "SELECT ProjectFileAttachments.Code, ProjectFileAttachments.TableRef, ProjectFileAttachments.TableRefCode, ProjectFileAttachments.UserCode, ProjectFileAttachments.Description, ProjectFileAttachments.FileName, ProjectFileAttachments.FileSize, ProjectFileAttachments.FileVersionStamp, ProjectFileAttachments.Status, ProjectFileAttachments.Private, ProjectFileAttachments.PermissionType, ProjectFileAttachments.AccessType, ProjectFileAttachments.CreatedDate, ProjectFileAttachments.LastModifiedDate, Task.Subject, TaskRecipients.UserCode, TaskRecipients.UserCode, ProjectFileAttachments.ServerProviderUserCode, ProjectFileAttachments.ServerFileVersionStamp, CAST(0 as int) " +
            "FROM ProjectFileAttachments " +
            "INNER JOIN TaskRecipients ON ProjectFileAttachments.TableRefCode = TaskRecipients.TaskCode " +
            "INNER JOIN Task ON ProjectFileAttachments.TableRefCode = Task.Code " +
            "WHERE ProjectFileAttachments.TableRef = 5 " +
            "AND TaskRecipients.UserCode = userCodeParam " +
            "AND ( (procTypeParam = 1 AND ProjectFileAttachments.TableRefCode = tableRefCodeParam) " +
            "OR   (procTypeParam = 2) " +
            "OR   (procTypeParam = 3 AND ProjectFileAttachments.Code = tableRefCodeParam) " +
            ") " +
            "AND Task.bDeleted < 128 " +
            "AND ProjectFileAttachments.Status < 128" +
            "AND TaskRecipients.Status < 128", "", "SELECT UserMessageFileAttachments.Code, UserMessageFileAttachments.TableRef, UserMessageFileAttachments.TableRefCode, UserMessageFileAttachments.UserCode, UserMessageFileAttachments.Description, UserMessageFileAttachments.FileName, UserMessageFileAttachments.FileSize, UserMessageFileAttachments.FileVersionStamp, UserMessageFileAttachments.Status, UserMessageFileAttachments.Private, UserMessageFileAttachments.PermissionType, UserMessageFileAttachments.AccessType, UserMessageFileAttachments.CreatedDate, UserMessageFileAttachments.LastModifiedDate, User_Messages.Subject, userCodeParam, userCodeParam, UserMessageFileAttachments.ServerProviderUserCode, UserMessageFileAttachments.ServerFileVersionStamp, CASE WHEN User_Messages.FromUserCode = userCodeParam THEN FromMessageFolder WHEN User_MessageInstance.RecipientCode = userCodeParam THEN User_MessageInstance.MessageGroupCode ELSE MessageFolder END " +
            "FROM UserMessageFileAttachments " +
            "INNER JOIN User_Messages ON UserMessageFileAttachments.TableRefCode = User_Messages.Code " +
            "LEFT JOIN User_MessageInstance ON User_Messages.Code = User_MessageInstance.UserMessageCode" +
            " WHERE UserMessageFileAttachments.TableRef = 100" +
            " AND (User_Messages.FromUserCode = userCodeParam OR User_Messages.ToUserCode = userCodeParam OR User_MessageInstance.RecipientCode = userCodeParam)" +
            " AND ( (procTypeParam = 1 AND UserMessageFileAttachments.TableRefCode = tableRefCodeParam) " +
            "OR   (procTypeParam = 2) " +
            "OR   (procTypeParam = 3 AND UserMessageFileAttachments.Code = tableRefCodeParam) " +
            ") " +
            "AND ( " +
            "(User_Messages.FromUserCode = userCodeParam AND User_Messages.StatusDeleted1 <  statusDeletedParam1) " +
            "OR       (User_Messages.ToUserCode = userCodeParam AND User_Messages.StatusDeleted2 < statusDeletedParam2) " +
            "OR       (User_MessageInstance.RecipientCode = userCodeParam AND User_MessageInstance.StatusDeleted1 < statusDeletedParam1 AND User_MessageInstance.StatusDeleted2 < statusDeletedParam2) " +
            ") " +
            "AND UserMessageFileAttachments.Status < 128 "};

    /**
     * Hands all three arguments to the superclass and sets no attachment filter; the second
     * constructor is the one that calls setAttachmentFilter.
     */
    public FileAttachmentsDb(int type, AbstractApplication application, boolean showAlreadyOpenMessage) {
        super(type, application, showAlreadyOpenMessage);
    }

    /**
     * Filtered form: the five filter values go to setAttachmentFilter and showAlreadyOpenMessage
     * is fixed to true. Any nonzero procType sets lockWaitMillis to 1000; a procType of 0 keeps
     * the superclass value.
     */
    public FileAttachmentsDb(int userCode, int tableRef, int tableRefCode, int procType, int type, int query, AbstractApplication application) {
        super(type, application, true);
        setAttachmentFilter(userCode, tableRef, tableRefCode, procType, query);
        if (procType !=0){
            lockWaitMillis = 1000;
        }
    }

    /**
     * Maps a table reference to its attachment table. Any value without a case, such as 4 or 10,
     * keeps the default "FileAttachments". queryMode 3 uses this name to fill
     * FileAttachmentsTableParam.
     */
    public static String getTableName(int tableRef) {
        String strTableName = "FileAttachments";
        switch (tableRef) {
            case 0:
                strTableName = "ContactFileAttachments";
                break;
            case 1:
                strTableName = "AppointmentFileAttachments";
                break;
            case 2:
                strTableName = "TaskFileAttachments";
                break;
            case 3:
                strTableName = "NoteFileAttachments";
                break;
            case 5:
                strTableName = "ProjectFileAttachments";
                break;
            case 100:
                strTableName = "UserMessageFileAttachments";
                break;
        }
        return strTableName;
    }

    /**
     * Invalidates cached copies after a write that went through the server, and does nothing
     * unless local caching is enabled. Each reference marks its attachment table, its parent table
     * and the link table for userCode. Reference 5 marks Task just as 2 does, 100 marks no parent
     * table, and 10 marks only the link table.
     */
    public static void markTablesDirty(GlobalPoolInterface server, int userCode, int tableRef) {
        if (server.isLocalCachingEnabled()) {
            String[] tableNames = null;
            switch (tableRef) {
                case 0:
                    tableNames = new String[]{"ContactFileAttachments", "Contact", "FileAttachmentLocalFileLinks"};
                    break;
                case 1:
                    tableNames = new String[]{"AppointmentFileAttachments", "Appointment", "FileAttachmentLocalFileLinks"};
                    break;
                case 2:
                    tableNames = new String[]{"TaskFileAttachments", "Task", "FileAttachmentLocalFileLinks"};
                    break;
                case 3:
                    tableNames = new String[]{"NoteFileAttachments", "Notes", "FileAttachmentLocalFileLinks"};
                    break;
                case 5:
                    tableNames = new String[]{"ProjectFileAttachments", "Task", "FileAttachmentLocalFileLinks"};
                    break;
                case 100:
                    tableNames = new String[]{"UserMessageFileAttachments", "FileAttachmentLocalFileLinks"};
                    break;
                case 10:
                    tableNames = new String[]{"FileAttachmentLocalFileLinks"};
                    break;
                default:
                    break;
            }
            // Unknown table references leave tableNames null, so nothing is marked rather than
            // passing null to the table manager.
            if (tableNames!=null){
                server.getLocalDatabaseManager().getTableManager().setTablesDirty(userCode, tableNames);
            }
        }
    }

    /**
     * Chooses the table list for the reference in sortOrder. Reference 10 gets a new single-entry
     * array holding only the link table, and an unknown value is logged before the contact list is
     * returned.
     */
    @Override
    protected String[] getTableNames() {
        switch (this.sortOrder) {
            case 0:
                return contactTables;
            case 1:
                return appointmentTables;
            case 2:
                return taskTables;
            case 3:
                return noteTables;
            case 5:
                return projectTables;
            case 100:
                return userMessageTables;
            case 10:
                return new String[]{"FileAttachmentLocalFileLinks"};
            default:
                UVCLogger.logInfo("Invalid FileAttachmentsDb.tableRef: " + this.sortOrder);
                return contactTables;// show something at least.
        }
    }

    /**
     * Builds and runs the statement for the current queryMode and returns this object once the
     * query has run. Any Throwable, for example from a malformed code list, is logged and sets
     * keepConnectionOpen before falling through to close(), so the caller gets null. A queryMode
     * outside 0 to 3 leaves cmd null and ends the same way without logging.
     */
    @Override
    public ResultSetInterface getServerResult() {
        try {
            PreparedStatement cmd = null;
            // Mode 0 uses no ? parameters: every filter value is spliced into the SQL text as a
            // decimal integer.
            if (this.queryMode == 0) {
                String sqlQuery = null;
                // References 0 to 5 index selectQueries directly. The contact entry also requires
                // a User_ChatContactPermissions row for the logged-in user and lets a row through
                // only if the contact belongs to that user or the module access is 1, 2, 129 or
                // 130 with access at least 128 or an AccessType of 0.
                if (this.sortOrder <= 5) {
                    sqlQuery = selectQueries[this.sortOrder];
                } else {
                    // User-message deletion thresholds depend on attachmentType. Type 2 keeps a
                    // sender's row while StatusDeleted1 < 2 and a recipient's while StatusDeleted2
                    // < 4; any other type uses 2048 and 4096. So StatusDeleted1 = 2 hides a sent
                    // message's attachment for type 2 but not for type 1.
                    if (this.sortOrder == 100) {
                        sqlQuery = selectQueries[7];
                        sqlQuery = StringUtils.replaceString(sqlQuery, "statusDeletedParam1", this.attachmentType == 2 ? "2" : "2048");
                        sqlQuery = StringUtils.replaceString(sqlQuery, "statusDeletedParam2", this.attachmentType == 2 ? "4" : "4096");
                    }
                }
                // attachmentType fills procTypeParam and tableRef fills tableRefCodeParam. For
                // example, attachmentType 1 and tableRef 42 turn the filter into "1 = 1 AND
                // ...TableRefCode = 42". userCodeParam takes userId, but serverUserCodeParam
                // always takes the logged-in user's code from globalPool.
                sqlQuery = StringUtils.replaceString(sqlQuery, "procTypeParam", Integer.toString(this.attachmentType));
                sqlQuery = StringUtils.replaceString(sqlQuery, "tableRefCodeParam", Integer.toString(this.tableRef));
                sqlQuery = StringUtils.replaceString(sqlQuery, "userCodeParam", Integer.toString(this.userId));
                sqlQuery = StringUtils.replaceString(sqlQuery, "serverUserCodeParam", Integer.toString(globalPool.getUserIDCode()));
                cmd = prepareStatement(sqlQuery);
            } else if (this.queryMode == 1) {
                // fileName carries a comma-separated list of attachment codes. For "12, 15" the
                // slot becomes "?,?" and the binds are 1 = userId, 2 = 12, 3 = 15, 4 and 5 =
                // userCode.
                String sqlQuery = localLinkQueries[0];
                int[] attachmentCodes = parseCodeList(this.fileName);
                sqlQuery = StringUtils.replaceString(sqlQuery, "fileAttachmentCodeParam", placeholderList(attachmentCodes.length));
                cmd = prepareStatement(sqlQuery);
                int paramIndex = 1;
                cmd.setInt(paramIndex++, this.userId);
                for (int attachmentCode : attachmentCodes) {
                    cmd.setInt(paramIndex++, attachmentCode);
                }
                // userCode fills both halves of "(? = 0 OR LocalMachineCode = ?)", so a userCode
                // of 0 returns links from every machine and any other value returns one machine's
                // links.
                cmd.setInt(paramIndex++, this.userCode);
                cmd.setInt(paramIndex, this.userCode);
            } else if (this.queryMode == 2) {
                // Unlike mode 0, serverUserCodeParam here is userId rather than the logged-in
                // user.
                String sqlQuery = localLinkQueries[1];
                sqlQuery = StringUtils.replaceString(sqlQuery, "serverUserCodeParam", Integer.toString(this.userId));
                cmd = prepareStatement(sqlQuery);
                // All four ? take the same modifiedSince, two for each UNION half's "(? Is NULL OR
                // CreatedDate > ?)" test.
                setTimestamp(cmd, 1, this.modifiedSince, false);
                setTimestamp(cmd, 2, this.modifiedSince, false);
                setTimestamp(cmd, 3, this.modifiedSince, false);
                setTimestamp(cmd, 4, this.modifiedSince, false);
            } else if (this.queryMode == 3) {
                // The code list is parsed and expanded as in mode 1, but here only userId and the
                // codes are bound, and the table name comes from getTableName(sortOrder).
                String sqlQuery = localLinkQueries[2];
                int[] attachmentCodes = parseCodeList(this.fileName);
                sqlQuery = StringUtils.replaceString(sqlQuery, "fileAttachmentCodeParam", placeholderList(attachmentCodes.length));
                sqlQuery = StringUtils.replaceString(sqlQuery, "FileAttachmentsTableParam", getTableName(this.sortOrder));
                cmd = prepareStatement(sqlQuery);
                int paramIndex = 1;
                cmd.setInt(paramIndex++, this.userId);
                for (int attachmentCode : attachmentCodes) {
                    cmd.setInt(paramIndex++, attachmentCode);
                }
            }
            // cmd stays null only when queryMode matched no branch.
            if (cmd != null) {
                executeQuery(cmd);
                return this;
            }
        } catch (Throwable th) {
            UVCLogger.logException(th, null, true);
            keepConnectionOpen = true;
        }
        close();
        return null;
    }

    // These cases are answered from the local store instead of the server.
    @Override
    public ResultSetInterface getResult() {
        // Routes to getOfflineResult when any of these holds: the link-table reference 10 is used
        // with any mode but 1; user-message attachments are requested for a user other than the
        // logged-in one; or mode 1 runs with a nonzero attachmentType. Every other combination
        // goes to the superclass.
        if (sortOrder == 10 && queryMode != 1) {
            return getOfflineResult();
        }
        else if (sortOrder == 100 && userId != globalPool.getUserIDCode()){
            return getOfflineResult();
        }
        else if (queryMode == 1 && this.attachmentType != 0) {
            return getOfflineResult();
        }
        else {
            return super.getResult();
        }
    }

    /**
     * Online, the result comes from the superclass, and on success the link table is marked dirty
     * for the logged-in user, not for the userCode argument. Offline without local caching nothing
     * is written and false is returned. checkLinkedFileChanged is used only on the online path.
     */
    @Override
    public boolean saveLocalFileLink(int userCode, int fileAttachmentCode, int localMachineCode, String filePath, int fileVersion, int bitFlags, boolean checkLinkedFileChanged) {
        boolean fileRecordInserted = false;
        if (!globalPool.isWorkingOffline()) {
            fileRecordInserted = super.saveLocalFileLink(userCode, fileAttachmentCode, localMachineCode, filePath, fileVersion, bitFlags, checkLinkedFileChanged);
            if (fileRecordInserted && globalPool.isLocalCachingEnabled()) {
                globalPool.getLocalDatabaseManager().getTableManager().setTablesDirty(globalPool.getUserIDCode(), new String[]{"FileAttachmentLocalFileLinks"});
            }
        } else if (globalPool.isLocalCachingEnabled()) {
            boolean returnedVal = true;
            // The connection is released at the end with returnedVal, which drops to false if any
            // step throws.
            Connection dbConnection = globalPool.getLocalDatabaseManager().getPooledConnection(null, "FileAttachmentsDb.updateFileAttachmentLocalFileLinks");
            try (Statement selectCmd = dbConnection.createStatement()) {
                try (Statement insertUpdateCmd = dbConnection.createStatement()) {
                    // Upsert keyed by UserCode, LocalMachineCode and FileAttachmentCode. A found
                    // row supplies its Code; otherwise linkCode stays 0 and a new row is inserted.
                    String sqlSelect = "SELECT Code FROM FileAttachmentLocalFileLinks WHERE UserCode = " + userCode + " AND LocalMachineCode = " + localMachineCode +
                            " AND FileAttachmentCode = " + fileAttachmentCode;
                    int linkCode = 0;
                    try (ResultSet resultSet = selectCmd.executeQuery(sqlSelect)) {
                        if (resultSet.next()) {
                            linkCode = resultSet.getInt(1);
                        }
                    }
                    if (linkCode == 0) {
                        // A returned identity of 0 means none was allocated: nothing is inserted
                        // and the method reports false.
                        linkCode = globalPool.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("FileAttachmentLocalFileLinks");
                        if (linkCode != 0) {

                            // CreatedDate, LastModifiedDate and localLastModifiedDate all start at
                            // the current time. filePath goes through toSqlLiteral, while numeric
                            // values are concatenated directly.
                            String sqlInsert = "INSERT INTO FileAttachmentLocalFileLinks (Code, FileAttachmentCode, UserCode, LocalMachineCode, " +
                                    "FilePath, FileVersion, BitFlags, CreatedDate, LastModifiedDate, localLastModifiedDate) Values (" +
                                    linkCode + "," + fileAttachmentCode + "," + userCode + "," + localMachineCode + ","
                                    + AbstractCachedResultSet.toSqlLiteral(filePath, false) + "," + fileVersion + "," + bitFlags + ",CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP)";
                            insertUpdateCmd.executeUpdate(sqlInsert);
                        }
                    } else {
                        // An update rewrites path, version and flags but touches only
                        // localLastModifiedDate, leaving CreatedDate and LastModifiedDate as they
                        // were.
                        String sqlUpdate = "UPDATE FileAttachmentLocalFileLinks SET FilePath = " + AbstractCachedResultSet.toSqlLiteral(filePath, false) + ", FileVersion = " +
                                fileVersion + ", BitFlags = " + bitFlags + ", localLastModifiedDate = CURRENT_TIMESTAMP " +
                                "WHERE FileAttachmentCode = " + fileAttachmentCode + " AND UserCode = " +
                                userCode + " AND LocalMachineCode = " + localMachineCode;
                        insertUpdateCmd.executeUpdate(sqlUpdate);
                    }
                    // True after both an insert and an update; false only when no identity could
                    // be allocated.
                    fileRecordInserted = (linkCode == 0) ? false : true;
                    // Records the local change time for the link table so it can be picked up
                    // alongside the row change.
                    globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("FileAttachmentLocalFileLinks", Calendar.getInstance().getTime());
                }
            } catch (Throwable th) {
                UVCLogger.logException(th, null, true);
                returnedVal = false;
            }
            if (dbConnection != null) {
                globalPool.getLocalDatabaseManager().releaseConnection(dbConnection, returnedVal);
            }
        }
        return fileRecordInserted;
    }

    /**
     * Online, delegates to the superclass and on success marks the caches for the attachment
     * owner's user code. Offline with local caching, soft-deletes, inserts or updates in the local
     * copy and may adjust the parent's attachment flag. Offline without caching, false is
     * returned.
     */
    @Override
    public boolean saveAttachment(Attachment oFileAttachment, boolean delete, boolean canLogout) {
        boolean updatedSuccessfully = false;
        if (!globalPool.isWorkingOffline()) {
            updatedSuccessfully = super.saveAttachment(oFileAttachment, delete, canLogout);
            if (updatedSuccessfully) {
                markTablesDirty(globalPool, oFileAttachment.getOwnerUserCode(), oFileAttachment.getTableRef());
            }
        } else if (globalPool.isLocalCachingEnabled()) {
            boolean forceSync = false;
            boolean returnedVal = true;
            // Local storage can be used.
            Connection dbConnection = globalPool.getLocalDatabaseManager().getPooledConnection(null, "FileAttachmentsDb.updateData");
            try {

                // Unlike getTableName, an unmatched reference falls back to ContactFileAttachments
                // here.
                String tableName = "ContactFileAttachments";
                if (oFileAttachment.getTableRef() == 1) {
                    tableName = "AppointmentFileAttachments";
                } else if (oFileAttachment.getTableRef() == 2) {
                    tableName = "TaskFileAttachments";
                } else if (oFileAttachment.getTableRef() == 3) {
                    tableName = "NoteFileAttachments";
                } else if (oFileAttachment.getTableRef() == 5) {
                    tableName = "ProjectFileAttachments";
                } else if (oFileAttachment.getTableRef() == 100) {
                    tableName = "UserMessageFileAttachments";
                }
                if (delete) {
                    // Deletion is soft: Status 128 is excluded by every select query's "Status <
                    // 128" test.
                    String sqlUpdate = "UPDATE " + tableName + " SET Status = 128, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?";
                    try (PreparedStatement cmd = dbConnection.prepareStatement(sqlUpdate)) {
                        cmd.setInt(1, oFileAttachment.getCode());
                        cmd.setInt(2, oFileAttachment.getUserCode());
                        cmd.executeUpdate();
                        updatedSuccessfully = true;
                    }
                    // Looks for any remaining live attachment on the same parent. If none is left,
                    // forceSync later clears the parent's attachment flag.
                    try (Statement selectCmd = dbConnection.createStatement()) {
                        String sqlSelect = "SELECT Code FROM " + tableName + " WHERE TableRef = " + oFileAttachment.getTableRef() + " AND TableRefCode = " +
                                oFileAttachment.getTableRefCode() + " AND Status < 128";
                        try (ResultSet resultSet = selectCmd.executeQuery(sqlSelect)) {
                            if (resultSet.next() == false) {
                                forceSync = true;
                            }
                        }
                    }
                } else if (oFileAttachment.getCode() == 0) {
                    // Codes come from the shared "FileAttachments" identity counter, whichever
                    // table is written. A result of 0 skips the insert and leaves
                    // updatedSuccessfully false.
                    oFileAttachment.setCode(globalPool.getLocalDatabaseManager().getTableManager().getNextLocalIdentity("FileAttachments"));
                    if (oFileAttachment.getCode() != 0) {
                        // Have an identity Code.
                        String sqlInsert = "INSERT INTO " + tableName + " (Code,TableRef, TableRefCode, UserCode, Description, FileName, FileSize, " +
                                "FileVersionStamp, ServerProviderUserCode, " +
                                "Status, Private, PermissionType, AccessType, ParentUserCode, CreatedDate, LastModifiedDate, localLastModifiedDate) Values " +
                                "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP)";
                        try (PreparedStatement cmd = dbConnection.prepareStatement(sqlInsert)) {
                            cmd.setInt(1, oFileAttachment.getCode());
                            cmd.setShort(2, oFileAttachment.getTableRef());
                            cmd.setInt(3, oFileAttachment.getTableRefCode());
                            cmd.setInt(4, oFileAttachment.getUserCode());
                            cmd.setString(5, oFileAttachment.getDescription());
                            cmd.setString(6, oFileAttachment.getFileName());
                            cmd.setLong(7, oFileAttachment.getFileSize());
                            setTimestamp(cmd, 8, oFileAttachment.getFileVersionStamp(), true);
                            cmd.setInt(9, oFileAttachment.getServerProviderUserCode());
                            // Status, Private, PermissionType and AccessType are written as 0
                            // whatever the attachment holds. ParentUserCode is bound at index 14
                            // from the same user code as UserCode.
                            cmd.setShort(10, (short) 0);
                            cmd.setShort(11, (short) 0);
                            cmd.setShort(12, (short) 0);
                            cmd.setShort(13, (short) 0);
                            cmd.setInt(14, oFileAttachment.getUserCode());
                            cmd.executeUpdate();
                        }
                    }
                    updatedSuccessfully = (oFileAttachment.getCode() == 0) ? false : true;
                    if (updatedSuccessfully) {
                        // Only a successful insert requests the parent flag check; a plain update
                        // never does.
                        forceSync = true;
                    }
                } else {
                    String sqlUpdate = "UPDATE " + tableName + " SET Description = ?, FileName = ?, FileSize = ?, " +
                            "FileVersionStamp = ?, ServerProviderUserCode = ?, Status = ?, Private = ?, PermissionType = ?, AccessType = ?, " +
                            "localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?";
                    try (PreparedStatement cmd = dbConnection.prepareStatement(sqlUpdate)) {
                        cmd.setString(1, oFileAttachment.getDescription());
                        cmd.setString(2, oFileAttachment.getFileName());
                        cmd.setLong(3, oFileAttachment.getFileSize());
                        setTimestamp(cmd, 4, oFileAttachment.getFileVersionStamp(), true);
                        cmd.setInt(5, oFileAttachment.getServerProviderUserCode());
                        // An update also resets the four status and permission columns to 0.
                        cmd.setShort(6, (short) 0);
                        cmd.setShort(7, (short) 0);
                        cmd.setShort(8, (short) 0);
                        cmd.setShort(9, (short) 0);
                        cmd.setInt(10, oFileAttachment.getCode());
                        cmd.setInt(11, oFileAttachment.getUserCode());
                        cmd.executeUpdate();
                    }
                    updatedSuccessfully = true;
                    // The "NOT ... Is Null" guard leaves rows whose stamp is already null
                    // untouched.
                    if (oFileAttachment.getServerProviderUserCode() == 0) {
                        // No server provider: clear the stored server file version.
                        sqlUpdate = "UPDATE " + tableName + " SET ServerFileVersionStamp = NULL WHERE Code = ? AND UserCode = ? AND NOT ServerFileVersionStamp Is Null";
                        try (PreparedStatement cmd = dbConnection.prepareStatement(sqlUpdate)) {
                            cmd.setInt(1, oFileAttachment.getCode());
                            cmd.setInt(2, oFileAttachment.getUserCode());
                            cmd.executeUpdate();
                        }
                    }
                }
                // User-message attachments have no parent flag to maintain, so reference 100 is
                // skipped.
                if (forceSync && oFileAttachment.getTableRef() != 100) {
                    // update BitFlags and bHasAttachments if a new record was added or the last record deleted
                    boolean hasAttachments = getHasAttachments(dbConnection, oFileAttachment.getTableRef(), oFileAttachment.getTableRefCode()) > 0;
                    // True in two cases: the parent is flagged and an attachment was deleted, or
                    // it is unflagged and one was added. An add to a flagged parent is false,
                    // which keeps 4096 from being added to BitFlags twice.
                    if (hasAttachments ^ !delete) {
                        // flagged and the last attachment was deleted, or not flagged and an attachment was added
                        try (Statement insertUpdateCmd = dbConnection.createStatement()) {
                            // Worked example: BitFlags 5 with no flag becomes 4101 after an add,
                            // and deleting the last attachment brings it back to 5.
                            String sqlUpdate = "BitFlags = BitFlags + 4096, bHasAttachments = 4096, localLastModifiedDate = CURRENT_TIMESTAMP";
                            if (delete) {
                                sqlUpdate = "BitFlags = BitFlags - 4096, bHasAttachments = 0, localLastModifiedDate = CURRENT_TIMESTAMP";
                            }
                            if (oFileAttachment.getTableRef() == 0) {
                                insertUpdateCmd.executeUpdate("UPDATE Contact SET " + sqlUpdate + " WHERE Code = " + oFileAttachment.getTableRefCode());
                                globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Contact", Calendar.getInstance().getTime());
                            } else if (oFileAttachment.getTableRef() == 1) {
                                insertUpdateCmd.executeUpdate("UPDATE Appointment SET " + sqlUpdate + " WHERE Code = " + oFileAttachment.getTableRefCode());
                                globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Appointment", Calendar.getInstance().getTime());
                            } else if (oFileAttachment.getTableRef() == 2 || oFileAttachment.getTableRef() == 5) {
                                insertUpdateCmd.executeUpdate("UPDATE Task SET " + sqlUpdate + " WHERE Code = " + oFileAttachment.getTableRefCode());
                                globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Task", Calendar.getInstance().getTime());
                            } else if (oFileAttachment.getTableRef() == 3) {
                                insertUpdateCmd.executeUpdate("UPDATE Notes SET " + sqlUpdate + " WHERE Code = " + oFileAttachment.getTableRefCode());
                                globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Notes", Calendar.getInstance().getTime());
                            }
                        }
                    }
                }
                // Runs after every successful local delete, insert or update, stamping the
                // attachment table's change time.
                globalPool.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate(tableName, Calendar.getInstance().getTime());
            } catch (Throwable th) {
                UVCLogger.logException(th, null, true);
                returnedVal = false;
            }
            if (dbConnection != null) {
                globalPool.getLocalDatabaseManager().releaseConnection(dbConnection, returnedVal);
            }
        }
        return updatedSuccessfully;
    }

    /**
     * Splits on commas, trims each part and parses it, so "3, 8,11" gives [3, 8, 11]. An empty
     * string or a non-numeric part makes Integer.parseInt throw, and a null list throws as well;
     * getServerResult catches all of these and returns null.
     */
    private static int[] parseCodeList(String codeList) {
        String[] parts = codeList.split(",");
        int[] codes = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            codes[i] = Integer.parseInt(parts[i].trim());
        }
        return codes;
    }

    /**
     * Produces count comma-separated ? marks, for example 3 gives "?,?,?" and 0 gives an empty
     * string.
     */
    private static String placeholderList(int count) {
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                placeholders.append(',');
            }
            placeholders.append('?');
        }
        return placeholders.toString();
    }

    /**
     * Reads the parent row's bHasAttachments through the connection passed in. It returns 0 for a
     * reference with no parent table, such as 100, or when the parent row is missing.
     */
    private static int getHasAttachments(Connection serverDatabaseConnection, int tableRef, int tableRefCode) throws SQLException {
        try (Statement selectCmd = serverDatabaseConnection.createStatement()) {
            ResultSet rsetParent;
            if (tableRef == 0) {
                rsetParent = selectCmd.executeQuery("SELECT bHasAttachments FROM Contact WHERE Code = " + tableRefCode);
            } else if (tableRef == 1) {
                rsetParent = selectCmd.executeQuery("SELECT bHasAttachments FROM Appointment WHERE Code = " + tableRefCode);
            } else if (tableRef == 2 || tableRef == 5) {
                rsetParent = selectCmd.executeQuery("SELECT bHasAttachments FROM Task WHERE Code = " + tableRefCode);
            } else if (tableRef == 3) {
                rsetParent = selectCmd.executeQuery("SELECT bHasAttachments FROM Notes WHERE Code = " + tableRefCode);
            } else {
                return 0;
            }
            int hasAttachments = 0;
            if (rsetParent.next()) {
                hasAttachments = rsetParent.getInt(1);
            }
            // The result set is closed here, before the statement itself closes at the end of the
            // try block.
            rsetParent.close();
            return hasAttachments;
        }
    }

    /**
     * Shows the inherited procedureNames entry selected by queryMode.
     */
    @Override
    public String toString() {
        return procedureNames[this.queryMode];
    }
}
