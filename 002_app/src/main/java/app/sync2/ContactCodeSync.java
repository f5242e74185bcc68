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
 * TableSyncer for the Contact table. When a contact code is changed in the local database, this
 * TableSyncer updates the dependent records so that the tableRefCodes within them are correctly
 * maintained.
 */
class ContactCodeSync extends TableSyncer {

	/**
	 * Each statement rewrites one dependent table's contact reference from an old code to a new
	 * one. All are prepared in openLocalChanges, and updateLastModified uses them without null
	 * checks.
	 */
	protected PreparedStatement addressRefUpdate = null; //!< Statement to update addresses
	protected PreparedStatement contactLinksRefUpdate = null; //!< to update contact links (from)
	protected PreparedStatement contactLinksContactUpdate = null; //!< to update contact links (to)
	protected PreparedStatement alertRefUpdate = null; //!< to update alerts
    protected PreparedStatement attachmentRefUpdate = null;
    protected PreparedStatement taskResourceRefUpdate = null;
	protected PreparedStatement blobRefUpdate = null; //!< to update blobs

	final ContactTable owner;

	ContactCodeSync(ContactTable theTable, String[] theColumns) {
		super(theColumns);
		owner = theTable;
	}

	@Override
	protected void closeStatements() {
		super.closeStatements();
		try {
			if (addressRefUpdate != null) addressRefUpdate.close();
			if (contactLinksRefUpdate != null) contactLinksRefUpdate.close();
			if (contactLinksContactUpdate != null) contactLinksContactUpdate.close();
			if (alertRefUpdate != null) alertRefUpdate.close();
			if (attachmentRefUpdate != null) attachmentRefUpdate.close();
			if (taskResourceRefUpdate != null)taskResourceRefUpdate.close();
			if (blobRefUpdate != null) blobRefUpdate.close();
		}
		catch (Throwable t) {}
		// Close failures are swallowed, and every field is reset to null anyway, so the next
		// openLocalChanges prepares fresh statements.
		blobRefUpdate = taskResourceRefUpdate = attachmentRefUpdate = alertRefUpdate =
			contactLinksContactUpdate = contactLinksRefUpdate = addressRefUpdate = null;
	}

	@Override
	protected ResultSet openLocalChanges(GlobalPoolInterface gpi, Connection con, SyncTable tableSync) throws SQLException {
		ResultSet rs = super.openLocalChanges(gpi, con, tableSync);
		// Statements are prepared only when there are local changes, so updateLastModified must
		// not run for a null ResultSet.
		if (rs == null) return null; // No ResultSet, nothing to do

		// Prepare the statements we're going to use for the dependent records
		addressRefUpdate = con.prepareStatement("UPDATE Address SET TableRefCode = ? WHERE TableRef = 0 AND TableRefCode = ?");
		// The TableRef = 0 condition limits these updates to rows whose TableRef is 0.
		// TaskGroupResources uses ResourceType = 0 the same way, while ContactCodeTo matches
		// on the code alone.
		contactLinksRefUpdate = con.prepareStatement("UPDATE ContactLinks SET TableRefCode = ? WHERE TableRef = 0 AND TableRefCode = ?");
		contactLinksContactUpdate = con.prepareStatement("UPDATE ContactLinks SET ContactCodeTo = ? WHERE ContactCodeTo = ?");
		alertRefUpdate = con.prepareStatement("UPDATE Alert SET TableRefCode = ? WHERE TableRef = 0 AND TableRefCode = ?");
		attachmentRefUpdate = con.prepareStatement("UPDATE ContactFileAttachments SET TableRefCode = ? WHERE TableRef = 0 AND TableRefCode = ?");
		taskResourceRefUpdate = con.prepareStatement("UPDATE TaskGroupResources SET ResourceTableRefCode = ? WHERE ResourceType = 0 AND ResourceTableRefCode = ?");
		blobRefUpdate = con.prepareStatement("UPDATE BlobAttachments SET TableRefCode = ? WHERE TableRef = 0 AND TableRefCode = ?");

		return rs;
	}

