/*
 * Registers the UVAddress table with SyncTable: its columns, create statement, version string,
 * localized display name and a select procedure. It then turns sync off through
 * setSyncAllowed(false). getHandler returns a UVAddressQuery over the same columns, so the custom
 * key lookup query applies to this table.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class UVAddressSync extends SyncTable
{
	private static final String[] columns = {"Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserCode", "OnlineStatus", "UVAddress", "UVDomainCode", "Status", "NewStatus", "IMType", "IMPassword", "IMServerAddress"};
	
	private static final String[] schema = new String[] {"CREATE TABLE UVAddress ( Code int NOT NULL PRIMARY KEY, UserCode int NOT NULL, OnlineStatus smallint DEFAULT 55 NOT NULL, UVAddress varchar(200) NOT NULL, UVDomainCode int DEFAULT 0 NOT NULL, Status smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, NewStatus smallint DEFAULT 0 NOT NULL, IMType smallint DEFAULT 0 NOT NULL, IMPassword varchar(255), IMServerAddress varchar(255) , LastModifiedDate TIMESTAMP, localLastModifiedDate TIMESTAMP )"};
	
	
	//Constructor
	UVAddressSync()
	{
		super(columns, schema, "6.3");
		setTableNames("UVAddress", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncUVAddressTable"));
		// Only a select procedure is given; the second procedure argument is null.
		setProcedures("GV_UVCSyncSelectUVAddress_630", null);
		setSyncAllowed(false);
	}
	

	@Override
	public SyncDatabaseObject getHandler(boolean bNoInUseTest)
	{
		// The handler receives this table and the shared column array.
		return new UVAddressQuery(this, columns);
	}
}
