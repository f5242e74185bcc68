/*
 * Registers the TaskGroupResources table for sync: its column list, DDL, display name, procedures,
 * dependencies and select query. TaskGroupResourceSyncStatement is the row handler, and it also
 * repoints TaskResources when a group resource's code changes.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class TaskGroupResourceTable extends SyncTable
{
    private static final String[] columnNames = { "Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserCode", "TaskGroupCode", 
                                                   "ResourceType", "ResourceTableRefCode", "Role", "Capacity", "AccessType", "Status", 
                                                   "CreatedUserCode", "LastModifiedUserCode" };
    
    /**
     * Code alone is the primary key here, unlike the task tables, which are keyed by (Code,
     * ParentUserCode); UserCode gets its own index.
     */
    private static final String[] schemaStatements = { "CREATE TABLE TaskGroupResources ( Code int NOT NULL PRIMARY KEY, UserCode int NOT NULL, "
                                                         +"TaskGroupCode int NOT NULL, ResourceType smallint NOT NULL, "
                                                         +"ResourceTableRefCode int NOT NULL, Role int DEFAULT 0, Capacity real, "
                                                         +"AccessType smallint DEFAULT 0, Status smallint DEFAULT 0 NOT NULL, "
                                                         +"CreatedUserCode int DEFAULT 0 NOT NULL, LastModifiedUserCode int DEFAULT 0 NOT NULL, "
                                                         +"CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, localLastModifiedDate TIMESTAMP )",
                                                         "CREATE INDEX TaskGroupResources_USERCODEINDEX ON TaskGroupResources (UserCode)" };
    
    TaskGroupResourceTable()
    {
        super(columnNames, schemaStatements, "6.3");
        
        // The display name comes from the SyncTaskTable locale key, the same key that TaskTable,
        // TaskRecipientTable and TaskRelationshipTable use.
        setTableNames("TaskGroupResources", LocaleUtils.getString("Resources/LocaleInfo", "SyncTaskTable" ) );
        this.setProcedures( "GV_UVCSyncSelectTaskGroupResources_630", "GV_TaskGroupResources_550" );
        
        // Task matches the name that TaskTable passes to setTableNames.
        setDependencies( new String[] { "Task", "Contact" } );
        
        // Rows whose localLastModifiedDate is NULL fail the comparison with the fixed timestamp
        // and are not selected; the trailing NULL adds a constant null column.
        this.setSelectQuery( "SELECT LastModifiedDate, Code, UserCode, TaskGroupCode, ResourceType, ResourceTableRefCode, "
                + "Role, Capacity, AccessType, Status, NULL FROM TaskGroupResources WHERE localLastModifiedDate > '2000-1-1 "
                + "00:00:00'" );
    }

    @Override
    public SyncDatabaseObject getHandler(boolean flag)
    {
        // The flag is not consulted; every call returns a new handler bound to this table.
        return new TaskGroupResourceSyncStatement(this, columnNames);
    }
}
