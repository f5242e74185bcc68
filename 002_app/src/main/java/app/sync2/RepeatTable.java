/*
 * Defines the local Repeat table: its columns, its schema with indexes on TableRefCode and
 * UserCode, its version "7.1", its server queries, its excluded "Task" and "Appointment" columns
 * and its local-changes query. Its syncer, RepeatRecordSyncer, renumbers dependent RepeatItem
 * rows.
 */
package app.sync2;

import com.dorritix.utils.LocaleUtils;
import app.sync.SyncTable;
import app.sync.TableSyncer;

final class RepeatTable
extends SyncTable {

    private static final String[] columnNames = new String[]{"Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserCode", "TableRef", "TableRefCode", "RepeatType", "RepeatParam1", "RepeatParam2", "RepeatParam3", "EndDateFlag", "EndDate", "Status"};

    private static final String[] schemaStatements = new String[]{"CREATE TABLE Repeat ( Code int NOT NULL PRIMARY KEY, TableRef smallint NOT NULL, TableRefCode int NOT NULL, RepeatType smallint DEFAULT 0, RepeatParam1 smallint DEFAULT 0, RepeatParam2 smallint DEFAULT 0, RepeatParam3 smallint DEFAULT 0, EndDateFlag smallint DEFAULT 0, EndDate TIMESTAMP, Status smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, UserCode int NOT NULL, localLastModifiedDate TIMESTAMP ) ", "CREATE INDEX Repeat_TABLEREFCODEINDEX ON Repeat (TableRefCode)", "CREATE INDEX Repeat_USERCODEINDEX ON Repeat (UserCode)"};

    RepeatTable() {
        super(columnNames, schemaStatements, "7.1");
        this.setTableNames("Repeat", LocaleUtils.getString("Resources/LocaleInfo", "SyncRepeatTable"));
        this.setQueries("GV_UVCSyncSelectRepeat_630", "GV_Repeat_550");
        this.setExcludedColumns(new String[]{"Task", "Appointment"});
        // Only rows whose localLastModifiedDate is after the year 2000 are returned, with
        // LastModifiedDate first.
        this.setKeyColumn("SELECT LastModifiedDate, Code, UserCode, TableRef, TableRefCode, RepeatType, RepeatParam1, RepeatParam2, RepeatParam3, EndDateFlag, EndDate, Status FROM Repeat WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
    }

    @Override
    public TableSyncer createSyncer(boolean forceSync) {
        return new RepeatRecordSyncer(this, columnNames);
    }
}
