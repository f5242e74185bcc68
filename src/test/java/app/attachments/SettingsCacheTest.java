package app.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.chat.InteractiveConnection;
import app.chat.SessionInfo;
import app.chat.SessionReport;
import app.contacts.UserPreferences;
import app.db.StatusReportLog;
import app.localdb.LocalDatabaseManager;
import app.localdb.LocalTableManager;

import com.dorritix.JDKSpecial;
import com.dorritix.core.AbstractApplication;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.PreferenceProperties;
import com.dorritix.utils.SystemUtils;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JFrame;

import resources.Messages;
import server.StandInServer;

import org.junit.After;
import org.junit.Test;

/**
 * Settings saved online (UserPreferencesQuery.updateUserPreferences) leave the local copy of
 * UserSettings dirty, so the next sync brings the saved row down from the server.
 */
public class SettingsCacheTest {
	private StandInServer server;
	private StatusReportLog pool;
	private String oldIniDir;

	@After
	public void tearDown() {
		if (pool != null) {
			if (pool.getLocalManager() != null)
				pool.getLocalManager().cleanup();
			pool.getSession().disconnect(1, true);
		}
		if (server != null)
			server.stop();
		if (oldIniDir != null)
			System.setProperty("WebDev.inidir", oldIniDir);
		else
			System.clearProperty("WebDev.inidir");
	}

	@Test
	public void settingsSavedOnlineReachTheLocalCopyAtTheNextSync() throws Exception {
		// Sign-in and local database as in app.localdb.ServerSyncTest.
		File dir = Files.createTempDirectory("uvcsettingscache").toFile();
		// The local database goes under this test's folder, not the shared ~/UVC that other runs open at the same time.
		oldIniDir = System.getProperty("WebDev.inidir");
		System.setProperty("WebDev.inidir", dir.getAbsolutePath() + File.separator);
		if (LocaleUtils.messagesProvider == null)
			LocaleUtils.messagesProvider = new Messages();
		if (SystemUtils.getSpecialInterface() == null)
			SystemUtils.setSpecialInterface(new JDKSpecial());
		server = new StandInServer(0, new File(dir, "server"));
		server.start();
		assertEquals(0, server.getDatabase().register("V1\r0\rtester1\rsecret1\rsecret1\rq\ra\rt@example.org\rTest\rUser\r\r\r").code);
		final AbstractApplication[] app = new AbstractApplication[1];
		pool = new StatusReportLog(new SessionInfo[][] {{new SessionInfo("127.0.0.1", server.getPort(), 0)}}, 4, 8, null) {
			@Override
			protected InteractiveConnection createSession() {
				return new SessionReport(this, dataGrid, null) {
					@Override
					public AbstractLocalDatabaseManager getLocalDatabaseAt(int number) {
						return localDatabase = new LocalDatabaseManager("UVCDb" + number, "Database", app[0]);
					}
				};
			}
		};
		UserPreferences preferences = new UserPreferences();
		app[0] = new AbstractApplication(pool, preferences, (JFrame) null, null);
		preferences.init(pool, new PreferenceProperties(), dir.getAbsolutePath() + File.separator, app[0]);
		assertNotNull(pool.getSession().getConnectionWithWait(false));
		assertEquals(0, pool.getServerSession().login("tester1", "secret1".toCharArray(), 0));
		pool.getSession().setServerIndex(pool.getServerSession().getServerInfo().serverCode);
		pool.getSession().markConnectedFlag();
		assertTrue(preferences.loadUserData(false, false)); // opens the local database, as at sign-in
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
}
