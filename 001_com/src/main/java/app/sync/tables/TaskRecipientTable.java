/*
 * Registers TaskRecipients for sync, with TaskRecipientSyncStatement as its row handler.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class TaskRecipientTable extends SyncTable
{
    /**
     * Package-visible because TaskRecipientSyncStatement indexes the last entry as ParentUserCode;
     * that column must stay last, at index 10.
     */
    static final String[] columnNames = { "Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "TaskCode", "UserCode", "Weight", 
                                             "CompletedPercentage", "Status", "IndexOffset", "ParentUserCode" };
   
    /**
     * The composite key (Code, ParentUserCode) lets the same recipient Code exist once per parent
     * user. TaskCode is indexed, matching the TaskCode rewrite that TaskSyncStatement runs when a
     * task's code changes.
     */
    private static final String[] schemaStatements = { "CREATE TABLE TaskRecipients ( Code int NOT NULL, TaskCode int NOT NULL, "
                                                       +"UserCode int NOT NULL, Weight real, CompletedPercentage real, Status smallint DEFAULT 0 NOT NULL, "
                                                       +"CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, IndexOffset int DEFAULT 0 NOT NULL, "
                                                       +"ParentUserCode int NOT NULL, localLastModifiedDate TIMESTAMP )",
                                                       "ALTER TABLE TaskRecipients ADD PRIMARY KEY (Code,ParentUserCode)",
                                                       "CREATE INDEX TaskRecipients_TASKCODEINDEX ON TaskRecipients (TaskCode)" };
    
    TaskRecipientTable()
    {
        super(columnNames, schemaStatements, "7.0");
        
        setTableNames("TaskRecipients", LocaleUtils.getString("Resources/LocaleInfo", "SyncTaskTable" ) );
        this.setProcedures( "GV_UVCSyncSelectTaskRecipients_630", "GV_TaskRecipient_550" );
        
        setDependencies( new String[] { "Task" } );
        
        // Only rows whose localLastModifiedDate is later than the fixed timestamp are read; NULL
        // dates fail the comparison and are excluded.
        this.setSelectQuery( "SELECT LastModifiedDate, Code, ParentUserCode, UserCode, TaskCode, Weight, CompletedPercentage, Status "
                + "FROM TaskRecipients WHERE localLastModifiedDate > '2000-1-1 00:00:00'" );
    }

    @Override
    public SyncDatabaseObject getHandler(boolean flag)
    {
        // Ignores the flag and returns a fresh handler on each call.
        return new TaskRecipientSyncStatement(this, columnNames);
    }
}
