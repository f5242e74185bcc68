package contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.contacts.ContactPickerPanel;
import app.contacts.UserPreferences;
import app.contacts.records.AddressRecord;
import app.contacts.records.ContactRecord;
import app.db.StatusReportLog;
import app.prefs.RecipientDialog;

import com.dorritix.adapters.AddressBookService;
import com.dorritix.adapters.BrowserService;
import com.dorritix.core.AbstractApplication;
import com.dorritix.data.ContactInfoData;
import com.dorritix.data.ContactInfoNodeData.ContactInfoNodeType;
import com.dorritix.data.EmailInfoData;
import com.dorritix.data.EmailInfoData.EmailInfoType;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.GroupFolderData.RecordType;
import com.dorritix.ui.ColumnJList;
import com.dorritix.ui.SearchField;
import com.dorritix.ui.widgets.CheckBoxList;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import server.SignedInClient;
import server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.dorritix.InboxModuleTest.find;

/**
 * The address book job (E1) against the stand-in server, signed in with the local cache: a contact
 * stored on the server through the program's records (ContactRecord/AddressRecord) is found by the
 * address book module by e-mail, by search (name only or all fields), with its phone, as a member
 * of the group it is linked into, and in the list read from the server without the local cache
 * (AddressBookService, a shared-computer sign-in); a contact added from an e-mail
 * address (the "Add to Address Book" of a mail link) is found by that address afterwards. A contact
 * made, changed or deleted in the module reaches the server (found again after Reset Local
 * Database); the contacts exported to a vCard file are read back by its import.
 */
public class ContactsModuleTest {
	private SignedInClient client;
	private StandInServer server;
	private StatusReportLog pool;
	private AbstractApplication app;

	@After
	public void tearDown() {
		if (client != null)
			client.close();
	}

	@Before
	public void signIn() throws Exception {
		client = new SignedInClient();
		server = client.server;
		// server and pool come from this client, so rows written through server are what this
		// sign-in reads.
		app = client.signIn();
		pool = client.pool;
	}

	@Test(timeout = 120000)
	public void moduleFindsStoredContacts() throws Exception {
		// Ann Lee in the address book of user 1000, stored on the server
		ContactRecord contact = new ContactRecord();
		contact.disableDirtyFlags();
		contact.code = 501;
		// tableRefCode 1000 puts the contact in user 1000's address book.
		contact.tableRefCode = 1000;
		contact.name = "Ann";
		contact.surname = "Lee";
		contact.company = "Lee Consulting";
		server.getDatabase().execute(contact.buildAddQuery("Contact"));
		AddressRecord address = new AddressRecord();
		address.disableDirtyFlags();
		address.code = 601;
		// tableRefCode 501 ties the address to the contact code set above, and userCode 1000 is
		// its owner.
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
		// TableRefCode 501 (Ann) and ContactCodeTo 502 (Team) put Ann in the group, and the group
		// query below expects exactly her.
		server.getDatabase().execute("INSERT INTO ContactLinks (Code, UserCode, TableRef, TableRefCode, LinkType, ContactCodeTo, Status, CreatedDate, LastModifiedDate)"
				+ " VALUES (701, 1000, 0, 501, 2, 502, 0, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");

		// the module as UnloadableModules.addModules creates it for TYPE_ADDRESS_BOOK
		ContactsModule module = new ContactsModule(null, app);

		ContactInfoData[] found = module.getContactsFromEmail("Ann.Lee@example.org", true);
		assertEquals(1, found.length);
		assertEquals(501, found[0].getCode());
		// The name and surname come back joined by one space.
		assertEquals("Ann Lee", found[0].getName());
		ContactInfoData[] all = module.getContacts(1000, -2, false);
		// the same address book read from the server, as without the local cache (sign-in on a shared computer)
		ContactInfoData[] fromServer = new AddressBookService(app.getGlobalPool()).getContacts(1000, -2, false);
		assertEquals(all.length, fromServer.length);
		assertEquals("Ann Lee", fromServer[0].getName());
		// "consult" appears only in the company "Lee Consulting". Mode 0 searches every field and
		// finds Ann; mode 1 looks at names and finds nothing.
		assertEquals(1, module.searchContacts(0, 1000, "consult", all).length);
		assertEquals(0, module.searchContacts(1, 1000, "consult", all).length); // name only
		// The phone stored on the address row comes back as the home phone node.
		assertEquals("555-0101", module.getContactItemDetail(found[0], ContactInfoNodeType.HPHONE, 1).getValue());
		ContactInfoData[] members = module.getContactsInGroup(1000, 502, all);
		assertEquals(1, members.length);
		assertEquals(501, members[0].getCode());

		module.createContactFromEmail(0, new EmailInfoData(0, 0, 0, 0, "Bob Stone", "Bob Stone", "bob@example.org", EmailInfoType.EMAIL, true, false), true);
		found = module.getContactsFromEmail("bob@example.org", false);
		assertEquals(1, found.length);
		assertEquals("Bob Stone", found[0].getName());
		// Three contacts: Ann, the group Team and the new Bob, so groups are counted in the list.
		assertEquals(3, module.getContacts(1000, -2, false).length);
	}

