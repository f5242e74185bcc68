/*
 * Defines the local TaskFileAttachments table for sync, reusing FileAttachmentsTable for column
 * handling and adding its own schema, display name and server query names. Its key-column query is
 * the base attachment select with FileAttachments replaced by TaskFileAttachments throughout.
 */
package app.sync2;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

public final class TaskFileAttachmentsTable extends FileAttachmentsTable
{
	/**
	 * The primary key is Code together with ParentUserCode, so the same Code can exist once per
	 * parent user. TableRefCode is indexed, and TaskTable2 searches that column when it rewrites
	 * task references.
	 */
	private static final String[] schemaStatements = {
		"CREATE TABLE TaskFileAttachments ( " +
		"Code int NOT NULL, " +
		"TableRef smallint NOT NULL, " +
		"TableRefCode int NOT NULL, " +
		"UserCode int NOT NULL, " +
		"Description varchar(255), " +
		"FileName varchar(255), " +
		"FileSize bigint NOT NULL, " +
		"FileVersionStamp TIMESTAMP, " +
		"ServerProviderUserCode int DEFAULT 0 NOT NULL, " +
		"OfflineProviderUserCode int DEFAULT 0 NOT NULL, " +
		"Status smallint DEFAULT 0 NOT NULL, " +
		"Private smallint DEFAULT 0 NOT NULL, " +
		"PermissionType smallint DEFAULT 0 NOT NULL, " +
		"AccessType smallint DEFAULT 0 NOT NULL, " +
		"CreatedDate TIMESTAMP, " +
		"LastModifiedDate TIMESTAMP, " +
		"ParentUserCode int NOT NULL, " +
		"localLastModifiedDate TIMESTAMP, " +
		"ServerFileVersionStamp TIMESTAMP, " +
		"FileServerID smallint DEFAULT 0  " +
		")",
		"ALTER TABLE TaskFileAttachments ADD PRIMARY KEY (Code,ParentUserCode)",
		"CREATE INDEX TaskFileAttachments_TABLEREFCODEINDEX ON TaskFileAttachments (TableRefCode)"
	};

	TaskFileAttachmentsTable()
	{
		super(schemaStatements);

		setTableNames("TaskFileAttachments", LocaleUtils.getString("Resources/LocaleInfo", "SyncFileAttachmentsTable"));
		setQueries("GV_UVCSyncSelectTaskFileAttachments_630", "GV_FileAttachments_550");
		setExcludedColumns(new String[] { "Task" });
		setKeyColumn(StringUtils.replaceAll(FileAttachmentsTable.buildSelectQuery(), "FileAttachments", "TaskFileAttachments"));
	}
}
