/*
 * Row handler for Notes that moves a note's ContactLinks and NoteFileAttachments rows to the new
 * key when the note's key changes during sync. openSyncCursor prepares both update statements
 * after the base cursor opens, updateKey uses them and closeResources releases them. isReadyToSync
 * purges rows with Status 128 or more from NoteTypes and Notes before syncing.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

class NotesUpdater extends SyncDatabaseObject {
	final NotesSync owner;
	protected PreparedStatement contactLinksUpdateStatement = null;
	protected PreparedStatement noteFileAttachmentsUpdateStatement = null;
	
	NotesUpdater(NotesSync owner, String[] names) {
		super(names);
		this.owner = owner;
				
	}

	@Override
	protected void closeResources(){
		super.closeResources();
		try {
			if (contactLinksUpdateStatement != null) contactLinksUpdateStatement.close();
			if (noteFileAttachmentsUpdateStatement != null) noteFileAttachmentsUpdateStatement.close();
		} catch (Throwable t){
		}
		noteFileAttachmentsUpdateStatement = null;
		contactLinksUpdateStatement = null;
	}
	
	@Override
	protected ResultSet openSyncCursor(GlobalPoolInterface pool, Connection connection, SyncTable syncTable) throws SQLException{
		ResultSet rs = super.openSyncCursor(pool, connection, syncTable);
		if (rs == null) return null;
		// Both statements match only rows with TableRef = 3, so rows with the same TableRefCode
		// but another TableRef are left alone. If the base cursor is null nothing is prepared, and
		// updateKey must not run.
		contactLinksUpdateStatement = connection.prepareStatement("UPDATE ContactLinks SET TableRefCode = ? WHERE TableRef = 3 AND TableRefCode = ?");
		noteFileAttachmentsUpdateStatement = connection.prepareStatement("UPDATE NoteFileAttachments SET TableRefCode = ? WHERE TableRef = 3 AND TableRefCode = ?");
		return rs;
	}

	/**
	 * Example: oldKey -7 and newKey 512 turn a ContactLinks row (TableRef 3, TableRefCode -7) into
	 * TableRefCode 512, while a row with TableRef 1 and TableRefCode -7 keeps -7. An unchanged key
	 * runs neither statement, and the base status is returned either way.
	 */
	@Override
	protected int updateKey(long oldKey, long newKey, ResultSet rs, ResultSetInterface rsInterface) throws SQLException {
		int status = super.updateKey(oldKey, newKey, rs, rsInterface);
		if (oldKey != newKey){
			contactLinksUpdateStatement.clearParameters();
			contactLinksUpdateStatement.setInt(1, (int) newKey);
			contactLinksUpdateStatement.setInt(2, (int) oldKey);
			contactLinksUpdateStatement.executeUpdate();
			noteFileAttachmentsUpdateStatement.clearParameters();
			noteFileAttachmentsUpdateStatement.setInt(1, (int) newKey);
			noteFileAttachmentsUpdateStatement.setInt(2, (int) oldKey);
			noteFileAttachmentsUpdateStatement.executeUpdate();
		}
		return status;
	}
	
	/**
	 * NoteTypes is purged before Notes; the method ignores serverVersion and always returns true
	 * unless a statement throws.
	 */
	@Override
	public boolean isReadyToSync(Connection c, SyncTable syncTable, int serverVersion) throws SQLException{
		try (Statement s = c.createStatement()) {
			s.executeUpdate("DELETE FROM NoteTypes WHERE Status >= 128");
			s.executeUpdate("DELETE FROM Notes WHERE Status >= 128");
		}
		return true;
	}

}
