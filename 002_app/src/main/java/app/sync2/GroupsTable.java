/*
 * Describes the Groups table for syncing: the column list shared with its syncer, the local DDL
 * with an index on UserCode, the query names, batch size and key query. It hands out a new
 * GroupsSync for each call to createSyncer.
 */
package app.sync2;

import com.dorritix.utils.LocaleUtils;

import app.sync.SyncTable;
import app.sync.TableSyncer;

final class GroupsTable extends SyncTable {

    /**
     * Synced columns in the order given to both the base table and GroupsSync. The local-only
     * localLastModifiedDate column from the DDL is not in this list.
     */
    private static final String[] columnNames = new String [] {
        "Code",
        "CreatedDate",
        "LastModifiedDate",
        "LastUpdateServerID",
        "UserCode",
        "TreeParent",
        "RecordType",
        "Description",
        "Type",
        "URL",
        "Private",
        "PublishToPublic",
        "PublishCategory",
        "Status",
        "PermissionType",
        "IndexOffset",
        "RelativePath",
        "UserName",  
        "UserPassword",
        "EnableSync",
        "BitFlags",
        "PermissionsGroupCode",
        "LastPublishDate"
    };	
    
    //--------------------------------------------------------------------------
    private static String[] createStatements = {
        "CREATE TABLE Groups ( " +
        " Code int NOT NULL PRIMARY KEY," +
	" UserCode int NOT NULL," +
	" TreeParent int DEFAULT 0 NOT NULL," +
	" RecordType smallint DEFAULT 0 NOT NULL," +
	" Description varchar(255)," +
	" Type smallint DEFAULT 0 NOT NULL," +
	" URL varchar(2000)," +
	" Private smallint DEFAULT 0 NOT NULL," +
	" PublishToPublic smallint DEFAULT 0 NOT NULL," +
	" PublishCategory smallint DEFAULT 0 NOT NULL," +
	" CreatedDate TIMESTAMP," +
	" LastModifiedDate TIMESTAMP," +
	" Status smallint DEFAULT 0 NOT NULL," +
	" PermissionType smallint DEFAULT 0 NOT NULL," +
	" IndexOffset smallint DEFAULT 0 NOT NULL," +
	" RelativePath varchar(2000)," +
	" UserName varchar(255)," +
	" UserPassword varchar(255)," +
	" EnableSync smallint NOT NULL DEFAULT 1," +
        " BitFlags smallint DEFAULT 0 NOT NULL," +
	" PermissionsGroupCode int DEFAULT 0 NOT NULL," +
	" LastPublishDate TIMESTAMP," +
	" localLastModifiedDate TIMESTAMP " +
	")",
            
        "CREATE INDEX Groups_USERCODEINDEX ON Groups (UserCode)",
    };

    //--------------------------------------------------------------------------
    GroupsTable() {
        // Passes the synced columns and the DDL together with a version string to the base table.
        super(columnNames, createStatements, "6.3");
        // The display name is looked up by key from the Resources/LocaleInfo bundle.
        setTableNames("Groups", LocaleUtils.getString("Resources/LocaleInfo", "SyncGroupsTable"));
        setQueries(
            "GV_UVCSyncSelectGroups_630",
            "GV_Groups_410");
	// The table starts disabled.
	setEnabled(false);
	setBatchSize(9);
	// The key column is a full SELECT that only returns rows whose localLastModifiedDate is later
	// than a fixed timestamp. A row with a null localLastModifiedDate fails that comparison, so it
	// is not returned.
	setKeyColumn("SELECT LastModifiedDate, Code, UserCode, TreeParent, RecordType, Type, Description, URL, " +
			 "Private, PublishToPublic, PublishCategory, PermissionType, IndexOffset, Status, RelativePath, UserName, " +
			 "UserPassword, EnableSync, Bitflags, PermissionsGroupCode" +
			 " FROM Groups WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
    }
	
    //--------------------------------------------------------------------------
    @Override
    public TableSyncer createSyncer(final boolean UseUserDefinedFunctions) {
        // Builds a new GroupsSync on each call and ignores the flag. GroupsSync instead receives
        // the flag per row in syncRemoteRow.
        return new GroupsSync(this, columnNames);
    }
}
