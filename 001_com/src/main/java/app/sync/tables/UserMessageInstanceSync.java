/*
 * Row handler for User_MessageInstance that limits writes and last-modified lookups to the current
 * userCode, the last column of UserMessageInstanceTable.columnNames.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;

import java.io.UnsupportedEncodingException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

class UserMessageInstanceSync extends SyncDatabaseObject {
	final UserMessageInstanceTable parent;

	UserMessageInstanceSync(UserMessageInstanceTable instance, String[] columns) {
		super(columns);
		parent = instance;
	}

	/**
	 * Only calls the superclass; unlike the recipients handler, it leaves CreatedDate's flag as
	 * marked.
	 */
	@Override
	public void markDirty() {
		super.markDirty();
	}

	@Override
	protected String buildLastModifiedQuery() {
		return "SELECT LastModifiedDate FROM User_MessageInstance WHERE UserCode = " + userCode + " AND Code = ?";
	}

	/**
	 * UserCode is index 16; a merge includes it, and other writes become an update limited to the
	 * current user code.
	 */
	@Override
	protected String buildAddOrUpdateQuery(boolean mergeOnly) {
		if (mergeOnly) {
			setFieldDirty(UserMessageInstanceTable.columnNames.length - 1, true);
			return super.buildAddOrUpdateQuery(mergeOnly);
        	} else {
			setFieldDirty(UserMessageInstanceTable.columnNames.length - 1, false);
			return buildUpdateQuery(tableInfo.getTableName(), 0, null, "UserCode = " + userCode);
		} 
	}

	/**
	 * UserCode's flag is cleared before the superclass fills the statement, then userCode is set
	 * on the last parameter unless ps is updateStatement.
	 */
	@Override
	protected PreparedStatement prepareRowStatement(PreparedStatement ps, long key) throws UnsupportedEncodingException, SQLException {
		setFieldDirty(UserMessageInstanceTable.columnNames.length - 1, false);
		super.prepareRowStatement(ps, key);
		if (ps != updateStatement) {
			ps.setInt(ps.getParameterMetaData().getParameterCount(), userCode);
		}

		return ps;
	}
}
