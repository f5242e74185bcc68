/*
 * Defines the local Notes table: its synced column list, its H2 schema with a UserCode index, its
 * version "7.0", its server query names and its local-changes query. Syncing is enabled, and
 * createSyncer supplies NotesRecordSyncer so that renumbered notes carry their contact and
 * attachment links along.
 */
package app.sync2;

import com.dorritix.utils.LocaleUtils;
import app.sync.SyncTable;
import app.sync.TableSyncer;

final class NotesTable
extends SyncTable {

    /**
     * localLastModifiedDate is in the schema but not in this list; it is the local column used by
     * the key query's filter.
     */
    private static final String[] columnNames = new String[]{"Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "TableRef", "TableRefCode", "UserCode", "Description", "NoteTypeCode", "Notes", "ExpiryDate", "CreatedUserCode", "AccessType", "LastModifiedUserCode", "CategoryLinks", "ContactLinks", "AudioAttached", "SketchpadAttached", "NoteColor", "CustomFieldValues", "BitFlags", "Status", "bDeleted", "bHasAttachments", "IndexOffset"};

    private static String[] schemaStatements = new String[]{"CREATE TABLE Notes (  Code int NOT NULL PRIMARY KEY, TableRef smallint DEFAULT 0 NOT NULL, TableRefCode int DEFAULT 0 NOT NULL, UserCode int NOT NULL, Description varchar(200), NoteTypeCode int DEFAULT 0 NOT NULL, Notes CLOB, ExpiryDate TIMESTAMP, CreatedUserCode int DEFAULT 0 NOT NULL, AccessType smallint DEFAULT 0 NOT NULL, LastModifiedUserCode int DEFAULT 0 NOT NULL, CategoryLinks varchar(255) , ContactLinks varchar(255) , AudioAttached smallint DEFAULT 0 NOT NULL, SketchpadAttached smallint DEFAULT 0 NOT NULL, NoteColor smallint DEFAULT 0 NOT NULL, CustomFieldValues varchar(8000), BitFlags smallint DEFAULT 0 NOT NULL, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, Status smallint DEFAULT 0 NOT NULL, bDeleted smallint DEFAULT 0 NOT NULL, bHasAttachments smallint DEFAULT 0 NOT NULL, IndexOffset int DEFAULT 0 NOT NULL, localLastModifiedDate TIMESTAMP )", "CREATE INDEX Notes_USERCODEINDEX ON Notes (UserCode)"};

    NotesTable() {
        super(columnNames, schemaStatements, "7.0");
        this.setTableNames("Notes", LocaleUtils.getString("Resources/LocaleInfo", "SyncNotesTable"));
        this.setQueries("GV_UVCSyncSelectNotes_630", "GV_Notes_450");
        this.setEnabled(true);
        // This selects LastModifiedDate first and only those Notes rows whose
        // localLastModifiedDate is after the year 2000.
        this.setKeyColumn("SELECT LastModifiedDate, Code, UserCode, TableRef, TableRefCode, Description, NoteTypeCode, Notes, Status, ExpiryDate, CreatedUserCode, AccessType, CategoryLinks, ContactLinks, AudioAttached, SketchpadAttached, NoteColor, CustomFieldValues FROM Notes WHERE localLastModifiedDate > '2000-1-1 00:00:00'");
    }

    @Override
    public TableSyncer createSyncer(boolean forceSync) {
        return new NotesRecordSyncer(this, columnNames);
    }
}
