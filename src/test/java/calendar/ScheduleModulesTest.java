package calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.contacts.records.AppointmentBaseObject;
import app.contacts.records.NoteRecord;
import app.db.StatusReportLog;
import app.localdb.LocalTableManager;

import com.dorritix.core.AbstractApplication;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import com.dorritix.database.RemoteProcedureInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.SwingUtilities;

import server.SignedInClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Calendar, Task and Note modules (E2, E3, E4, E5) signed in against the stand-in server with
 * the local cache, as UnloadableModules.addModules creates them: an appointment saved in its
 * editor window (reminder and weekly repeat) reaches the server and is listed again from the
 * server's rows after the local tables are reset; the appointments exported as iCalendar read
 * back with the same title, times, repeat rule and reminder; a task and a note saved in their
 * editors are listed.
 */
public class ScheduleModulesTest {
	private SignedInClient client;
	private File dir;
	private StatusReportLog pool;
	private AbstractApplication app;

	@Before
	public void setUp() throws Exception {
		client = new SignedInClient();
		app = client.signIn();
		dir = client.dir;
		pool = client.pool;
		// the first sync after sign-in (StartupFinishTask) creates the local tables
		assertTrue(((LocalTableManager) pool.getLocalManager().getTableManager()).syncAllDirtyTables(true));
	}

	@After
	public void tearDown() {
		if (client != null)
			client.close();
	}

	/** The values of one column of the rows the server's download procedure of a table gives the user. */
	private List<Object> serverColumn(String procedure, int column) throws Exception {
		RemoteProcedureInterface download = pool.getRemoteProcedure(procedure, 4, "test");
		// The two dates are set at the epoch, the earliest point.
		download.setParamValue(0, (short) 0);
		download.setParamValue(1, 1000);
		download.setParamValue(2, new Date(0), false);
		download.setParamValue(3, new Date(0), false);
		// 0 is the only result taken as success.
		assertEquals(0, download.executeQuery(true));
		List<Object> values = new ArrayList<Object>();
		// Read as strings, so numbers are compared in their text form, as "10" below.
		while (download.moveNext())
			values.add(download.getString(column));
		download.close();
		return values;
	}

	/** Saves the editor's item with its Save button's action and waits until the server has it. */
	private void save(ItemEditor editor, String procedure, int column, String title) throws Exception {
		SwingUtilities.invokeAndWait(() -> assertTrue(editor.save()));
		// The save reaches the server later, so the server's rows are polled every 200 ms for up
		// to 60 s.
		long until = System.currentTimeMillis() + 60000;
		while (!serverColumn(procedure, column).contains(title) && System.currentTimeMillis() < until)
			Thread.sleep(200);
		assertTrue(serverColumn(procedure, column).contains(title));
		Thread.sleep(1000); // the module sends its tables one after the other
	}

	private ItemEditor newItem(ScheduleModule module, String title, Calendar start, Calendar end) throws Exception {
		final ItemEditor[] editor = new ItemEditor[1];
		// Editor fields are Swing components, so they are created and filled on the event dispatch
		// thread.
		SwingUtilities.invokeAndWait(() -> {
			editor[0] = module.newItem();
			editor[0].titleField.setText(title);
			if (start != null) {
				editor[0].startField.setCalendar(start);
				editor[0].endField.setCalendar(end);
			}
		});
		return editor[0];
	}

	private static Calendar at(int day, int hour) {
		return new GregorianCalendar(2026, 0, day, hour, 0, 0);
	}

	/** The reminder 15 minutes before the start, a weekly repeat on Monday and Wednesday (as the editor's tabs set them). */
	private static void setReminderAndRepeat(AppointmentBaseObject item) {
		item.reminder.alertType = 1;
		Calendar alert = at(12, 8);
		// 8:00 plus 45 minutes is 8:45, 15 minutes before the 9:00 start.
		alert.add(Calendar.MINUTE, 45);
		item.reminder.alertDate = alert.getTime();
		item.recurrence.repeatType = 1;
		item.recurrence.repeatParam1 = 1;
		// 2 | 8 = 10, the value checked on the server and after reading back.
		item.recurrence.repeatParam2 = 2 | 8;
	}

