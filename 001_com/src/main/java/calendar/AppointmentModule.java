package calendar;

import app.contacts.records.AlertRecord;
import app.contacts.records.AppointmentBaseObject;
import app.contacts.records.ICalEvent;
import app.contacts.records.RepeatRule;

import com.dorritix.core.AbstractApplication;
import com.dorritix.database.AbstractLocalDatabaseTableManager;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.ui.FileChooserFacade;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The items of the Calendar and Task modules: an AppointmentBaseObject each (the item's record,
 * its repeat rule and its reminder, read in the column order of parseEntryWithFolders), the
 * repeat rule and reminder stored in the Repeat and Alert tables under the item's table
 * reference; exported as iCalendar events through ICalEvent.
 */
public abstract class AppointmentModule extends ScheduleModule {

	AppointmentModule(AbstractApplication application) {
		super(application);
	}

	/** TableRef of the item's rows in Alert and Repeat (1 appointment, 2 task). */
	abstract int getTableRef();

	/** Stores the item's own row (not its reminder and repeat rule). */
	abstract void storeRow(AppointmentBaseObject item, boolean add, Connection conn) throws Exception;

	/** The item's table. */
	abstract String getTableName();

	/** The label of the item's end date. */
	abstract String getEndLabel();

	String[] getTableNames() {
		return new String[] {getTableName(), "Alert", "Repeat"};
	}

	/** The columns after the item's first fifteen that parseEntryWithFolders reads, for table alias T. */
	static String linkedColumns(int tableRef) {
		// The COALESCE columns give every row a start and an end. For example, a row with no start
		// or due date uses its created date for both. NULL only keeps its place in the column
		// order.
		return " R.Code, R.RepeatType, R.RepeatParam1, R.RepeatParam2, R.RepeatParam3, R.EndDateFlag, R.EndDate,"
				+ " L.Code, L.AlertType, L.AlertDate, L.MobileFlag, L.MobileAddress, L.EmailFlag, L.EmailAddress, L.UVCMessageFlag,"
				+ " T.CategoryLinks, T.ContactLinks, T.CustomFieldValues, NULL, COALESCE(T.StartDate, T.CreatedDate, CURRENT_TIMESTAMP),"
				+ " COALESCE(T.DueDate, T.StartDate, T.CreatedDate, CURRENT_TIMESTAMP), T.BitFlags, L.TimeZoneID, L.TimeZoneOffset";
	}

	static String linkedJoins(int tableRef) {
		// LEFT JOINs keep items with no repeat rule or reminder; their R and L columns come back
		// NULL. Linked rows with Status 128 or more are left out.
		return " LEFT JOIN Repeat R ON R.TableRef = " + tableRef + " AND R.TableRefCode = T.Code AND R.Status < 128"
				+ " LEFT JOIN Alert L ON L.TableRef = " + tableRef + " AND L.TableRefCode = T.Code AND L.Status < 128";
	}

	Object readItem(ResultSetInterface rs) {
		AppointmentBaseObject item = new AppointmentBaseObject(application, false);
		// An item that fails to parse yields null instead of a half-filled object.
		return item.parseEntryWithFolders(rs, null) ? item : null;
	}

	Object createItem(int userCode) {
		AppointmentBaseObject item = new AppointmentBaseObject(application, false);
		item.appointment.userCode = userCode;
		item.appointment.createdUserCode = userCode;
		item.appointment.description = "";
		item.appointment.location = "";
		// A new item starts at the next whole hour and lasts one hour. For example, at 14:25 it
		// runs from 15:00 to 16:00.
		Calendar start = Calendar.getInstance();
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		start.add(Calendar.HOUR_OF_DAY, 1);
		item.appointment.startDate = start.getTime();
		start.add(Calendar.HOUR_OF_DAY, 1);
		item.appointment.dueDate = start.getTime();
		return item;
	}

