/*
 * Declares the user-scoped User_MessageInstance table, keyed by (Code, UserCode) with indexes on
 * UserMessageCode and on (RecipientCode, MessageGroupCode), and supplies UserMessageInstanceSync
 * as its handler. The constructor sets the two procedure names, a dependency on User_Messages and
 * the query for locally changed rows, and calls setSyncAllowed(false).
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class UserMessageInstanceTable extends SyncTable {

	/**
	 * Package-visible so UserMessageInstanceSync can find UserCode at length - 1, so UserCode must
	 * remain the last entry.
	 */
	static final String[] columnNames = new String[]{"Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserMessageCode", "RecipientType", "RecipientCode", "MessageGroupCode", "BitFlags", "AccessType", "Status", "CategoryLinks", "ContactLinks", "StatusDeleted1", "StatusDeleted2", "RecipientName", "UserCode"};
	private static final String[] createStatements = new String[]{"CREATE TABLE User_MessageInstance ( Code int NOT NULL, UserMessageCode int NOT NULL, RecipientType smallint DEFAULT 0 NOT NULL, RecipientCode int NOT NULL, MessageGroupCode int NOT NULL, BitFlags smallint DEFAULT 0 NOT NULL, AccessType smallint DEFAULT 0 NOT NULL, Status smallint DEFAULT 0 NOT NULL, CategoryLinks varchar(255), ContactLinks varchar(255), LastModifiedDate TIMESTAMP, CreatedDate TIMESTAMP, StatusDeleted1 smallint DEFAULT 0, StatusDeleted2 smallint DEFAULT 0, RecipientName varchar(512), UserCode int DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )", "ALTER TABLE User_MessageInstance ADD PRIMARY KEY (Code,UserCode)", "CREATE INDEX User_MessageInstance_USERMESSAGECODEINDEX ON User_MessageInstance (UserMessageCode)", "CREATE INDEX User_MessageInstance_USERCODEINDEX ON User_MessageInstance (RecipientCode,MessageGroupCode)"};

	UserMessageInstanceTable() {
		super(columnNames, createStatements, "7.52");
		setTableNames("User_MessageInstance", LocaleUtils.getString("Resources/LocaleInfo", "SyncUserMessageInstanceTable"));
		setProcedures("GV_UVCSyncUserMessageInstance_630", "GV_UserMessageInstance_550");
		setSyncAllowed(false);
		setDependencies(new String[]{"User_Messages"});
		setUserScoped(true);
		// Selects only some of the columns, leaving out for example RecipientName, CategoryLinks
		// and ContactLinks, for rows changed locally after the fixed timestamp.
		setSelectQuery("SELECT LastModifiedDate, Code, UserCode, UserMessageCode, RecipientType, RecipientCode, MessageGroupCode, BitFlags, Status FROM User_MessageInstance WHERE localLastModifiedDate > \'2000-1-1 00:00:00\'");
	}

	/**
	 * Returns a new handler on each call, whatever mergeOnly is.
	 */
	@Override
	public SyncDatabaseObject getHandler(boolean mergeOnly) {
		return new UserMessageInstanceSync(this, columnNames);
	}
}
