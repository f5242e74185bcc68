package com.dorritix.services;

import com.dorritix.data.CategoryData;
import com.dorritix.data.CategoryData.ViewType;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.GroupFolderData.RecordType;
import com.dorritix.data.NoteTypeData;
import com.dorritix.data.UserColorsAndSettingsData;
import com.dorritix.data.UserInfoData;
import com.dorritix.utils.PreferenceProperties;

import java.awt.Window;
import java.io.File;

/**
 * Per-user preferences, database definitions and storage limits for the working user and company.
 */
public interface UserPreferenceDataInterface {
	
	/**
	 * Custom field module codes are not consecutive (4 and 6 to 34 are skipped), so use the named
	 * constants and not ranges.
	 */
	static final int 
		
		CUSTOMFIELDCONTACT=0,
		CUSTOMFIELDTASK=1,
		CUSTOMFIELDCALENDAR=2,
		CUSTOMFIELDNOTE=3,
		CUSTOMFIELDPROJECT=5,
		CUSTOMFIELDINVOICE=35,
		
		CUSTOMFIELDCONTACTSUBTABLE=50;

	/**
	 * LOCALSTORE keeps properties on this machine and REMOTESTORE keeps them on the server.
	 */
	public enum StoreType {LOCALSTORE, REMOTESTORE};

	/**
	 * Gets the working user's properties which should be stored 
	 * @param storeType type of values to load
	 * @return the instance of preference properties
	 */
	PreferenceProperties getUserProperties(StoreType storeType);

	/**
	 * Get the working local user LocalMachineCode
	 * @return the user's local machine code
	 */
	int getUserLocalMachineCode();

	/**
	 * Get the working company code, if selected
	 * @return the correct company code, if recognized (0 for no company defined)
	 */
	int getCompanyCode();

	/**
	 * Return the primary contact information related to the working user
	 * @return the user contact information object, or null if not found
	 */
	UserInfoData getMyUserInfoData();
	
	/**
	 * Return the categories definitions available in the UVC database definition
	 * @param viewType return the categories view of general type, or extended, or other
	 * @return CategoryData[] the array of categories or null if not available
	 */
	CategoryData[] getCategoryData(final CategoryData.ViewType viewType);

	/**
	 * Return the note type categories definitions available in the UVC database definition
	 * @param viewType return the categories view of general type, or extended, or other
	 * @param noteCategoryCode category code of the note type to return
	 * @return NoteTypeData[] the array of note type data or null if not available
	 */	
	NoteTypeData[] getNoteTypeData(final CategoryData.ViewType viewType, final int noteCategoryCode);

	/**
	 * Return the module custom field templates available in the UVC database definition
	 * @param moduleCode retrieve the custom field for the programmed module
	 * @param tableCode the DB code table that corresponds to the module selected
	 * @return String[] the array of custom field templates or empty array if not available
	 */
	String[] getModuleCustomFieldsTemplates(final int moduleCode, final int tableCode);

	/**
	 * Return the specified user color preferences assigned in the database definition
	 * @param userCode corresponding user to which retrieve the information
	 * @return UserColorsAndSettingsData[] the array of user color preferences
	 */	
	UserColorsAndSettingsData[] getUserColorsAndSettingsData(final int userCode);

	/**
	 * Return the correct list of group folders to use for the working user/company
	 * @param requiredRecordType return correct group folder list of the required type
	 * @param includeHiddenFolders true to include hidden folders
	 * @return GroupFolderData[] the array of group folders
	 */
	GroupFolderData[] getGroupFolderData(final GroupFolderData.RecordType requiredRecordType, boolean includeHiddenFolders);

	/**
	 * Return the correct default group folders to use in the working user/company
	 * @param folderRecordType return the group folder default which must be one of the type
	 * @param userCode the working user which default should be returned
	 * @return GroupFolderData structure of the default folder group selected
	 */
	GroupFolderData getDefaultFolder(final GroupFolderData.RecordType folderRecordType, final int userCode, final int companyCode);

	/**
	 * Returns true if the working user is subscribed
	 */
	boolean isSubscribedUser(String versionToken, boolean forceStatus, String versionTypeToken, Window frame);

	/**
	 * Returns true if the computer is shared
	 */
	boolean isSharedComputer();

	/**
	 * Returns true if the working user belongs to one of the specified workgroups
	 */
	boolean belongsToWorkgroup(final String[] workgroupList);

	/**
	 * Check if there is enough free space in the storage of the DB Folder specified
	 * @param folderCode code of the DB Folder to check
	 * @param minimumFreeSpace ensure the specified storage has at least minimumFreeSpace before returning
	 * @return true the specified local folder has free space to store data
	 */

	boolean checkAvailableSpace(int folderCode, int minimumFreeSpace, boolean silentMode, boolean allowAudioForLowSpaceCondition);

	/**
	 * Check if the working user can store a file on the server within the available space
	 * @param file the file to be stored on the server
	 * @param includeCurrentFileSize the currently stored file should be included in the quota file storage
	 * @return true if the user can store the file on the server
	 */
	public boolean canStoreFileOnServer(File file, int maxSingleFileSize, boolean includeCurrentFileSize);

	/**
	 * Server storage quota and usage for the working user, as long byte counts.
	 */
	public long getFileStoreLimitOnServer();
	
	public long getFileStoreSpaceUsed();
	
	public long getTunnelProxySizeLimit();

	/**
	 * The int argument selects the file size limit variant; a long return allows limits near or
	 * above 2 GB.
	 */
	public long getFileSizeLimit(int almost2gb);

	/**
	 * Note size limit for the given company; a company code of 0 means no company is defined.
	 */
	public int getNoteSizeLimit(int companyCode);
	
}
