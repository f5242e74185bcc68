/*
 * Handles incoming rows for the UserModules sync table by passing each one to the inherited
 * SyncDatabaseObject processing with conflict checking turned off.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

class UserModulesRowReader extends SyncDatabaseObject{
    final UserModulesSyncTable owner;
    UserModulesRowReader(UserModulesSyncTable owner, String[] columnNames) {
        super(columnNames);
        this.owner = owner;
    }

    /**
     * Only the conflict flag differs from the inherited behaviour; the connection, metadata and
     * result set are passed through unchanged.
     */
    @Override
    protected boolean processRow(Connection localConn,  ResultSetMetaData md, ResultSet rs, boolean checkConflict) throws SQLException {
        
    	// Always passes checkConflict as false, whatever value the caller supplied.
    	return super.processRow(localConn, md, rs, false);
    }
}
