/*
 * Defines the local RepeatItem table: its columns, its schema with a RepeatCode index, its server
 * queries and its local-changes query. It uses RepeatItemRecordSyncer.
 */
package app.sync2;

import com.dorritix.utils.LocaleUtils;
import app.sync.SyncTable;
import app.sync.TableSyncer;

final class RepeatItemTable
extends SyncTable {

    /**
     * "CreatedDate" fills both index 1 and index 2, the slot that other tables give to
     * LastModifiedDate.
     */
    private static final String[] columnNames = new String[]{"Code", "CreatedDate", "CreatedDate", "LastUpdateServerID", "RepeatCode", "RepeatDate", "Cmd", "UserCode"};

    private static final String[] schemaStatements = new String[]{"CREATE TABLE RepeatItem ( Code int NOT NULL PRIMARY KEY, RepeatCode int NOT NULL, RepeatDate TIMESTAMP NOT NULL, Cmd smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, UserCode int NOT NULL, localLastModifiedDate TIMESTAMP )", "CREATE INDEX RepeatItem_REPEATCODEINDEX ON RepeatItem (RepeatCode)"};

    RepeatItemTable() {
        super(columnNames, schemaStatements, "6.3");
        this.setTableNames("RepeatItem", LocaleUtils.getString("Resources/LocaleInfo", "SyncRepeatTable"));
        this.setQueries("GV_UVCSyncSelectRepeatItem_630", "GV_RepeatItem_550");
        this.setExcludedColumns(new String[]{"Repeat"});
        // CreatedDate takes the leading modification-date position, and the last column is the
        // constant 1.
        this.setKeyColumn("SELECT CreatedDate, Code, UserCode, RepeatCode, RepeatDate, 1 FROM RepeatItem WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
    }

    @Override
    public TableSyncer createSyncer(boolean forceSync) {
        return new RepeatItemRecordSyncer(this, columnNames);
    }
}
