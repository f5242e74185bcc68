/*
 * Fits user-settings rows into the shared sync record handling, keeping a reference to the owning
 * table and reading both the count and the record date from column 2.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import com.dorritix.database.RecordSetInterface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

class UserSettingsRecordSet extends SyncDatabaseObject
{
    final UserSettingsSyncTable settings;
    
    UserSettingsRecordSet(final UserSettingsSyncTable settings, String[] columnNames) {
        super(columnNames);
        this.settings = settings;
    }
    
    @Override
    public void markDirty()
    {
        super.markDirty();
        // This runs after the superclass marks the record dirty, so field 1 stays clean while the
        // rest are flagged.
        setFieldDirty(1, false);
    }
    
    @Override
    protected int readCount(final ResultSet set) throws SQLException
    {
        // Column 2 of the select query is UserCode
        return set.getInt(2);
    }
    
    @Override
    protected Date readRecordDate(final RecordSetInterface set) throws SQLException
    {
        return set.getDate(2);
    }
}
