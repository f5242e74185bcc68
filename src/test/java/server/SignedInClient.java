package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.chat.InteractiveConnection;
import app.chat.SessionInfo;
import app.chat.SessionReport;
import app.contacts.UserPreferences;
import app.db.StatusReportLog;
import app.localdb.LocalDatabaseManager;

import com.dorritix.JDKSpecial;
import com.dorritix.core.AbstractApplication;
import com.dorritix.core.ApplicationInterface;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.PreferenceProperties;
import com.dorritix.utils.SystemUtils;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;

import resources.Messages;

/**
 * Test helper: a stand-in server on a free port with the account tester1 (user code 1000), and
 * the client's application signed in to it with the local cache, as WebDev sets them up.
 */
public class SignedInClient {
	public final File dir;
	public final StandInServer server;
	public StatusReportLog pool;
	public AbstractApplication app;
	/**
	 * Read when the object is built, before the constructor sets the property, so close can
	 * restore it.
	 */
	private final String oldIniDir = System.getProperty("WebDev.inidir");

	public SignedInClient() throws Exception {
		dir = Files.createTempDirectory("uvcclient").toFile();
		System.setProperty("WebDev.inidir", dir.getAbsolutePath() + File.separator);
		// These are global settings, set only when absent so that earlier ones are kept.
		if (LocaleUtils.messagesProvider == null)
			LocaleUtils.messagesProvider = new Messages();
		if (SystemUtils.getSpecialInterface() == null)
			SystemUtils.setSpecialInterface(new JDKSpecial());
		// Port 0 picks a free port; signIn reads it with getPort.
		server = new StandInServer(0, new File(dir, "server"));
		server.start();
		assertEquals(0, server.getDatabase().register("V1\r0\rtester1\rsecret1\rsecret1\rq\ra\rt@example.org\rTest\rUser\r\r\r").code);
	}

	/** Signs in (after the test has stored what the server should hold). */
	public AbstractApplication signIn() throws Exception {
		pool = new StatusReportLog(new SessionInfo[][] {{new SessionInfo("127.0.0.1", server.getPort(), 0)}}, 4, 8, null) {
			@Override
			protected InteractiveConnection createSession() {
				return new SessionReport(this, dataGrid, null) {
					@Override
					public AbstractLocalDatabaseManager getLocalDatabaseAt(int number) {
						// app is the field as it stands when this is called, not when the pool is
						// built.
						return localDatabase = new LocalDatabaseManager("UVCDb" + number, "Database", app);
					}
				};
			}
		};
		UserPreferences preferences = new UserPreferences();
		app = new AbstractApplication(pool, preferences, (JFrame) null, new ApplicationInterface.ModuleType[0]);
		preferences.init(pool, new PreferenceProperties(), dir.getAbsolutePath() + File.separator, app);
		assertNotNull(pool.getSession().getConnectionWithWait(false));
		assertEquals(0, pool.getServerSession().login("tester1", "secret1".toCharArray(), 0));
		pool.getSession().setServerIndex(pool.getServerSession().getServerInfo().serverCode);
		pool.getSession().markConnectedFlag(); // as WebDev does once signed in
		// Refreshed only after sign-in; the next assert checks that local caching is on.
		preferences.refreshLocalDatabase();
		assertTrue(pool.isLocalCachingEnabled());
		return app;
	}

	public void close() {
		// pool is null when signIn never ran; then only the server is stopped.
		if (pool != null) {
			if (pool.getLocalManager() != null)
				pool.getLocalManager().cleanup();
			pool.getSession().disconnect(1, true);
		}
		server.stop();
		// Restores the value read at construction, or clears the property if there was none.
		if (oldIniDir != null)
			System.setProperty("WebDev.inidir", oldIniDir);
		else
			System.clearProperty("WebDev.inidir");
	}
}
