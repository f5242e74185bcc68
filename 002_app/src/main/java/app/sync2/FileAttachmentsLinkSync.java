package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.services.GlobalPoolInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * TableSyncer for the FileAttachments table. When a fileAttachment code is changed in the local database,
 * this TableSyncer updates the dependent local file links so that the fileAttachmentCodes within them
 * are correctly maintained.
 */
class FileAttachmentsLinkSync extends TableSyncer {

	/**
	 * Prepared only when openLocalChanges finds local changes. updateLastModified uses it without
	 * a null check.
	 */
	protected PreparedStatement updateFileLinksRefStmt = null; //!< Statement to update local file links

	final FileAttachmentsTable owner;

	/**
	 * Constructor.
	 * @param owner the table this syncer belongs to
	 * @param columnnames All columns that are present in the synchronized table
	 */
	FileAttachmentsLinkSync(FileAttachmentsTable owner, String[] columnnames) {
		super(columnnames);
		this.owner = owner;
	}

	/**
	 * Closes the prepared statements.
	 */
	@Override
	protected void closeStatements() {
		super.closeStatements();
		try {
			if (updateFileLinksRefStmt != null) updateFileLinksRefStmt.close();
		}
		catch (Throwable t) {}
		// Reset even if close failed, so the next sync prepares a new statement.
		updateFileLinksRefStmt = null;
	}

	/**
	 * Opens the local changes and prepares the statement that updates the local file links.
	 * @param gpi a global pool
	 * @param con SQL Connection to local database
	 * @param tableSync the SyncTable for this Table.
	 * @return a <code>ResultSet</code> containing all modified records from the local database
	 */
	@Override
	protected ResultSet openLocalChanges(GlobalPoolInterface gpi, Connection con, SyncTable tableSync) throws SQLException {
		ResultSet rs = super.openLocalChanges(gpi, con, tableSync);
		if (rs == null) return null; // No ResultSet, nothing to do

		// Prepare the statement used to update local file links
		updateFileLinksRefStmt = con.prepareStatement("UPDATE FileAttachmentLocalFileLinks SET FileAttachmentCode = ? WHERE FileAttachmentCode = ?");

		return rs;
	}

	/**
	 * Updates the local file links when a file attachment code changes.
	 * @param oldCode the old code
	 * @param newCode the new code
	 * @param rs a <code>ResultSet</code>
	 * @param ri passed to the superclass
	 * @return the result of the superclass
	 * @exception java.sql.SQLException if an error occurs
	 */
	@Override
	protected int updateLastModified(int oldCode, int newCode, ResultSet rs, ResultSetInterface ri) throws SQLException {
		int result = super.updateLastModified(oldCode, newCode, rs, ri);
		// Links are rewritten only when the code changed. For example, every link with
		// FileAttachmentCode 40 becomes 9001.
		if (oldCode != newCode) {
			// Change the file attachment code reference for local file links
			updateFileLinksRefStmt.clearParameters();
			updateFileLinksRefStmt.setInt(1, newCode);
			updateFileLinksRefStmt.setInt(2, oldCode);
			updateFileLinksRefStmt.executeUpdate();
		}
		return result;
	}

	// Update queries are restricted to the current parent user
	@Override
	protected String buildQuery(boolean forSelect) {
		// Select queries use the default implementation
		if (forSelect) return super.buildQuery(forSelect);

		// Use abbreviated query for updates
		return buildUpdateQuery(tableSync.getTableName(), 0, null, "ParentUserCode = " + userCode);
	}

	/**
	 * Reads the row id from column 5 of the passed <code>ResultSet</code>.
	 * @param rs a <code>ResultSet</code>
	 * @exception java.sql.SQLException if an error occurs
	 * @return the integer code of the current <code>ResultSet</code> row
	 */
	@Override
	protected int readRowId(ResultSet rs) throws SQLException {
		return rs.getInt(5);
	}

	/**
	 * Builds a SQL query to retrieve LastModifiedDate of a row of the current parent user.
	 * @return a <code>String</code> query
	 */
	@Override
	protected String buildSelectLastModifiedQuery() {
		// The attachment tables use the primary key (Code, ParentUserCode), so Code alone can
		// match several rows. The lookup therefore also filters on the current ParentUserCode.
		return "SELECT LastModifiedDate FROM " + tableSync.getTableName() + " WHERE ParentUserCode = " + userCode + " AND Code = ?";
	}

	/**
	 * Deletes the rows of the table whose ParentUserCode matches the given code.
	 * @param con SQL Connection to local database
	 * @param tableSync the SyncTable for this Table.
	 * @param userCode User's account code
	 * @return true if successful
	 */
	@Override
	public boolean deleteUserRows(Connection con, SyncTable tableSync, int userCode) throws SQLException {
		Statement stmt = con.createStatement();
		// Rows here belong to a user through ParentUserCode, not through TableRefCode as for
		// contacts.
		stmt.executeUpdate("DELETE FROM " + tableSync.getTableName() + " WHERE ParentUserCode = " + userCode);
		stmt.close();
		return true;
	}

	/**
	 * Deletes, in batches, the records marked as deleted, together with their local file links.
	 * @param con SQL Connection to local database
	 * @param tableSync SyncTable object belonging to the sync cursor that is synchronized
	 * @param userCode User's account code
	 * @return true if successful
	 */
	@Override
	public boolean canSync(Connection con, SyncTable tableSync, int userCode) throws InterruptedException, SQLException {
		Statement executeStmt = con.createStatement();
		Statement rsStmt = con.createStatement(); 

		String tmp;
		while (true) {
			// Build list of codes to be deleted
			tmp = FileAttachmentsTable.collectDeletedCodes(rsStmt, tableSync.getTableName());

			// collectDeletedCodes returns an empty string when no row has Status 128 or higher.
			if (tmp.length() == 0) break; // empty string, nothing to delete

			// Perform deletion
			executeStmt.executeUpdate("DELETE FROM " + tableSync.getTableName() + " WHERE Code IN (" + tmp + ") AND Status >= 128");

			// Also delete from local file links
			executeStmt.executeUpdate("DELETE FROM FileAttachmentLocalFileLinks WHERE FileAttachmentCode IN (" + tmp + ") AND FileAttachmentCode NOT IN (SELECT Code FROM " + tableSync.getTableName() + ")");

			// 4000 repeats MAX_BATCH_LENGTH from FileAttachmentsTable, and the two must change
			// together. A shorter list means all marked rows fitted into this batch.
			if (tmp.length() < 4000) break;
			// Waits a second before collecting the next batch.
			Thread.sleep(1000);
		}

		rsStmt.close();
		executeStmt.close();

		return true;
	}

}
