package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.chat.SessionInfo;
import app.db.StatusReportLog;

import com.dorritix.core.AbstractApplication;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.PreferenceProperties;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;

import resources.Messages;
import server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The user's settings kept on the (stand-in) server: what UserPreferences saves at sign-out
 * (saveRemoteSettings, GV_UpdateUserPreferences_800) is what loadUserData reads at the next sign-in.
 */
public class RemoteSettingsTest {
	private File dir;
	private StandInServer server;
	private StatusReportLog pool;

	@Before
	public void setUp() throws Exception {
		// One temporary folder holds both the server's files and the client's local settings.
		dir = Files.createTempDirectory("uvcsettings").toFile();
		// messagesProvider is static, so it is set only when no earlier test has set it.
		if (LocaleUtils.messagesProvider == null)
			LocaleUtils.messagesProvider = new Messages(); // as WebDev sets it at start
		server = new StandInServer(0, new File(dir, "server"));
		server.start();
		// Code 0 means the account was created. The \r-separated fields carry the name and
		// password that signIn uses below.
		assertEquals(0, server.getDatabase().register("V1\r0\rtester1\rsecret1\rsecret1\rq\ra\rt@example.org\rTest\rUser\r\r\r").code);
	}

	@After
	public void tearDown() {
		// Disconnect before the server stops, so the session does not outlive its server.
		if (pool != null)
			pool.getSession().disconnect(1, true);
		server.stop();
	}

	/** Signs in through the router entry, as WebDevConfig makes it, and loads the user's settings. */
	private UserPreferences signIn() throws Exception {
		pool = new StatusReportLog(new SessionInfo[][] { { new SessionInfo("127.0.0.1", server.getPort(), 0) } }, 2, 4, null);
		assertEquals(0, pool.getSession().getConnectionWithWait(false).login("tester1", "secret1".toCharArray(), 0));
		UserPreferences preferences = new UserPreferences();
		AbstractApplication app = new AbstractApplication(pool, preferences, (JFrame) null, null);
		// The settings folder is passed with a trailing separator.
		preferences.init(pool, new PreferenceProperties(), dir.getAbsolutePath() + File.separator, app);
		// loadUserData must succeed; otherwise the asserts would only see defaults.
		assertTrue(preferences.loadUserData(false, false));
		return preferences;
	}

	@Test
	public void settingsSavedAtSignOutAreReadAtTheNextSignIn() throws Exception {
		UserPreferences preferences = signIn();
		// A new account starts with time stamps shown.
		assertEquals(1, preferences.showChatTimeStamp);
		preferences.showChatTimeStamp = 0;
		preferences.miniDashboardFlags = 1; // the last of the settings' columns
		// Save while the session is still open. The disconnect comes only after the save.
		preferences.saveRemoteSettings();
		pool.getSession().disconnect(1, true);

		// A new UserPreferences on a new session, so nothing carries over in memory and the values
		// must come back from the server.
		preferences = signIn();
		assertEquals(0, preferences.showChatTimeStamp);
		assertEquals(1, preferences.miniDashboardFlags);
	}
}
