/*
 * Declares the user-scoped User_MessageEmailDetails table, with a composite key (UserMessageCode,
 * UserCode) and an index on MessageID, and supplies UserMessageEmailDetailsSync as its row
 * handler.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class UserMessageEmailDetailsTable extends SyncTable {

	/**
	 * Package-visible because UserMessageEmailDetailsSync uses its length to find the UserCode
	 * column, so UserCode must stay last.
	 */
	static final String[] columnNames = new String[]{"UserMessageCode", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "MessageUID", "MessageID", "AccountCode", "ContentType", "InReplyTo", "ReceivedDate", "Status", "UserCode"};
	private static final String[] createStatements = new String[]{"CREATE TABLE User_MessageEmailDetails ( UserMessageCode int NOT NULL, MessageUID varchar(255), MessageID varchar(255), AccountCode int DEFAULT 0 NOT NULL, ContentType varchar(255), InReplyTo varchar(255), ReceivedDate TIMESTAMP, Status smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, UserCode int DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )", "ALTER TABLE User_MessageEmailDetails ADD PRIMARY KEY (UserMessageCode,UserCode)", "CREATE INDEX User_MessageEmailDetails_MESSAGEIDCHECKSUMINDEX ON User_MessageEmailDetails (MessageID)"};

	UserMessageEmailDetailsTable() {
		super(columnNames, createStatements, "6.31");
		setTableNames("User_MessageEmailDetails", LocaleUtils.getString("Resources/LocaleInfo", "SyncUserMessageEmailDetailsTable"));
		// Only one procedure name is given; the second is null.
		setProcedures("GV_UVCSyncSelectUserMessageEmailDetails_630", null);
		setUserScoped(true);
		setSyncAllowed(false);
	}

	@Override
	public String getKeyColumn() {
		return "UserMessageCode";
	}

	/**
	 * A new handler is created on each call, whatever the value of mergeOnly.
	 */
	@Override
	public SyncDatabaseObject getHandler(boolean mergeOnly) {
		return new UserMessageEmailDetailsSync(this, columnNames);
	}
}
