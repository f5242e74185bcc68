/*
 * Describes the local Company table and its thirteen synced columns. It registers one select query
 * with a null second query and disables the table for both directions. Its syncer is a
 * CompanyRecordSet, which adds a hash to bound rows.
 */
package app.sync2;

import app.sync.SyncTable;
import app.sync.TableSyncer;
import com.dorritix.utils.LocaleUtils;

final class CompanyTable extends SyncTable
{
  /**
   * CompanyRecordSet reads this array's length to find the last column, so appending or reordering
   * changes which column it forces into the query.
   */
  static final String columnNames[] = 
  { "Code",  "CreatedDate" ,  "LastModifiedDate" ,  "LastUpdateServerID" , "WorkGroupCode",
  "ExpiryDate", "GoldType" ,  "ContactName", "FileStoreServerUserCode",  "TunnelProxyServerUserCode", 
  "Status", "AutoUpdatePath",  "WorkGroupLicenseID"};

	private static String createStatements[] =
	{  "CREATE TABLE Company ( " +
        "Code int NOT NULL, " +
        "WorkGroupCode varchar(10) NOT NULL, " +
        "GoldType varchar(10) NOT NULL, " +
        "ContactName varchar(255), " +
        "ExpiryDate TIMESTAMP, " +
        "FileStoreServerUserCode int NOT NULL, " +
        "TunnelProxyServerUserCode int NOT NULL, " +
        "AutoUpdatePath varchar(255), " +
	    "CreatedDate TIMESTAMP, " +
	    "LastModifiedDate TIMESTAMP, " +
	    "Status smallint, " +
	    "WorkGroupLicenseID varchar(255) )"
	};

	// setup table
	CompanyTable()
	{	super(columnNames,createStatements,"6.31");
	setTableNames("Company", LocaleUtils.getString("Resources/LocaleInfo",  "SyncUsersTable"));
    setQueries("GV_UVCSyncSelectCompany_630",null);
	// do not include in sync
	setEnabled(false);		setPushEnabled(false);
	}

	@Override
	public TableSyncer createSyncer(boolean classic)
	{return new CompanyRecordSet(this,columnNames); 
	}
}
