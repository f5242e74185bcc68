/*
 * Registers the local FileAttachmentTransferDetails table for sync, building its DDL from a shared
 * column schema and indexing FileAttachmentCode.
 */
package sync.tables.notes;

import com.dorritix.utils.LocaleUtils;
import app.sync.SyncTable;

final class FileAttachmentTransferSync extends SyncTable
{

    private final static String[] columnNames = {"Code", "CreatedDate", "LastModifiedDate", "FileAttachmentCode", "LastUpdateServerID", "UserCode", "FileVersionStamp", "Status", "AccessType", "FromUserCode"};

    /**
     * Holds only the shared columns; the create statement appends localLastModifiedDate after it.
     * The field is protected, so code in this package can reuse the same definition.
     */
    protected final static String tableSchema = "Code int NOT NULL PRIMARY KEY, " +
        "FileAttachmentCode int NOT NULL, " +
        "UserCode int NOT NULL, " +
        "FromUserCode int NOT NULL, " +
        "FileVersionStamp TIMESTAMP, " +
        "AccessType smallint NOT NULL DEFAULT 0, " +
        "Status smallint NOT NULL DEFAULT 0, " +
        "CreatedDate TIMESTAMP, " +
        "LastModifiedDate TIMESTAMP";

    private final static String[] createStatements = {
            "CREATE TABLE FileAttachmentTransferDetails ( " + FileAttachmentTransferSync.tableSchema + ", localLastModifiedDate TIMESTAMP )"
            , "CREATE INDEX FileAttachmentTransferDetails_ATTACHMENTCODEINDEX ON FileAttachmentTransferDetails (FileAttachmentCode)" };

    FileAttachmentTransferSync()
    {
        super(FileAttachmentTransferSync.columnNames, FileAttachmentTransferSync.createStatements, "6.3");
        setTableNames("FileAttachmentTransferDetails", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncFileAttachmentsTable"));
        // Only a select procedure is given, with null in the second slot. Unlike the other tables
        // here, no select query or sync switches are set, so the base class defaults apply.
        setProcedures("GV_UVCSyncSelectFileAttachmentTransferDetails_420", null);
    }

}
