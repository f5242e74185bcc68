/*
 * Describes the TaskRecipients table for sync: its columns, schema, display name, server queries
 * and changed-row query, with TaskRecipientsSync as its syncer. Rows are keyed by Code together
 * with ParentUserCode.
 */
package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.utils.LocaleUtils;

final class TaskRecipientsTable extends SyncTable
{
	/**
	 * Read by TaskRecipientsSync, which addresses ParentUserCode at index length - 1, so
	 * ParentUserCode must remain the last entry.
	 */
	static final String[] columnNames = {
		"Code",
		"CreatedDate",
		"LastModifiedDate",
		"LastUpdateServerID",
		"TaskCode",
		"UserCode",
		"Weight",
		"CompletedPercentage",
		"Status",
		"IndexOffset",
		"ParentUserCode"
	};
	/**
	 * TaskCode is indexed; TaskTable2 rewrites that column from local to server task codes.
	 */
	private static final String[] schemaStatements = {
		"CREATE TABLE TaskRecipients ( " +
		"Code int NOT NULL, " +
		"TaskCode int NOT NULL, " +
		"UserCode int NOT NULL, " +
		"Weight real, " +
		"CompletedPercentage real, " +
		"Status smallint DEFAULT 0 NOT NULL, " +
		"CreatedDate TIMESTAMP, " +
		"LastModifiedDate TIMESTAMP, " +
		"IndexOffset int DEFAULT 0 NOT NULL, " +
		"ParentUserCode int NOT NULL, " +
		"localLastModifiedDate TIMESTAMP " +
		")",
		"ALTER TABLE TaskRecipients ADD PRIMARY KEY (Code,ParentUserCode)",
		"CREATE INDEX TaskRecipients_TASKCODEINDEX ON TaskRecipients (TaskCode)"
	};

	TaskRecipientsTable()
	{
		super(columnNames, schemaStatements, "7.0");

		setTableNames("TaskRecipients", LocaleUtils.getString("Resources/LocaleInfo", "SyncTaskTable"));
		setQueries("GV_UVCSyncSelectTaskRecipients_630", "GV_TaskRecipient_550");
		setExcludedColumns(new String[] { "Task" });
		// ParentUserCode is selected beside Code, matching the composite key.
		setKeyColumn("SELECT LastModifiedDate, Code, ParentUserCode, UserCode, TaskCode, Weight, CompletedPercentage, Status FROM TaskRecipients WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
	}

	@Override
	public TableSyncer createSyncer(boolean s60Optimization)
	{
		return new TaskRecipientsSync(this, columnNames);
	}
}