	@Test(timeout = 120000)
	public void groupsLinkedIntoEachOtherLeaveOutAContactOfNeither() throws Exception {
		// Ann, and the groups "Team" and "Crew", each linked into the other
		String[] names = {"Ann", "Team", "Crew"};
		for (int i = 0; i < names.length; i++) {
			ContactRecord contact = new ContactRecord();
			contact.disableDirtyFlags();
			contact.code = 501 + i;
			contact.tableRefCode = 1000;
			contact.name = names[i];
			// Contact 501 is plain, and 502 and 503 get the same bitFlags as the group in the test
			// above.
			contact.bitFlags = i == 0 ? 0 : 6;
			server.getDatabase().execute(contact.buildAddQuery("Contact"));
		}
		// Link 701 puts 503 (Crew) into 502 (Team) and link 702 puts 502 into 503, making a cycle.
		// The group query must still end and must leave out Ann, who is in neither group.
		server.getDatabase().execute("INSERT INTO ContactLinks (Code, UserCode, TableRef, TableRefCode, LinkType, ContactCodeTo, Status, CreatedDate, LastModifiedDate)"
				+ " VALUES (701, 1000, 0, 503, 2, 502, 0, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");
		server.getDatabase().execute("INSERT INTO ContactLinks (Code, UserCode, TableRef, TableRefCode, LinkType, ContactCodeTo, Status, CreatedDate, LastModifiedDate)"
				+ " VALUES (702, 1000, 0, 502, 2, 503, 0, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");

		ContactsModule module = new ContactsModule(null, app);
		ContactInfoData[] all = module.getContacts(1000, -2, false);
		assertEquals(3, all.length);
		ContactInfoData[] members = module.getContactsInGroup(1000, 502, all);
		// A non-empty result is required, so an empty one cannot pass the loop below.
		assertTrue(members.length > 0);
		for (ContactInfoData member : members)
			assertFalse(member.getCode() == 501);
	}

	/** The module after Reset Local Database and the restart it asks for: its rows come from the server again. */
	private ContactsModule resetLocalDatabase() {
		assertTrue(pool.getLocalManager().resetLocalDatabase());
		((UserPreferences) app.getUserPreferenceData()).refreshLocalDatabase();
		return new ContactsModule(null, app);
	}

	private static void flushEvents() throws Exception {
		// invokeAndWait returns only after every event queued before it has run, such as the form
		// filled by openContact.
		SwingUtilities.invokeAndWait(() -> {});
	}

