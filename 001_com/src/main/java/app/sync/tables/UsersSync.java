/*
 * Registers the local Users table with its columns and CREATE statement, marks it as not
 * sync-allowed and gives it only a select procedure. Its row handler is a UsersSyncQuery, whose
 * last-modified query returns NULL for an existing row instead of a date.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

/**
 * User table synchronization implementation.
 */
final class UsersSync extends SyncTable
{
    /** List of column names */
    private static final String[] columnNames = {"Code", "CreatedDate", "MessengerSettingsLastModifiedDate", "LastUpdateServerID", "UserID", "UserPassword", "AccessLevel", "LastLogonDate", "LastLogoffDate", "TotalLogonRetries", "LastLogonRetries", "BitFlags", "UserStatus", "Version", "VersionUpdatedDate", "LastPasswordChangeDate", "ForcePasswordChangePeriod", "LogFlags", "SerialNumber", "Handle", "SyncEnabled", "NumVideo", "NumAudio", "CurrentBroadcastAddress", "BroadcastPublicFlag", "BroadcastAttendeeFlag", "AlertAddress", "AlertFlags", "AlertAddress2", "PublicProfileFlag1", "PublicProfileFlag2", "PublicProfileFlag3", "PublicProfileFlag4"};
    
    /** Table definition statements */
    private static final String[] createTableSql = {"CREATE TABLE Users ( Code int NOT NULL PRIMARY KEY, UserID varchar(200) NOT NULL, UserPassword varchar(255) NOT NULL, AccessLevel smallint NOT NULL, LastLogonDate TIMESTAMP, LastLogoffDate TIMESTAMP, TotalLogonRetries smallint NOT NULL, LastLogonRetries smallint NOT NULL, CreatedDate TIMESTAMP, BitFlags smallint NOT NULL, UserStatus smallint NOT NULL, Version int NOT NULL, VersionUpdatedDate TIMESTAMP, LastPasswordChangeDate TIMESTAMP, ForcePasswordChangePeriod smallint NOT NULL, LogFlags int, SerialNumber varchar(20), Handle varchar(200), SyncEnabled smallint NOT NULL, NumVideo smallint NOT NULL, NumAudio smallint NOT NULL, CurrentBroadcastAddress varchar(30), BroadcastPublicFlag smallint NOT NULL, BroadcastAttendeeFlag smallint NOT NULL, MessengerSettingsLastModifiedDate TIMESTAMP, AlertAddress varchar(255), AlertFlags smallint, AlertAddress2 varchar(255), PublicProfileFlag1 smallint DEFAULT 0 NOT NULL, PublicProfileFlag2 smallint DEFAULT 0 NOT NULL, PublicProfileFlag3 smallint DEFAULT 0 NOT NULL, PublicProfileFlag4 smallint DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )"};
    
    /**
     * Constructor.
     */
    UsersSync()
    {
        // The third column name is MessengerSettingsLastModifiedDate, in the slot where the other
        // tables here have LastModifiedDate. The Users table itself declares no LastModifiedDate
        // column.
        super(columnNames, createTableSql, "6.3");
        setTableNames("Users", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncUsersTable"));
        setProcedures("GV_UVCSyncSelectUsers_630", null);
        setSyncAllowed(false);
    }
    
    /**
     * checkCurrentKey is ignored, and each call builds a new handler that shares this table's
     * static column list.
     */
    @Override
    public SyncDatabaseObject getHandler(boolean checkCurrentKey)
    {
        return new UsersSyncQuery(this, columnNames);
    }
}
