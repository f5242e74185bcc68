/*
 * Registers TaskRelationships, the links between two tasks, for sync. It overrides no handler, so
 * row handling is the SyncTable default. TaskSyncStatement keeps TaskCodeFrom and TaskCodeTo
 * current when a task's code changes.
 */
package app.sync.tables;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class TaskRelationshipTable extends SyncTable
{
    private static final String[] columnNames = { "Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "LinkType", "UserCode", 
                                                     "TaskCodeFrom", "TaskCodeTo", "LinkColor", "LinkFromPos", "LinkToPos", "Status", 
                                                     "CreatedUserCode", "LastModifiedUserCode", "Delay", "HardnessMode" };
    
    /**
     * Each link end has its own index, matching the separate WHERE TaskCodeFrom = ? and WHERE
     * TaskCodeTo = ? updates in TaskSyncStatement.
     */
    private static final String[] schemaStatements = { "CREATE TABLE TaskRelationships ( Code int NOT NULL PRIMARY KEY, LinkType smallint NOT NULL, "
                                                         +"UserCode int NOT NULL, TaskCodeFrom int NOT NULL, TaskCodeTo int NOT NULL, "
                                                         +"LinkColor smallint DEFAULT 0, LinkFromPos smallint DEFAULT 0, LinkToPos smallint DEFAULT 0, "
                                                         +"Status smallint DEFAULT 0 NOT NULL, Delay int DEFAULT 0 NOT NULL, HardnessMode int DEFAULT 0 NOT NULL, "
                                                         +"CreatedUserCode int DEFAULT 0 NOT NULL, LastModifiedUserCode int DEFAULT 0 NOT NULL, "
                                                         +"CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, localLastModifiedDate TIMESTAMP )",
                                                         "CREATE INDEX TaskRelationships_TASKCODEFROMINDEX ON TaskRelationships (TaskCodeFrom)",
                                                         "CREATE INDEX TaskRelationships_TASKCODETOINDEX ON TaskRelationships (TaskCodeTo)" };
    TaskRelationshipTable()
    {
        super(columnNames, schemaStatements, "6.3");
     
        setTableNames("TaskRelationships", LocaleUtils.getString("Resources/LocaleInfo", "SyncTaskTable" ) );
        this.setProcedures( "GV_UVCSyncSelectTaskRelationships_630", "GV_TaskRelationships_550" );
        
        // Task matches the name that TaskTable registers; TaskSyncStatement rewrites that table's
        // codes in TaskCodeFrom and TaskCodeTo.
        this.setDependencies( new String[] { "Task" } );
        
        // Rows whose localLastModifiedDate is NULL, or not after the fixed timestamp, are not
        // selected.
        this.setSelectQuery( "SELECT LastModifiedDate, Code, UserCode, TaskCodeFrom, "
                + "TaskCodeTo, LinkType, LinkColor, LinkFromPos, LinkToPos, Delay, "
                + "Status FROM TaskRelationships WHERE localLastModifiedDate > '2000-1-1 00:00:00'" );
    }
}
