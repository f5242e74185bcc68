/*
 * Declares the FilterRules table, whose rows point at a filter through FilterCode, and lists
 * Filters as its dependency. Only the first procedure name is given and the second is null;
 * setSyncAllowed and setLocalSync both receive false.
 */
package app.sync.tables;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

final class FilterRulesTable extends SyncTable {
   private static final String[] columnNames = new String[]{"Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserCode", "FilterCode", "RuleType", "RuleOperator", "RuleValue", "Status", "RuleTypeID"};
   private static final String[] createStatements = new String[]{"CREATE TABLE FilterRules ( Code int NOT NULL PRIMARY KEY, UserCode int NOT NULL, FilterCode int NOT NULL, RuleType smallint DEFAULT 0 NOT NULL, RuleTypeID varchar(50), RuleOperator smallint DEFAULT 0 NOT NULL, RuleValue varchar(500), CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, Status smallint DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )"};

   FilterRulesTable() {
      super(columnNames, createStatements, "7.5");
      // The display name reuses the SyncEmailAccountsTable resource string.
      this.setTableNames("FilterRules", LocaleUtils.getString("Resources/LocaleInfo", "SyncEmailAccountsTable"));
      this.setProcedures("GV_UVCSyncSelectFilterRules_630", null);
      this.setSyncAllowed(false);
      this.setDependencies(new String[]{"Filters"});
      this.setLocalSync(false);
   }
}
