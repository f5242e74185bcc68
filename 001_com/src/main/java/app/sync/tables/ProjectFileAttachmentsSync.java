/*
 * Configures the ProjectFileAttachments table for sync through FileAttachmentsTable, with the same
 * column layout as NoteFileAttachments but depending on Task rather than Notes. Both tables share
 * the GV_FileAttachments_550 procedure.
 */
package app.sync.tables;

import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

public final class ProjectFileAttachmentsSync extends FileAttachmentsTable {
	
	/**
	 * Code alone is not unique: the ALTER adds a primary key on (Code, ParentUserCode), and
	 * TableRefCode is indexed for lookups by the owning record.
	 */
	private final static String[] createStatements = new String[] {
		/*00*/ "CREATE TABLE ProjectFileAttachments ( " +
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
		/*01*/ "ALTER TABLE ProjectFileAttachments ADD PRIMARY KEY (Code,ParentUserCode)",
		/*02*/ "CREATE INDEX ProjectFileAttachments_TABLEREFCODEINDEX ON ProjectFileAttachments (TableRefCode)"
	};

	ProjectFileAttachmentsSync(){
		super(createStatements);
		setTableNames("ProjectFileAttachments", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncFileAttachmentsTable"));
		setProcedures("GV_UVCSyncSelectProjectFileAttachments_630", "GV_FileAttachments_550");
		setDependencies(new String[]{"Task"});
		// The shared query is rewritten by replacing FileAttachments with ProjectFileAttachments;
		// for example, FROM FileAttachments becomes FROM ProjectFileAttachments.
		setSelectQuery(StringUtils.replaceString(FileAttachmentsTable.getSelectQuery(),"FileAttachments","ProjectFileAttachments"));
	}
	
}
