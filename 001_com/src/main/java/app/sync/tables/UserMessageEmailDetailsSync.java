/*
 * Row handler for User_MessageEmailDetails that scopes writes to the current userCode, whose
 * column is the last entry of the table's column list.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;

import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

class UserMessageEmailDetailsSync extends SyncDatabaseObject {
	final UserMessageEmailDetailsTable parent;

	UserMessageEmailDetailsSync(UserMessageEmailDetailsTable esync, String[] columnNames) {
		super(columnNames);
		parent = esync;
	}

	/**
	 * UserCode is the last column (index 11). A merge marks it dirty so it goes into the inherited
	 * merge query; otherwise it is cleared and an update limited by "UserCode = " plus the current
	 * user code is built.
	 */
	@Override
	protected String buildAddOrUpdateQuery(boolean mergeOnly) {
		if (mergeOnly) {
			setFieldDirty(UserMessageEmailDetailsTable.columnNames.length - 1, true);
			return super.buildAddOrUpdateQuery(mergeOnly);
		} else {
			setFieldDirty(UserMessageEmailDetailsTable.columnNames.length - 1, false);
			return buildUpdateQuery(tableInfo.getTableName(), 0, null, "UserCode = " + userCode);
		}
	}

	/**
	 * Clears the UserCode flag before the superclass fills the statement. For any statement other
	 * than updateStatement, the user code is then bound to the last parameter by hand.
	 */
	@Override
	protected PreparedStatement prepareRowStatement(PreparedStatement ps, long key) throws UnsupportedEncodingException, SQLException {
		setFieldDirty(UserMessageEmailDetailsTable.columnNames.length - 1, false);
		super.prepareRowStatement(ps, key);
		if (ps != updateStatement) {
			ps.setInt(ps.getParameterMetaData().getParameterCount(), userCode);
		}

		return ps;
	}
        
	/**
	 * userCode is embedded in the SQL text, leaving only UserMessageCode as a parameter.
	 */
	@Override
	protected String buildLastModifiedQuery() {
		return "SELECT LastModifiedDate FROM User_MessageEmailDetails WHERE UserCode = " + userCode + " AND UserMessageCode = ?";
	}
}