	@Test(timeout = 120000)
	public void newContactReachesTheServerAndSurvivesReset() throws Exception {
		ContactsModule module = new ContactsModule(null, app);
		module.createContactFromEmail(0, new EmailInfoData(0, 0, 0, 0, "Bob Stone", "Bob Stone", "bob@example.org", EmailInfoType.EMAIL, true, false), false);
		// the list read after the change sends the local changes up: the contact has the server's code
		ContactInfoData bob = module.getContactsFromEmail("bob@example.org", false)[0];
		assertTrue(bob.getCode() > 0);

		module = resetLocalDatabase();
		ContactInfoData[] found = module.getContactsFromEmail("bob@example.org", true);
		assertEquals(1, found.length);
		assertEquals(bob.getCode(), found[0].getCode());
		assertEquals("Bob Stone", found[0].getName());
	}

	@Test(timeout = 120000)
	public void editAndDeleteReachTheServer() throws Exception {
		ContactsModule module = new ContactsModule(null, app);
		module.createContactFromEmail(0, new EmailInfoData(0, 0, 0, 0, "Bob Stone", "Bob Stone", "bob@example.org", EmailInfoType.EMAIL, true, false), false);
		// Reading the list after the create sends the local change up, so the contact has its
		// server code before it is opened.
		module.getContacts(1000, -2, false);
		int code = module.getContactsFromEmail("bob@example.org", false)[0].getCode();

		assertTrue(module.openContact(1000, -1, code));
		// Flushed so the form openContact queues is filled before the fields are changed;
		// otherwise the values set below could be overwritten.
		flushEvents();
		// A name of a single space counts as empty.
		module.nameField.setText(" ");
		assertFalse(module.saveContact()); // an empty name is refused
		module.nameField.setText("Robert Stone");
		module.companyField.setText("Stone Works");
		module.mobilePhoneField.setText("555-0199"); // the contact has no "other" address yet
		assertTrue(module.saveContact());
		// Reading the list after the save sends the change up before the reset drops the local
		// copy.
		module.getContacts(1000, -2, false);

		module = resetLocalDatabase();
		ContactInfoData robert = module.getContactsFromEmail("bob@example.org", true)[0];
		assertEquals(code, robert.getCode());
		assertEquals("Robert Stone", robert.getName());
		assertEquals("555-0199", module.getContactItemDetail(robert, ContactInfoNodeType.MPHONE, 1).getValue());
		// With null the search reads the contacts itself. The lower-case text must still find the
		// company "Stone Works".
		assertEquals(1, module.searchContacts(0, 1000, "stone works", null).length);

		assertTrue(module.openContact(1000, -1, code));
		flushEvents();
		assertTrue(module.deleteContact());
		// The delete shows locally at once, and the check after the reset shows it reached the
		// server.
		assertEquals(0, module.getContacts(1000, -2, false).length);
		module = resetLocalDatabase();
		assertEquals(0, module.getContactsFromEmail("bob@example.org", false).length);
	}

	@Test(timeout = 120000)
	public void vCardExportIsReadBackByImport() throws Exception {
		ContactsModule module = new ContactsModule(null, app);
		module.createContactFromEmail(0, new EmailInfoData(0, 0, 0, 0, "Bob Stone", "Bob Stone", "bob@example.org", EmailInfoType.EMAIL, true, false), false);
		assertTrue(module.openContact(1000, -1, module.getContactsFromEmail("bob@example.org", false)[0].getCode()));
		flushEvents();
		module.companyField.setText("Stone Works");
		module.homePhoneField.setText("555-0101");
		module.businessPhoneField.setText("555-0102");
		module.addressField.setText("1 Main Street");
		module.cityField.setText("Springfield");
		module.notesArea.setText("met at the fair");
		assertTrue(module.saveContact());
		File file = new File(client.dir, "contacts.vcf");

		assertTrue(module.exportFile(file, module.getContacts(1000, -2, false)));
		assertTrue(module.deleteContact());
		// One contact is imported from the file. Deleting first means the contact found below can
		// only come from the import.
		assertEquals(1, module.importFile(file));

		ContactInfoData[] found = module.getContactsFromEmail("bob@example.org", true);
		assertEquals(1, found.length);
		assertEquals("Bob Stone", found[0].getName());
		assertEquals("555-0101", module.getContactItemDetail(found[0], ContactInfoNodeType.HPHONE, 1).getValue());
		assertEquals("555-0102", module.getContactItemDetail(found[0], ContactInfoNodeType.BPHONE, 1).getValue());
		assertEquals("met at the fair", module.getContactItemDetail(found[0], ContactInfoNodeType.NOTES, 1).getValue());
		// The home address is the node's name, with street and city joined by a newline;
		// startsWith leaves room for further parts.
		assertTrue(module.getContactItemDetail(found[0], ContactInfoNodeType.HADDRESS, 1).getName().startsWith("1 Main Street\nSpringfield"));
		assertEquals(1, module.searchContacts(0, 1000, "stone works", null).length);
	}

