package calendar;

import app.prefs.CustomFieldsPanel;
import app.prefs.FolderPreferencePanel;

import app.contacts.records.AppointmentBaseObject;
import app.contacts.records.ICalEvent;

import com.dorritix.core.AbstractApplication;
import com.dorritix.core.ApplicationInterface;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.ui.FileChooserFacade;
import com.dorritix.data.GroupFolderData.RecordType;
import com.dorritix.utils.LocaleUtils;
import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * The Calendar module (WebDev.TYPE_CALENDAR): the user's appointments (Appointment table, with
 * their Repeat and Alert rows, TableRef 1) by start date; New ("NewAction", the tray's New
 * Appointment), Open, Delete; Import Calendar Items and opened .ics files read through ICalEvent,
 * Export Calendar Items written through ICalEvent.toICalString.
 */
public class CalendarModule extends AppointmentModule {
	/**
	 * Status and bDeleted of 128 mark a deleted row, so such rows are left out. The one parameter
	 * is the user code that ItemQuery sets.
	 */
	private static final String sqlQuery = "SELECT T.Code, T.UserCode, T.Description, T.Location, T.StartDate, T.DueDate, T.Priority, T.Status,"
			+ " T.Category, T.Notes, T.ShowTimeAsFlag, T.ParentCode, T.AccessType, T.TimeZoneID, T.AppointmentGroupCode," + linkedColumns(1)
			+ " FROM Appointment T" + linkedJoins(1) + " WHERE T.UserCode = ? AND T.Status < 128 AND T.bDeleted < 128 ORDER BY T.StartDate";

	public CalendarModule(Frame frame, AbstractApplication application) {
		super(application);
	}

	String getNewCommand() {
		return "NewAction";
	}

	String getTitleKey() {
		return "Calendar";
	}

	String getIconName() {
		return "Calendar16";
	}

	/**
	 * The TableRef that ties an appointment's Repeat and Alert rows to it.
	 */
	int getTableRef() {
		return 1;
	}

	String getTableName() {
		return "Appointment";
	}