	@Test(timeout = 180000)
	public void appointmentReachesTheServerAndIsListedAfterAReset() throws Exception {
		CalendarModule module = new CalendarModule(null, app);
		// A freshly signed in user has no appointments.
		assertEquals(0, module.loadItems().size()); // as the tab shown after sign-in
		ItemEditor editor = newItem(module, "Team meeting", at(12, 9), at(12, 10));
		setReminderAndRepeat((AppointmentBaseObject) editor.item);
		save(editor, "GV_UVCSyncSelectAppointments_630", 5, "Team meeting");
		// The alert type 1 and the repeat value 10 must reach the server too.
		assertTrue(serverColumn("GV_UVCSyncSelectAlert_630", 7).contains("1"));
		assertTrue(serverColumn("GV_UVCSyncSelectRepeat_630", 9).contains("10"));

		// reset: the local rows are gone and the tables are read from the server again
		String[] tables = {"Appointment", "Alert", "Repeat"};
		// Only the local copies are deleted; the server keeps its rows.
		Connection c = pool.getLocalManager().getPooledConnection(null, "test");
		try (Statement stmt = c.createStatement()) {
			for (String table : tables)
				stmt.execute("DELETE FROM " + table);
		}
		pool.getLocalManager().releaseConnection(c, true);
		LocalTableManager manager = (LocalTableManager) pool.getLocalManager().getTableManager();
		// The last-modified dates are reset as well as the tables marked dirty, so the following
		// sync reads the rows back from the server.
		assertTrue(manager.resetTablesLastModifiedDate(1000, tables));
		assertTrue(manager.setTablesDirty(1000, tables));
		for (String table : tables)
			assertTrue(manager.syncServerChangesToLocal(1000, table, true, 5000));

		// A new module, so nothing held by the first one is listed.
		List<Object> items = new CalendarModule(null, app).loadItems();
		assertEquals(1, items.size());
		AppointmentBaseObject read = (AppointmentBaseObject) items.get(0);
		// The code the server gave, so the row came back from the server.
		assertTrue(read.appointment.code > 0); // the server's code
		assertEquals("Team meeting", read.appointment.description);
		assertEquals(at(12, 9).getTime(), read.appointment.startDate);
		assertEquals(at(12, 10).getTime(), read.appointment.dueDate);
		assertEquals(1, read.reminder.alertType);
		// 8:45 in milliseconds, the reminder that was set.
		assertEquals(at(12, 8).getTimeInMillis() + 45 * 60000, read.reminder.alertDate.getTime());
		assertEquals(1, read.recurrence.repeatType);
		assertEquals(10, read.recurrence.repeatParam2);
	}

	@Test(timeout = 180000)
	public void iCalendarRoundTripKeepsTitleTimeRepeatAndReminder() throws Exception {
		CalendarModule module = new CalendarModule(null, app);
		AppointmentBaseObject item = (AppointmentBaseObject) module.createItem(1000);
		// A semicolon in the title; iCalendar text escapes it, so the read-back shows it is
		// unescaped again.
		item.appointment.description = "Review; part 2";
		item.appointment.location = "Room 4";
		item.appointment.startDate = at(12, 9).getTime();
		item.appointment.dueDate = at(12, 10).getTime();
		setReminderAndRepeat(item);
		File file = new File(dir, "export.ics");
		// Cast to Object, so the list is a List of Object.
		AppointmentModule.writeICalFile(file, java.util.Collections.singletonList((Object) item));

		List<Object> read = module.readICalFile(file);
		assertEquals(1, read.size());
		AppointmentBaseObject back = (AppointmentBaseObject) read.get(0);
		assertEquals("Review; part 2", back.appointment.description);
		assertEquals("Room 4", back.appointment.location);
		assertEquals(item.appointment.startDate, back.appointment.startDate);
		assertEquals(item.appointment.dueDate, back.appointment.dueDate);
		assertEquals(1, back.recurrence.repeatType);
		assertEquals(1, back.recurrence.repeatParam1);
		assertEquals(10, back.recurrence.repeatParam2);
		assertEquals(1, back.reminder.alertType);
		assertEquals(item.reminder.alertDate, back.reminder.alertDate);
	}

	@Test(timeout = 180000)
	public void taskAndNoteAreSavedAndListed() throws Exception {
		TaskModule tasks = new TaskModule(null, app);
		assertEquals(0, tasks.loadItems().size());
		save(newItem(tasks, "Send the offer", at(13, 9), at(14, 17)), "GV_UVCSyncSelectTasks_630", 7, "Send the offer");
		List<Object> taskList = tasks.loadItems();
		assertEquals(1, taskList.size());
		assertEquals("Send the offer", ((AppointmentBaseObject) taskList.get(0)).appointment.description);
		// The due date comes from the editor's end field.
		assertEquals(at(14, 17).getTime(), ((AppointmentBaseObject) taskList.get(0)).appointment.dueDate);

		NoteModule notes = new NoteModule(null, app);
		assertEquals(0, notes.loadItems().size());
		// A title of blanks only; this editor is never saved, and only one note is listed below.
		ItemEditor empty = newItem(notes, " ", null, null);
		assertFalse(empty.titleField.getText().trim().length() > 0);
		ItemEditor editor = newItem(notes, "Call back", null, null);
		// Notes text is set on the event dispatch thread like the other editor fields.
		SwingUtilities.invokeAndWait(() -> editor.notesEditor.setMixedContent("about the offer"));
		save(editor, "GV_UVCSyncSelectNotes_630", 7, "Call back");
		List<Object> noteList = notes.loadItems();
		assertEquals(1, noteList.size());
		assertEquals("Call back", ((NoteRecord) noteList.get(0)).description);
		// Checked with contains, so other content stored with the note text does not fail the
		// check.
		assertTrue(((NoteRecord) noteList.get(0)).notes.contains("about the offer"));
	}
}