	/** The folder page's list (FolderTreeModel.load) reads the address book's folders as it reads the other modules'. */
	@Test(timeout = 120000)
	public void contactFoldersAreListedBesideOtherFolders() throws Exception {
		// The assertions below require RecordType 6 rows under CONTACT and 2 under TASK, each
		// query returning only its own type.
		server.getDatabase().execute("INSERT INTO Groups (Code, UserCode, RecordType, Description, CreatedDate, LastModifiedDate)"
				+ " VALUES (801, 1000, 6, 'Clients', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP), (802, 1000, 2, 'Chores', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");
		UserPreferences preferences = (UserPreferences) app.getUserPreferenceData();
		// Folders already held are dropped so the rows inserted above are read.
		preferences.clearGroupFolders();
		GroupFolderData[] folders = preferences.getGroupFolderData(RecordType.CONTACT, true);
		assertEquals(1, folders.length);
		assertEquals("Clients", folders[0].getDescription());
		assertEquals("Chores", preferences.getGroupFolderData(RecordType.TASK, true)[0].getDescription());
	}

	private static void addContact(ContactsModule module, String name, String email) {
		module.createContactFromEmail(0, new EmailInfoData(0, 0, 0, 0, name, name, email, EmailInfoType.EMAIL, true, false), false);
	}

