/*
 * Defines the sync table for FileAttachmentTransferDetails, which has a FileAttachmentCode index.
 * The constructor passes the column list and create statements to SyncTable with "6.3", then sets
 * the display name and the select query.
 */
package app.sync.tables;

import com.dorritix.utils.LocaleUtils;

import app.sync.SyncTable;

final class FileAttachmentTransferTable extends SyncTable
{
	private static final String[] columnNames = new String[] {"Code", "CreatedDate", "LastModifiedDate", "FileAttachmentCode",
		"LastUpdateServerID", "UserCode", "FileVersionStamp", "Status", "AccessType", "FromUserCode"};

	/**
	 * Column definitions shared through a protected field. The CREATE TABLE statement below
	 * appends localLastModifiedDate to them.
	 */
	protected static final String tableDefinition = "Code int NOT NULL PRIMARY KEY, FileAttachmentCode int NOT NULL, UserCode int NOT NULL, FromUserCode int NOT NULL, " +
		"FileVersionStamp TIMESTAMP, AccessType smallint NOT NULL DEFAULT 0, Status smallint NOT NULL DEFAULT 0, " +
		"CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP";
	private static final String[] createStatements = new String[] {
		"CREATE TABLE FileAttachmentTransferDetails ( " + 
		tableDefinition +
		", localLastModifiedDate TIMESTAMP )", 
		"CREATE INDEX FileAttachmentTransferDetails_ATTACHMENTCODEINDEX ON FileAttachmentTransferDetails (FileAttachmentCode)"};

	FileAttachmentTransferTable()
	{
		// Unlike the CollectionSubject and Notes tables, this constructor never calls setEnabled
		// or setPushEnabled, so SyncTable's defaults apply.
		super(columnNames, createStatements, "6.3");
		
		setTableNames("FileAttachmentTransferDetails", LocaleUtils.getString("Resources/LocaleInfo", "SyncFileAttachmentsTable"));
	    setQueries("GV_UVCSyncSelectFileAttachmentTransferDetails_420", null);
	}
}