	@Override
	protected int updateLastModified(int oldCode, int newCode, ResultSet rs, ResultSetInterface ri) throws SQLException {
		int result = super.updateLastModified(oldCode, newCode, rs, ri);
		// Dependents are rewritten only when the code really changed. For example, old 17 and new
		// 5023 move every matching row from 17 to 5023, while equal codes skip all seven updates.
		if (oldCode != newCode) {
			addressRefUpdate.clearParameters();
			addressRefUpdate.setInt(1, newCode);
			addressRefUpdate.setInt(2, oldCode);
			addressRefUpdate.executeUpdate();

			contactLinksRefUpdate.clearParameters();
			contactLinksRefUpdate.setInt(1, newCode);
			contactLinksRefUpdate.setInt(2, oldCode);
			contactLinksRefUpdate.executeUpdate();

			contactLinksContactUpdate.clearParameters();
			contactLinksContactUpdate.setInt(1, newCode);
			contactLinksContactUpdate.setInt(2, oldCode);
			contactLinksContactUpdate.executeUpdate();

			alertRefUpdate.clearParameters();
			alertRefUpdate.setInt(1, newCode);
			alertRefUpdate.setInt(2, oldCode);
			alertRefUpdate.executeUpdate();

            attachmentRefUpdate.clearParameters();
            attachmentRefUpdate.setInt(1, newCode);
            attachmentRefUpdate.setInt(2, oldCode);
            attachmentRefUpdate.executeUpdate();

            taskResourceRefUpdate.clearParameters();
            taskResourceRefUpdate.setInt(1, newCode);
            taskResourceRefUpdate.setInt(2, oldCode);
            taskResourceRefUpdate.executeUpdate();

			blobRefUpdate.clearParameters();
			blobRefUpdate.setInt(1, newCode);
			blobRefUpdate.setInt(2, oldCode);
			blobRefUpdate.executeUpdate();
		}
		return result;
	}

	/**
	 * Deletes the rows of the table whose TableRefCode matches the given code.
	 * @param con SQL Connection to local database
	 * @param tableSync the SyncTable for this Table.
	 * @param userCode User's account code
	 * @return true if successful
	 */
	@Override
	public boolean deleteUserRows(Connection con, SyncTable tableSync, int userCode) throws SQLException {
		// Removes every row whose TableRefCode equals the user code. The int is concatenated
		// straight into the SQL.
		Statement stmt = con.createStatement();
		stmt.executeUpdate("DELETE FROM " + tableSync.getTableName() + " WHERE TableRefCode = " + userCode);
		stmt.close();
		return true;
	}

	/**
	 * Deletes, in batches, the contacts marked as deleted, together with their addresses,
	 * contact links and blob attachments.
	 * @param con SQL Connection to local database
	 * @param tableSync the SyncTable for this Table.
	 * @param userCode User's account code
	 * @return true if successful
	 */
	@Override
	public boolean canSync(Connection con, SyncTable tableSync, int userCode) throws InterruptedException, SQLException {
		Statement executeStmt = con.createStatement();
		Statement rsStmt = con.createStatement(); 

		StringBuilder tmp;
		while (true) {
			tmp = new StringBuilder(); // Start with empty StringBuilder

			// Status 128 or higher marks a contact as deleted. The query is rerun on each pass
			// because the previous batch has already been removed.
			ResultSet rsDel = rsStmt.executeQuery("SELECT Contact.Code FROM Contact WHERE Contact.Status >= 128");
			// The batch stops once the list reaches 2000 characters. The check runs before each
			// append, so the last code can push the list a few characters past 2000. The row
			// fetched when the check fails is not used; it is picked up by the next pass.
			while (rsDel.next() && tmp.length() < 2000) {
				int code = rsDel.getInt(1);
				if (tmp.length() > 0) tmp.append(',');
				tmp.append(code); 
			}
			rsDel.close();
			if (tmp.length() == 0) break;

            executeStmt.executeUpdate("DELETE FROM Address WHERE Address.TableRef = 0 AND Address.TableRefCode IN (" + tmp.toString() + ")");
			executeStmt.executeUpdate("DELETE FROM ContactLinks WHERE ContactCodeTo IN (" + tmp.toString() + ")");
			executeStmt.executeUpdate("DELETE FROM BlobAttachments WHERE TableRef = 0 AND TableRefCode IN (" + tmp.toString() + ")");
			// Contact rows are deleted last. If an earlier delete fails, the contacts stay marked
			// and the same codes are collected again next time.
			executeStmt.executeUpdate("DELETE FROM Contact WHERE Code IN (" + tmp.toString() + ")");
            // A list shorter than 2000 characters means every marked contact fitted into this
            // batch.
            if (tmp.length() < 2000) break;

			// Waits a second between full batches before querying again.
			Thread.sleep(1000);
		}

		rsStmt.close();
		executeStmt.close();

		return true;
	}
}
