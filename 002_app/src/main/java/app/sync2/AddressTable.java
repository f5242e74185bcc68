/*
 * Describes the Address table for sync: the column list handed to SyncTable, the local DDL with
 * indexes on UserCode and TableRefCode, and the server query names, display name, excluded column
 * and local key query set on the base class. The second constructor reuses the same column list
 * with caller-supplied create statements. It sets no table names, queries or key query.
 */
package app.sync2;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

class AddressTable extends SyncTable {

  /**
   * Holds 27 names in a different order from the DDL. LastUpdateServerID is listed here but has no
   * definition in addressColumns.
   */
  private final static String[] columnNames = {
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
  };
  
  /**
   * Column definitions without localLastModifiedDate. createStatements appends that column, so
   * another CREATE TABLE built from this string has to add it to get it.
   */
  protected static final String addressColumns = "Code int NOT NULL PRIMARY KEY, TableRef smallint NOT NULL, TableRefCode int NOT NULL, RecordType smallint NOT NULL, UserCode int NOT NULL, Description varchar(255), Address varchar(1000), City varchar(255), Province varchar(5), PostalCode varchar(50), Country varchar(5), Phone varchar(20), PhoneExt varchar(6), Fax varchar(20), Email varchar(255), URL varchar(1000), IPAddress varchar(20), Status smallint DEFAULT 0 NOT NULL, Notes varchar(255), CreatedDate TIMESTAMP, PhoneTemplate smallint DEFAULT 0 NOT NULL, LastModifiedDate TIMESTAMP, ProvinceText varchar(255), Phone2 varchar(20), PhoneExt2 varchar(6), PhoneCountryCode varchar(5)";
  
  private static final String[] createStatements = {
    "CREATE TABLE Address ( " + addressColumns + ", localLastModifiedDate TIMESTAMP )",
    "CREATE INDEX Address_USERCODEINDEX ON Address (UserCode)",
    "CREATE INDEX Address_TABLEREFCODEINDEX ON Address (TableRefCode)",
  };

  AddressTable() {
    super(columnNames, createStatements, "6.3");
    setTableNames("Address", LocaleUtils.getString("Resources/LocaleInfo", "SyncAddressTable") );
    setQueries("GV_UVCSyncSelectAddresses_630", "GV_Address_450");
    setExcludedColumns(new String[] { "Contact", });
    // The key query reads only rows whose localLastModifiedDate is after a fixed cutoff. Rows
    // where that column is NULL are left out, because an SQL comparison with NULL is never true.
    setKeyColumn("SELECT LastModifiedDate, Code, UserCode, TableRef, TableRefCode, RecordType, Description, Address, City, Province, ProvinceText, PostalCode, Country, PhoneCountryCode, Phone, Phone2, PhoneExt, PhoneExt2, Fax, Email, URL, IPAddress, Status, Notes, PhoneTemplate FROM Address WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
  }

  AddressTable(String[] aCreateStatements) {
    super(columnNames, aCreateStatements, "6.3");
  }

}