	String getEndLabel() {
		return LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "End_Date:");
	}

	String[] getLinkedTableNames() {
		return new String[] {"ContactLinks", "AppointmentFileAttachments", "RepeatItem"};
	}

	PluggablePanelInterface[] createPreferencePanels() {
		return new PluggablePanelInterface[] {new CustomFieldsPanel(2, application, this),
				new FolderPreferencePanel(RecordType.CALENDAR, "Calendar\\User/Folder_Colors", this, application)};
	}

	public ApplicationInterface.ModuleType getModuleType() {
		return ApplicationInterface.ModuleType.CALENDAR;
	}

	ItemQuery createQuery(int userCode) {
		return new ItemQuery(userCode, application, new String[] {"Appointment", "Repeat", "Alert"}, sqlQuery);
	}

	void storeRow(AppointmentBaseObject item, boolean add, Connection conn) throws Exception {
		try (Statement stmt = conn.createStatement()) {
			// The ContactLinkCodes field is not written as a column.
			storeRecord(stmt, item.appointment, "Appointment", add, "ContactLinkCodes");
		}
	}

	/**
	 * The events of an iCalendar file as new appointments of the user: title, location,
	 * description, start and end (or duration), repeat rule (ICalEvent.parseRecurrence) and the
	 * reminder of the event's alarm.
	 */
	public List<Object> readICalFile(File file) throws IOException {
		List<Object> list = new ArrayList<Object>();
		// The file is always read as UTF-8, whatever charset it declares.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
			String block;
			while ((block = ICalEvent.readEventBlock(in)) != null) {
				// A block without END:VEVENT is skipped, whether it is another component or a
				// cut-off event.
				if (!block.contains("END:VEVENT"))
					continue;
				ICalEvent event = new ICalEvent();
				event.parseEvent(block);
				Date start = parseDate(event.start, event.timeZoneId);
				// An event whose start can't be parsed is dropped rather than stored without a
				// date.
				if (start == null)
					continue;
				AppointmentBaseObject item = (AppointmentBaseObject) createItem(application.getGlobalPool().getUserIDCode());
				item.appointment.description = event.summary;
				item.appointment.location = event.location;
				item.appointment.notes = event.description;
				item.appointment.startDate = start;
				Date end = parseDate(event.end, event.timeZoneId);
				// Without an end, the end is the start plus the event's duration.
				if (end == null) {
					Calendar c = calendarOf(start);
					event.applyDuration(c);
					end = c.getTime();
				}
				item.appointment.dueDate = end;
				event.parseRecurrence(item.recurrence);
				// The reminder type is set only when the event has an alarm.
				Date alert = alarmDate(block, start);
				if (alert != null) {
					item.reminder.alertType = 1;
					item.reminder.alertDate = alert;
				}
				list.add(item);
			}
		}
		return list;
	}

	private static Date parseDate(String value, String timeZoneId) {
		if (value == null)
			return null;
		// A UTC timestamp is read in GMT; any other is read in the event's time zone id, which may
		// be null.
		return StringUtils.parseDate(value, StringUtils.isUtcTimestamp(value) ? "GMT" : timeZoneId);
	}

	/** The time of the event's alarm (its TRIGGER: a time, or a duration before or after the start); null without one. */
	static Date alarmDate(String block, Date start) {
		// Only the first TRIGGER after the first VALARM is used.
		int alarm = block.indexOf("BEGIN:VALARM");
		int trigger = alarm == -1 ? -1 : block.indexOf("TRIGGER", alarm);
		if (trigger == -1)
			return null;
		int end = block.indexOf('\n', trigger);
		String line = (end == -1 ? block.substring(trigger) : block.substring(trigger, end)).trim();
		// Takes the text after the first colon, so parameters such as VALUE= stay in line and not
		// in value.
		String value = line.substring(line.indexOf(':') + 1).trim();
		if (line.contains("VALUE=DATE-TIME"))
			return parseDate(value, null);
		boolean before = value.startsWith("-");
		ICalEvent offset = new ICalEvent();
		// The sign is stripped before the duration is applied, and then used to pick the
		// direction.
		offset.duration = before || value.startsWith("+") ? value.substring(1) : value;
		Calendar c = calendarOf(start);
		offset.applyDuration(c);
		// The duration's length in milliseconds. For example, -PT15M on a 10:00 start gives 09:45.
		long minutes = c.getTimeInMillis() - start.getTime();
		return new Date(before ? start.getTime() - minutes : start.getTime() + minutes);
	}

	/** Stores the events of the file as the user's appointments; the number stored, -1 when the file can't be read. */
	public int importFile(File file) {
		try {
			List<Object> items = readICalFile(file);
			// An empty file writes nothing and returns 0. Only a failed write or read gives -1.
			if (!items.isEmpty() && !writeItems(items, false))
				return -1;
			return items.size();
		} catch (IOException e) {
			UVCLogger.logException(e, null, true);
			return -1;
		}
	}

	/** Import Calendar Items (File > Import): a chosen .ics/.vcs file. */
	public void importItems() {
		final FileChooserFacade chooser = FileChooserFacade.getInstance(this, false);
		chooser.setFileFilter(new javax.swing.filechooser.FileNameExtensionFilter("iCalendar (*.ics, *.vcs)", "ics", "vcs"));
		chooser.addActionListener(e -> {
			// An import of 0 events shows no message; only -1 shows one.
			if (FileChooserFacade.APPROVE_SELECTION.equals(e.getActionCommand()) && importFile(chooser.getSelectedFile()) < 0)
				com.dorritix.ui.OptionDialogPane.showDialogSimple(this, chooser.getSelectedFile().getName(),
						LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), JOptionPane.ERROR_MESSAGE, true);
		});
		chooser.showUVCOpenDialog(application.getDesktopExtensions().getGlassPaneParent(this));
	}
}
