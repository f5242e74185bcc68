/*
 * Describes the UVAddress table for sync, with its columns, schema, display name and server query,
 * and uses UVAddressSync. The table is constructed disabled.
 */
package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.utils.LocaleUtils;

final class UVAddressTable extends SyncTable
{
	private static final String[] columnNames = {
		"Code",
		"CreatedDate",
		"LastModifiedDate",
		"LastUpdateServerID",
		"UserCode",
		"OnlineStatus",
		"UVAddress",
		"UVDomainCode",
		"Status",
		"NewStatus",
		"IMType",
		"IMPassword",
		"IMServerAddress"
	};

	/**
	 * There are no indexes or extra statements; the table comes from this single CREATE TABLE.
	 */
	private static String[] schemaStatements = {
		"CREATE TABLE UVAddress ( " +
		"Code int NOT NULL PRIMARY KEY, " +
		"UserCode int NOT NULL, " +
		"OnlineStatus smallint DEFAULT 55 NOT NULL, " +
		"UVAddress varchar(200) NOT NULL, " +
		"UVDomainCode int DEFAULT 0 NOT NULL, " +
		"Status smallint DEFAULT 0 NOT NULL, " +
		"CreatedDate TIMESTAMP, " +
		"NewStatus smallint DEFAULT 0 NOT NULL, " +
		"IMType smallint DEFAULT 0 NOT NULL, " +
		"IMPassword varchar(255), " +
		"IMServerAddress varchar(255) " +
		", LastModifiedDate TIMESTAMP, " +
		"localLastModifiedDate TIMESTAMP " +
		")"
	};

	UVAddressTable()
	{
		super(columnNames, schemaStatements, "6.3");

		setTableNames("UVAddress", LocaleUtils.getString("Resources/LocaleInfo", "SyncUVAddressTable"));
		// Only the first query name is given; the second is null.
		setQueries("GV_UVCSyncSelectUVAddress_630", null);
		// Constructed disabled, as UserAddressTable and UserContactTable also are.
		setEnabled(false);
	}

	@Override
	public TableSyncer createSyncer(boolean s60Optimization)
	{
		return new UVAddressSync(this, columnNames);
	}
}
