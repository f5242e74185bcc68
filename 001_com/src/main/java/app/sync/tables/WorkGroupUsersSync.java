/*
 * Describes the WorkGroupUsers table, which is created without a primary key.
 * WorkGroupUsersSyncQuery matches its rows by UserCode together with WorkGroupCode. Sync and local
 * sync are both off, and getHandler supplies that query class.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

/**
 * WorkGroupUsers table synchronization implementation.
 */
final class WorkGroupUsersSync extends SyncTable
{
    /**
     * Package-visible because WorkGroupUsersSyncQuery uses its length to locate the last column,
     * WorkGroupLicenseID.
     */
    static final String[] columnNames = {"UserCode", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "WorkGroupCode", "ExpiryDate", "AutoRenewType", "Status", "WorkGroupExpiryDate", "WorkGroupCategory", "WorkGroupStatus", "WorkGroupLicenseID"};
    
    private static final String[] createTableSql = {"CREATE TABLE WorkGroupUsers ( UserCode int NOT NULL, WorkGroupCode varchar(10) NOT NULL, ExpiryDate TIMESTAMP, AutoRenewType smallint, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, WorkGroupLicenseID varchar(255), Status smallint, WorkGroupExpiryDate TIMESTAMP, WorkGroupCategory smallint, WorkGroupStatus smallint )"};
    
    /**
     * Constructor.
     */
    WorkGroupUsersSync()
    {
        super(columnNames, createTableSql, "6.3");
        setTableNames("WorkGroupUsers", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncUsersTable"));
        setProcedures("GV_UVCSyncSelectWorkGroupUsers_630", null);
        setSyncAllowed(false);
        setLocalSync(false);
    }
    
    /**
     * Return name of primary key column.
     * @return column name
     */
    @Override
    public String getKeyColumn()
    {
        // UserCode alone does not identify a row here; the handler adds WorkGroupCode to its
        // lookups and updates.
        return "UserCode";
    }
    
    /**
     * Create SyncDatabaseObject instance.
     * @param checkCurrentKey true if keys need to be checked
     * @return SyncDatabaseObject
     */
    @Override
    public SyncDatabaseObject getHandler(boolean checkCurrentKey)
    {
        // checkCurrentKey is ignored, and each call returns a new handler.
        return new WorkGroupUsersSyncQuery(this, columnNames);
    }
}
