package app.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.contacts.UserPreferences;
import app.db.StatusReportLog;
import app.localdb.LocalTableManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import server.SignedInClient;

import org.junit.After;
import org.junit.Test;

/**
 * Settings saved online (UserPreferencesQuery.updateUserPreferences) leave the local copy of
 * UserSettings dirty, so the next sync brings the saved row down from the server.
 */
public class SettingsCacheTest {
	private SignedInClient client;

	@After
	public void tearDown() {
		if (client != null)
			client.close();
	}

	@Test
	public void settingsSavedOnlineReachTheLocalCopyAtTheNextSync() throws Exception {
		client = new SignedInClient();
		UserPreferences preferences = (UserPreferences) client.signIn().getUserPreferenceData();
		StatusReportLog pool = client.pool;
		assertTrue(preferences.loadUserData(false, false)); // the user's data, as at sign-in
		assertTrue(pool.isLocalCachingEnabled());
		assertEquals(1, preferences.showChatTimeStamp);
		LocalTableManager tables = (LocalTableManager) pool.getLocalManager().getTableManager();
		// A query of loadUserData that finds its table missing starts a slow sync in the background
		// (AbstractCachedResultSet.startSlowSync); syncAllDirtyTables refuses to run until it ends.
		for (int i = 0; i < 600 && tables.isSlowSyncActive(); i++)
			Thread.sleep(100);
		assertTrue(tables.syncAllDirtyTables(true));
		assertFalse(tables.isTableDirty(1000, "UserSettings", false));

		preferences.showChatTimeStamp = 0;
		assertTrue(UserPreferencesQuery.updateUserPreferences(pool, preferences, true));

		assertTrue(tables.isTableDirty(1000, "UserSettings", false));
		assertTrue(tables.syncAllDirtyTables(true)); // what Work Offline then reads
		Connection c = pool.getLocalManager().getPooledConnection(null, "test");
		try (Statement stmt = c.createStatement(); ResultSet rs = stmt.executeQuery("SELECT ShowChatTimeStamp FROM UserSettings WHERE UserCode = 1000")) {
			assertTrue(rs.next());
			assertEquals(0, rs.getInt(1));
		}
		pool.getLocalManager().releaseConnection(c, false);
	}

	@Test
	public void messageStatusChangedOfflineIsStoredInItsFolder() throws Exception {
		StatusReportLog pool = offlineWithRow("User_Messages", "INSERT INTO User_Messages (Code, ToUserCode, MessageDate, MessageFolder, UserCode) VALUES (5, 1000, CURRENT_TIMESTAMP, 7, 1000)");
		// a received message (153) in folder 7 marked read
		assertTrue(UpdateInPlaceDb.updateInPlace(pool, 153, 5, 1000, 7, "1", false));
		Connection c = pool.getLocalManager().getPooledConnection(null, "test");
		try (Statement stmt = c.createStatement(); ResultSet rs = stmt.executeQuery("SELECT Status FROM User_Messages WHERE Code = 5")) {
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
		}
		pool.getLocalManager().releaseConnection(c, false);
	}

	@Test
	public void noteChangedOfflineIsKeptForTheNextSync() throws Exception {
		StatusReportLog pool = offlineWithRow("Notes", "INSERT INTO Notes (Code, UserCode, Description) VALUES (5, 1000, 'old')");
		assertTrue(UpdateInPlaceDb.updateInPlace(pool, 20, 5, 1000, 1000, "new", false));
		// the local change time is what makes the next sync send the table's changes up
		LocalTableManager tables = (LocalTableManager) pool.getLocalManager().getTableManager();
		assertNotNull(tables.getTable("Notes").getLocalModifiedTime(1000));
	}

	/** Signs in, makes the local table, stores one row in it and works offline. */
	private StatusReportLog offlineWithRow(String table, String insertSql) throws Exception {
		client = new SignedInClient();
		client.signIn();
		StatusReportLog pool = client.pool;
		assertTrue(pool.getLocalManager().getTableManager().initializeTables(new String[] {table}));
		Connection c = pool.getLocalManager().getPooledConnection(null, "test");
		try (Statement stmt = c.createStatement()) {
			stmt.executeUpdate(insertSql);
		}
		pool.getLocalManager().releaseConnection(c, false);
		pool.getSession().setOffline(true); // Work Offline
		return pool;
	}
}
