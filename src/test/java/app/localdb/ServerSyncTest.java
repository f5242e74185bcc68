package app.localdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.db.StatusReportLog;

import app.sync.SyncTable;
import app.sync.tables.TaskTableList;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.RemoteProcedureInterface;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import server.SignedInClient;
import server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The local cache after sign-in, against the stand-in server: the session signs in through the
 * configured router, UserPreferences opens the local database, and the table manager's sync
 * creates the tables and brings the server's rows down; a local change goes up to the server.
 */
public class ServerSyncTest {
	/**
	 * Both the server and the pool come from the signed-in client, so closing the client in
	 * tearDown is the only cleanup this test needs.
	 */
	private SignedInClient client;
	private StandInServer server;
	private StatusReportLog pool;
	private AbstractApplication app;
	private LocalTableManager tables;

	@Before
	public void setUp() throws Exception {
		client = new SignedInClient();
		server = client.server;
		// The row goes onto the server before sign-in so the first sync has a row to download.
		// UserCode 1000 is the code the later checks pass to isTableDirty and to the download
		// procedure.
		server.getDatabase().execute("INSERT INTO Notes (Code, UserCode, Description, Notes, CreatedDate, LastModifiedDate)"
				+ " VALUES (7, 1000, 'Call back', 'about the offer', TIMESTAMP '2024-01-02 03:04:05', TIMESTAMP '2024-01-02 03:04:05')");
		app = client.signIn();
		pool = client.pool;
		// The cast is needed because the sync, archive and identity methods used below are called
		// on LocalTableManager.
		tables = (LocalTableManager) pool.getLocalManager().getTableManager();
	}

	@After
	public void tearDown() {
		client.close();
	}

	@Test
	public void firstSyncCreatesTheTablesAndBringsTheServerRows() throws Exception {
		assertTrue(tables.syncAllDirtyTables(true));

		Connection c = pool.getLocalManager().getPooledConnection(null, "test");
		try (Statement stmt = c.createStatement()) {
			try (ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM Contact")) {
				assertTrue(rs.next()); // every sync table exists
			}
			try (ResultSet rs = stmt.executeQuery("SELECT Code, UserCode, Description, Notes, LastModifiedDate FROM Notes")) {
				assertTrue(rs.next());
				assertEquals(7, rs.getInt(1));
				assertEquals(1000, rs.getInt(2));
				assertEquals("Call back", rs.getString(3));
				assertEquals("about the offer", rs.getString(4));
				assertFalse(rs.next());
			}
		}
		pool.getLocalManager().releaseConnection(c, false);
		// After a full sync, Notes for user 1000 no longer counts as dirty.
		assertFalse(tables.isTableDirty(1000, "Notes", false));
	}

	/** Attachment codes are unique per parent user only: another user's row with the code of a deleted one stays. */
	@Test
	public void archivingKeepsAnotherUsersAttachmentWithTheCodeOfADeletedOne() throws Exception {
		assertTrue(tables.syncAllDirtyTables(true));
		Connection c = pool.getLocalManager().getPooledConnection(null, "test");
		try (Statement stmt = c.createStatement()) {
			// Both attachments have Code 7 and differ only in user and ParentUserCode. Status 128
			// marks this one as the deleted row that archiving removes.
			stmt.execute("INSERT INTO FileAttachments (Code, TableRef, TableRefCode, UserCode, FileSize, ParentUserCode, Status) VALUES (7, 2, 50, 1000, 10, 1000, 128)");
			stmt.execute("INSERT INTO FileAttachments (Code, TableRef, TableRefCode, UserCode, FileSize, ParentUserCode, Status) VALUES (7, 2, 50, 1001, 10, 1001, 0)");
			// The local file link points at Code 7 under user 1001, so it belongs to the row that
			// must survive.
			stmt.execute("INSERT INTO FileAttachmentLocalFileLinks (Code, FileAttachmentCode, UserCode) VALUES (1, 7, 1001)");
			tables.archiveTables(30);
			try (ResultSet rs = stmt.executeQuery("SELECT ParentUserCode FROM FileAttachments")) {
				assertTrue(rs.next());
				assertEquals(1001, rs.getInt(1));
				assertFalse(rs.next());
			}
			// One link is left because only user 1000's attachment was removed.
			try (ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM FileAttachmentLocalFileLinks")) {
				assertTrue(rs.next());
				assertEquals(1, rs.getInt(1));
			}
		}
		pool.getLocalManager().releaseConnection(c, false);
	}

	@Test
	public void localChangeIsStoredOnTheServer() throws Exception {
		List<String> names = new ArrayList<String>();
		for (SyncTable table : TaskTableList.allTables())
			names.add(table.getTableName());
		// Only the TaskTableList tables are created here; this test does not run the full first
		// sync.
		assertTrue(tables.initializeTables(names.toArray(new String[names.size()])));
		// This is a local code. After the upload the row must carry the server's code instead, as
		// the final check asserts.
		int code = tables.getNextLocalIdentity("Notes");
		Connection c = pool.getLocalManager().getPooledConnection(null, "test");
		try (Statement stmt = c.createStatement()) {
			stmt.execute("INSERT INTO Notes (Code, UserCode, Description, LastModifiedDate, localLastModifiedDate)"
					+ " VALUES (" + code + ", 1000, 'New note', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");
		}
		pool.getLocalManager().releaseConnection(c, true);
		// The local modification date for Notes is recorded before the upload runs.
		assertTrue(tables.updateLocalLastModifiedDate("Notes", Calendar.getInstance().getTime()));

		assertTrue(tables.syncLocalChangesToServer("Notes"));

		// This reads the server's Notes for user 1000 directly, bypassing the local cache.
		RemoteProcedureInterface download = pool.getRemoteProcedure("GV_UVCSyncSelectNotes_630", 4, "test");
		download.setParamValue(0, (short) 0);
		download.setParamValue(1, 1000);
		download.setParamValue(2, new Date(0), false);
		download.setParamValue(3, new Date(0), false);
		assertEquals(0, download.executeQuery(true));
		int serverCode = 0;
		// The server's code is not known in advance, so the row is found by its description
		// (column 7). If no row matches, serverCode stays 0 and the check after the loop fails.
		while (download.moveNext())
			if ("New note".equals(download.getString(7)))
				serverCode = (int) download.getLong(0);
		download.close();
		assertTrue(serverCode > 0);

		c = pool.getLocalManager().getPooledConnection(null, "test");
		try (Statement stmt = c.createStatement(); ResultSet rs = stmt.executeQuery("SELECT Code FROM Notes WHERE Description = 'New note'")) {
			assertTrue(rs.next());
			assertEquals(serverCode, rs.getInt(1)); // the local row now carries the server's code
		}
		pool.getLocalManager().releaseConnection(c, false);
	}
}
