/*
 * Describes the local Groups (folder) table for sync and provides the shared helper that resets a
 * user's permissions on every table tied to a folder's record type. Row handling is handed to a
 * GroupSync instance. GroupPermissionsCursor calls applyRecordTypePermissions when an incoming
 * permission differs from the stored one. Groups is registered with the highest sync priority, and
 * GroupPermissions names it as a dependency.
 */
package app.sync.tables;

import com.dorritix.data.GroupFolderData;
import com.dorritix.services.GlobalPoolInterface;
import com.dorritix.utils.LocaleUtils;
import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.database.AbstractLocalDatabaseTableManager;

final class GroupsSync extends SyncTable
{

    private final static String[] columnNames =
    {
            "Code",
            "CreatedDate",
            "LastModifiedDate",
            "LastUpdateServerID",
            "UserCode",
            "TreeParent",
            "RecordType",
            "Description",
            "Type",
            "URL",
            "Private",
            "PublishToPublic",
            "PublishCategory",
            "Status",
            "PermissionType",
            "IndexOffset",
            "RelativePath",
            "UserName",
            "UserPassword",
            "EnableSync",
            "BitFlags",
            "PermissionsGroupCode",
            "LastPublishDate"
    };

    private final static String[] createStatements =
    {
            "CREATE TABLE Groups (  Code int NOT NULL PRIMARY KEY, UserCode int NOT NULL, TreeParent int DEFAULT 0 NOT NULL, RecordType smallint DEFAULT 0 NOT NULL, Description varchar(255), Type smallint DEFAULT 0 NOT NULL, URL varchar(2000), Private smallint DEFAULT 0 NOT NULL, PublishToPublic smallint DEFAULT 0 NOT NULL, PublishCategory smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, Status smallint DEFAULT 0 NOT NULL, PermissionType smallint DEFAULT 0 NOT NULL, IndexOffset smallint DEFAULT 0 NOT NULL, RelativePath varchar(2000), UserName varchar(255), UserPassword varchar(255), EnableSync smallint NOT NULL DEFAULT 1, BitFlags smallint DEFAULT 0 NOT NULL, PermissionsGroupCode int DEFAULT 0 NOT NULL, LastPublishDate TIMESTAMP, localLastModifiedDate TIMESTAMP )"
            ,"CREATE INDEX Groups_USERCODEINDEX ON Groups (UserCode)"
    };

    GroupsSync()
    {
        super(GroupsSync.columnNames, GroupsSync.createStatements, "6.3");
        this.setTableNames("Groups", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncGroupsTable"));
        this.setProcedures("GV_UVCSyncSelectGroups_630", "GV_Groups_410");
        this.setSyncAllowed(false);
        this.setSyncPriority(AbstractLocalDatabaseTableManager.SYNCPRIORITYHIGHEST);
        // Rows whose localLastModifiedDate is NULL are left out, because the comparison with the
        // fixed date is then not true.
        this.setSelectQuery("SELECT LastModifiedDate, Code, UserCode, TreeParent, RecordType, Type, Description, URL, Private, PublishToPublic, PublishCategory, PermissionType, IndexOffset, Status, RelativePath, UserName, UserPassword, EnableSync, Bitflags, PermissionsGroupCode FROM Groups WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
    }

    // Resets the user's permissions on the tables that belong to the given folder type
    static void applyRecordTypePermissions(final GlobalPoolInterface globalPoolInterface, final int code, final GroupFolderData.RecordType recordType) {
        // Each branch passes a fixed list of table names to resetUserPermissions. A record type
        // outside the six checked, or null, matches no branch, and nothing is reset. Example:
        // CALENDAR resets Appointment, Alert, Repeat, RepeatItem and AppointmentFileAttachments
        // for the given code.
        if (recordType == GroupFolderData.RecordType.CONTACT) {
            // Alert appears in every list except FILESTORE's, so any of the other five folder
            // types resets it.
            globalPoolInterface.getLocalDatabaseManager().getTableManager().resetUserPermissions(code, new String[] { "Contact", "Address", "ContactLinks", "ContactFileAttachments", "Alert" });
        }
        else if (recordType == GroupFolderData.RecordType.CALENDAR) {
            globalPoolInterface.getLocalDatabaseManager().getTableManager().resetUserPermissions(code, new String[] { "Appointment", "Alert", "Repeat", "RepeatItem", "AppointmentFileAttachments" });
        }
        else if (recordType == GroupFolderData.RecordType.TASK) {
            globalPoolInterface.getLocalDatabaseManager().getTableManager().resetUserPermissions(code, new String[] { "Task", "Alert", "Repeat", "TaskRecipients", "TaskFileAttachments" });
        }
        else if (recordType == GroupFolderData.RecordType.PROJECT) {
            // PROJECT shares Task, Alert and TaskRecipients with TASK, adds the resource,
            // relationship and project attachment tables, and leaves out Repeat.
            globalPoolInterface.getLocalDatabaseManager().getTableManager().resetUserPermissions(code, new String[] { "Task", "Alert", "TaskRecipients", "TaskResources", "TaskGroupResources", "TaskRelationships", "ProjectFileAttachments" });
        }
        else if (recordType == GroupFolderData.RecordType.INBOX) {
            // INBOX includes FollowUp, the table FollowUpSync defines, alongside the message
            // tables.
            globalPoolInterface.getLocalDatabaseManager().getTableManager().resetUserPermissions(code, new String[] { "User_Messages", "User_MessageEmailDetails", "User_MessageInstance", "User_MessageEmailRecipients", "FollowUp", "UserMessageFileAttachments", "Alert" });
        }
        else if (recordType == GroupFolderData.RecordType.FILESTORE) {
            globalPoolInterface.getLocalDatabaseManager().getTableManager().resetUserPermissions(code, new String[] { "FileAttachments" });
        }
    }

    @Override
    public SyncDatabaseObject getHandler(boolean fullSync) {
        // Each call returns a fresh GroupSync built with this table's column list; fullSync is not
        // consulted.
        return new GroupSync(this, GroupsSync.columnNames);
    }

}
