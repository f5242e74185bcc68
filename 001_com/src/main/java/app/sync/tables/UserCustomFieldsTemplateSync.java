/*
 * Registers the UserCustomFieldsTemplate table, whose template body is stored as a CLOB. It gets a
 * select procedure but a null second procedure, and both sync and local sync are turned off.
 */
package app.sync.tables;

import app.sync.SyncTable;
import com.dorritix.utils.LocaleUtils;

/**
 * UserCustomFieldsTemplate table synchronization implementation.
 */
final class UserCustomFieldsTemplateSync extends SyncTable
{
    private static final String[] columnNames = {"Code", "CreatedDate", "LastModifiedDate", "LastUpdateServerID", "UserCode", "TableRef", "CustomFieldsTemplate"};
    
    private static final String[] createTableSql = {"CREATE TABLE UserCustomFieldsTemplate ( Code int NOT NULL PRIMARY KEY, UserCode int NOT NULL, TableRef smallint NOT NULL, CustomFieldsTemplate CLOB, CreatedDate TIMESTAMP, LastModifiedDate TIMESTAMP, localLastModifiedDate TIMESTAMP )"};
    
    /**
     * Constructor.
     */
    UserCustomFieldsTemplateSync()
    {
        // The local table adds localLastModifiedDate beyond the listed columns and has no
        // LastUpdateServerID column.
        super(columnNames, createTableSql, "7.9");
        setTableNames("UserCustomFieldsTemplate", LocaleUtils.getLocalizedString("Resources/LocaleInfo", "SyncUserCustomFieldsTemplateTable"));
        setProcedures("GV_UVCSyncSelectUserCustomFieldsTemplate_630", null);
        setSyncAllowed(false);
        setLocalSync(false);
    }
}
