/*
 * Declares the schema and sync settings for the local Alert table: the column list, the DDL that
 * creates it with an index on TableRefCode, and the procedure names, dependencies and change query
 * that the SyncTable superclass uses.
 */
package app.sync.tables;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class AlertTable extends SyncTable {
	/**
	 * Column order here is the order handed to the superclass, which is not the order of the
	 * CREATE TABLE columns.
	 */
	private static final String[] columnNames = new String[]{"Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "TableRef", "TableRefCode", "UserCode", "AlertType", "AlertDate", "MobileFlag", "MobileAddress", "EmailFlag", "EmailAddress", "UVCMessageFlag", "Status", "TimeZoneID", "TimeZoneOffset"};
	/**
	 * localLastModifiedDate exists only in the local DDL and is not part of the column list.
	 */
	private static final String[] createStatements = new String[]{"CREATE TABLE Alert ( Code int NOT NULL PRIMARY KEY, TableRef smallint NOT NULL, TableRefCode int NOT NULL, UserCode int NOT NULL, AlertType smallint DEFAULT 0 NOT NULL, AlertDate TIMESTAMP, MobileFlag smallint DEFAULT 0 NOT NULL, MobileAddress varchar(255), EmailFlag smallint DEFAULT 0 NOT NULL, EmailAddress varchar(255), UVCMessageFlag smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, Status smallint DEFAULT 0 NOT NULL, TimeZoneID smallint DEFAULT 0 NOT NULL, TimeZoneOffset smallint DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )", "CREATE INDEX Alert_TABLEREFCODEINDEX ON Alert (TableRefCode)"};

	AlertTable() {
		super(columnNames, createStatements, "8.11");
		setTableNames("Alert", LocaleUtils.getString("Resources/LocaleInfo", "SyncAlertTable"));
		setProcedures("GV_UVCSyncSelectAlert_630", "GV_Alert_810");
		setDependencies(new String[]{"Contact", "Task", "Appointment", "FollowUp"});
		// Rows whose localLastModifiedDate is NULL or not later than the fixed timestamp are not
		// returned, because an SQL comparison with NULL is never true.
		setSelectQuery("SELECT LastModifiedDate, Code, UserCode, TableRef, TableRefCode, AlertType, AlertDate, MobileFlag, MobileAddress, EmailFlag, EmailAddress, UVCMessageFlag, TimeZoneID, TimeZoneOffset FROM Alert WHERE localLastModifiedDate > \'2000-1-1 00:00:00\'");
	}
}
