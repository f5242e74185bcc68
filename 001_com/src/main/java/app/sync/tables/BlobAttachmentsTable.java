/*
 * Declares the BlobAttachments table: its eleven synced column names, its DDL with a binary
 * ObjectData column and a TableRefCode index, its select and write procedures, and a dependency on
 * Contact. A fixed select query reads the rows back out of the local store.
 */
package app.sync.tables;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class BlobAttachmentsTable extends SyncTable {

	/*
	| Data
	| ________________________________________________________________
	*/

	private static final String[] columnNames = new String[]{
		"Code",
		"CreatedDate",
		"LastModifiedDate",
		"LastUpdateServerID",
		"TableRef",
		"TableRefCode",
		"UserCode",
		"ObjectType",
		"ObjectData",
		"BitFlags",
		"Status"
	};

	/**
	 * The DDL adds localLastModifiedDate, which is not in columnNames; the select query filters on
	 * it.
	 */
	private static final String[] createStatements = new String[]{
		"CREATE TABLE BlobAttachments ( Code int NOT NULL PRIMARY KEY, TableRef smallint NOT NULL, TableRefCode int NOT NULL, UserCode int NOT NULL, ObjectType smallint DEFAULT 0 NOT NULL, ObjectData blob, BitFlags smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, Status smallint DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )",
		"CREATE INDEX BlobAttachments_TABLEREFCODEINDEX ON BlobAttachments (TableRefCode)"
	};


	/*
	| Constructor
	| ________________________________________________________________
	*/

	BlobAttachmentsTable () {
		super(BlobAttachmentsTable.columnNames, BlobAttachmentsTable.createStatements, "6.3");
		this.setTableNames ("BlobAttachments", LocaleUtils.getString("Resources/LocaleInfo","SyncAlertTable"));
		this.setProcedures ("GV_UVCSyncSelectBlobAttachments_630", "GV_BlobAttachments_630");
		this.setDependencies (new String[]{ "Contact" });
		// Rows whose localLastModifiedDate is NULL fail the comparison in SQL and are left out, as
		// are rows dated before 2000-01-01.
		this.setSelectQuery (
			"SELECT LastModifiedDate, Code, UserCode, TableRef, TableRefCode, ObjectType, ObjectData, BitFlags FROM BlobAttachments WHERE localLastModifiedDate > '2000-1-1 00:00:00'"
		);
	}
}
