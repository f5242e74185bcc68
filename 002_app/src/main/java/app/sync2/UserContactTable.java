/*
 * Describes the UserContact table for sync by passing its schema to ContactTable and setting the
 * display name and one server query name. The table is constructed disabled. Unlike the other
 * table classes in this package, the class is not final.
 */
package app.sync2;

import com.dorritix.utils.LocaleUtils;

class UserContactTable extends ContactTable
{
	/**
	 * Code is the only key, and TableRefCode is the only index. Notes is a CLOB and
	 * CustomFieldValues holds up to 8000 characters, the widest text columns here. Every flag
	 * column defaults to 0 and is NOT NULL.
	 */
	private static final String[] schemaStatements = {
		"CREATE TABLE UserContact ( " +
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
        "CustomFieldValues varchar(8000), " +
		"bHasAttachments smallint DEFAULT 0 NOT NULL " +
		")",
		"CREATE INDEX UserContact_TABLEREFCODEINDEX ON UserContact (TableRefCode)"
	};

	UserContactTable()
	{
		super(schemaStatements);

		setTableNames("UserContact", LocaleUtils.getString("Resources/LocaleInfo", "SyncUserContactTable"));
		// No second query name is given.
		setQueries("GV_UVCSyncSelectUserContacts_630", null);
		// Disabled on construction.
		setEnabled(false);
	}
}
