package app.localdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.db.RecordSetPool;
import app.sync.SyncTable;
import app.sync.tables.TaskTableList;
import app.sync.tables.UserMessagesSync;

import com.dorritix.core.AbstractApplication;
import com.dorritix.utils.LocaleUtils;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import javax.swing.JFrame;

import resources.Messages;

import org.junit.After;
import org.junit.Test;

/**
 * The local cache database: created by LocalDatabaseManager in the H2 file H2DatabaseManager names,
 * a sync table's schema made from its own scripts, and a row written and read back through the
 * table's select query.
 */
public class LocalDatabaseTest {
	private LocalDatabaseManager db;
	/**
	 * The earlier WebDev.inidir, put back in tearDown.
	 */
	private String oldIniDir;

	@After
	public void tearDown() {
		if (db != null)
			db.cleanup();
		// clearProperty is used when the property was unset, since setProperty does not take a
		// null value.
		if (oldIniDir != null)
			System.setProperty("WebDev.inidir", oldIniDir);
		else
			System.clearProperty("WebDev.inidir");
	}

	/** A local database in a fresh folder, with the messages WebDev sets at start; returns the folder. */
	private File openDatabase() throws Exception {
		File dir = Files.createTempDirectory("uvc").toFile();
		oldIniDir = System.getProperty("WebDev.inidir");
		// The database is made under this folder, as the check at the end of the first test shows.
		System.setProperty("WebDev.inidir", dir.getAbsolutePath() + File.separator);
		if (LocaleUtils.messagesProvider == null)
			LocaleUtils.messagesProvider = new Messages();
		// Name UVCDb1 and folder Database give Database/H2_2_UVCDb1 under the inidir.
		db = new LocalDatabaseManager("UVCDb1", "Database", new AbstractApplication(new RecordSetPool(2, 4), null, (JFrame) null, null));
		return dir;
	}

	/**
	 * Finds a sync table by name, or null if there is none.
	 */
	private static SyncTable table(String name) {
		for (SyncTable t : TaskTableList.allTables())
			if (name.equals(t.getTableName()))
				return t;
		return null;
	}

	@Test
	public void createsTheDatabaseAndASyncTableKeepsARow() throws Exception {
		File dir = openDatabase();

		SyncTable category = table("Category");
		assertNotNull(category);
		Connection c = db.getPooledConnection(null, "test");
		assertNotNull(c);
		try (Statement stmt = c.createStatement()) {
			assertTrue(category.createTable(db, stmt));
		}
		// Only these columns are given; any others take what the table's own script defines.
		try (PreparedStatement ps = c.prepareStatement("INSERT INTO Category (Code, UserCode, ViewType, Name, CategoryColor, Status,"
				+ " LastModifiedDate, localLastModifiedDate) VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
			ps.setInt(1, 5);
			ps.setInt(2, 1000);
			ps.setInt(3, 2);
			ps.setString(4, "Work");
			ps.setString(5, "#ff0000");
			ps.setShort(6, (short) 0);
			ps.setTimestamp(7, Timestamp.valueOf("2024-01-02 03:04:05"));
			ps.setTimestamp(8, Timestamp.valueOf("2024-01-02 03:04:05"));
			ps.executeUpdate();
		}
		try (Statement stmt = c.createStatement(); ResultSet rs = stmt.executeQuery(category.getLocalChangesQuery())) {
			assertTrue(rs.next());
			// Both timestamps hold the same value, so this holds whichever of them the query puts
			// first.
			assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), rs.getTimestamp(1));
			assertEquals(5, rs.getInt(2));
			assertEquals(1000, rs.getInt(3));
			assertEquals("Work", rs.getString(5));
			// The single row inserted is the only one returned.
			assertFalse(rs.next());
		}
		db.releaseConnection(c, true);
		assertTrue(new File(dir, "Database" + File.separator + "H2_2_UVCDb1").isDirectory());
	}

	/** A message the sender deleted is purged only when every instance of it is deleted too. */
	@Test
	public void purgeKeepsAMessageWithALiveInstance() throws Exception {
		openDatabase();
		Connection c = db.getPooledConnection(null, "test");
		try (Statement stmt = c.createStatement()) {
			assertTrue(table("User_Messages").createTable(db, stmt));
			assertTrue(table("User_MessageInstance").createTable(db, stmt));
			// 4096 in StatusDeleted2 marks a deleted row here. The message and instance 1 are
			// deleted, instance 2 is not.
			stmt.execute("INSERT INTO User_Messages (Code, FromUserCode, MessageDate, StatusDeleted2) VALUES (801, -1, CURRENT_TIMESTAMP, 4096)");
			stmt.execute("INSERT INTO User_MessageInstance (Code, UserMessageCode, RecipientCode, MessageGroupCode, StatusDeleted2) VALUES (1, 801, 1000, 0, 4096)");
			stmt.execute("INSERT INTO User_MessageInstance (Code, UserMessageCode, RecipientCode, MessageGroupCode, StatusDeleted2) VALUES (2, 801, 1001, 0, 0)");
			// Instance 2 is still live, so no code is returned.
			assertEquals("", UserMessagesSync.getPurgeableMessageCodes(stmt, 0));
			stmt.execute("UPDATE User_MessageInstance SET StatusDeleted2 = 4096 WHERE Code = 2");
			// With every instance deleted, the message code comes back as text.
			assertEquals("801", UserMessagesSync.getPurgeableMessageCodes(stmt, 0));
		}
		db.releaseConnection(c, true);
	}
}
