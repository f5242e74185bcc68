/*
 * Describes the Contact table: forty-one synced column names, a shared column definition string,
 * and the DDL built from it. It also sets the select and write procedures and a select query that
 * reads a subset of columns back. A second constructor lets subclasses pass their own DDL built on
 * columnDefinitions. getHandler supplies a ContactSyncHandler for each sync pass. The DDL also
 * defines NameType, which is not among the synced names.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

/*
| ________________________________________________________________
| Contact table class
| ________________________________________________________________
|
| This type contains the fields, data definition and procedures
| for the contact table
|
*/
class ContactTable extends SyncTable {

	/*
	| Data
	| ________________________________________________________________
	*/

	private static final String[] columnNames = new String[]{
		"Code",
		"CreatedDate",
		"LastModifiedDate",
		"LastUpdateServerID",
		"TableRef",
		"TableRefCode",
		"RecordType",
		"Title",
		"Sex",
		"Name",
		"MiddleName",
		"Surname",
		"NickName",
		"DateOfBirth",
		"SINNumber",
		"Language",
		"Company",
		"Occupation",
		"Status",
		"BitFlags",
		"PersonalFlag",
		"HomeFlag",
		"BusinessFlag",
		"OtherFlag",
		"Notes",
		"AdditionalFlag1",
		"AdditionalFlag2",
		"CreatedUserCode",
		"AccessType",
		"LastModifiedUserCode",
		"CategoryLinks",
		"ContactLinks",
		"FollowUpFlag",
		"FollowUpDate",
		"FollowUpMessage",
		"MailingAddressType",
		"DisplayName",
		"CustomFieldValues",
		"bHasAttachments",
		"ServiceProfileCode",
		"ReviewDate"
	};

	/**
	 * Column definition so that derived classes can include and append their own fields.
	 */
	protected static final String columnDefinitions = 
		"Code int NOT NULL PRIMARY KEY, " +
		"TableRef smallint NOT NULL, " +
		"TableRefCode int NOT NULL, " +
		"RecordType smallint DEFAULT 0 NOT NULL, " +
		"Title smallint DEFAULT 0 NOT NULL, " +
		"Sex smallint DEFAULT 0 NOT NULL, " +
		"NameType smallint DEFAULT 0 NOT NULL, " +
		"Name varchar(255), " +
		"MiddleName varchar(255), " +
		"SurName varchar(255), " +
		"NickName varchar(255), " +
		"DateOfBirth TIMESTAMP, " +
		"SINNumber varchar(50), " +
		"Language smallint DEFAULT 0 NOT NULL, " +
		"Company varchar(255), " +
		"Occupation varchar(255), " +
		"Status smallint DEFAULT 0 NOT NULL, " +
		"BitFlags smallint DEFAULT 0 NOT NULL, " +
		"PersonalFlag smallint DEFAULT 0 NOT NULL, " +
		"HomeFlag smallint DEFAULT 0 NOT NULL, " +
		"BusinessFlag smallint DEFAULT 0 NOT NULL, " +
		"OtherFlag smallint DEFAULT 0 NOT NULL, " +
		"Notes CLOB, " +
		"AdditionalFlag1 smallint DEFAULT 0 NOT NULL, " +
		"AdditionalFlag2 smallint DEFAULT 0 NOT NULL, " +
		"CreatedDate TIMESTAMP, " +
		"CreatedUserCode int DEFAULT 0 NOT NULL, " +
		"LastModifiedDate TIMESTAMP, " +
		"AccessType smallint DEFAULT 0 NOT NULL, " +
		"LastModifiedUserCode int DEFAULT 0 NOT NULL, " +
		"CategoryLinks varchar(255), " +
		"ContactLinks varchar(255), " +
		"FollowUpFlag smallint DEFAULT 0 NOT NULL, " +
		"FollowUpDate TIMESTAMP, " +
		"FollowUpMessage varchar(255), " +
		"MailingAddressType smallint DEFAULT 0 NOT NULL, " +
		"DisplayName varchar(500), " +
		"CustomFieldValues varchar(100000), " + 		
		"ServiceProfileCode int, " +
		"ReviewDate TIMESTAMP, " +
		"bHasAttachments smallint DEFAULT 0 NOT NULL";

	/**
	 * The DDL is columnDefinitions plus localLastModifiedDate, so a subclass that reuses
	 * columnDefinitions must append that column itself.
	 */
	private static final String[] createStatements = new String[]{
		"CREATE TABLE Contact ( " +
			ContactTable.columnDefinitions + ", " +
			"localLastModifiedDate TIMESTAMP " +
		")",
		"CREATE INDEX Contact_TABLEREFCODEINDEX ON Contact (TableRefCode)"
	};


	/*
	| Constructor
	| ________________________________________________________________
	*/

	ContactTable () {
		// This constructor fully configures the plain Contact table: table names, procedures and
		// select query.
		super (ContactTable.columnNames, ContactTable.createStatements, "9.00");
		this.setTableNames ("Contact", LocaleUtils.getString("Resources/LocaleInfo","SyncContactTable"));
		this.setProcedures ("GV_UVCSyncSelectContacts_630", "GV_ABContact_450");
		// The select reads twenty-seven columns, leaving out fields such as SINNumber and the
		// follow-up fields. It keeps rows whose localLastModifiedDate is after 2000-01-01; NULL
		// dates are excluded.
		this.setSelectQuery (
			"SELECT " +
				"LastModifiedDate, " +
				"Code, " +
				"TableRefCode, " +
				"TableRef, " +
				"RecordType, " +
				"Title, " +
				"Name, " +
				"MiddleName, " +
				"Surname, " +
				"NickName, " +
				"Company, " +
				"Occupation, " +
				"Status, " +
				"BitFlags, " +
				"PersonalFlag, " +
				"HomeFlag, " +
				"BusinessFlag, " +
				"OtherFlag, " +
				"Notes, " +
				"DateOfBirth, " +
				"CreatedUserCode, " +
				"AccessType, " +
				"CategoryLinks, " +
				"ContactLinks, " +
				"MailingAddressType, " +
				"DisplayName, " +
				"CustomFieldValues " +
			"FROM Contact " +
			"WHERE localLastModifiedDate > '2000-1-1 00:00:00'"
		);
	}


	/**
	 * Constructor with the table definition so that extender classes can append to the table definition
	 */
	ContactTable (final String[] createStatementsExtension) {
		// This constructor passes only the column names, the caller's DDL and a different version
		// string. Table names, procedures and the select query stay unset, so the subclass must
		// supply them.
		super (ContactTable.columnNames, createStatementsExtension, "7.85");
	}


	/*
	| Subroutines
	| ________________________________________________________________
	*/

	@Override
	public SyncDatabaseObject getHandler (final boolean fullSyncPending) {
		// Each call builds a fresh handler over the same column names; fullSyncPending is not used
		// here.
		return new ContactSyncHandler (this, ContactTable.columnNames);
	}
}
