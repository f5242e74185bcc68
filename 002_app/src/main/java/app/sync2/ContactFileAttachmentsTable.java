/*
 * Defines the local ContactFileAttachments table as a FileAttachmentsTable variant. It keeps the
 * parent's column list, copies its schema under its own table name, and inherits createSyncer.
 * Code changes and deletions therefore run through FileAttachmentsLinkSync, keyed on Code plus
 * ParentUserCode.
 */
package app.sync2;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

/**
 * SyncTable for the ContactFileAttachments table.
 */
public final class ContactFileAttachmentsTable extends FileAttachmentsTable {

	// Create Statements -------------------------------------------------------
	private static final String[] createStatements4 = {
	  "CREATE TABLE ContactFileAttachments ("+
	  " Code int NOT NULL,"+
	  " TableRef smallint NOT NULL,"+
	  " TableRefCode int NOT NULL,"+
	  " UserCode int NOT NULL,"+
	  " Description varchar(255),"+
	  " FileName varchar(255),"+
	  " FileSize bigint NOT NULL,"+
	  " FileVersionStamp TIMESTAMP,"+
	  " ServerProviderUserCode int DEFAULT 0 NOT NULL,"+
	  " OfflineProviderUserCode int DEFAULT 0 NOT NULL,"+
	  " Status smallint DEFAULT 0 NOT NULL,"+
	  " Private smallint DEFAULT 0 NOT NULL,"+
	  " PermissionType smallint DEFAULT 0 NOT NULL,"+
	  " AccessType smallint DEFAULT 0 NOT NULL,"+
	  " CreatedDate TIMESTAMP,"+
	  " LastModifiedDate TIMESTAMP,"+
	  " ParentUserCode int NOT NULL,"+
	  " localLastModifiedDate TIMESTAMP,"+
	  " ServerFileVersionStamp TIMESTAMP,"+
	  " FileServerID smallint DEFAULT 0 "+
	  " )",

	  "ALTER TABLE ContactFileAttachments ADD PRIMARY KEY (Code,ParentUserCode)",

	  "CREATE INDEX ContactFileAttachments_TABLEREFCODEINDEX ON ContactFileAttachments (TableRefCode)"
	 };

	/**
	 * Default constructor. Creates a ContactFileAttachmentsTable object.
	 */
	ContactFileAttachmentsTable() {
		// Uses the parent constructor that only passes the schema, so the table names, queries and
		// key column must all be set in the lines below.
		super(createStatements4);
		setTableNames("ContactFileAttachments", LocaleUtils.getString("Resources/LocaleInfo", "SyncFileAttachmentsTable"));
		setQueries("GV_UVCSyncSelectContactFileAttachments_630", "GV_FileAttachments_550");

		setExcludedColumns(new String[]{"Contact"});
		// Rewrites the parent's key query so it reads FROM ContactFileAttachments. The only
		// occurrence of FileAttachments in that query is the table name, so no column name is
		// changed by the replacement.
		setKeyColumn(StringUtils.replaceAll(FileAttachmentsTable.buildSelectQuery(), "FileAttachments","ContactFileAttachments"));
	}

}
