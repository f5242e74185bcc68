/*
 * Builds the full set of sync table definitions, task tables and the rest, as one array for the
 * sync code to work through. Several listed classes, such as TaskTable and TaskRecipientTable, are
 * package-private with package-level constructors. This public method is therefore how code
 * outside app.sync.tables obtains them.
 */
package app.sync.tables;

import app.sync.SyncTable;

public class TaskTableList {
    /**
     * Every call constructs new instances, so two callers never share a table object. Entries
     * written as app.sync.tables.X name classes of this same package, exactly like the unqualified
     * ones.
     */
    public static SyncTable[] allTables()
    {
        // Array order is the order callers receive. Dependencies are declared separately by name
        // on each table: TaskFileAttachmentTable names Task, yet it is listed before TaskTable.
        return new SyncTable[] {
                new AlertTable(),
                new RepeatSync(),
                new app.sync.tables.RepeatItemSync(), 
                new GroupsSync(),
                new GroupPermissionsSync(),    
                new AppointmentTable(),
                new ContactTable(),
                new AddressSync(),
                new ContactLinksTable(),
                new CompanyTable(),
                new CompanyCategoryTable(),
                new UserContactSync(),
                new UserAddressSync(),
                new FileAttachmentsTable(),
                new ContactFileAttachmentsTable(),
                new AppointmentFileAttachmentsTable(),   		
                new TaskFileAttachmentTable(),
                new ProjectFileAttachmentsSync(),
                new NoteFileAttachmentsSync(),
                new UserMessageFileAttachmentsSync(),
                new FileAttachmentLocalFileLinksTable(),
                new NoteTypesSync(),
                new app.sync.tables.CompanyNoteTypesTable(),
                new NotesSync(),   
                new TaskTable(),
                new TaskRecipientTable(),
                new TaskRelationshipTable(),
                new app.sync.tables.TaskResourcesSync(),
                new TaskGroupResourceTable(),   		    		
                new UsersSync(),
                new UserSettingsSyncTable(),
                new WorkGroupUsersSync(),
                new app.sync.tables.UserCategoryTable(),
                new app.sync.tables.UserChatContactCategoryTable(),
                new app.sync.tables.UserChatContactPermissionsTable(),
                new app.sync.tables.UserChatContactProfileInstanceTable(),
                new app.sync.tables.UserChatContactSettingsTable(),
                new app.sync.tables.UVAddressSync(),    		
                new app.sync.tables.CompanyUserCustomFieldsTemplateTable(),
                new app.sync.tables.UserCustomFieldsTemplateSync(),
                new FiltersTable(),
                new app.sync.tables.FilterRulesTable(),
                new app.sync.tables.UserMessageFilterActionsTable(),
                new app.sync.tables.UserMessageSignaturesSync(), 
                new app.sync.tables.UserMessagesSync(),
                new app.sync.tables.UserMessageDetailsTable(), 
                new app.sync.tables.UserMessageEmailDetailsTable(),
                new app.sync.tables.UserMessageInstanceTable(),
                new app.sync.tables.FollowUpSync(),
                new app.sync.tables.UserEmailAccountsTable(),
                new app.sync.tables.UserEmailAccountSyncDetailsTable(),
                new app.sync.tables.UserMessageEmailRecipientsTable(),
                new app.sync.tables.UserModulesSyncTable(),
                new app.sync.tables.CategoryTable(),
                new app.sync.tables.UserLocalMachineTable(),
                new app.sync.tables.BlobAttachmentsTable(),
                new app.sync.tables.UserMessageTrustedSourceSync(),  
                new app.sync.tables.LinksSyncTable()
        };
    	
    }
}
