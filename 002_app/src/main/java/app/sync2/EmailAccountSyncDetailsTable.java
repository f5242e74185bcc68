/*
 * Declares the local User_EmailAccountSyncDetails table, keyed by EmailAccountCode rather than a
 * user code, with sync and push both off. createSyncer supplies EmailAccountSyncDetailsSync, which
 * relies on the package-visible columns array and on getUserCodeColumn.
 */
package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.utils.LocaleUtils;

final class EmailAccountSyncDetailsTable extends SyncTable {
    /**
     * Package-visible because EmailAccountSyncDetailsSync uses its length to find the last field
     * index.
     */
    static final String[] columns;
    private static final String[] sqlStatements;

    EmailAccountSyncDetailsTable() {
        super(columns, sqlStatements, "6.3");
        setTableNames("User_EmailAccountSyncDetails", LocaleUtils.getString("Resources/LocaleInfo", "SyncEmailAccountSyncDetailsTable"));
        setQueries("GV_UVCSyncSelectUserEmailAccountSyncDetails_630", null);
        this.setEnabled(false);
        this.setPushEnabled(false);
    }

    @Override
    public String getUserCodeColumn() {
        // Rows are matched by account rather than by user, and EmailAccountSyncDetailsSync builds
        // its last-modified query on this column.
        return "EmailAccountCode";
    }

    @Override
    public TableSyncer createSyncer(boolean pushSync) {
        return new EmailAccountSyncDetailsSync(this, columns);
    }

    static {
        columns = new String[]{
                "EmailAccountCode", "CreatedDate", "LastSyncTime", "LastUpdateServerID", "LastMessageUID", "LastSyncErrorCode"};
        // The CREATE TABLE holds EmailAccountCode, LastMessageUID, LastSyncTime, LastSyncErrorCode
        // and localLastModifiedDate, with no index beyond the primary key.
        sqlStatements = new String[]{
                "CREATE TABLE User_EmailAccountSyncDetails ( EmailAccountCode int NOT NULL PRIMARY KEY, LastMessageUID varchar(255), LastSyncTime TIMESTAMP, LastSyncErrorCode varchar(8000), localLastModifiedDate TIMESTAMP )"
        };
    }
}