	Object getKey(Object item) {
		int code = ((AppointmentBaseObject) item).appointment.code;
		// Unsaved items (code 0) have no key.
		return code != 0 ? Integer.valueOf(code) : null;
	}

	ItemEditor createEditor(Object item) {
		AppointmentBaseObject a = (AppointmentBaseObject) item;
		return new ItemEditor(this, item, a.appointment.description, a.appointment.startDate, a.appointment.dueDate, getEndLabel(),
				a.appointment.notes, a.reminder, a.recurrence, createAttachments(getTableRef(), a.appointment.code, a.appointment.userCode),
				a.appointment.code == 0);
	}

	void applyEditor(Object item, ItemEditor editor) {
		AppointmentBaseObject a = (AppointmentBaseObject) item;
		a.appointment.description = editor.getTitleText();
		a.appointment.startDate = editor.getStart();
		a.appointment.dueDate = editor.getEnd();
		a.appointment.notes = editor.getNotes();
	}

	Object getColumnValue(Object item, int column) {
		AppointmentBaseObject a = (AppointmentBaseObject) item;
		switch (column) {
		case 0: return a.appointment.description;
		case 1: return a.appointment.startDate != null ? LocaleUtils.getDateTimeFormat().format(a.appointment.startDate) : "";
		case 2: return a.appointment.dueDate != null ? LocaleUtils.getDateTimeFormat().format(a.appointment.dueDate) : "";
		// Column 3 and any higher index show the repeat description.
		default: return a.recurrence.repeatType != 0 ? a.recurrence.getDescription() : "";
		}
	}

