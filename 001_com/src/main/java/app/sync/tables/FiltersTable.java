/*
 * Declares the Filters table with its columns, its create statement and a display name taken from
 * the SyncEmailAccountsTable resource. It names only a select procedure, sets no dependencies and
 * passes false to both setSyncAllowed and setLocalSync.
 */
package app.sync.tables;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class FiltersTable extends SyncTable {
   private static final String[] columnNames = new String[]{"Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserCode", "RecordType", "TreeParent", "Name", "ApplyFilterTo", "IndexOffset", "BitFlags", "Status"};
   /**
    * ApplyFilterTo allows up to 8000 characters, the widest text column among these tables.
    */
   private static final String[] createStatements = new String[]{"CREATE TABLE Filters ( Code int NOT NULL PRIMARY KEY, UserCode int NOT NULL, RecordType smallint DEFAULT 0 NOT NULL, TreeParent int DEFAULT 0 NOT NULL, Name varchar(255), ApplyFilterTo varchar(8000), BitFlags smallint DEFAULT 0 NOT NULL, IndexOffset smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, Status smallint DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )"};

   FiltersTable() {
      super(columnNames, createStatements, "6.3");
      this.setTableNames("Filters", LocaleUtils.getString("Resources/LocaleInfo", "SyncEmailAccountsTable"));
      this.setProcedures("GV_UVCSyncSelectFilters_630", null);
      this.setSyncAllowed(false);
      this.setLocalSync(false);
   }
}
