/*
 * Describes the User_ChatContactCategory table to the sync framework in the same way as the
 * category table. The static column names and a single CREATE statement go to the base
 * constructor, and then the table names and select query are set and the table is disabled.
 */
package app.sync2;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class UserChatContactCategoryTable extends SyncTable
{
	private static final String[] columnNames = new String[]
        {
	 	"Code",
		"CreatedDate",
		"LastModifiedDate",
		"LastUpdateServerID",
		"UserCode",
		"ContactUserCode",
		"UVAddressCode",
		"ContactUVAddressCode",
		"CategoryCode",
		"Status"
        };

	private static final String[] createStatements = new String[]
        {
    		"CREATE TABLE User_ChatContactCategory ( " +
    		"Code int NOT NULL PRIMARY KEY, " +
    		"UserCode int NOT NULL, " +
    		"ContactUserCode int NOT NULL, " +
            "UVAddressCode int NOT NULL, " +
            "ContactUVAddressCode int NOT NULL, " +
            "CategoryCode int NOT NULL, " +
    		"CreatedDate TIMESTAMP, " +
    		"LastModifiedDate TIMESTAMP, " +
    		"Status smallint DEFAULT 0 NOT NULL, "+
    		"localLastModifiedDate TIMESTAMP )",
        };

	UserChatContactCategoryTable()
	{
		super(columnNames, createStatements, "6.3");
		setTableNames("User_ChatContactCategory", LocaleUtils.getString("Resources/LocaleInfo", "SyncUsersTable"));
		setQueries("GV_UVCSyncSelectUserChatContactCategory_630", null);	
		// Unlike UserCategoryTable, no setPushEnabled call follows, so the push setting is left as
		// the base class has it.
		setEnabled(false);
	}
}
