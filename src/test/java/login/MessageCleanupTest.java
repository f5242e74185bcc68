package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.chat.SessionInfo;
import app.contacts.records.ContactRecord;
import app.db.StatusReportLog;
import app.login.UserAccountUsage;

import com.dorritix.core.AbstractApplication;
import com.dorritix.utils.LocaleUtils;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import resources.Messages;
import server.StandInServer;

/**
 * File > Account Maintenance against the stand-in server (issue 13): the purge of one kind of the
 * user's items deletes those items only, as the account's counts (UserAccountUsage, the dialog's
 * loader) show before and after.
 */
public class MessageCleanupTest {

	private StandInServer server;
	private StatusReportLog pool;

	@Before
	public void setUp() throws Exception {
		File dir = Files.createTempDirectory("standin").toFile();
		server = new StandInServer(0, dir);
		server.start();
		assertEquals(0, server.getDatabase().register("V1\r0\rtester1\rsecret1\rsecret1\rq\ra\rt@example.org\rTest\rUser\r\r\r").code);
		if (LocaleUtils.messagesProvider == null)
			LocaleUtils.messagesProvider = new Messages(); // as WebDev sets it at start
		pool = new StatusReportLog(new SessionInfo[][] { { new SessionInfo("127.0.0.1", server.getPort(), 0) } }, 2, 4, null);
		assertEquals(0, pool.getSession().getConnectionWithWait(false).login("tester1", "secret1".toCharArray(), 0));
	}

	@After
	public void tearDown() {
		pool.getSession().disconnect(1, true);
		server.stop();
	}

	@Test(timeout = 60000)
	public void purgeDeletesTheSelectedKindOnly() throws Exception {
		// two contacts in the address book of user 1000 and one message it received
		for (int code = 501; code <= 502; code++) {
			ContactRecord contact = new ContactRecord();
			contact.disableDirtyFlags();
			contact.code = code;
			contact.tableRefCode = 1000;
			contact.name = "Contact" + code;
			server.getDatabase().execute(contact.buildAddQuery("Contact"));
		}
		server.getDatabase().execute("INSERT INTO User_Messages (Code, UserCode, FromUserCode, ToUserCode, MessageDate, CreatedDate)"
				+ " VALUES (801, 1000, 1001, 1000, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");
		UserAccountUsage usage = new UserAccountUsage(1000);
		usage.loadCounts(pool);
		assertEquals(2, usage.getCount(UserAccountUsage.LEVEL_4));
		assertEquals(1, usage.getCount(UserAccountUsage.LEVEL_1));

		// the dialog's choice: contacts, items of any age
		AbstractApplication application = new AbstractApplication(pool, null, (JFrame) null, null);
		assertTrue(MessageCleanup.deleteArchivedMessages(application, null, false, 0, 0, false, false, true, false, false, false, false,
				false, false, false));

		usage.loadCounts(pool);
		assertEquals(0, usage.getCount(UserAccountUsage.LEVEL_4));
		assertEquals(1, usage.getCount(UserAccountUsage.LEVEL_1));
		assertEquals(1, usage.getCount(UserAccountUsage.LEVEL_0));
	}
}
