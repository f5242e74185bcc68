/*
 * Registers the local AppointmentFileAttachments table with the sync framework by reusing the
 * FileAttachmentsTable setup. Only the DDL, table names, procedure names, dependency and select
 * query differ from the base. The select query is the base query with the table name swapped. The
 * primary key is composite, so the same Code may appear once per ParentUserCode.
 */
package app.sync.tables;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

public final class AppointmentFileAttachmentsTable extends FileAttachmentsTable {

	/*
	| Data
	| ________________________________________________________________
	*/

	private static final String[] createStatements = new String[]{
		"CREATE TABLE AppointmentFileAttachments ( Code int NOT NULL, TableRef smallint NOT NULL, TableRefCode int NOT NULL, UserCode int NOT NULL, Description varchar(255), FileName varchar(255), FileSize bigint NOT NULL, FileVersionStamp TIMESTAMP, ServerProviderUserCode int DEFAULT 0 NOT NULL, OfflineProviderUserCode int DEFAULT 0 NOT NULL, Status smallint DEFAULT 0 NOT NULL, Private smallint DEFAULT 0 NOT NULL, PermissionType smallint DEFAULT 0 NOT NULL, AccessType smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, ParentUserCode int NOT NULL, localLastModifiedDate TIMESTAMP, ServerFileVersionStamp TIMESTAMP, FileServerID smallint DEFAULT 0  )",
		"ALTER TABLE AppointmentFileAttachments ADD PRIMARY KEY (Code,ParentUserCode)",
		"CREATE INDEX AppointmentFileAttachments_TABLEREFCODEINDEX ON AppointmentFileAttachments (TableRefCode)"
	};


	/*
	| Constructor
	| ________________________________________________________________
	*/

	AppointmentFileAttachmentsTable () {
		// The create statements go to the parent; the rest of the configuration is applied
		// afterwards by setters on this instance.
		super(AppointmentFileAttachmentsTable.createStatements);
		this.setTableNames ("AppointmentFileAttachments", LocaleUtils.getString("Resources/LocaleInfo","SyncFileAttachmentsTable"));
		this.setProcedures ("GV_UVCSyncSelectAppointmentFileAttachments_630", "GV_FileAttachments_550");
		// Declared dependency on Appointment; TableRefCodeUpdater moves this table's TableRefCode
		// values when an appointment key changes, which the TableRefCode index supports.
		this.setDependencies (new String[]{ "Appointment" });
		// The base select text is reused with its table name rewritten, e.g. "FROM
		// FileAttachments" becomes "FROM AppointmentFileAttachments", keeping the column list
		// identical to the base.
		this.setSelectQuery (StringUtils.replaceString (FileAttachmentsTable.getSelectQuery (), "FileAttachments", "AppointmentFileAttachments"));
	}
}
