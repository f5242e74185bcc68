/*
 * Declares the local User_MessageDetails table, keyed by (UserMessageCode, UserCode) with a
 * full-text index on Message. No procedures or select query are set, and isDirtyForUser always
 * reports false.
 */
package app.sync.tables;

import app.sync.SyncTable;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.UVCLogger;

import java.sql.Statement;

public final class UserMessageDetailsTable extends SyncTable {

	/**
	 * Message, MessageObject and MessageHeaders exist in the DDL but are not in this column list.
	 */
	private static final String[] columnNames = new String[]{"UserMessageCode", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserCode"};
	private static final String[] createStatements = new String[]{"CREATE TABLE User_MessageDetails ( UserMessageCode int NOT NULL, Message CLOB, MessageObject BLOB, MessageHeaders CLOB, LastModifiedDate TIMESTAMP, CreatedDate TIMESTAMP, UserCode int DEFAULT 0 NOT NULL )", "ALTER TABLE User_MessageDetails ADD PRIMARY KEY (UserMessageCode,UserCode)", "CREATE INDEX User_MessageDetails_USERMESSAGECODEINDEX ON User_MessageDetails (UserMessageCode)"};
	private static final String ftlIndexCall = "CALL FTL_CREATE_INDEX('PUBLIC', 'USER_MESSAGEDETAILS', 'MESSAGE')";

	UserMessageDetailsTable() {
		super(columnNames, createStatements, "6.3");
		setTableNames("User_MessageDetails", LocaleUtils.getString("Resources/LocaleInfo", "SyncUserMessagesTable"));
		setFullTextScript(ftlIndexCall);
		// Marked non-incremental and download-only; isDirtyForUser returning false means no
		// individual record is synced through this table.
		setSyncAllowed(false);
		setLocalSync(false);
	}

	/**
	 * After the superclass drops the table, clears localBlobLastModifiedDate on every
	 * User_Messages row that has one. Any failure of that update is logged and not rethrown, so
	 * dropTable still returns normally.
	 */
	@Override
	public void dropTable(AbstractLocalDatabaseManager db, Statement statement) {
		super.dropTable(db, statement);
		try {
			statement.execute("UPDATE User_Messages SET localBlobLastModifiedDate = NULL WHERE localBlobLastModifiedDate Is NOT NULL");
		} catch (Throwable t) {
			UVCLogger.logException(t, null, true);
		}
	}

	/**
	 * The table has no Code column, so UserMessageCode is reported as the key.
	 */
	@Override
	public String getKeyColumn() {
		return "UserMessageCode";
	}

	@Override
	public boolean isDirtyForUser(int userCode) {
		return false;
	}
}
