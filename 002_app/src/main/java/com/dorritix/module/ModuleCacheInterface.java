/*
 * Extends item operations with cached data for each module type. Callers set search criteria or
 * the selected users and group folders for a module type, then use isDataFound or
 * getModuleDataVector with criteria. ModuleUtils.populateModuleDataVector appends
 * getModuleDataVector results from each implementer.
 */
package com.dorritix.module;

import com.dorritix.core.ApplicationInterface;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.UserInfoData;

import java.util.List;

public interface ModuleCacheInterface extends ModuleItemInterface{
	public void setModuleSearchCriteria(ApplicationInterface.ModuleType moduleID, Object oSearchCriteria);
	
	public boolean isDataFound(ApplicationInterface.ModuleType moduleID, Object oSearchCriteria);
	
	public void setModuleSelectedUsers(ApplicationInterface.ModuleType moduleID, UserInfoData[] userInfos, GroupFolderData[] groupFolders);
	public List getModuleDataVector(ApplicationInterface.ModuleType moduleID, Object oSearchCriteria, RefreshScreenInterface refreshScreenInterface);
}
