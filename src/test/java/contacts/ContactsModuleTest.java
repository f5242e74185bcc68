package contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.chat.InteractiveConnection;
import app.chat.SessionInfo;
import app.chat.SessionReport;
import app.contacts.UserPreferences;
import app.contacts.records.AddressRecord;
import app.contacts.records.ContactRecord;
import app.db.StatusReportLog;
import app.localdb.LocalDatabaseManager;

import com.dorritix.JDKSpecial;
import com.dorritix.core.AbstractApplication;
import com.dorritix.data.ContactInfoData;
import com.dorritix.data.ContactInfoNodeData.ContactInfoNodeType;
import com.dorritix.data.EmailInfoData;
import com.dorritix.data.EmailInfoData.EmailInfoType;
import com.dorritix.database.AbstractLocalDatabaseManager;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.PreferenceProperties;
import com.dorritix.utils.SystemUtils;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;

import resources.Messages;
import server.StandInServer;

import org.junit.After;
import org.junit.Test;

/**
 * The address book job (E1) against the stand-in server, signed in with the local cache: a contact
 * stored on the server through the program's records (ContactRecord/AddressRecord) is found by the
 * address book module by e-mail, by search (name only or all fields), with its phone and as a member
 * of the group it is linked into; a contact added from an e-mail
 * address (the "Add to Address Book" of a mail link) is found by that address afterwards.
 */
public class ContactsModuleTest {
	private StandInServer server;
	private StatusReportLog pool;
	private AbstractApplication app;

	@After
	public void tearDown() {
		if (pool != null) {
			if (pool.getLocalManager() != null)
				pool.getLocalManager().cleanup();
			pool.getSession().disconnect(1, true);
		}
		if (server != null)
			server.stop();
	}

	@Test(timeout = 120000)
	public void moduleFindsStoredContacts() throws Exception {
		File dir = Files.createTempDirectory("uvcab").toFile();
		System.setProperty("WebDev.inidir", dir.getAbsolutePath() + File.separator);
		if (LocaleUtils.messagesProvider == null)
			LocaleUtils.messagesProvider = new Messages();
		if (SystemUtils.getSpecialInterface() == null)
			SystemUtils.setSpecialInterface(new JDKSpecial());
		server = new StandInServer(0, new File(dir, "server"));
		server.start();
		assertEquals(0, server.getDatabase().register("V1\r0\rtester1\rsecret1\rsecret1\rq\ra\rt@example.org\rTest\rUser\r\r\r").code);

		// Ann Lee in the address book of user 1000, stored on the server
		ContactRecord contact = new ContactRecord();
		contact.disableDirtyFlags();
		contact.code = 501;
		contact.tableRefCode = 1000;
		contact.name = "Ann";
		contact.surname = "Lee";
		contact.company = "Lee Consulting";
		server.getDatabase().execute(contact.buildAddQuery("Contact"));
		AddressRecord address = new AddressRecord();
		address.disableDirtyFlags();
		address.code = 601;
		address.tableRefCode = 501;
		address.userCode = 1000;
		address.email = "ann.lee@example.org";
		address.phone = "555-0101";
		server.getDatabase().execute(address.buildAddQuery("Address"));
		// the group "Team" (a group contact shown in the view list), Ann linked into it
		ContactRecord team = new ContactRecord();
		team.disableDirtyFlags();
		team.code = 502;
		team.tableRefCode = 1000;
		team.name = "Team";
		team.bitFlags = 6;
		server.getDatabase().execute(team.buildAddQuery("Contact"));
		server.getDatabase().execute("INSERT INTO ContactLinks (Code, UserCode, TableRef, TableRefCode, LinkType, ContactCodeTo, Status, CreatedDate, LastModifiedDate)"
				+ " VALUES (701, 1000, 0, 501, 2, 502, 0, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");

		pool = new StatusReportLog(new SessionInfo[][] {{new SessionInfo("127.0.0.1", server.getPort(), 0)}}, 4, 8, null) {
			@Override
			protected InteractiveConnection createSession() {
				return new SessionReport(this, dataGrid, null) {
					@Override
					public AbstractLocalDatabaseManager getLocalDatabaseAt(int number) {
						return localDatabase = new LocalDatabaseManager("UVCDb" + number, "Database", app);
					}
				};
			}
		};
		UserPreferences preferences = new UserPreferences();
		app = new AbstractApplication(pool, preferences, (JFrame) null, null);
		preferences.init(pool, new PreferenceProperties(), dir.getAbsolutePath() + File.separator, app);
		assertNotNull(pool.getSession().getConnectionWithWait(false));
		assertEquals(0, pool.getServerSession().login("tester1", "secret1".toCharArray(), 0));
		pool.getSession().setServerIndex(pool.getServerSession().getServerInfo().serverCode);
		pool.getSession().markConnectedFlag(); // as WebDev does once signed in
		preferences.refreshLocalDatabase();
		assertTrue(pool.isLocalCachingEnabled());

		// the module as UnloadableModules.addModules creates it for TYPE_ADDRESS_BOOK
		ContactsModule module = new ContactsModule(null, app);

		ContactInfoData[] found = module.getContactsFromEmail("Ann.Lee@example.org", true);
		assertEquals(1, found.length);
		assertEquals(501, found[0].getCode());
		assertEquals("Ann Lee", found[0].getName());
		ContactInfoData[] all = module.getContacts(1000, -2, false);
		assertEquals(1, module.searchContacts(0, 1000, "consult", all).length);
		assertEquals(0, module.searchContacts(1, 1000, "consult", all).length); // name only
		assertEquals("555-0101", module.getContactItemDetail(found[0], ContactInfoNodeType.HPHONE, 1).getValue());
		ContactInfoData[] members = module.getContactsInGroup(1000, 502, all);
		assertEquals(1, members.length);
		assertEquals(501, members[0].getCode());

		module.createContactFromEmail(0, new EmailInfoData(0, 0, 0, 0, "Bob Stone", "Bob Stone", "bob@example.org", EmailInfoType.EMAIL, true, false), true);
		found = module.getContactsFromEmail("bob@example.org", false);
		assertEquals(1, found.length);
		assertEquals("Bob Stone", found[0].getName());
		assertEquals(3, module.getContacts(1000, -2, false).length);
	}
}
