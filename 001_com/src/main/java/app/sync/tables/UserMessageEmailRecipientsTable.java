/*
 * Declares the user-scoped User_MessageEmailRecipients table and supplies
 * UserMessageEmailRecipientsSync as its row handler. The constructor sets the DDL, a full-text
 * index on RecipientUserName, both procedure names, a dependency on User_Messages and the query
 * for locally changed rows.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class UserMessageEmailRecipientsTable extends SyncTable {

	/**
	 * UserCode must stay last, because the handler finds it at length - 1.
	 */
	static final String[] columnNames = new String[]{"Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserMessageCode", "RecipientType", "RecipientUserCode", "RecipientCode", "RecipientUserName", "Status", "UserCode"};
	/**
	 * Code is bigint, and the key spans (Code, UserCode, UserMessageCode).
	 */
	private static final String[] createStatements = new String[]{"CREATE TABLE User_MessageEmailRecipients ( Code bigint NOT NULL, UserMessageCode int NOT NULL, RecipientType smallint NOT NULL, RecipientUserCode int DEFAULT 0 NOT NULL, RecipientCode int DEFAULT 0 NOT NULL, RecipientUserName varchar(255) NOT NULL, Status smallint DEFAULT 0 NOT NULL, LastModifiedDate TIMESTAMP, UserCode int DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )", "ALTER TABLE User_MessageEmailRecipients ADD PRIMARY KEY (Code,UserCode,UserMessageCode)", "CREATE INDEX User_MessageEmailRecipients_USERMESSAGECODEINDEX ON User_MessageEmailRecipients (UserMessageCode)"};
	private static final String ftlIndexCall = "CALL FTL_CREATE_INDEX('PUBLIC', 'USER_MESSAGEEMAILRECIPIENTS', 'RECIPIENTUSERNAME')";

	UserMessageEmailRecipientsTable() {
		super(columnNames, createStatements, "9.02");
		setTableNames("User_MessageEmailRecipients", LocaleUtils.getString("Resources/LocaleInfo", "SyncUserMessageEmailRecipientsTable"));
		setFullTextScript(ftlIndexCall);
		setProcedures("GV_UVCSyncUserMessageEmailRecipients_630", "GV_UserMessageEmailRecipient_550");
		setSyncAllowed(false);
		setUserScoped(true);
		setDependencies(new String[]{"User_Messages"});
		// Unlike the Alert, Appointment and User_MessageInstance queries, the first selected
		// column is localLastModifiedDate rather than LastModifiedDate.
		setSelectQuery("SELECT localLastModifiedDate, Code, UserCode, UserMessageCode, RecipientType, RecipientUserCode, RecipientCode, RecipientUserName, Status FROM User_MessageEmailRecipients WHERE localLastModifiedDate > \'2000-1-1 00:00:00\'");
	}

	/**
	 * Returns a new handler on each call, independent of mergeOnly.
	 */
	@Override
	public SyncDatabaseObject getHandler(boolean mergeOnly) {
		return new UserMessageEmailRecipientsSync(this, columnNames);
	}
}
