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

/*
| ________________________________________________________________
| Appointment sync class
| ________________________________________________________________
|
| Syncs the appointment table and moves the TableRefCode references
| of the dependent tables over to a changed record key.
|
*/
class TableRefCodeUpdater extends SyncDatabaseObject {

	/*
	| Data
	| ________________________________________________________________
	*/

	final AppointmentTable owner;
	/**
	 * Prepared only after the base class returns a sync cursor; while no cursor is open these stay
	 * null and updateKey must not reach them.
	 */
	protected PreparedStatement contactLinksUpdate = null;
	protected PreparedStatement attachmentsUpdate = null;
	protected PreparedStatement alertUpdate = null;
	protected PreparedStatement repeatUpdate = null;


	/*
	| Constructor
	| ________________________________________________________________
	*/

	TableRefCodeUpdater (final AppointmentTable owner, final String[] columnNames) {
		// Column names are handed to the base sync object, which owns the row field layout.
		super(columnNames);
		this.owner = owner;
	}


	/*
	| Subroutines
	| ________________________________________________________________
	*/

	/**
	 * Closes the TableRefCode update statements
	 * along with the base resources; errors
	 * while closing are ignored
	 */
	@Override
	protected void closeResources () {
		// The base resources are released first, so a failure closing one of the statements below
		// cannot keep them open.
		super.closeResources();
		
		try {
			// A close that throws skips the statements after it, but every field is still reset to
			// null below.
			if (this.contactLinksUpdate != null) {
				this.contactLinksUpdate.close();
			}
			if (this.alertUpdate != null) {
				this.alertUpdate.close();
			}
			if (this.repeatUpdate != null) {
				this.repeatUpdate.close();
			}
			if (this.attachmentsUpdate != null) {
				this.attachmentsUpdate.close();
			}
		}
		catch (final Throwable ignore) { }
		
		// Clearing the fields keeps a later close from reaching statements that are already
		// closed.
		this.repeatUpdate = null;
		this.alertUpdate = null;
		this.attachmentsUpdate = null;
		this.contactLinksUpdate = null;
	}


	/*
	| Subroutines
	| ________________________________________________________________
	*/

	/**
	 * Opens the sync cursor and, when one is returned, prepares the
	 * statements that move TableRefCode references to a new key
	 */
	@Override
	protected ResultSet openSyncCursor (
		final GlobalPoolInterface globalPool,
		final Connection connection,
		final SyncTable syncTable) throws SQLException {
			
		final ResultSet rs = super.openSyncCursor (globalPool, connection, syncTable);
		// Without a cursor nothing is synced, so the update statements are not prepared.
		if (rs == null) return null;

		// Each statement takes the new key as parameter 1 and the old key as parameter 2, and only
		// touches rows whose TableRef is 1.
		this.contactLinksUpdate = connection.prepareStatement (
			"UPDATE ContactLinks SET TableRefCode = ? WHERE TableRef = 1 AND TableRefCode = ?"
		);
		this.alertUpdate = connection.prepareStatement (
			"UPDATE Alert SET TableRefCode = ? WHERE TableRef = 1 AND TableRefCode = ?"
		);
		this.repeatUpdate = connection.prepareStatement (
			"UPDATE Repeat SET TableRefCode = ? WHERE TableRef = 1 AND TableRefCode = ?"
		);
		this.attachmentsUpdate = connection.prepareStatement (
			"UPDATE AppointmentFileAttachments SET TableRefCode = ? WHERE TableRef = 1 AND TableRefCode = ?"
		);

		return rs;
	}


	/**
	 * Whenever the resident key of a record differs from its sync key,
	 * the ContactLinks, Alert, Repeat and AppointmentFileAttachments
	 * rows that reference the sync key are moved to the resident key
	 */
	@Override
	protected int updateKey (
		final long syncKey,
		final long residentKey,
		final ResultSet syncRS,
		final ResultSetInterface residentRS) throws SQLException {
		
		// The base key update runs first; its return code is passed back unchanged after the
		// references move.
		final int rc = super.updateKey (syncKey, residentKey, syncRS, residentRS);
		
		// Equal keys mean no references need moving, so no statement runs.
		if (syncKey != residentKey) {
			this.contactLinksUpdate.clearParameters();
			// Keys are cut down to int to match the int TableRefCode columns; a key above
			// Integer.MAX_VALUE would wrap to a different value.
			this.contactLinksUpdate.setInt (1, (int)(residentKey));
			this.contactLinksUpdate.setInt (2, (int)(syncKey));
			this.contactLinksUpdate.executeUpdate();
			
			this.alertUpdate.clearParameters();
			this.alertUpdate.setInt (1, (int)(residentKey));
			this.alertUpdate.setInt (2, (int)(syncKey));
			this.alertUpdate.executeUpdate();
			
			this.repeatUpdate.clearParameters();
			this.repeatUpdate.setInt (1, (int)(residentKey));
			this.repeatUpdate.setInt (2, (int)(syncKey));
			this.repeatUpdate.executeUpdate();
			
			this.attachmentsUpdate.clearParameters();
			this.attachmentsUpdate.setInt (1, (int)(residentKey));
			this.attachmentsUpdate.setInt (2, (int)(syncKey));
			this.attachmentsUpdate.executeUpdate();
		}
		
		return rc;
	}


	/**
	 * Purges the alert, repeat and appointment records
	 * that are flagged with a status of 128 or above
	 */
	@Override
	public boolean isReadyToSync (
		final Connection connection,
		final SyncTable syncTable,
		final int serverSequenceNo) throws SQLException {
		
		// These purges run before every sync and always report ready; any SQL failure propagates
		// and the statement is closed by try-with-resources.
		try (final Statement st = connection.createStatement()) {
			st.executeUpdate ("DELETE FROM Alert WHERE Status >= 128");
			st.executeUpdate ("DELETE FROM Repeat WHERE Status >= 128");
			// Appointment rows are flagged in bDeleted, not Status, with the same 128 threshold.
			st.executeUpdate ("DELETE FROM Appointment WHERE bDeleted >= 128");
		}
		return true;
	}
}
