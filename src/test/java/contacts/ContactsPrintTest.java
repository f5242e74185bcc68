package contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.contacts.records.AddressRecord;
import app.contacts.records.ContactRecord;
import app.print.PageText;
import app.print.layout.BufferPrinter;

import com.dorritix.core.AbstractApplication;
import com.dorritix.module.AbstractPrintPanel;
import com.dorritix.services.UserPreferenceDataInterface.StoreType;
import com.klg.jclass.page.JCDocument;

import java.awt.print.PageFormat;

import server.SignedInClient;
import server.StandInServer;

import org.junit.After;
import org.junit.Test;

/**
 * Print preview of the address book (G1/G2) against the stand-in server, signed in with the local
 * cache: the print panel the module returns lays its contacts out as a table on pages, each page
 * with the header, the table's header row, its contacts and its page number; the page setup's
 * orientation, as saved in the user's settings, changes the page count of a long list.
 */
public class ContactsPrintTest {
	private SignedInClient client;

	@After
	public void tearDown() {
		// client stays null when the SignedInClient constructor throws, and then there is nothing
		// to close.
		if (client != null)
			client.close();
	}

	/** The preview's printer (PrintTask lays screen output out on a BufferPrinter; PagePreview draws each page through it). */
	static class PreviewPrinter extends BufferPrinter {
		/**
		 * Prints only the given page into a text-collecting graphics, then detaches it so the
		 * printer holds no graphics between calls.
		 */
		String pageText(JCDocument doc, int page) {
			PageText g = PageText.page();
			setGraphics(g);
			doc.print(this, page, page);
			setGraphics(null);
			return g.text();
		}
	}

	private JCDocument preview(ContactsModule module, PreviewPrinter printer) {
		AbstractPrintPanel panel = (AbstractPrintPanel) module.getPrintingPreferencePanels()[0];
		assertTrue(panel.doOk(false));
		PageFormat format = new PageFormat();
		// A fresh default PageFormat each call, so the orientation comes from the panel's current
		// settings alone.
		panel.setupPageFormat(format);
		return (JCDocument) panel.prepareDocument(printer, format, 0);
	}

	@Test(timeout = 120000)
	public void contactListPrintsOnPagesByThePageSetup() throws Exception {
		client = new SignedInClient();
		StandInServer server = client.server;

		// 100 contacts in the address book of user 1000, Contact 100 .. Contact 199
		for (int i = 100; i < 200; i++) {
			ContactRecord contact = new ContactRecord();
			contact.disableDirtyFlags();
			contact.code = 500 + i;
			contact.tableRefCode = 1000;
			contact.name = "Contact";
			contact.surname = Integer.toString(i);
			server.getDatabase().execute(contact.buildAddQuery("Contact"));
			AddressRecord address = new AddressRecord();
			address.disableDirtyFlags();
			address.code = 1000 + i;
			// The address points at its contact's code; for i = 100 that is contact 600 and
			// address 1100.
			address.tableRefCode = 500 + i;
			address.userCode = 1000;
			address.email = "contact" + i + "@example.org";
			address.phone = "555-0" + i;
			server.getDatabase().execute(address.buildAddQuery("Address"));
		}

		AbstractApplication app = client.signIn();

		// the module as UnloadableModules.addModules creates it for TYPE_ADDRESS_BOOK
		ContactsModule module = new ContactsModule(null, app);

		// Letter portrait, 0.5 in margins: 43 rows under the repeated header row fit a page
		PreviewPrinter printer = new PreviewPrinter();
		JCDocument doc = preview(module, printer);
		// 100 rows at 43 a page give 43 + 43 + 14, so three pages, and the first ends at Contact
		// 142.
		assertEquals(3, doc.getPageCount());
		String first = printer.pageText(doc, 0);
		assertTrue(first, first.startsWith("Contacts\n"));
		assertTrue(first, first.contains("Name\n") && first.contains("Contact 100\ncontact100@example.org\n555-0100\n"));
		// The page number is drawn as "- 1 -", which the text holds over three lines.
		assertTrue(first, first.endsWith("Contact 142\ncontact142@example.org\n555-0142\n- \n1\n -\n"));
		String last = printer.pageText(doc, 2);
		assertTrue(last, last.contains("Name\n") && last.contains("Contact 199\ncontact199@example.org\n"));
		assertTrue(last, last.endsWith("- \n3\n -\n"));

		// landscape saved in the user's settings: 31 rows a page
		app.getUserPreferenceData().getUserProperties(StoreType.LOCALSTORE).setProperty("PrintContacts.Landscape", "true");
		// A new preview reads the saved property again; 100 rows at 31 a page give 31 × 3 = 93
		// with 7 left, so four pages.
		assertEquals(4, preview(module, new PreviewPrinter()).getPageCount());
	}
}
