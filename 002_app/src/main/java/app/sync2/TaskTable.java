/*
 * Defines the local Task table: its synced columns, its H2 schema, its version "7.0", its server
 * queries, its excluded "Groups" column and its local-changes query. TaskRecordSyncer does the
 * per-record syncing. Rows are keyed by Code together with ParentUserCode, not by Code alone.
 */
package app.sync2;

import com.dorritix.utils.LocaleUtils;
import app.sync.SyncTable;
import app.sync.TableSyncer;

final class TaskTable
extends SyncTable {

    /**
     * This list is package-visible, unlike those of the other tables here, and createSyncer passes
     * it to TaskRecordSyncer.
     */
    static final String[] columnNames = new String[]{"Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserCode", "ParentCode", "TaskType", "Subject", "StartDate", "DueDate", "Priority", "Status", "Category", "Notes", "CreatedUserCode", "LastModifiedUserCode", "AccessType", "CategoryLinks", "ContactLinks", "CompletedDate", "CompletedPercentage", "TaskGroupCode", "TotalWork", "ActualWork", "TaskRecipients", "CustomFieldValues", "OnHoldUntilDate", "BitFlags", "bDeleted", "bHasAttachments", "IndexOffset", "ParentUserCode"};

    /**
     * This string repeats the column list in the CREATE TABLE below without localLastModifiedDate,
     * and schemaStatements does not reference it, so a column change has to be made in both.
     */
    protected static final String columnDefinitions = "Code int NOT NULL, UserCode int NOT NULL, ParentCode int DEFAULT 0 NOT NULL, TaskType smallint DEFAULT 0 NOT NULL, Subject varchar(200), StartDate TIMESTAMP, DueDate TIMESTAMP, Priority smallint DEFAULT 1 NOT NULL, Status smallint DEFAULT 0 NOT NULL, Category smallint DEFAULT 0 NOT NULL, Notes CLOB, CreatedDate TIMESTAMP, CreatedUserCode int DEFAULT 0 NOT NULL, LastModifiedDate TIMESTAMP, LastModifiedUserCode int DEFAULT 0 NOT NULL, AccessType smallint DEFAULT 0 NOT NULL, CategoryLinks varchar(255), ContactLinks varchar(255), CompletedDate TIMESTAMP, CompletedPercentage REAL, TaskGroupCode int DEFAULT 0 NOT NULL, TotalWork int DEFAULT 0 NOT NULL, ActualWork int DEFAULT 0 NOT NULL, TaskRecipients varchar(4000), CustomFieldValues varchar(8000), OnHoldUntilDate TIMESTAMP, BitFlags smallint DEFAULT 0 NOT NULL, bDeleted smallint DEFAULT 0 NOT NULL, ParentUserCode int NOT NULL, bHasAttachments smallint DEFAULT 0 NOT NULL, IndexOffset int DEFAULT 0 NOT NULL ";

    /**
     * The composite key (Code, ParentUserCode) is added by the ALTER after the CREATE, and the
     * UserCode index follows.
     */
    private static final String[] schemaStatements = new String[]{"CREATE TABLE Task (  Code int NOT NULL, UserCode int NOT NULL, ParentCode int DEFAULT 0 NOT NULL, TaskType smallint DEFAULT 0 NOT NULL, Subject varchar(200), StartDate TIMESTAMP, DueDate TIMESTAMP, Priority smallint DEFAULT 1 NOT NULL, Status smallint DEFAULT 0 NOT NULL, Category smallint DEFAULT 0 NOT NULL, Notes CLOB, CreatedDate TIMESTAMP, CreatedUserCode int DEFAULT 0 NOT NULL, LastModifiedDate TIMESTAMP, LastModifiedUserCode int DEFAULT 0 NOT NULL, AccessType smallint DEFAULT 0 NOT NULL, CategoryLinks varchar(255), ContactLinks varchar(255), CompletedDate TIMESTAMP, CompletedPercentage REAL, TaskGroupCode int DEFAULT 0 NOT NULL, TotalWork int DEFAULT 0 NOT NULL, ActualWork int DEFAULT 0 NOT NULL, TaskRecipients varchar(4000), CustomFieldValues varchar(8000), OnHoldUntilDate TIMESTAMP, BitFlags smallint DEFAULT 0 NOT NULL, bDeleted smallint DEFAULT 0 NOT NULL, ParentUserCode int NOT NULL, bHasAttachments smallint DEFAULT 0 NOT NULL, IndexOffset int DEFAULT 0 NOT NULL , localLastModifiedDate TIMESTAMP )", "ALTER TABLE Task ADD PRIMARY KEY (Code,ParentUserCode)", "CREATE INDEX Task_USERCODEINDEX ON Task (UserCode)"};

    TaskTable() {
        super(columnNames, schemaStatements, "7.0");
        this.setTableNames("Task", LocaleUtils.getString("Resources/LocaleInfo", "SyncTaskTable"));
        this.setQueries("GV_UVCSyncSelectTasks_630", "GV_Task_710");
        this.setExcludedColumns(new String[]{"Groups"});
        // This query leaves out CreatedDate, LastUpdateServerID, Category, LastModifiedUserCode,
        // bDeleted and bHasAttachments from columnNames. It returns rows whose
        // localLastModifiedDate is after the year 2000.
        this.setKeyColumn("SELECT LastModifiedDate, Code, UserCode, ParentCode, TaskType, Subject, StartDate, DueDate, Priority, Status, Notes, CreatedUserCode, AccessType, CompletedDate, CompletedPercentage, TotalWork, ActualWork, CategoryLinks, ContactLinks, TaskRecipients, TaskGroupCode, CustomFieldValues, OnHoldUntilDate, BitFlags, IndexOffset, ParentUserCode FROM Task WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
    }

    @Override
    public TableSyncer createSyncer(boolean forceSync) {
        return new TaskRecordSyncer(this, columnNames);
    }
}
