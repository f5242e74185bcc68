/*
 * Adapts a GroupFolderData to the database-object base class, so a group folder can be bound as
 * procedure parameters or inserted as a row. columnNames gives the base class nineteen column
 * names, and setParamValues writes nineteen matching values in the same order. The two add-query
 * overrides append three timestamp columns and their values.
 */
package app.fileattachments;

import com.dorritix.data.GroupFolderData;
import com.dorritix.database.AbstractDatabaseObject;
import com.dorritix.database.ParamInterface;

public class GroupFolderRecord
extends AbstractDatabaseObject
{
    /**
     * setParamValues writes one value per name in this exact sequence, so the two lists move
     * together.
     */
    static final String columnNames[] = new String[]
    {
        "Code",
        "UserCode",
        "TreeParent",
        "RecordType",
        "Type",
        "Description",
        "URL",
        "Private",
        "PublishToPublic",
        "PublishCategory",
        "PermissionType",
        "IndexOffset",
        "Status",
        "RelativePath",
        "UserName",
        "UserPassword",
        "EnableSync",
        "BitFlags",
        "PermissionsGroupCode"
    };
    
    private GroupFolderData folderData;

    public GroupFolderRecord(GroupFolderData folderData)
    {
        super(columnNames);
        this.folderData = folderData;
    }

    /**
     * Writes from offset through offset+18; for offset 8 the last value, PermissionsGroupCode,
     * lands at 26. PublishCategory is always 0 and RecordType is the record type's dbValue. The
     * casts to short cut values outside -32768..32767.
     */
    @Override
    public void setParamValues(ParamInterface param, int offset)
    {
        param.setParamValue(offset++, folderData.getFolderCode());
        param.setParamValue(offset++, folderData.getUserCode());
        param.setParamValue(offset++, folderData.getParentCode());
        param.setParamValue(offset++, (short)folderData.getDBRecordType().dbValue());
        param.setParamValue(offset++, (short)folderData.getType());
        param.setParamValue(offset++, folderData.getDescription());
        param.setParamValue(offset++, folderData.getURL());
        param.setParamValue(offset++, folderData.isPrivate());
        param.setParamValue(offset++, folderData.isPublishToPublic());
        param.setParamValue(offset++, (short)0);
        param.setParamValue(offset++, (short)folderData.getPermissionType());
        param.setParamValue(offset++, (short)folderData.getIndex());
        param.setParamValue(offset++, (short)folderData.getStatus());
        param.setParamValue(offset++, folderData.getRelativePath());
        param.setParamValue(offset++, folderData.getUserName());
        param.setParamValue(offset++, folderData.getUserPassword());
        param.setParamValue(offset++, folderData.isSyncEnabled());
        param.setParamValue(offset++, (short)folderData.getBitflags());
        param.setParamValue(offset++, folderData.getPermissionsGroupCode());
    }

    /**
     * The three names added here line up with the three CURRENT_TIMESTAMP values added in
     * buildAddQueryFieldValues, so both lists grow by the same count.
     */
    @Override
    public String buildAddQueryFieldNames()
    {
        String names = super.buildAddQueryFieldNames();
        names += ",CreatedDate,LastModifiedDate,localLastModifiedDate";
        return names;
    }

    @Override
    public String buildAddQueryFieldValues()
    {
        String values = super.buildAddQueryFieldValues();
        values += ",CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP";
        return values;
    }
}
