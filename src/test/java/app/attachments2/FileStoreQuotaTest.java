package app.attachments2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.chat.SessionInfo;
import app.contacts.UserPreferences;
import app.db.StatusReportLog;

import com.dorritix.core.AbstractApplication;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.PreferenceProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import javax.swing.JFrame;

import resources.Messages;
import server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The size limits an attachment is checked against, read from the signed-in user's file-store
 * account on the (stand-in) server: the limit for one file, and the space left in the quota that
 * the new, not yet stored attachments of a panel must fit into.
 */
public class FileStoreQuotaTest {

	/**
	 * Bytes in a megabyte, so 4.5 MB stored is 4718592 bytes.
	 */
	private static final long MB = 1024L * 1024L;

	private StandInServer server;
	private StatusReportLog pool;
	private UserPreferences prefs;
	private AttachmentPanel panel;

	@Before
	public void setUp() throws Exception {
		File dir = Files.createTempDirectory("standin").toFile();
		server = new StandInServer(0, dir);
		server.start();
		// A result of 0 means the account was registered; the sign-in below needs it.
		assertEquals(0, server.getDatabase().register("V1\r0\rtester1\rsecret1\rsecret1\rq\ra\rt@example.org\rTest\rUser\r\r\r").code);
		// the account: 5 MB quota, 2 MB a file (3 MB for type 100), 4.5 MB already stored
		server.getDatabase().defineProcedure("GV_SelectUserAccountMaintenanceFileStore_560",
				"SELECT 5, 2, CAST(" + (4 * MB + MB / 2) + " AS BIGINT), 3");

		// The provider is set only when absent, so one set earlier in the same JVM is kept.
		if (LocaleUtils.messagesProvider == null)
			LocaleUtils.messagesProvider = new Messages(); // as WebDev sets it at start
		// one primary router: the stand-in (flags 0, no TLS), as WebDevConfig reads it from WebDev.properties
		pool = new StatusReportLog(new SessionInfo[][] { { new SessionInfo("127.0.0.1", server.getPort(), 0) } }, 2, 4, null);
		// Sign-in must return 0 before the preferences are built on this connection.
		assertEquals(0, pool.getSession().getConnectionWithWait(false).login("tester1", "secret1".toCharArray(), 0));
		prefs = new UserPreferences();
		AbstractApplication app = new AbstractApplication(pool, prefs, (JFrame) null, null);
		prefs.init(pool, new PreferenceProperties(), dir.getAbsolutePath(), app);
		panel = new AttachmentPanel(-1, app);
	}

	@After
	public void tearDown() {
		// pool stays null when setUp fails before it; the server is stopped either way.
		if (pool != null)
			pool.getSession().disconnect(1, true);
		server.stop();
	}

	@Test
	public void fileMustStayUnderTheFileLimitAndFitTheQuota() {
		// 4.5 MB + 0.25 MB = 4.75 MB, which is under the 5 MB quota.
		assertTrue(prefs.canStoreFile(MB / 4, 0, false));
		// 4.5 MB + 0.5 MB reaches the 5 MB quota exactly: too much
		assertFalse(prefs.canStoreFile(MB / 2, 0, false));
		// over the 2 MB file limit, though type 100 allows 3 MB a file
		assertFalse(prefs.canStoreFile(2 * MB + 1, 0, false));
		// Type 100 takes its per-file limit from the fourth column (3), not from the 2 MB default.
		assertEquals(3 * MB, prefs.getFileSizeLimit(100));
	}

	/** a new (code 0) attachment of the given size, kept on the server or not */
	private void add(long size, boolean onServer) {
		// Only a nonzero server provider makes the row count against the quota.
		Attachment a = new Attachment(0, -1, 9, "f.txt", "f", 0, new Date(), 0, onServer ? 309375 : 0, null, "/tmp/f.txt", 3,
				new Date(), 0, 0);
		a.setSize(size);
		panel.tableModel.addRow(new FileTransferNode(a, "f.txt", false));
	}

	@Test
	public void newServerCopiesOfThePanelMustFitTheQuotaTogether() {
		add(MB / 4, true);
		add(3 * MB, false); // kept on this machine only: not counted
		// Server copies add up to 4.5 + 0.25 = 4.75 MB.
		assertTrue(panel.checkStorageQuota(false));
		add(MB / 4, true);
		// A second 0.25 MB brings the total to 5 MB exactly, which is refused just like the single
		// 0.5 MB file.
		assertFalse(panel.checkStorageQuota(false));
	}
}
