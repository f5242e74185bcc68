/*
 * Syncer for User_EmailAccountSyncDetails that keeps two fields out of the dirty set and reads its
 * last-modified time from LastSyncTime, keyed by the table's user-code column.
 */
package app.sync2;

import app.sync.TableSyncer;

class EmailAccountSyncDetailsSync extends TableSyncer {
    final EmailAccountSyncDetailsTable table;

    EmailAccountSyncDetailsSync(EmailAccountSyncDetailsTable table, String[] columns) {
        super(columns);
        this.table = table;
    }

    @Override
    public void markFieldsDirty() {
        super.markFieldsDirty();
        // Index 1 is CreatedDate and the last index is LastSyncErrorCode; both are cleared after
        // the parent has marked its fields.
        this.setFieldDirty(1, false);
        this.setFieldDirty(EmailAccountSyncDetailsTable.columns.length - 1, false);
    }

    @Override
    protected String buildSelectLastModifiedQuery() {
        // With the table's overrides this yields SELECT LastSyncTime FROM
        // User_EmailAccountSyncDetails WHERE EmailAccountCode = ?.
        return "SELECT LastSyncTime FROM " + this.tableSync.getTableName() + " WHERE " + this.tableSync.getUserCodeColumn() + " = ?";
    }
}
