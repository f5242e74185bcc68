/*
 * Declares the local User_MessageFilterActions table with a single-column Code key. It registers
 * only one procedure name, the second being null, and calls setSyncAllowed(false) and
 * setLocalSync(false).
 */
package app.sync.tables;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class UserMessageFilterActionsTable extends SyncTable {

	private static final String[] columnNames = new String[]{"Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserCode", "FilterCode", "ActionType", "ActionValue", "Status"};
	/**
	 * localLastModifiedDate is local only and is not in the column list.
	 */
	private static final String[] createStatements = new String[]{"CREATE TABLE User_MessageFilterActions ( Code int NOT NULL PRIMARY KEY, UserCode int NOT NULL, FilterCode int NOT NULL, ActionType smallint DEFAULT 0 NOT NULL, ActionValue varchar(255), CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, Status smallint DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )"};

	UserMessageFilterActionsTable() {
		super(columnNames, createStatements, "6.3");
		setTableNames("User_MessageFilterActions", LocaleUtils.getString("Resources/LocaleInfo", "SyncEmailAccountsTable"));
		setProcedures("GV_UVCSyncSelectUserMessageFilterActions_630", null);
		setSyncAllowed(false);
		setLocalSync(false);
	}
}