	String[] getColumnNames() {
		return new String[] {LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Description"),
				LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "Start_Date:"), getEndLabel(),
				LocaleUtils.getString("Resources/LocaleInfo", "Repeat")};
	}

	/**
	 * The item's row, then its reminder and repeat rule (rows made the first time they are set; a
	 * reminder turned off keeps its row with type 0).
	 */
	void storeItem(Object object, Connection conn, AbstractLocalDatabaseTableManager tables) throws Exception {
		AppointmentBaseObject item = (AppointmentBaseObject) object;
		// The item's code is taken before its row is stored, so the reminder and repeat rows below
		// can refer to it.
		boolean add = item.appointment.code == 0;
		if (add)
			item.appointment.code = tables.getNextLocalIdentity(getTableName());
		storeRow(item, add, conn);
		try (Statement stmt = conn.createStatement()) {
			AlertRecord alert = item.reminder;
			if (alert.code != 0 || alert.alertType != 0) {
				// The table reference and owner are set again on every store, so the linked rows
				// always follow the item.
				alert.tableRef = getTableRef();
				alert.tableRefCode = item.appointment.code;
				alert.userCode = item.appointment.userCode;
				boolean addAlert = alert.code == 0;
				if (addAlert)
					alert.code = tables.getNextLocalIdentity("Alert");
				storeRecord(stmt, alert, "Alert", addAlert);
			}
			RepeatRule repeat = item.recurrence;
			if (repeat.code != 0 || repeat.repeatType != 0) {
				repeat.tableRef = getTableRef();
				repeat.tableRefCode = item.appointment.code;
				repeat.userCode = item.appointment.userCode;
				boolean addRepeat = repeat.code == 0;
				if (addRepeat)
					repeat.code = tables.getNextLocalIdentity("Repeat");
				storeRecord(stmt, repeat, "Repeat", addRepeat);
			}
		}
	}

	void deleteItem(Object item, Connection conn) throws Exception {
		markDeleted(conn, getTableName(), getTableRef(), ((AppointmentBaseObject) item).appointment.code);
	}

	/* iCalendar */

	/**
	 * The item as an iCalendar event (ICalEvent.toICalString): title, location, notes as text,
	 * start and end, repeat rule; the reminder as a VALARM whose trigger is the time before the
	 * start.
	 */
	static String toICal(AppointmentBaseObject item) {
		ICalEvent event = new ICalEvent();
		event.summary = item.appointment.description;
		event.location = item.appointment.location;
		if (item.appointment.notes != null && item.appointment.notes.length() > 0)
			event.description = ItemEditor.plainText(item.appointment.notes);
		Calendar start = calendarOf(item.appointment.startDate);
		// With no due date the event ends at its start. A missing start date fails in calendarOf,
		// since setTime needs a date.
		Calendar end = calendarOf(item.appointment.dueDate != null ? item.appointment.dueDate : item.appointment.startDate);
		event.start = StringUtils.formatDateTime(start, true);
		event.end = StringUtils.formatDateTime(end, true);
		event.created = event.lastModified = event.dtStamp = StringUtils.formatDateTime(Calendar.getInstance(), true);
		// The uid is built from code and user code, so re-exporting an item gives the same uid.
		event.uid = item.appointment.code + "-" + item.appointment.userCode + "@WebDev";
		event.priority = item.appointment.priority;
		RepeatRule r = item.recurrence;
		if (r.repeatType != 0)
			event.setRecurrence(r.repeatType, r.repeatParam1, r.repeatParam2, r.repeatParam3, r.endDateFlag,
					r.endDate != null ? calendarOf(r.endDate) : null, start);
		String text = event.toICalString(false, false);
		if (item.reminder.alertType != 0 && item.reminder.alertDate != null) {
			// Minutes from the alert to the start, truncated toward zero. An alert at 9:45 for a
			// 10:00 start gives 15, so the trigger is -PT15M. An alert at 10:10 gives -10, so it
			// is PT10M.
			long minutes = (item.appointment.startDate.getTime() - item.reminder.alertDate.getTime()) / 60000;
			String trigger = "BEGIN:VALARM\r\nACTION:DISPLAY\r\nDESCRIPTION:" + "Reminder" + "\r\nTRIGGER:" + (minutes < 0 ? "PT" : "-PT")
					+ Math.abs(minutes) + "M\r\nEND:VALARM\r\n";
			// Everything from the last END:VEVENT on is replaced by the alarm and a new
			// END:VEVENT. Without that marker, lastIndexOf gives -1 and substring throws.
			text = text.substring(0, text.lastIndexOf("END:VEVENT")) + trigger + "END:VEVENT\r\n";
		}
		return text;
	}

	static Calendar calendarOf(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	/** Writes the items to the file as one iCalendar. */
	static void writeICalFile(File file, List<Object> items) throws Exception {
		// The file is written as UTF-8. The writer is closed even when an item fails, leaving a
		// partial file.
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			w.write(ICalEvent.buildCalendarHeader(null, null));
			for (Object item : items)
				w.write(toICal((AppointmentBaseObject) item));
			// Closes the calendar opened by buildCalendarHeader, after all items have been
			// written.
			w.write("END:VCALENDAR\r\n");
		}
	}

	/** Export (File > Export): the selected items, all when none is selected, into a chosen .ics file. */
	public void exportItems() {
		final FileChooserFacade chooser = FileChooserFacade.getInstance(this, false);
		// The suggested file name is the module's title with .ics appended.
		chooser.setSelectedFile(new File(getTitle(null) + ".ics"));
		chooser.addActionListener(event -> {
			if (!FileChooserFacade.APPROVE_SELECTION.equals(event.getActionCommand()))
				return;
			try {
				// Any failure is logged and its message shown in an error dialog; nothing is
				// rethrown.
				writeICalFile(chooser.getSelectedFile(), getSelectedOrAllItems());
			} catch (Exception e) {
				com.dorritix.utils.UVCLogger.logException(e, null, true);
				com.dorritix.ui.OptionDialogPane.showDialogSimple(this, e.getMessage(), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"),
						javax.swing.JOptionPane.ERROR_MESSAGE, true);
			}
		});
		chooser.showUVCSaveDialog(application.getDesktopExtensions().getGlassPaneParent(this), true);
	}
}
