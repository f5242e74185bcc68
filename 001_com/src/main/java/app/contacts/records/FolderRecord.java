/*
 * Adapts a GroupFolderData to the AbstractDatabaseObject insert logic. The base class receives the
 * column name list, and setParamValues binds one value per column, in that order, from the folder
 * data. The two buildAddQuery overrides append creation and modification timestamp columns that
 * the database fills in itself.
 */
package app.contacts.records;

import com.dorritix.data.GroupFolderData;
import com.dorritix.database.AbstractDatabaseObject;
import com.dorritix.database.ParamInterface;

public class FolderRecord extends AbstractDatabaseObject {
	private final GroupFolderData folderData;

	/**
	 * The order here must match the binding order in setParamValues, since each name pairs with
	 * the parameter at the same position.
	 */
	static final String[] columnNames = {"Code", "UserCode", "TreeParent", "RecordType", "Type", "Description",
			"URL", "Private", "PublishToPublic", "PublishCategory", "PermissionType", "IndexOffset",
			"Status", "RelativePath", "UserName", "UserPassword", "EnableSync", "BitFlags", "PermissionsGroupCode"};

	public FolderRecord(GroupFolderData folderData) {
		super(columnNames);
		this.folderData = folderData;
	}

	@Override
	public void setParamValues(final ParamInterface paramIface, int i) {
		paramIface.setParamValue(i++, folderData.getFolderCode());							//  1) Code
		paramIface.setParamValue(i++, folderData.getUserCode());							//  2) UserCode
		paramIface.setParamValue(i++, folderData.getParentCode());							//  3) TreeParent
		paramIface.setParamValue(i++, (short) folderData.getDBRecordType().dbValue());		//  4) RecordType
		paramIface.setParamValue(i++, (short) folderData.getType());						//  5) Type
		paramIface.setParamValue(i++, folderData.getDescription());							//  6) Description
		paramIface.setParamValue(i++, folderData.getURL());									//  7) URL
		paramIface.setParamValue(i++, folderData.isPrivate());								//  8) Private
		paramIface.setParamValue(i++, folderData.isPublishToPublic());						//  9) PublishToPublic
		// PublishCategory is always written as zero, whatever the folder data holds.
		paramIface.setParamValue(i++, (short) 0);											// 10) PublishCategory
		paramIface.setParamValue(i++, (short) folderData.getPermissionType());				// 11) PermissionType
		paramIface.setParamValue(i++, (short) folderData.getIndex());						// 12) IndexOffset
		paramIface.setParamValue(i++, (short) folderData.getStatus());			    		// 13) Status
		paramIface.setParamValue(i++, folderData.getRelativePath());						// 14) RelativePath
		paramIface.setParamValue(i++, folderData.getUserName());							// 15) UserName
		paramIface.setParamValue(i++, folderData.getUserPassword());						// 16) UserPassword
		paramIface.setParamValue(i++, folderData.isSyncEnabled());							// 17) EnableSync
		paramIface.setParamValue(i++, (short) folderData.getBitflags());		    		// 18) BitFlags
		paramIface.setParamValue(i++, folderData.getPermissionsGroupCode());				// 19) PermissionsGroupCode
	}

	@Override
	public String buildAddQueryFieldNames() {
		// Three extra names are appended, so buildAddQueryFieldValues must append exactly three
		// matching values in the same order.
		return super.buildAddQueryFieldNames() + ",CreatedDate,LastModifiedDate,localLastModifiedDate";
	}

	@Override
	public String buildAddQueryFieldValues() {
		return super.buildAddQueryFieldValues() + ",CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP";
	}

}
