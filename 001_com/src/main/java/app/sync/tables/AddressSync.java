/*
 * Describes the local Address table for synchronization: its column list and its CREATE
 * statements. The default constructor also sets the table names, the procedure names, a dependency
 * on Contact and the query that reads local rows. The second constructor passes only the column
 * list and the caller's creation statements to the base class, so none of those other settings are
 * applied.
 */
package app.sync.tables;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

class AddressSync extends SyncTable
{
    /**
     * Column names handed to the base class. Their order differs from the column order in
     * tableDefinition.
     */
    private static final String[] columnNames = {
      "Code",
      "CreatedDate",
      "LastModifiedDate",
      "LastUpdateServerID",
      "TableRef",
      "TableRefCode",
      "RecordType",
      "UserCode",
      "Description",
      "Address",
      "City",
      "Province",
      "PostalCode",
      "Country",
      "Phone",
      "PhoneExt",
      "Fax",
      "Email",
      "URL",
      "IPAddress",
      "Status",
      "Notes",
      "PhoneTemplate",
      "ProvinceText",
      "Phone2",
      "PhoneExt2",
      "PhoneCountryCode",
      "Email2",
      "EmailType",
      "EmailType2"
    };
    
    /**
     * Being protected, this is visible to subclasses and to this package. It omits
     * localLastModifiedDate, which createTableSql appends.
     */
    protected static final String tableDefinition = "Code int NOT NULL PRIMARY KEY"
     + ", TableRef smallint NOT NULL"
     + ", TableRefCode int NOT NULL"
     + ", RecordType smallint NOT NULL" 
     + ", UserCode int NOT NULL"
     + ", Description varchar(255)"
     + ", Address varchar(1000)"
     + ", City varchar(255)"
     + ", Province varchar(5)"
     + ", PostalCode varchar(50)"
     + ", Country varchar(5)"
     + ", Phone varchar(20)"
     + ", PhoneExt varchar(8)"
     + ", Fax varchar(20)"
     + ", Email varchar(255)"
     + ", URL varchar(1000)"
     + ", IPAddress varchar(20)"
     + ", Status smallint DEFAULT 0 NOT NULL"
     + ", Notes varchar(255)"
     + ", CreatedDate TIMESTAMP"
     + ", PhoneTemplate smallint DEFAULT 0 NOT NULL"
     + ", LastModifiedDate TIMESTAMP"
     + ", ProvinceText varchar(255)"
     + ", Phone2 varchar(20)"
     + ", PhoneExt2 varchar(8)"
     + ", PhoneCountryCode varchar(5)"
     + ", Email2 varchar(255)"
     + ", EmailType smallint NOT NULL"
     + ", EmailType2 smallint NOT NULL";
    
    /**
     * The table must exist before the two indexes on UserCode and TableRefCode can be created, so
     * the CREATE TABLE statement comes first.
     */
    private static final String[] createTableSql = {
      "CREATE TABLE Address ( " + tableDefinition + ", localLastModifiedDate TIMESTAMP )",
      "CREATE INDEX Address_USERCODEINDEX ON Address (UserCode)",
      "CREATE INDEX Address_TABLEREFCODEINDEX ON Address (TableRefCode)"
    };
    
    AddressSync()
    {
        super(columnNames, createTableSql, "8.1");
        setTableNames("Address", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncAddressTable"));
        setProcedures("GV_UVCSyncSelectAddresses_630", "GV_Address_800");
        setDependencies(new String[]{"Contact"});
        // A row whose localLastModifiedDate is NULL fails the comparison in SQL and is not
        // selected. CreatedDate and LastUpdateServerID are not read by this query.
        setSelectQuery("SELECT LastModifiedDate, Code, UserCode, TableRef, TableRefCode, RecordType, Description, Address, City, Province, ProvinceText, PostalCode, Country, PhoneCountryCode, Phone, Phone2, PhoneExt, PhoneExt2, Fax, Email, EmailType, Email2, EmailType2, URL, IPAddress, Status, Notes, PhoneTemplate FROM Address WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
    }
    
    /**
     * Skips setTableNames, setProcedures, setDependencies and setSelectQuery, so those stay at
     * whatever the base class leaves them.
     */
    AddressSync(String[] tableSql)
    {
     	super(columnNames, tableSql, "8.1");
    }
}
