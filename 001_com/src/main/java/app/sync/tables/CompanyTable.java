/*
 * Declares the Company table and hands out CompanyRowSync handlers that write its rows.
 * columnNames is package-visible because CompanyRowSync uses its length minus one to reach the
 * last column, WorkGroupLicenseID at index 15 of 16. That handler fills this column with an MD5
 * hex digest built from other row values rather than binding it from the row. Reordering or
 * appending columns therefore changes which column receives the digest.
 */
package app.sync.tables;

import app.localdb.SyncDatabaseObject;
import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class CompanyTable extends SyncTable {

	/*
	| Data
	| ________________________________________________________________
	*/

	static final String[] columnNames = new String[]{
		"Code",
		"CreatedDate",
		"LastModifiedDate",
		"LastUpdateServerID",
		"WorkGroupCode",
		"ExpiryDate",
		"GoldType",
		"ContactName",
		"FileStoreServerUserCode",
		"TunnelProxyServerUserCode",
		"Status",
		"AutoUpdatePath",
		"ActiveCRMFeatures",
		"ActiveTicketSystemFeatures",
		"ActiveInvoiceSystemFeatures",
		"WorkGroupLicenseID"
	};
	/**
	 * The DDL orders columns differently from columnNames and has no localLastModifiedDate column.
	 */
	private static final String[] createStatements = new String[]{
		"CREATE TABLE Company ( Code int NOT NULL, WorkGroupCode varchar(10) NOT NULL, GoldType varchar(10) NOT NULL, ContactName varchar(255), ExpiryDate TIMESTAMP, FileStoreServerUserCode int NOT NULL, TunnelProxyServerUserCode int NOT NULL, AutoUpdatePath varchar(255), CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, Status smallint, ActiveCRMFeatures smallint, ActiveTicketSystemFeatures smallint, ActiveInvoiceSystemFeatures smallint, WorkGroupLicenseID varchar(255) )"
	};


	/*
	| Constructor
	| ________________________________________________________________
	*/

	CompanyTable () {
		// No select query is set here, unlike most tables, so the base class default is in effect.
		super(CompanyTable.columnNames, CompanyTable.createStatements, "8.01");
		this.setTableNames ("Company", LocaleUtils.getString("Resources/LocaleInfo", "SyncUsersTable"));
		this.setProcedures ("GV_UVCSyncSelectCompany_630", null);
		this.setSyncAllowed (false);
		this.setLocalSync (false);
	}


	/*
	| Subroutines
	| ________________________________________________________________
	*/

	@Override
	public SyncDatabaseObject getHandler (final boolean fullSyncPending) {
		// A new handler is built on each call, and the fullSyncPending flag is not consulted.
		return new CompanyRowSync (this, CompanyTable.columnNames);
	}
}
