/*
 * Syncs Repeat rows. When the server gives a repeat a new code, every RepeatItem whose RepeatCode
 * holds the old code is repointed to the new one. The update statement is prepared in
 * openLocalChanges, run per record in updateLastModified, and closed and nulled in
 * closeStatements.
 */
package app.sync2;

import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;
import app.sync.SyncTable;
import app.sync.TableSyncer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

class RepeatRecordSyncer
extends TableSyncer {

    protected PreparedStatement repeatItemStatement = null;
    final RepeatTable repeatTable;

    RepeatRecordSyncer(RepeatTable repeatTable, String[] columns) {
        super(columns);
        this.repeatTable = repeatTable;
    }

    @Override
    protected void closeStatements() {
        super.closeStatements();
        try {
            if (this.repeatItemStatement != null) {
                this.repeatItemStatement.close();
            }
        }
        catch (Throwable ex) {
            // failures while closing are ignored
        }
        // It is cleared even if close threw, so a stale statement is never reused.
        this.repeatItemStatement = null;
    }

    @Override
    protected ResultSet openLocalChanges(GlobalPoolInterface globalPool, Connection connection, SyncTable tableSync) throws SQLException {
        ResultSet rs = super.openLocalChanges(globalPool, connection, tableSync);
        // Without local changes the RepeatItem statement is not prepared.
        if (rs == null) {
            return null;
        }
        this.repeatItemStatement = connection.prepareStatement("UPDATE RepeatItem SET RepeatCode = ? WHERE RepeatCode = ?");
        return rs;
    }

    @Override
    protected int updateLastModified(int oldCode, int newCode, ResultSet rsLastModified, ResultSetInterface rsServer) throws SQLException {
        int nResult = super.updateLastModified(oldCode, newCode, rsLastModified, rsServer);
        // For example, if repeat 7 becomes 300, every RepeatItem with RepeatCode 7 gets RepeatCode
        // 300.
        if (oldCode != newCode) {
            this.repeatItemStatement.clearParameters();
            this.repeatItemStatement.setInt(1, newCode);
            this.repeatItemStatement.setInt(2, oldCode);
            this.repeatItemStatement.executeUpdate();
        }
        return nResult;
    }
}
