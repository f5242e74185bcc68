package calendar;

import app.prefs.CustomFieldsPanel;

import app.contacts.records.NoteRecord;

import com.dorritix.core.AbstractApplication;
import com.dorritix.core.ApplicationInterface;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.database.AbstractLocalDatabaseTableManager;
import com.dorritix.database.ResultSetInterface;
import com.dorritix.module.ModuleUtils;
import com.dorritix.utils.LocaleUtils;

import java.awt.Frame;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;

/**
 * The Note module (WebDev.TYPE_NOTE): the user's notes (Notes table, NoteRecord) newest first;
 * New ("NewNoteAction", the tray's New Note), Open, Delete; the editor holds the description
 * and the note's text.
 */
public class NoteModule extends ScheduleModule {
	/** In the column order of NoteRecord.fromResultSet. */
	private static final String sqlQuery = "SELECT Code, TableRefCode, UserCode, Description, NoteTypeCode, Notes, Status, ExpiryDate, AccessType,"
			+ " CategoryLinks, ContactLinks, AudioAttached, SketchpadAttached, NoteColor, CustomFieldValues,"
			+ " COALESCE(NoteDate, CreatedDate, CURRENT_TIMESTAMP), COALESCE(NoteDate, CreatedDate, CURRENT_TIMESTAMP), BitFlags, IndexOffset,"
			+ " COALESCE(NoteDate, CreatedDate) FROM Notes WHERE UserCode = ? AND Status < 128 AND bDeleted < 128"
			+ " ORDER BY COALESCE(NoteDate, CreatedDate) DESC";

	public NoteModule(Frame frame, AbstractApplication application) {
		super(application);
	}

	String getNewCommand() {
		return "NewNoteAction";
	}

	String getTitleKey() {
		return "Notes";
	}

	String getIconName() {
		return "Note16";
	}

	String[] getLinkedTableNames() {
		return new String[] {"ContactLinks", "NoteFileAttachments"};
	}

	PluggablePanelInterface[] createPreferencePanels() {
		return new PluggablePanelInterface[] {new CustomFieldsPanel(3, application, this)};
	}

	public ApplicationInterface.ModuleType getModuleType() {
		return ApplicationInterface.ModuleType.NOTE;
	}

	String[] getTableNames() {
		return new String[] {"Notes"};
	}

	String[] getColumnNames() {
		return new String[] {LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Description"),
				LocaleUtils.getString("Resources/DayPlanner/LocaleInfo", "Start_Date:")};
	}

	Object getColumnValue(Object item, int column) {
		NoteRecord note = (NoteRecord) item;
		if (column == 0)
			return note.description;
		// Empty when the note has no date.
		return note.noteDate != null ? LocaleUtils.getDateTimeFormat().format(note.noteDate) : "";
	}

	ItemQuery createQuery(int userCode) {
		return new ItemQuery(userCode, application, getTableNames(), sqlQuery);
	}

	Object readItem(ResultSetInterface rs) {
		return NoteRecord.fromResultSet(rs, 0, application.getGlobalPool());
	}

	Object createItem(int userCode) {
		NoteRecord note = new NoteRecord();
		note.userCode = userCode;
		note.createdUserCode = userCode;
		note.description = "";
		note.categoryLinks = "";
		note.contactLinks = "";
		return note;
	}

	Object getKey(Object item) {
		int code = ((NoteRecord) item).code;
		// An unsaved note (code 0) has no key, so each new note gets its own editor that the
		// module does not track.
		return code != 0 ? Integer.valueOf(code) : null;
	}

	ItemEditor createEditor(Object item) {
		NoteRecord note = (NoteRecord) item;
		// A null end label hides the date fields. Null alert and repeat records leave out those
		// tabs, and a new note (code 0) gets no attachments.
		return new ItemEditor(this, item, note.description, null, null, null, note.notes, null, null,
				createAttachments(ModuleUtils.TABLEREFNOTE, note.code, note.userCode), note.code == 0);
	}

	void applyEditor(Object item, ItemEditor editor) {
		NoteRecord note = (NoteRecord) item;
		note.description = editor.getTitleText();
		note.notes = editor.getNotes();
	}

	void storeItem(Object item, Connection conn, AbstractLocalDatabaseTableManager tables) throws Exception {
		NoteRecord note = (NoteRecord) item;
		boolean add = note.code == 0;
		if (add) {
			// A new note takes the next local identity and the current time as its date before the
			// insert.
			note.code = tables.getNextLocalIdentity("Notes");
			note.noteDate = new Date();
		}
		try (Statement stmt = conn.createStatement()) {
			storeRecord(stmt, note, "Notes", add, "ContactLinkCodes");
		}
	}

	void deleteItem(Object item, Connection conn) throws Exception {
		// TableRef 0 marks only the Notes row; no Alert or Repeat rows are touched.
		markDeleted(conn, "Notes", 0, ((NoteRecord) item).code);
	}
}
