package app.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.contacts.records.ContactRecord;
import app.followup2.FollowUpQuery;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.ResultSetInterface;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import server.SignedInClient;

/**
 * Follow-ups: the follow-up of a contact set through FollowUpDialog, opened for
 * the item as UnloadableModules.showFollowUp opens it (code, table ref 0, table ref code, owner),
 * is saved and then listed by My Day's query (FollowUpQuery by date range,
 * GV_SelectUserFollowUps_760) with its message and the contact's name.
 */
public class FollowUpDialogTest {
	private SignedInClient client;

	@After
	public void tearDown() {
		if (client != null)
			client.close();
	}

	@Test(timeout = 120000)
	public void followUpSavedThroughTheDialogIsListed() throws Exception {
		client = new SignedInClient();
		ContactRecord contact = new ContactRecord();
		contact.disableDirtyFlags();
		contact.code = 501;
		contact.tableRefCode = 1000;
		contact.name = "Ann";
		contact.surname = "Lee";
		// The contact is inserted straight into the server database before sign-in, with the table
		// ref code 1000 the query uses below.
		client.server.getDatabase().execute(contact.buildAddQuery("Contact"));
		AbstractApplication app = client.signIn();

		FollowUpItem item = new FollowUpItem(501, 1000, 0, 501, 0, null, null, "Ann Lee");
		FollowUpDialog[] dialog = new FollowUpDialog[1];
		// The dialog is created and changed on the event thread only.
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new FollowUpDialog(null, false, item.getPriority(), item.getOffset(), item.getDuration(), item.getInterval(),
					item.toString(), app);
		});
		Thread.sleep(2000); // the dialog's loader reads the contact's follow-up (none yet)
		Calendar today = Calendar.getInstance();
		SwingUtilities.invokeAndWait(() -> {
			((com.dorritix.ui.BaseTableEditor) field(dialog[0], "dateField")).setCalendar(today);
			((JComboBox) field(dialog[0], "messageBox")).setSelectedItem("Call");
			assertTrue(dialog[0].canShowSheet()); // OK
		});
		assertTrue(dialog[0].isCancelable());

		// The range starts at hour 0 today, with the current minutes and seconds kept, and ends
		// two days on, so a follow-up set today falls inside it.
		Calendar from = Calendar.getInstance();
		from.set(Calendar.HOUR_OF_DAY, 0);
		Date start = from.getTime();
		from.add(Calendar.DATE, 2);
		ResultSetInterface rs = new FollowUpQuery(0, 1000, start, from.getTime(), app).getResult();
		int rows = 0;
		while (rs.moveNext()) {
			rows++;
			// Columns of the query as read: 2 contact, 3 flag, 4 message, 7 contact name.
			assertEquals(501, rs.getLong(2)); // the contact
			assertEquals(1, rs.getShort(3)); // flagged
			assertEquals("Call", rs.getString(4));
			assertEquals("Ann Lee", rs.getString(7));
		}
		rs.close();
		// Exactly one row, so a follow-up saved twice would fail here.
		assertEquals(1, rows);
	}

	/**
	 * Only fields declared on the object's own class are found, not inherited ones.
	 */
	private static Object field(Object owner, String name) {
		try {
			java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
