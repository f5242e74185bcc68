/*
 * Declares the local FollowUp table for sync: the column list, the DDL that creates the table plus
 * an index on TableRefCode, and a constructor that registers its names, server procedures, a
 * dependency on User_Messages and the query for locally changed rows.
 */
package app.sync.tables;

import com.dorritix.utils.LocaleUtils;
import app.sync.SyncTable;

final class FollowUpSync extends SyncTable {

    private final static String[] columnNames = { "Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "TableRef",
            "TableRefCode", "UserCode", "FollowUpFlag", "FollowUpDate", "FollowUpMessage" };

    private final static String[] createStatements = {
            "CREATE TABLE FollowUp ( Code int NOT NULL PRIMARY KEY, TableRef smallint NOT NULL, TableRefCode int NOT NULL, UserCode int DEFAULT 0 NOT NULL, FollowUpFlag smallint DEFAULT 0 NOT NULL, FollowUpDate TIMESTAMP, FollowUpMessage varchar(255), CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, localLastModifiedDate TIMESTAMP )"
            , "CREATE INDEX FollowUp_TABLEREFCODEINDEX ON FollowUp (TableRefCode)" };

    FollowUpSync() {
        super(columnNames, createStatements, "6.3");
        setTableNames("FollowUp", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncFollowUpTable"));
        setProcedures("GV_UVCSyncSelectFollowUp_630", "GV_FollowUpFlag_550");
        setLocalSync(false);
        setDependencies(new String[] { "User_Messages" });
        // A row whose localLastModifiedDate is NULL fails this comparison under SQL rules, so only
        // rows stamped after the fixed date are selected.
        setSelectQuery("SELECT LastModifiedDate, Code, UserCode, TableRef, TableRefCode, FollowUpFlag, FollowUpMessage, FollowUpDate FROM FollowUp WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
    }

}
