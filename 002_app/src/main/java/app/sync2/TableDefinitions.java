/*
 * Lists every sync table definition in one array.
 */
package app.sync2;

import app.sync.SyncTable;

public class TableDefinitions {

    /**
     * Each call builds new instances of every table. The order is fixed: RepeatTable before
     * RepeatItemTable, NoteTypesTable before NotesTable, and TaskTable before its recipient,
     * relationship and group tables.
     */
    public static SyncTable[] getAllTables() {
        return new SyncTable[]{new AlertTable(), new RepeatTable(), new RepeatItemTable(), new GroupsTable(), new GroupPermissionsTable(), new AppointmentTable(), new ContactTable(), new AddressTable(), new ContactLinksTable(), new CompanyTable(), new CompanyCategoryTable(), new UserContactTable(), new UserAddressTable(), new FileAttachmentsTable(), new ContactFileAttachmentsTable(), new AppointmentFileAttachmentsTable(), new TaskFileAttachmentsTable(), new ProjectFileAttachmentsTable(), new NoteFileAttachmentsTable(), new UserMessageFileAttachmentsTable(), new FileAttachmentLocalFileLinksTable(), new NoteTypesTable(), new NotesTable(), new TaskTable(), new TaskRecipientsTable(), new TaskRelationshipsTable(), new TaskGroupTable(), new TaskGroupResourcesTable(), new UsersTable(), new UserSettingsTable(), new WorkGroupUsersTable(), new UserCategoryTable(), new UserChatContactCategoryTable(), new ChatContactPermissionsTable(), new ChatContactProfileInstanceTable(), new ChatContactSettingsTable(), new UVAddressTable(), new UserCustomFieldsTemplateTable(), new FiltersTable(), new FilterRulesTable(), new UserMessageFilterActionsTable(), new UserMessageSignaturesTable(), new MessagesTable(), new MessageDetailsTable(), new UserMessageEmailDetailsTable(), new UserMessageInstanceTable(), new FollowUpTable(), new EmailAccountsTable(), new EmailAccountSyncDetailsTable(), new UserMessageEmailRecipientsTable(), new UserModulesTable(), new CategoryTable(), new LocalMachineTable(), new BlobAttachmentsTable(), new UserMessageTrustedSourceTable()};
    }
}
