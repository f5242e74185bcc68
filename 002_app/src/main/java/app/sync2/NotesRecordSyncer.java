/*
 * Syncs Notes rows and keeps links to them consistent. When the server assigns a note a new code,
 * ContactLinks and NoteFileAttachments rows that point at the old code (TableRef 3) are rewritten.
 * The two update statements are prepared in openLocalChanges, used in updateLastModified and
 * closed in closeStatements. Before syncing, canSync purges NoteTypes and Notes rows whose Status
 * is 128 or higher.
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
import java.sql.Statement;

class NotesRecordSyncer
extends TableSyncer {

    /**
     * This statement and attachmentStatement exist only between openLocalChanges and
     * closeStatements.
     */
    protected PreparedStatement contactLinkStatement = null;

    protected PreparedStatement attachmentStatement = null;
    final NotesTable notesTable;

    NotesRecordSyncer(NotesTable notesTable, String[] fields) {
        super(fields);
        this.notesTable = notesTable;
    }

    @Override
    protected void closeStatements() {
        super.closeStatements();
        try {
            if (this.contactLinkStatement != null) {
                this.contactLinkStatement.close();
            }
            if (this.attachmentStatement != null) {
                this.attachmentStatement.close();
            }
        }
        catch (Throwable ex) {
            // failures while closing are ignored
        }
        // Both are nulled even if a close threw, so the next openLocalChanges prepares fresh
        // statements.
        this.attachmentStatement = null;
        this.contactLinkStatement = null;
    }

    @Override
    protected ResultSet openLocalChanges(GlobalPoolInterface globalPool, Connection connection, SyncTable tableSync) throws SQLException {
        ResultSet rs = super.openLocalChanges(globalPool, connection, tableSync);
        // When the superclass returns no result set, neither update statement is prepared.
        if (rs == null) {
            return null;
        }
        this.contactLinkStatement = connection.prepareStatement("UPDATE ContactLinks SET TableRefCode = ? WHERE TableRef = 3 AND TableRefCode = ?");
        this.attachmentStatement = connection.prepareStatement("UPDATE NoteFileAttachments SET TableRefCode = ? WHERE TableRef = 3 AND TableRefCode = ?");
        return rs;
    }

    @Override
    protected int updateLastModified(int oldCode, int newCode, ResultSet rsLastModified, ResultSetInterface rsNew) throws SQLException {
        int nResult = super.updateLastModified(oldCode, newCode, rsLastModified, rsNew);
        // For example, if local note 5 becomes 120 on the server, links with TableRef 3 and
        // TableRefCode 5 are set to 120 in both tables.
        if (oldCode != newCode) {
            this.contactLinkStatement.clearParameters();
            this.contactLinkStatement.setInt(1, newCode);
            this.contactLinkStatement.setInt(2, oldCode);
            this.contactLinkStatement.executeUpdate();
            this.attachmentStatement.clearParameters();
            this.attachmentStatement.setInt(1, newCode);
            this.attachmentStatement.setInt(2, oldCode);
            this.attachmentStatement.executeUpdate();
        }
        return nResult;
    }

    @Override
    public boolean canSync(Connection connection, SyncTable syncTable, int syncType) throws SQLException {
        Statement statement = connection.createStatement();
        // The purge covers both tables on every call, and the method then always returns true.
        statement.executeUpdate("DELETE FROM NoteTypes WHERE Status >= 128");
        statement.executeUpdate("DELETE FROM Notes WHERE Status >= 128");
        statement.close();
        return true;
    }
}
