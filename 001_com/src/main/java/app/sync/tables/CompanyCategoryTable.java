/*
 * Declares the CompanyCategory table, keyed per company rather than per user. Only a select
 * procedure is set, and both sync and local sync are turned off. No custom select query is set, so
 * SyncTable's own default applies.
 */
package app.sync.tables;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class CompanyCategoryTable extends SyncTable {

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
		"CategoryColor",
		"Status",
		"CompanyGroupCode"
	};

	/**
	 * The index is named USERCODEINDEX but is built on CompanyCode, the column this table has in
	 * place of UserCode.
	 */
	private static final String[] createStatements = new String[]{
		"CREATE TABLE CompanyCategory ( Code int NOT NULL PRIMARY KEY, CompanyCode int NOT NULL, ViewType int DEFAULT 0, Name varchar(200), CategoryColor varchar(50), Status smallint DEFAULT 0 NOT NULL, CompanyGroupCode int NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, localLastModifiedDate TIMESTAMP )",
		"CREATE INDEX CompanyCategory_USERCODEINDEX ON CompanyCategory (CompanyCode)"
	};


	/*
	| Constructor
	| ________________________________________________________________
	*/

	CompanyCategoryTable () {
		super(CompanyCategoryTable.columnNames, CompanyCategoryTable.createStatements, "7.3");
		setTableNames ("CompanyCategory", LocaleUtils.getString("Resources/LocaleInfo","SyncUsersTable"));
		// A null second argument leaves this table with only the select procedure named.
		setProcedures ("GV_UVCSyncSelectCompanyCategory_710", null);
		setSyncAllowed (false);
		setLocalSync (false);
	}
}
