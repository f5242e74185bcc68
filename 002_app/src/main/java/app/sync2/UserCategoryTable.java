/*
 * Describes the User_Category table to the sync framework: the static column names and DDL go to
 * the SyncTable base constructor, and the constructor then sets the table's names and select query
 * and turns off both the table and pushing.
 */
package app.sync2;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class UserCategoryTable extends SyncTable
{

	private static final String[] columnNames = new String[]
	{
		"Code",
		"CreatedDate",
		"LastModifiedDate",
		"LastUpdateServerID",
		"UVAddressCode",
		"Description",
		"IndexOffset",
		"BitFlags",
		"ModuleType",
		"Status",
		"UserCode"
	};

	/**
	 * Holds two statements, the table and an index on UVAddressCode; the trailing comma adds no
	 * array element.
	 */
	private static final String[] createStatements = new String[]
	{
		"CREATE TABLE User_Category ( " +
		"Code int NOT NULL PRIMARY KEY, " +
		"UVAddressCode int NOT NULL, " +
		"Description varchar(200), " +
		"IndexOffset smallint DEFAULT 0, " +
		"BitFlags smallint DEFAULT 0, " +
		"CreatedDate TIMESTAMP, " +
		"ModuleType smallint DEFAULT 0, " +
		"LastModifiedDate TIMESTAMP, " +
		"Status smallint DEFAULT 0 NOT NULL, " +
		"UserCode int DEFAULT 0 NOT NULL, "+
		"localLastModifiedDate TIMESTAMP )",

		"CREATE INDEX User_Category_UVADDRESSINDEX " +
		"ON User_Category (UVAddressCode)",
	};

	UserCategoryTable()
	{
		super(columnNames, createStatements, "6.3");
		
		setTableNames("User_Category", LocaleUtils.getString("Resources/LocaleInfo", "SyncUsersTable"));
		setQueries("GV_UVCSyncSelectUserCategory_630", null);
		setEnabled(false);
		setPushEnabled(false);
	}
}
