package contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.attachments2.Attachment;
import app.attachments2.AttachmentPanel;
import app.contacts.UserPreferences;

import com.dorritix.core.AbstractApplication;
import com.dorritix.data.EmailInfoData;
import com.dorritix.data.EmailInfoData.EmailInfoType;
import com.dorritix.module.ModuleUtils;

import java.io.File;
import java.nio.file.Files;

import server.SignedInClient;

import org.junit.After;
import org.junit.Test;

/**
 * A contact's files (the Attachments tab: the attachment panel of module 0, ContactFileAttachments)
 * against the stand-in server: a file attached as the panel's Attach does (addFile, then
 * saveAttachments) is stored on the server, listed for the contact, and listed again from the
 * server's rows after Reset Local Database.
 */
public class ContactAttachmentsTest {
	private SignedInClient client;

	@After
	public void tearDown() {
		// client stays null if its constructor threw, so only a client that was created is closed.
		if (client != null)
			client.close();
	}

	@Test(timeout = 120000)
	public void attachedFileIsStoredAndListedAfterReset() throws Exception {
		client = new SignedInClient();
		AbstractApplication app = client.signIn();
		int user = app.getGlobalPool().getUserIDCode();
		ContactsModule module = new ContactsModule(null, app);
		module.createContactFromEmail(0, new EmailInfoData(0, 0, 0, 0, "Bob Stone", "Bob Stone", "bob@example.org", EmailInfoType.EMAIL, true, false), false);
		// The code is read back because the contact is stored with the server's code.
		int contact = module.getContactsFromEmail("bob@example.org", false)[0].getCode();
		File file = new File(client.dir, "offer.txt");
		byte[] bytes = "the offer, version 1".getBytes("UTF-8");
		Files.write(file.toPath(), bytes);

		// the contact's Attachments tab as ContactsModule builds it, opened for the contact
		AttachmentPanel files = new AttachmentPanel(ModuleUtils.TABLEREFCONTACT, app);
		files.setCompletionCallback(true, null);
		// The panel is opened for the contact and user first, as the tab is, so the file added
		// next belongs to this contact.
		files.refreshAttachments(contact, user, 0, false);
		assertTrue(files.addFile(file, false));
		// Attaching takes two steps; the queries below expect the stored row only after this save.
		files.saveAttachments(false);

		UserPreferences preferences = (UserPreferences) app.getUserPreferenceData();
		// the list the contact's Attachments tab loads (FileListRefreshTask)
		Attachment[] listed = AttachmentPanel.queryAttachments(app, false, preferences.getUserLocalMachineCode(), ModuleUtils.TABLEREFCONTACT, contact, user, 0);
		assertEquals(1, listed.length);
		assertTrue(listed[0].getCode() > 0);
		assertEquals("offer.txt", listed[0].getFileName());
		assertEquals(bytes.length, listed[0].getSize());
		// The local copy named by getLocalPath must hold exactly the bytes written.
		assertArrayEquals(bytes, Files.readAllBytes(new File(listed[0].getLocalPath()).toPath()));

		// Reset Local Database, and the sign-in and address book of the restarted program
		assertTrue(client.pool.getLocalManager().resetLocalDatabase());
		// The preferences reopen the local database after the reset before the user data is loaded
		// again.
		preferences.refreshLocalDatabase();
		assertTrue(preferences.loadUserData(false, false));
		new ContactsModule(null, app).getContacts(user, -2, false);
		// the tables the queries found missing are synced in the background (AbstractCachedResultSet.startSlowSync)
		for (int i = 0; i < 600 && client.pool.getLocalManager().getTableManager().isSlowSyncActive(); i++)
			Thread.sleep(100);
		listed = AttachmentPanel.queryAttachments(app, false, preferences.getUserLocalMachineCode(), ModuleUtils.TABLEREFCONTACT, contact, user, 0);
		assertEquals(1, listed.length);
		assertEquals("offer.txt", listed[0].getFileName());
		// The description is checked only here, once the list is rebuilt from the server's rows.
		assertEquals("offer.txt - 1.0", listed[0].getDescription());
		assertEquals(bytes.length, listed[0].getSize());
	}
}
