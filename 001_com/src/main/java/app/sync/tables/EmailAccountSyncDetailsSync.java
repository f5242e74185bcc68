/*
 * Sync handler for User_EmailAccountSyncDetails rows that keeps two columns out of dirty marking
 * and reads each row's change time from LastSyncTime.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;

class EmailAccountSyncDetailsSync extends SyncDatabaseObject {
	final UserEmailAccountSyncDetailsTable owner;

	EmailAccountSyncDetailsSync(UserEmailAccountSyncDetailsTable owner, String[] columnNames) {
        super(columnNames);
		this.owner = owner;
	}
	
	@Override
    public void markDirty() {
        super.markDirty();
        // Index 1 is CreatedDate, and length-1 = 6-1 = 5 is LastSyncErrorCode, so after markDirty
        // these two fields are left unflagged.
        setFieldDirty(1, false);
        setFieldDirty(UserEmailAccountSyncDetailsTable.columnNames.length-1, false);
    }
	
	@Override
    protected String buildLastModifiedQuery() {
        return "SELECT LastSyncTime FROM " + tableInfo.getTableName() + " WHERE " + tableInfo.getKeyColumn() + " = ?";
    }
}