	/** Ann Lee and Bob Stone stored, the module the application's address book and shown in frame. */
	private void showWithTwoContacts(ContactsModule module, JFrame frame) throws Exception {
		addContact(module, "Ann Lee", "ann@example.org");
		addContact(module, "Bob Stone", "bob@example.org");
		module.getContacts(1000, -2, false);
		// the list reads the application's address book, which WebDev sets to the module (setAddressBookModuleHandler)
		java.lang.reflect.Field handler = AbstractApplication.class.getDeclaredField("addressBookModuleHandler");
		handler.setAccessible(true);
		handler.set(app, module);
		// All Swing work, componentShown included, runs on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			frame.add(module);
			frame.pack();
			frame.setVisible(true);
			module.componentShown(null); // the list is built when the module is first shown
		});
	}

	/** File > Mail Merge addresses every contact highlighted in the module's list (File > Print reads the same choice). */
	@Test(timeout = 120000)
	public void mailMergeTakesEveryHighlightedContact() throws Exception {
		ContactsModule module = new ContactsModule(null, app);
		JFrame frame = new JFrame();
		showWithTwoContacts(module, frame);
		ColumnJList list = find(find(module, ContactPickerPanel.class, 0), ColumnJList.class, 0);
		// The list fills in the background, so this polls until both contacts appear, bounded only
		// by the test timeout.
		while (list.getModel().getSize() < 2)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(() -> list.setSelectionInterval(0, 1));
		// A one-element array lets the anonymous service hand the recipient list back out.
		List<?>[] recipients = new List<?>[1];
		app.setBrowserHandler(new BrowserService() {
			public boolean sendMail(String sender, List to, String subject, String body, List attachments, boolean html, boolean nativeDialog) {
				recipients[0] = to;
				return true;
			}
		});
		module.mailMerge();
		frame.dispose();
		// mailMerge must call sendMail before it returns; otherwise recipients[0] is still null
		// here.
		assertEquals(2, recipients[0].size());
	}

	/** The quick search above the module's list keeps the contacts whose name matches the typed text. */
	@Test(timeout = 120000)
	public void quickSearchNarrowsTheList() throws Exception {
		ContactsModule module = new ContactsModule(null, app);
		JFrame frame = new JFrame();
		showWithTwoContacts(module, frame);
		ContactPickerPanel picker = find(module, ContactPickerPanel.class, 0);
		ColumnJList list = find(picker, ColumnJList.class, 0);
		while (list.getModel().getSize() < 2)
			Thread.sleep(100);
		SearchField search = find(picker, SearchField.class, 0);
		SwingUtilities.invokeAndWait(() -> {
			search.setText("Bob");
			search.postActionEvent(); // Enter
		});
		// A second empty round lets the events queued by the search action run before the count is
		// read.
		SwingUtilities.invokeAndWait(() -> { });
		// Read before dispose, while the list is still shown.
		int shown = list.getModel().getSize();
		frame.dispose();
		assertEquals(1, shown);
	}

	/** Tell a friend's address book chooser: the contacts ticked with Tag all are taken by OK, with no row highlighted. */
	@Test(timeout = 120000)
	public void recipientChooserTakesTheTaggedContactsOnOk() throws Exception {
		ContactsModule module = new ContactsModule(null, app);
		JFrame frame = new JFrame();
		showWithTwoContacts(module, frame);
		RecipientDialog[] chooser = new RecipientDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			chooser[0] = new RecipientDialog(frame, false, 0, pool, (UserPreferences) app.getUserPreferenceData(), app);
			chooser[0].setIncludeOptions(false, false);
			chooser[0].reloadContacts();
		});
		CheckBoxList list = find(chooser[0].getContentPane(), CheckBoxList.class, 0);
		// The chooser loads its contacts in the background, so this polls as for the module list.
		while (list.getModel().getSize() < 2)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(() -> {
			chooser[0].actionPerformed(new ActionEvent(list, 0, "TagAllAction")); // the list's popup: Tag all
			chooser[0].canShowSheet(); // OK
		});
		frame.dispose();
		// Both tagged contacts are taken, though no row is highlighted.
		assertEquals(2, chooser[0].getRecipients().size());
	}

	/** A custom field value entered in the open contact is saved with it and read back after Reset Local Database. */
	@Test(timeout = 120000)
	public void customFieldValueIsSavedWithTheContact() throws Exception {
		// the contact template, as WorkgroupLoader puts it at sign-in (GOLD1/CORP1 accounts)
		((UserPreferences) app.getUserPreferenceData()).putModuleCustomField(0,
				"<UVCFieldTemplate1.0><Tab Name=\"General\"><CustomField Uid=\"Budget\" Title=\"Budget\" Type=\"0\"/></Tab></UVCFieldTemplate1.0>");
		ContactsModule module = new ContactsModule(null, app);
		addContact(module, "Bob Stone", "bob@example.org");
		assertTrue(module.openContact(1000, -1, module.getContactsFromEmail("bob@example.org", false)[0].getCode()));
		flushEvents();
		JTabbedPane tabs = find(module, JTabbedPane.class, 0);
		// The template's only custom field is the first text field on the "General" tab.
		find((Container) tabs.getComponentAt(tabs.indexOfTab("General")), JTextField.class, 0).setText("4200");
		assertTrue(module.saveContact());
		module.getContacts(1000, -2, false);

		module = resetLocalDatabase();
		ContactInfoData bob = module.getContactsFromEmail("bob@example.org", true)[0];
		// All custom values come back as one node, so contains allows whatever wraps the value.
		assertTrue(module.getContactItemDetail(bob, ContactInfoNodeType.CUSTOMFIELDVALUES, 1).getValue().toString().contains("4200"));
	}
}
