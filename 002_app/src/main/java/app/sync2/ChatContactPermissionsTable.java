/*
 * Describes the local User_ChatContactPermissions table for the sync framework: its synced column
 * list, the DDL that creates it with an index on UserCode, the remote fetch procedure and a
 * display name from the locale resources. It starts disabled with a batch size of 9. createSyncer
 * hands each sync run a ChatContactPermissionsSync bound to this table and the same columns array.
 */
package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.utils.LocaleUtils;

final class ChatContactPermissionsTable extends SyncTable {
    /**
     * ChatContactPermissionsSync reads remote values at fixed offsets that line up with positions
     * in this array (index minus four), so inserting or moving an entry here misaligns those
     * reads.
     */
    private static final String[] columns;
    private static final String[] sqlStatements;

    ChatContactPermissionsTable() {
        // columns and sqlStatements are filled by the static block, which runs when the class is
        // initialised, before this constructor can execute.
        super(columns, sqlStatements, "6.3");
        setTableNames("User_ChatContactPermissions", LocaleUtils.getString("Resources/LocaleInfo", "SyncUserChatContactPermissionsTable"));
        setQueries("GV_UVCSyncSelectUserChatContactPermissions_630", null);
        this.setEnabled(false);
        this.setBatchSize(9);
    }

    @Override
    public TableSyncer createSyncer(boolean pushSync) {
        // pushSync is ignored; every call returns a new syncer over the shared columns array.
        return new ChatContactPermissionsSync(this, columns);
    }

    static {
        columns = new String[]{
                "Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserCode", "ContactUserCode", "DisplayNameFlag", "DisplayName"
                , "ContactPersonalDetailAccess", "ContactHomeDetailAccess", "ContactBusinessDetailAccess", "ContactCalendarModuleAccess"
                , "ContactABModuleAccess", "ContactTaskModuleAccess", "ContactNoteModuleAccess", "ContactTabooModuleAccess"
                , "ContactProjectModuleAccess", "Status", "PrivateKey", "ArchiveHistory", "ContactInboxModuleAccess", "Description"
                , "isBlocked", "PermissionsGroupCode", "ProfileInstanceCode"
        };
        // The DDL orders its columns differently from the columns array and adds
        // localLastModifiedDate, which is not in the synced list.
        sqlStatements = new String[]{
                "CREATE TABLE User_ChatContactPermissions ( Code int NOT NULL PRIMARY KEY, UserCode int NOT NULL, ContactUserCode int NOT NULL, DisplayNameFlag smallint DEFAULT 0 NOT NULL, DisplayName varchar(200), ContactPersonalDetailAccess smallint DEFAULT 0 NOT NULL, ContactHomeDetailAccess smallint DEFAULT 0 NOT NULL, ContactBusinessDetailAccess smallint DEFAULT 0 NOT NULL, ContactCalendarModuleAccess smallint DEFAULT 0 NOT NULL, ContactABModuleAccess smallint DEFAULT 0 NOT NULL, ContactTaskModuleAccess smallint DEFAULT 0 NOT NULL, ContactNoteModuleAccess smallint DEFAULT 0 NOT NULL, ContactTabooModuleAccess smallint DEFAULT 0 NOT NULL, ContactProjectModuleAccess smallint DEFAULT 0 NOT NULL, Status smallint DEFAULT 1 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, PrivateKey int DEFAULT 0 NOT NULL, ArchiveHistory smallint DEFAULT 0 NOT NULL, ContactInboxModuleAccess smallint DEFAULT 0 NOT NULL, Description varchar(255), isBlocked smallint DEFAULT 0 NOT NULL, PermissionsGroupCode int DEFAULT 0 NOT NULL, ProfileInstanceCode int DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )"
                , "CREATE INDEX User_ChatContactPermissions_USERCODEINDEX ON User_ChatContactPermissions (UserCode)"
        };
    }
}
