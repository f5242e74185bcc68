/*
 * Declares the local ContactLinks table with its columns and schema, synchronized through the
 * listed queries with the default syncer. When a contact code changes, ContactCodeSync rewrites
 * TableRefCode and ContactCodeTo in these rows. When contacts are removed, it deletes rows whose
 * ContactCodeTo belongs to them.
 */
package app.sync2;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

/**
 * SyncTable for the ContactLinks table.
 */
final class ContactLinksTable extends SyncTable {

	// Column names
	private static final String[] columnNames = 
	 {
		"Code",
		"CreatedDate",
		"LastModifiedDate",
		"LastUpdateServerID",
		"TableRef",
		"TableRefCode",
		"UserCode",
		"LinkType",
		"ContactCodeTo",
		"Status",
		"LinkTypeLinked"
	 };

	// Create Statements -------------------------------------------------------
	private static final String[] createStatements = {
	 "CREATE TABLE ContactLinks ("+
	 " Code int NOT NULL PRIMARY KEY,"+
	 " UserCode int NOT NULL,"+
	 " TableRef smallint DEFAULT 0 NOT NULL,"+
	 " TableRefCode int NOT NULL,"+
	 " LinkType smallint DEFAULT 0 NOT NULL,"+
	 " ContactCodeTo int NOT NULL,"+
	 " Status smallint DEFAULT 0 NOT NULL,"+
	 " CreatedDate TIMESTAMP,"+
	 " LastModifiedDate TIMESTAMP,"+
	 " LinkTypeLinked smallint DEFAULT 0 NOT NULL,"+
	 " localLastModifiedDate TIMESTAMP"+
	 " )",

	 "CREATE INDEX ContactLinks_TABLEREFCODEINDEX ON ContactLinks (TableRefCode)"
	};

	/**
	 * Default constructor. Creates a ContactLinksTable object.
	 */
	ContactLinksTable() {
		// TableRef defaults to 0 in the schema, which matches the TableRef = 0 filter that
		// ContactCodeSync applies when it renumbers TableRefCode.
		super(columnNames, createStatements, "6.3");
		setTableNames("ContactLinks", LocaleUtils.getString("Resources/LocaleInfo", "SyncContactLinksTable"));
		setQueries("GV_UVCSyncSelectContactLinks_630", "GV_ContactLinks_301");

		// The key query set below reads LastModifiedDate first, then Code. It covers only rows
		// whose localLastModifiedDate is after the start of 2000.
		setExcludedColumns(new String[]{"Contact", "Appointment", "Task", "Notes"});

		// Specify specific Key Column
		setKeyColumn("SELECT ContactLinks.LastModifiedDate, ContactLinks.Code, ContactLinks.TableRef, ContactLinks.TableRefCode, ContactLinks.ContactCodeTo, ContactLinks.LinkType, ContactLinks.UserCode FROM ContactLinks WHERE ContactLinks.localLastModifiedDate > '2000-1-1 00:00:00'");
	}

}
