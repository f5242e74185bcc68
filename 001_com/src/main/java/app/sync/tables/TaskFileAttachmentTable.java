/*
 * Defines the local task file-attachment table as a variant of FileAttachmentsTable: it supplies
 * its own DDL, display name, procedures and dependency, and reuses the parent's select query with
 * the table name swapped.
 */
package app.sync.tables;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

public final class TaskFileAttachmentTable extends FileAttachmentsTable
{
	/**
	 * The primary key pairs Code with ParentUserCode, so one Code may appear once per parent user;
	 * the TableRefCode index matches the TableRef/TableRefCode rewrite that TaskSyncStatement runs
	 * on this table.
	 */
	private static final String[] schemaStatements = 
			{
				
				"CREATE TABLE TaskFileAttachments ( Code int NOT NULL, TableRef smallint NOT NULL, TableRefCode int NOT NULL, UserCode int NOT NULL, "
				+"Description varchar(255), FileName varchar(255), FileSize bigint NOT NULL, FileVersionStamp TIMESTAMP, ServerProviderUserCode int DEFAULT 0 "
				+"NOT NULL, OfflineProviderUserCode int DEFAULT 0 NOT NULL, Status smallint DEFAULT 0 NOT NULL, Private smallint DEFAULT 0 NOT NULL, "
				+"PermissionType smallint DEFAULT 0 NOT NULL, AccessType smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, "
				+"ParentUserCode int NOT NULL, localLastModifiedDate TIMESTAMP, ServerFileVersionStamp TIMESTAMP, FileServerID smallint DEFAULT 0  )",
				"ALTER TABLE TaskFileAttachments ADD PRIMARY KEY (Code,ParentUserCode)",
	            "CREATE INDEX TaskFileAttachments_TABLEREFCODEINDEX ON TaskFileAttachments (TableRefCode)"
			}; 
    
	TaskFileAttachmentTable()
	{
		super(schemaStatements);
        
		this.setTableNames( "TaskFileAttachments", LocaleUtils.getString("Resources/LocaleInfo", "SyncFileAttachmentsTable" ) );
        
		this.setProcedures( "GV_UVCSyncSelectTaskFileAttachments_630", "GV_FileAttachments_550" );
		this.setDependencies( new String[] {"Task"} );
		// Derives the query from the base FileAttachmentsTable text; for example, a FROM
		// FileAttachments clause becomes FROM TaskFileAttachments.
		this.setSelectQuery( StringUtils.replaceString(FileAttachmentsTable.getSelectQuery(), "FileAttachments", "TaskFileAttachments" ) );
	}
  
}
