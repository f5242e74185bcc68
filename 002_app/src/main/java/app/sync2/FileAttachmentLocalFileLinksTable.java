/*
 * Declares the local FileAttachmentLocalFileLinks table, whose rows pair a FileAttachmentCode with
 * a LocalMachineCode, FilePath, FileVersion and BitFlags. FileAttachmentsLinkSync rewrites and
 * deletes these rows by FileAttachmentCode. createSyncer returns
 * FileAttachmentLocalFileLinksCursor, which fills the remote procedure's third parameter with the
 * user's local machine code.
 */
package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.utils.LocaleUtils;

/**
 * SyncTable for the FileAttachmentLocalFileLinks table.
 */
final class FileAttachmentLocalFileLinksTable extends SyncTable {

	// Column names -------------------------------------------------------
	private static final String[] columnNames = 
	 {
		"Code",
		"CreatedDate",
		"LastModifiedDate",
		"LastUpdateServerID",
		"FileAttachmentCode",
		"UserCode",
		"LocalMachineCode",
		"FilePath",
		"FileVersion",
		"BitFlags"
	 };

	// Create Statements -------------------------------------------------------
	protected static final String createTableSql =
		 "Code int NOT NULL PRIMARY KEY,"+
		 " FileAttachmentCode int NOT NULL,"+
		 " UserCode int NOT NULL,"+
		 " LocalMachineCode int DEFAULT 0 NOT NULL,"+
		 " FilePath varchar(2000),"+
		 " CreatedDate TIMESTAMP,"+
		 " LastModifiedDate TIMESTAMP,"+
		 " FileVersion smallint DEFAULT 0 NOT NULL,"+
		 " BitFlags smallint DEFAULT 0 NOT NULL "; // SQL Strings

	/**
	 * The shared column SQL ends without a comma, so localLastModifiedDate is appended with a
	 * leading comma. The index on FileAttachmentCode serves the UPDATE and DELETE statements in
	 * FileAttachmentsLinkSync that match on that column.
	 */
	private static final String[] createStatements = {
		"CREATE TABLE FileAttachmentLocalFileLinks ( "+
		 createTableSql +
		 ", localLastModifiedDate TIMESTAMP"+
		 " )",

		"CREATE INDEX FileAttachmentLocalFileLinks_ATTACHMENTCODEINDEX ON FileAttachmentLocalFileLinks (FileAttachmentCode)"
	};

	/**
	 * Default constructor. Creates a FileAttachmentLocalFileLinks object.
	 */
	FileAttachmentLocalFileLinksTable() {
		// Uses the same display name locale key as the file attachment tables.
		super(columnNames, createStatements, "6.3");
		setTableNames("FileAttachmentLocalFileLinks", LocaleUtils.getString("Resources/LocaleInfo", "SyncFileAttachmentsTable"));
		setQueries("GV_UVCSyncSelectFileAttachmentLocalFileLinks_630", "GV_FileAttachmentLocalFileLinks_520");
		setEnabled(false); // Not synchronized
		setExcludedColumns(new String[]{"ContactFileAttachments", "AppointmentFileAttachments", "TaskFileAttachments", "NoteFileAttachments", "ProjectFileAttachments", "UserMessageFileAttachments"});

		// Specify specific Key Column
		setKeyColumn("SELECT LastModifiedDate, Code, UserCode, FileAttachmentCode, LocalMachineCode, FilePath, FileVersion, BitFlags FROM FileAttachmentLocalFileLinks WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
	}

	/**
	 * Create an appropriate TableSyncer object for this Table.
	 * @param processDeletes not used
	 * @return TableSyncer for this table
	 */
	@Override
	public TableSyncer createSyncer(boolean processDeletes) {
		// processDeletes is ignored, and every call builds a new cursor bound to this table and
		// its column list.
		return new FileAttachmentLocalFileLinksCursor(this, columnNames);
	}
}
