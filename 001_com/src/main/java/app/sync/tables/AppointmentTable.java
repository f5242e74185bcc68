/*
 * Describes the local Appointment table to the sync layer and supplies a TableRefCodeUpdater as
 * its row handler. The constructor hands the column list and the full DDL to SyncTable. It then
 * sets the table and display names, the two procedure names, a dependency on Groups and the query
 * for locally changed rows.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class AppointmentTable extends SyncTable {
	private static final String[] columnNames = new String[]{"Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserCode", "Description", "Location", "StartDate", "DueDate", "Priority", "Status", "Category", "Notes", "CreatedUserCode", "ShowTimeAsFlag", "LastModifiedUserCode", "ParentCode", "AccessType", "CategoryLinks", "ContactLinks", "TimeZoneID", "AppointmentGroupCode", "CustomFieldValues", "BitFlags", "bDeleted", "bHasAttachments"};
	/**
	 * Bare column definitions with no CREATE TABLE wrapper and no localLastModifiedDate column;
	 * this constant is not the one passed to the superclass here.
	 */
	protected static final String createStatements = "Code int NOT NULL PRIMARY KEY, UserCode int NOT NULL, Description varchar(200), Location varchar(200), StartDate TIMESTAMP, DueDate TIMESTAMP, Priority smallint DEFAULT 1 NOT NULL, Status smallint DEFAULT 0 NOT NULL, Category smallint DEFAULT 0 NOT NULL, Notes CLOB, CreatedDate TIMESTAMP, CreatedUserCode int DEFAULT 0 NOT NULL, ShowTimeAsFlag smallint DEFAULT 0 NOT NULL, LastModifiedDate TIMESTAMP, LastModifiedUserCode int DEFAULT 0 NOT NULL, ParentCode int DEFAULT 0 NOT NULL, AccessType smallint DEFAULT 0 NOT NULL, CategoryLinks varchar(255), ContactLinks varchar(255), TimeZoneID smallint DEFAULT 0 NOT NULL, AppointmentGroupCode int DEFAULT 0 NOT NULL, CustomFieldValues varchar(8000), BitFlags smallint DEFAULT 0 NOT NULL, bDeleted smallint DEFAULT 0 NOT NULL, bHasAttachments smallint DEFAULT 0 NOT NULL";
	/**
	 * Same columns as createStatements plus localLastModifiedDate, which the select query filters
	 * on, and an index on (UserCode, StartDate).
	 */
	private static final String[] createStatementsWithLocal = new String[]{"CREATE TABLE Appointment (  Code int NOT NULL PRIMARY KEY, UserCode int NOT NULL, Description varchar(200), Location varchar(200), StartDate TIMESTAMP, DueDate TIMESTAMP, Priority smallint DEFAULT 1 NOT NULL, Status smallint DEFAULT 0 NOT NULL, Category smallint DEFAULT 0 NOT NULL, Notes CLOB, CreatedDate TIMESTAMP, CreatedUserCode int DEFAULT 0 NOT NULL, ShowTimeAsFlag smallint DEFAULT 0 NOT NULL, LastModifiedDate TIMESTAMP, LastModifiedUserCode int DEFAULT 0 NOT NULL, ParentCode int DEFAULT 0 NOT NULL, AccessType smallint DEFAULT 0 NOT NULL, CategoryLinks varchar(255), ContactLinks varchar(255), TimeZoneID smallint DEFAULT 0 NOT NULL, AppointmentGroupCode int DEFAULT 0 NOT NULL, CustomFieldValues varchar(8000), BitFlags smallint DEFAULT 0 NOT NULL, bDeleted smallint DEFAULT 0 NOT NULL, bHasAttachments smallint DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )", "CREATE INDEX Appointment_USERCODEINDEX ON Appointment (UserCode,StartDate)"};

	AppointmentTable() {
		super(columnNames, createStatementsWithLocal, "8.1");
		setTableNames("Appointment", LocaleUtils.getString("Resources/LocaleInfo", "SyncAppointmentTable"));
		setProcedures("GV_UVCSyncSelectAppointments_630", "GV_Appointment_760");
		setDependencies(new String[]{"Groups"});
		// Picks rows with a local change after the fixed timestamp; CreatedDate,
		// LastUpdateServerID, LastModifiedUserCode, bDeleted and bHasAttachments are not among the
		// selected columns.
		setSelectQuery("SELECT LastModifiedDate, Code, UserCode, Description, Location, StartDate, DueDate, Priority, Status, Category, Notes, CreatedUserCode, ShowTimeAsFlag, ParentCode, AccessType, CategoryLinks, ContactLinks, TimeZoneID, AppointmentGroupCode, CustomFieldValues, BitFlags FROM Appointment WHERE localLastModifiedDate > \'2000-1-1 00:00:00\'");
	}

	/**
	 * Returns a new TableRefCodeUpdater on each call, built with this table and its column list;
	 * mergeOnly does not change the choice.
	 */
	@Override
	public SyncDatabaseObject getHandler(boolean mergeOnly) {
		return new TableRefCodeUpdater(this, columnNames);
	}
}
