/*
 * Configures the UserContact table through ContactTable, passing it only the create-table and
 * index statements. The constructor then sets the table name and a localized display name,
 * registers a select procedure with a null second procedure, and turns sync off. The class is not
 * declared final, unlike the other table classes here.
 */
package app.sync.tables;

import com.dorritix.utils.LocaleUtils;

class UserContactSync extends ContactTable
{
	/**
	 * Notes is a CLOB and CustomFieldValues a varchar(100000), the widest columns here. The
	 * TableRefCode index refers to the table, so it must follow the CREATE TABLE entry.
	 */
	private static final String[] schema = new String[] {"CREATE TABLE UserContact ( Code int NOT NULL PRIMARY KEY, TableRef smallint NOT NULL, TableRefCode int NOT NULL, RecordType smallint DEFAULT 0 NOT NULL, Title smallint DEFAULT 0 NOT NULL, Sex smallint DEFAULT 0 NOT NULL, NameType smallint DEFAULT 0 NOT NULL, Name varchar(255), MiddleName varchar(255), SurName varchar(255), NickName varchar(255), DateOfBirth TIMESTAMP, SINNumber varchar(50), Language smallint DEFAULT 0 NOT NULL, Company varchar(255), Occupation varchar(255), Status smallint DEFAULT 0 NOT NULL, BitFlags smallint DEFAULT 0 NOT NULL, PersonalFlag smallint DEFAULT 0 NOT NULL, HomeFlag smallint DEFAULT 0 NOT NULL, BusinessFlag smallint DEFAULT 0 NOT NULL, OtherFlag smallint DEFAULT 0 NOT NULL, Notes CLOB, AdditionalFlag1 smallint DEFAULT 0 NOT NULL, AdditionalFlag2 smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, CreatedUserCode int DEFAULT 0 NOT NULL, LastModifiedDate TIMESTAMP, AccessType smallint DEFAULT 0 NOT NULL, LastModifiedUserCode int DEFAULT 0 NOT NULL, CategoryLinks varchar(255), ContactLinks varchar(255), FollowUpFlag smallint DEFAULT 0 NOT NULL, FollowUpDate TIMESTAMP, FollowUpMessage varchar(255), MailingAddressType smallint DEFAULT 0 NOT NULL, DisplayName varchar(500), CustomFieldValues varchar(100000), ServiceProfileCode int, ReviewDate TIMESTAMP, bHasAttachments smallint DEFAULT 0 NOT NULL )", "CREATE INDEX UserContact_TABLEREFCODEINDEX ON UserContact (TableRefCode)"};
	
	
	//Constructor
	UserContactSync()
	{
		// Unlike the SyncTable subclasses that pass columns, schema and a version, only the schema
		// is handed up here.
		super(schema);		
		setTableNames("UserContact", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncUserContactTable"));
		setProcedures("GV_UVCSyncSelectUserContacts_630", null);
		setSyncAllowed(false);
	}
}
