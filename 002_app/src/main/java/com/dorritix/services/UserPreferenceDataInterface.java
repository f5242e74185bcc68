/*
 * Contract for per-user settings and limits: preference properties from a local or a remote store,
 * the user's own info and machine code, categories, custom field templates, colours, group
 * folders, workgroup membership, and storage quotas for files and notes. Space checks return
 * booleans, while limits and usage come back as long values, except the note size limit, which is
 * an int.
 */
package com.dorritix.services;

import com.dorritix.data.CategoryData;
import com.dorritix.data.CategoryData.ViewType;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.GroupFolderData.RecordType;
import com.dorritix.data.UserColorsAndSettingsData;
import com.dorritix.data.UserInfoData;
import com.dorritix.utils.PreferenceProperties;

import java.awt.Window;
import java.io.File;

public interface UserPreferenceDataInterface {

   /**
    * Custom field type codes for getModuleCustomFieldsTemplate; the values run from 0 to 3 and
    * then jump to 5, so none of these constants is 4.
    */
   public final static int CUSTOMFIELDCONTACT = 0;
   public final static int CUSTOMFIELDTASK = 1;
   public final static int CUSTOMFIELDCALENDAR = 2;
   public final static int CUSTOMFIELDNOTE = 3;
   public final static int CUSTOMFIELDPROJECT = 5; 
	
   public enum StoreType {LOCALSTORE, REMOTESTORE};
   
   public PreferenceProperties   getUserProperties(StoreType storeType);
   public int                    getUserLocalMachineCode();
   public UserInfoData           getMyUserInfoData();
   
   public CategoryData[]         getCategoryData(ViewType viewType);
   public String                 getModuleCustomFieldsTemplate(int customFieldsType, int subCustomFieldsType);
   public UserColorsAndSettingsData[]  getUserColorsAndSettingsData(int moduleCode);

   public GroupFolderData[]      getGroupFolderData(RecordType recordType, boolean bUserOnly);
   /**
    * Takes two record type arguments, the GroupFolderData.RecordType enum and a separate int,
    * along with the module type.
    */
   public GroupFolderData        getDefaultFolder(RecordType recordType, int recordModuleType, int recordType2);
   public boolean                isGoldUser(String strBuddyHandle, boolean bVideoChat, String strOrigin, Window parentWindow);
   public boolean                isSharedComputer();
   public boolean                belongsToWorkgroup(String[] groupString);

   public boolean                checkAvailableSpace(int recordType, int recordMode, boolean bUpdate, boolean bPublicSharedFolder);
   public boolean                canStoreFileOnServer(File selectedFile, int haveStoredFileMakerID, boolean bPublic);
   public long                   getFileStoreLimitOnServer();
   public long                   getFileStoreSpaceUsed();
   public long                   getTunnelProxySizeLimit();
   public long                   getFileSizeLimit(int moduleCode);
   public int                    getNoteSizeLimit(int moduleCode);
}
