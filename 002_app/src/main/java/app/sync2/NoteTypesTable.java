/*
 * Defines the local NoteTypes table: its synced columns, its H2 schema with a UserCode index, its
 * server query names and its local-changes query.
 */
package app.sync2;

import com.dorritix.utils.LocaleUtils;
import app.sync.SyncTable;

final class NoteTypesTable
extends SyncTable {

    private static final String[] columnNames = new String[]{"Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserCode", "ViewType", "Name", "Status"};

    private static String[] schemaStatements = new String[]{"CREATE TABLE NoteTypes ( Code int NOT NULL PRIMARY KEY, UserCode int NOT NULL, ViewType smallint DEFAULT 0 NOT NULL, Name varchar(200), CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, Status smallint DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )", "CREATE INDEX NoteTypes_USERCODEINDEX ON NoteTypes (UserCode)"};

    NoteTypesTable() {
        super(columnNames, schemaStatements, "6.3");
        this.setTableNames("NoteTypes", LocaleUtils.getString("Resources/LocaleInfo", "SyncNotesTable"));
        this.setQueries("GV_UVCSyncSelectNoteTypes_630", "GV_NoteTypes");
        // Push is disabled, unlike NotesTable, which is explicitly enabled.
        this.setPushEnabled(false);
        // The local-changes query returns rows whose localLastModifiedDate is after the year 2000,
        // selecting LastModifiedDate first.
        this.setKeyColumn("SELECT LastModifiedDate, Code, UserCode, ViewType, Name, Status FROM NoteTypes WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
    }
}
