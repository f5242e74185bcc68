/*
 * Declares the ContactLinks sync table: its column list, the DDL that creates it with an index on
 * TableRefCode, its localized display name, its two procedure names and the tables it depends on.
 */
package app.sync.tables;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

/**
 * Links between a record and a contact; setLocalSync(false) leaves it out of the regular sync.
 */
final class ContactLinksTable extends SyncTable {
   private static final String[] columnNames = new String[]{"Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "TableRef", "TableRefCode", "UserCode", "LinkType", "ContactCodeTo", "Status", "LinkTypeLinked"};
   private static final String[] createStatements = new String[]{"CREATE TABLE ContactLinks ( Code int NOT NULL PRIMARY KEY, UserCode int NOT NULL, TableRef smallint DEFAULT 0 NOT NULL, TableRefCode int NOT NULL, LinkType smallint DEFAULT 0 NOT NULL, ContactCodeTo int NOT NULL, Status smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, LinkTypeLinked smallint DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )", "CREATE INDEX ContactLinks_TABLEREFCODEINDEX ON ContactLinks (TableRefCode)"};

   ContactLinksTable() {
      super(columnNames, createStatements, "6.3");
      this.setTableNames("ContactLinks", LocaleUtils.getString("Resources/LocaleInfo", "SyncContactLinksTable"));
      this.setProcedures("GV_UVCSyncSelectContactLinks_630", "GV_ContactLinks_301");
      // ContactSyncHandler also writes here: it rewrites TableRefCode and ContactCodeTo when a
      // contact's code changes, and it deletes by ContactCodeTo when flagged contacts are purged.
      this.setDependencies(new String[]{"Contact", "Appointment", "Task", "Notes"});
      this.setLocalSync(false);
      // Rows whose localLastModifiedDate is NULL fail the comparison in SQL and are never
      // selected. Only seven of the eleven listed columns are read.
      this.setSelectQuery("SELECT ContactLinks.LastModifiedDate, ContactLinks.Code, ContactLinks.TableRef, ContactLinks.TableRefCode, ContactLinks.ContactCodeTo, ContactLinks.LinkType, ContactLinks.UserCode FROM ContactLinks WHERE ContactLinks.localLastModifiedDate > '2000-1-1 00:00:00'");
   }
}
