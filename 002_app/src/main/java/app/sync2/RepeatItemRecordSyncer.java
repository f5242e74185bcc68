/*
 * Syncer for RepeatItem rows, which have only a CreatedDate and no LastModifiedDate.
 */
package app.sync2;

import app.sync.TableSyncer;

class RepeatItemRecordSyncer
extends TableSyncer {
    final RepeatItemTable repeatItemTable;

    RepeatItemRecordSyncer(RepeatItemTable repeatItemTable, String[] columns) {
        super(columns);
        this.repeatItemTable = repeatItemTable;
    }

    @Override
    public void markFieldsDirty() {
        super.markFieldsDirty();
        // Column index 1, CreatedDate, is excluded from the fields marked dirty.
        this.setFieldDirty(1, false);
    }

    @Override
    protected String buildSelectLastModifiedQuery() {
        // CreatedDate serves as the modification date here.
        return "SELECT CreatedDate FROM " + this.tableSync.getTableName() + " WHERE " + this.tableSync.getUserCodeColumn() + " = ?";
    }
}
