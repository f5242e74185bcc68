/*
 * Declares the local FilterRules table, whose rows carry a FilterCode alongside a rule type,
 * operator and value. The table is registered with the sync framework but left disabled and not
 * pushed.
 */
package app.sync2;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

/**
 * SyncTable for the FilterRules table.
 */
final class FilterRulesTable extends SyncTable {

	// Column names and table creation ---------------------------------------------------------

	private static final String[] columnNames = 
		 {
			"Code",
			"CreatedDate",
			"LastModifiedDate",
			"LastUpdateServerID",
			"UserCode",
			"FilterCode",
			"RuleType",
			"RuleOperator",
			"RuleValue",
			"Status",
			"RuleTypeID"
		 }; // column names

	private static final String[] createStatements = 
	{ "CREATE TABLE FilterRules ("+
		 " Code int NOT NULL PRIMARY KEY,"+
		 " UserCode int NOT NULL,"+
		 " FilterCode int NOT NULL,"+
		 " RuleType smallint DEFAULT 0 NOT NULL,"+
		 " RuleTypeID varchar(50),"+
		 " RuleOperator smallint DEFAULT 0 NOT NULL,"+
		 " RuleValue varchar(500),"+
		 " CreatedDate TIMESTAMP,"+
		 " LastModifiedDate TIMESTAMP,"+
		 " Status smallint DEFAULT 0 NOT NULL,"+
		 " localLastModifiedDate TIMESTAMP"+
		 " )"
	}; // create statement

	FilterRulesTable() 
	{
		super(columnNames, createStatements, "7.5");
		// The display name comes from the SyncEmailAccountsTable locale key, the same key
		// FiltersTable uses.
		setTableNames("FilterRules", LocaleUtils.getString("Resources/LocaleInfo", "SyncEmailAccountsTable"));
		// The second query is null, unlike the tables here that name one.
		setQueries("GV_UVCSyncSelectFilterRules_630", null);
		setEnabled(false);
		// Excludes Filters, the name under which FiltersTable registers its table.
		setExcludedColumns(new String[]{"Filters"});
		setPushEnabled(false);
	}
}
