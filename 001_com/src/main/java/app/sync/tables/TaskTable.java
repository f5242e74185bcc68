/*
 * Registers the Task table for sync, supplying its columns, DDL, display name, procedures,
 * dependency and select query. It hands out TaskSyncStatement as the row handler.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class TaskTable extends SyncTable
{
    /**
     * Package-visible for TaskSyncStatement, which treats the last entry as ParentUserCode; keep
     * it last, at index 31 of 32.
     */
    static final String[] columnNames = { "Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserCode", "ParentCode", "TaskType", "Subject", 
                                    "StartDate", "DueDate", "Priority", "Status", "Category", "Notes", "CreatedUserCode", "LastModifiedUserCode", "AccessType", "CategoryLinks", 
                                    "ContactLinks", "CompletedDate", "CompletedPercentage", "TaskGroupCode", "TotalWork", "ActualWork", "TaskRecipients", "CustomFieldValues", 
                                    "OnHoldUntilDate", "BitFlags", "bDeleted", "bHasAttachments", "IndexOffset", "ParentUserCode" };
    

    /**
     * Column definitions are kept apart from the CREATE TABLE text. createStatements appends
     * localLastModifiedDate, which the select query filters on but columnNames does not list.
     */
    protected static final String schemaDefinition = "Code int NOT NULL, UserCode int NOT NULL, ParentCode int DEFAULT 0 NOT NULL, TaskType smallint DEFAULT 0 NOT NULL, "
            +"Subject varchar(200), StartDate TIMESTAMP, DueDate TIMESTAMP, Priority smallint DEFAULT 1 NOT NULL, Status smallint DEFAULT 0 NOT NULL, "
            +"Category smallint DEFAULT 0 NOT NULL, Notes CLOB, CreatedDate TIMESTAMP, CreatedUserCode int DEFAULT 0 NOT NULL, LastModifiedDate TIMESTAMP, "
            +"LastModifiedUserCode int DEFAULT 0 NOT NULL, AccessType smallint DEFAULT 0 NOT NULL, CategoryLinks varchar(255), ContactLinks varchar(255), "
            +"CompletedDate TIMESTAMP, CompletedPercentage REAL, TaskGroupCode int DEFAULT 0 NOT NULL, TotalWork int DEFAULT 0 NOT NULL, "
            +"ActualWork int DEFAULT 0 NOT NULL, TaskRecipients varchar(4000), CustomFieldValues varchar(8000), OnHoldUntilDate TIMESTAMP, BitFlags smallint DEFAULT 0 NOT NULL, "
            +"bDeleted smallint DEFAULT 0 NOT NULL, ParentUserCode int NOT NULL, bHasAttachments smallint DEFAULT 0 NOT NULL, IndexOffset int DEFAULT 0 NOT NULL ";
    
    /**
     * The composite key (Code, ParentUserCode) allows one Code per parent user; the (UserCode,
     * Status) index covers lookups by owner and status together.
     */
    private final static String[] createStatements = {
    		"CREATE TABLE Task (  "+schemaDefinition+", localLastModifiedDate TIMESTAMP )",
    		"ALTER TABLE Task ADD PRIMARY KEY (Code,ParentUserCode)",
            "CREATE INDEX Task_USERCODEINDEX ON Task (UserCode,Status)",
    };
    
    TaskTable()
    {
        super(columnNames, createStatements, "9.0");
        
        this.setTableNames( "Task", LocaleUtils.getString("Resources/LocaleInfo", "SyncTaskTable" ) );
        
        this.setProcedures( "GV_UVCSyncSelectTasks_630", "GV_Task_710" );
        
        this.setDependencies(new String[] { "Groups" });
        
        // Only rows changed after the fixed timestamp are read, and NULL localLastModifiedDate
        // values are excluded. The list leaves out some columnNames entries, such as Category,
        // bDeleted and CreatedDate.
        this.setSelectQuery( "SELECT LastModifiedDate, Code, UserCode, ParentCode, TaskType, Subject, "
                + "StartDate, DueDate, Priority, Status, Notes, CreatedUserCode, AccessType, CompletedDate, "
                + "CompletedPercentage, TotalWork, ActualWork, CategoryLinks, ContactLinks, TaskRecipients, "
                + "TaskGroupCode, CustomFieldValues, OnHoldUntilDate, BitFlags, IndexOffset, ParentUserCode "
                + "FROM Task WHERE localLastModifiedDate > '2000-1-1 00:00:00'" );
    }

    @Override
    public SyncDatabaseObject getHandler(boolean flag)
    {
        // Each call builds a new TaskSyncStatement, so its prepared statements and retry flag
        // belong to that handler alone.
        return new TaskSyncStatement(this, columnNames);
    }
}
