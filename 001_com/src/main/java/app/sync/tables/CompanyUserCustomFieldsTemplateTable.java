/*
 * Declares the CompanyUserCustomFieldsTemplate table, holding per-company custom field templates
 * as CLOB text with an index offset and destination user and folder codes. It names only a select
 * procedure, turns both sync and local sync off, and defines no secondary index.
 */
package app.sync.tables;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class CompanyUserCustomFieldsTemplateTable extends SyncTable {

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
		"CompanyGroupCode",		
		"TableRef",
		"Description",
		"CustomFieldsTemplate",
		"Status",
		"IndexOffset",
		"DestUserCode",
		"DestFolderCode"		
	};

	/**
	 * Unlike the other company tables, the DDL creates no index, so CompanyCode lookups scan the
	 * table.
	 */
	private static final String[] createStatements = new String[]{
		"CREATE TABLE CompanyUserCustomFieldsTemplate ( Code int NOT NULL PRIMARY KEY, CompanyCode int NOT NULL, CompanyGroupCode int NOT NULL, TableRef smallint NOT NULL, Description varchar(255), CustomFieldsTemplate CLOB, IndexOffset int DEFAULT 0 NOT NULL, Status smallint DEFAULT 0 NOT NULL, DestUserCode int NOT NULL, DestFolderCode int NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, localLastModifiedDate TIMESTAMP )"
	};


	/*
	| Constructor
	| ________________________________________________________________
	*/

	CompanyUserCustomFieldsTemplateTable () {
		// The column names and DDL go to SyncTable together; the two must list the same synced
		// columns, because localLastModifiedDate appears only in the DDL.
		super(CompanyUserCustomFieldsTemplateTable.columnNames, CompanyUserCustomFieldsTemplateTable.createStatements, "8.2");
		
		this.setTableNames ("CompanyUserCustomFieldsTemplate", LocaleUtils.getString("Resources/LocaleInfo","SyncUserCustomFieldsTemplateTable"));
		this.setProcedures ("GV_UVCSyncSelectCompanyUserCustomFieldsTemplate_800", null);
		this.setSyncAllowed (false);
		this.setLocalSync (false);
	}
}
