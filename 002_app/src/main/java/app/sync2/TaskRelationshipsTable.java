/*
 * Describes the TaskRelationships table for sync, where each row links two tasks through
 * TaskCodeFrom and TaskCodeTo. It supplies the schema, display name, server query names and
 * changed-row query. It does not override createSyncer, so it uses the syncer inherited from
 * SyncTable and has no extra per-row handling of its own.
 */
package app.sync2;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class TaskRelationshipsTable extends SyncTable
{
	private static final String[] columnNames = {
		"Code",
		"CreatedDate",
		"LastModifiedDate",
		"LastUpdateServerID",
		"LinkType",
		"UserCode",
		"TaskCodeFrom",
		"TaskCodeTo",
		"LinkColor",
		"LinkFromPos",
		"LinkToPos",
		"Status",
		"CreatedUserCode",
		"LastModifiedUserCode",
		"Delay",
		"HardnessMode"
	};
	/**
	 * Both link ends are indexed; TaskTable2 updates each column separately when a task's local
	 * code is replaced by the server's code.
	 */
	private static final String[] schemaStatements = {
		"CREATE TABLE TaskRelationships ( " +
		"Code int NOT NULL PRIMARY KEY, " +
		"LinkType smallint NOT NULL, " +
		"UserCode int NOT NULL, " +
		"TaskCodeFrom int NOT NULL, " +
		"TaskCodeTo int NOT NULL, " +
		"LinkColor smallint DEFAULT 0, " +
		"LinkFromPos smallint DEFAULT 0, " +
		"LinkToPos smallint DEFAULT 0, " +
		"Status smallint DEFAULT 0 NOT NULL, " +
		"Delay int DEFAULT 0 NOT NULL, " +
		"HardnessMode int DEFAULT 0 NOT NULL, " +
		"CreatedUserCode int DEFAULT 0 NOT NULL, " +
		"LastModifiedUserCode int DEFAULT 0 NOT NULL, " +
		"CreatedDate TIMESTAMP, " +
		"LastModifiedDate TIMESTAMP, " +
		"localLastModifiedDate TIMESTAMP " +
		")",
		"CREATE INDEX TaskRelationships_TASKCODEFROMINDEX ON TaskRelationships (TaskCodeFrom)",
		"CREATE INDEX TaskRelationships_TASKCODETOINDEX ON TaskRelationships (TaskCodeTo)"
	};

	TaskRelationshipsTable()
	{
		super(columnNames, schemaStatements, "6.3");

		setTableNames("TaskRelationships", LocaleUtils.getString("Resources/LocaleInfo", "SyncTaskTable"));
		setQueries("GV_UVCSyncSelectTaskRelationships_630", "GV_TaskRelationships_550");
		setExcludedColumns(new String[] { "Task" });
		// Reads only rows whose localLastModifiedDate is after the cutoff; a null date never
		// matches.
		setKeyColumn("SELECT LastModifiedDate, Code, UserCode, TaskCodeFrom, TaskCodeTo, LinkType, LinkColor, LinkFromPos, LinkToPos, Delay, Status FROM TaskRelationships WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
	}
}
