/*
 * Describes the UserAddress table for sync by handing its schema to AddressTable and setting the
 * display name and one server query name. The table is constructed disabled.
 */
package app.sync2;

import com.dorritix.utils.LocaleUtils;

final class UserAddressTable extends AddressTable
{
	/**
	 * Unlike the task tables, this schema has no localLastModifiedDate column. UserCode and
	 * TableRefCode are indexed, for lookups by owner and by referenced record.
	 */
	private static final String[] schemaStatements = {
			"CREATE TABLE UserAddress ( " +
					"Code int NOT NULL PRIMARY KEY, " +
					"TableRef smallint NOT NULL, " +
					"TableRefCode int NOT NULL, " +
					"RecordType smallint NOT NULL, " +
					"UserCode int NOT NULL, " +
					"Description varchar(255), " +
					"Address varchar(1000), " +
					"City varchar(255), " +
					"Province varchar(5), " +
					"PostalCode varchar(50), " +
					"Country varchar(5), " +
					"Phone varchar(20), " +
					"PhoneExt varchar(6), " +
					"Fax varchar(20), " +
					"Email varchar(255), " +
					"URL varchar(1000), " +
					"IPAddress varchar(20), " +
					"Status smallint DEFAULT 0 NOT NULL, " +
					"Notes varchar(255), " +
					"CreatedDate TIMESTAMP, " +
					"PhoneTemplate smallint DEFAULT 0 NOT NULL, " +
					"LastModifiedDate TIMESTAMP, " +
					"ProvinceText varchar(255), " +
					"Phone2 varchar(20), " +
					"PhoneExt2 varchar(6), " +
					"PhoneCountryCode varchar(5) " +
					")",
			"CREATE INDEX UserAddress_USERCODEINDEX ON UserAddress (UserCode)",
			"CREATE INDEX UserAddress_TABLEREFCODEINDEX ON UserAddress (TableRefCode)"
	};

	UserAddressTable()
	{
		super(schemaStatements);

		setTableNames("UserAddress", LocaleUtils.getString("Resources/LocaleInfo", "SyncUserAddressTable"));
		// Only the first query name is set; the second is null.
		setQueries("GV_UVCSyncSelectUserAddresses_630", null);
		// UserContact is listed as an excluded column name.
		setExcludedColumns(new String[] { "UserContact" });
		setEnabled(false);
	}
}
