/*
 * Declares the CompanyNoteTypes table with its columns, DDL and CompanyCode index. It names only a
 * select procedure and turns both sync and local sync off. This mirrors CompanyCategoryTable with
 * a smallint ViewType and no colour column.
 */
package app.sync.tables;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class CompanyNoteTypesTable extends SyncTable {

	/*
	| Data
	| ________________________________________________________________
	*/

	private static final String[] columnNames = new String[]{
		"Code",
		"CreatedDate",
		"LastModifiedDate",
		"LastUpdateServerID",
		"CompanyCode",
		"ViewType",
		"Name",
		"Status",
		"CompanyGroupCode"
	};

	/**
	 * ViewType is NOT NULL with default 0 here, unlike the nullable int ViewType in the category
	 * tables.
	 */
	private static final String[] createStatements = new String[]{
		"CREATE TABLE CompanyNoteTypes ( Code int NOT NULL PRIMARY KEY, CompanyCode int NOT NULL, ViewType smallint DEFAULT 0 NOT NULL, Name varchar(200), CreatedDate TIMESTAMP, CompanyGroupCode int NOT NULL, LastModifiedDate TIMESTAMP, Status smallint DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )",
		"CREATE INDEX CompanyNoteTypes_USERCODEINDEX ON CompanyNoteTypes (CompanyCode)"
	};


	/*
	| Constructor
	| ________________________________________________________________
	*/

	CompanyNoteTypesTable () {
		super(CompanyNoteTypesTable.columnNames, CompanyNoteTypesTable.createStatements, "8.0");
		setTableNames ("CompanyNoteTypes", LocaleUtils.getString("Resources/LocaleInfo","SyncUsersTable"));
		// Passing null in place of a second procedure name means no write procedure is set.
		setProcedures ("GV_UVCSyncSelectCompanyNoteTypes_800", null);
		setSyncAllowed (false);
		setLocalSync (false);
	}
}
