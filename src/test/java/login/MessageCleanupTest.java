package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.contacts.records.ContactRecord;
import app.db.StatusReportLog;
import app.login.UserAccountUsage;

import com.dorritix.core.AbstractApplication;

import org.junit.After;
import org.junit.Test;

import server.SignedInClient;

/**
 * File > Account Maintenance against the stand-in server: the purge of one kind of the
 * user's items deletes those items only, as the account's counts (UserAccountUsage, the dialog's
 * loader) show before and after.
 */
public class MessageCleanupTest {

	private SignedInClient client;

	@After
	public void tearDown() {
		client.close();
	}

	@Test(timeout = 60000)
	public void purgeDeletesTheSelectedKindOnly() throws Exception {
		client = new SignedInClient();
		// two contacts in the address book of user 1000 and one message it received
		for (int code = 501; code <= 502; code++) {
			ContactRecord contact = new ContactRecord();
			contact.disableDirtyFlags();
			contact.code = code;
			contact.tableRefCode = 1000;
			contact.name = "Contact" + code;
			client.server.getDatabase().execute(contact.buildAddQuery("Contact"));
		}
		// Message 801 belongs to user 1000 as its receiver and was sent by user 1001.
		client.server.getDatabase().execute("INSERT INTO User_Messages (Code, UserCode, FromUserCode, ToUserCode, MessageDate, CreatedDate)"
				+ " VALUES (801, 1000, 1001, 1000, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");
		AbstractApplication application = client.signIn();
		StatusReportLog pool = client.pool;
		UserAccountUsage usage = new UserAccountUsage(1000);
		usage.loadCounts(pool);
		// Before the purge, LEVEL_4 counts the two contacts and LEVEL_1 the one message.
		assertEquals(2, usage.getCount(UserAccountUsage.LEVEL_4));
		assertEquals(1, usage.getCount(UserAccountUsage.LEVEL_1));

		// the dialog's choice: contacts, items of any age
		assertTrue(MessageCleanup.deleteArchivedMessages(application, null, false, 0, 0, false, false, true, false, false, false, false,
				false, false, false));

		// usage holds the counts of its last load, so they are loaded again.
		usage.loadCounts(pool);
		assertEquals(0, usage.getCount(UserAccountUsage.LEVEL_4));
		assertEquals(1, usage.getCount(UserAccountUsage.LEVEL_1));
		assertEquals(1, usage.getCount(UserAccountUsage.LEVEL_0));
	}
}
