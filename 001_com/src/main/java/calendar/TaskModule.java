package calendar;

import app.prefs.CustomFieldsPanel;
import app.prefs.FolderPreferencePanel;

import app.contacts.records.AppointmentBaseObject;

import com.dorritix.core.AbstractApplication;
import com.dorritix.core.ApplicationInterface;
import com.dorritix.module.PluggablePanelInterface;
import com.dorritix.data.GroupFolderData.RecordType;
import com.dorritix.utils.LocaleUtils;

import java.awt.Frame;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Date;

/**
 * The Task module (WebDev.TYPE_TASK): the user's own tasks (Task table, ParentUserCode the user,
 * with their Repeat and Alert rows, TableRef 2) by due date, read into the same records as
 * appointments (subject as description); New ("NewTaskAction", the tray's New Task), Open,
 * Delete; Export Task Items through ICalEvent.
 */
public class TaskModule extends AppointmentModule {
	/**
	 * The '' and 0 literals fill columns that tasks lack, so every column keeps the position the
	 * shared appointment reader expects. Rows are ordered by due date, or by start date when there
	 * is no due date.
	 */
	private static final String sqlQuery = "SELECT T.Code, T.UserCode, T.Subject, '', T.StartDate, T.DueDate, T.Priority, T.Status,"
			+ " T.Category, T.Notes, 0, T.ParentCode, T.AccessType, 0, T.TaskGroupCode," + linkedColumns(2)
			+ " FROM Task T" + linkedJoins(2) + " WHERE T.ParentUserCode = ? AND T.Status < 128 AND T.bDeleted < 128"
			+ " ORDER BY COALESCE(T.DueDate, T.StartDate)";

	public TaskModule(Frame frame, AbstractApplication application) {
		super(application);
	}

	String getNewCommand() {
		return "NewTaskAction";
	}

	String getTitleKey() {
		return "Tasks";
	}

	String getIconName() {
		return "Task16";
	}

	int getTableRef() {
		return 2;
	}

	String getTableName() {
		return "Task";
	}

	String getEndLabel() {
		return LocaleUtils.getString("Resources/LocaleInfo", "Due_Date");
	}

	String[] getLinkedTableNames() {
		return new String[] {"ContactLinks", "TaskFileAttachments", "TaskRecipients", "ProjectFileAttachments", "TaskResources", "TaskRelationships",
				"RepeatItem"};
	}

	PluggablePanelInterface[] createPreferencePanels() {
		return new PluggablePanelInterface[] {new CustomFieldsPanel(1, application, this),
				new FolderPreferencePanel(RecordType.TASK, "Task\\User/Folder_Colors", this, application)};
	}

	public ApplicationInterface.ModuleType getModuleType() {
		return ApplicationInterface.ModuleType.TASK;
	}

	ItemQuery createQuery(int userCode) {
		return new ItemQuery(userCode, application, new String[] {"Task", "Repeat", "Alert"}, sqlQuery);
	}

	/**
	 * The first seven parameters sit at the same positions in the INSERT and the UPDATE, so they
	 * are bound once. Only the user-code parameters after them differ.
	 */
	void storeRow(AppointmentBaseObject item, boolean add, Connection conn) throws Exception {
		String sql = add
				? "INSERT INTO Task (Subject, StartDate, DueDate, Priority, Status, Notes, Code, UserCode, ParentUserCode, CreatedUserCode,"
						+ " LastModifiedUserCode, CreatedDate, LastModifiedDate, localLastModifiedDate)"
						+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)"
				: "UPDATE Task SET Subject = ?, StartDate = ?, DueDate = ?, Priority = ?, Status = ?, Notes = ?,"
						+ " LastModifiedDate = CURRENT_TIMESTAMP, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND ParentUserCode = ?";
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, item.appointment.description);
			ps.setTimestamp(2, timestamp(item.appointment.startDate));
			ps.setTimestamp(3, timestamp(item.appointment.dueDate));
			ps.setInt(4, item.appointment.priority);
			ps.setInt(5, item.appointment.status);
			// An empty note is stored as NULL, the same as a missing one.
			ps.setString(6, item.appointment.notes == null || item.appointment.notes.length() == 0 ? null : item.appointment.notes);
			ps.setInt(7, item.appointment.code);
			// On insert, one user fills UserCode, ParentUserCode, CreatedUserCode and
			// LastModifiedUserCode.
			if (add) {
				ps.setInt(8, item.appointment.userCode);
				ps.setInt(9, item.appointment.userCode);
				ps.setInt(10, item.appointment.userCode);
				ps.setInt(11, item.appointment.userCode);
			} else
				ps.setInt(8, item.appointment.userCode);
			ps.executeUpdate();
		}
	}

	/**
	 * A missing start or due date is stored as SQL NULL.
	 */
	private static Timestamp timestamp(Date date) {
		return date != null ? new Timestamp(date.getTime()) : null;
	}
}
