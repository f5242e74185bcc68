/*
 * Configures the UserAddress table on top of AddressSync, which receives only the create-table and
 * index statements. The constructor sets the table name and localized display name and a select
 * procedure with a null second procedure. It also makes the table depend on UserContact and turns
 * sync off.
 */
package app.sync.tables;

import com.dorritix.utils.LocaleUtils;

final class UserAddressSync extends AddressSync
{
	/**
	 * Three statements: the table, then indexes on UserCode and TableRefCode. The indexes refer to
	 * the table, so they must stay after the CREATE TABLE entry.
	 */
	private static final String[] schema = new String[] {"CREATE TABLE UserAddress ( Code int NOT NULL PRIMARY KEY, TableRef smallint NOT NULL, TableRefCode int NOT NULL, RecordType smallint NOT NULL, UserCode int NOT NULL, Description varchar(255), Address varchar(1000), City varchar(255), Province varchar(5), PostalCode varchar(50), Country varchar(5), Phone varchar(20), PhoneExt varchar(8), Fax varchar(20), Email varchar(255), URL varchar(1000), IPAddress varchar(20), Status smallint DEFAULT 0 NOT NULL, Notes varchar(255), CreatedDate TIMESTAMP, PhoneTemplate smallint DEFAULT 0 NOT NULL, LastModifiedDate TIMESTAMP, ProvinceText varchar(255), Phone2 varchar(20), PhoneExt2 varchar(8), PhoneCountryCode varchar(5), Email2 varchar(255), EmailType smallint NOT NULL, EmailType2 smallint NOT NULL )", "CREATE INDEX UserAddress_USERCODEINDEX ON UserAddress (UserCode)", "CREATE INDEX UserAddress_TABLEREFCODEINDEX ON UserAddress (TableRefCode)"};
	
	
	//Constructor
	UserAddressSync()
	{
		super(schema);
		setTableNames("UserAddress", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncUserAddressTable"));
		setProcedures("GV_UVCSyncSelectUserAddresses_630", null);
		// UserContact is the table configured in UserContactSync.
		setDependencies(new String[] {"UserContact"});
		setSyncAllowed(false);
	}	
}
