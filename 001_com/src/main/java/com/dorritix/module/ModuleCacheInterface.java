package com.dorritix.module;

import com.dorritix.core.ApplicationInterface;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.data.GroupFolderData;
import com.dorritix.data.UserInfoData;

import java.util.List;

/**
 * Adds folder-scoped data lists, search and user filters on top of item handling.
 */
public interface ModuleCacheInterface extends ModuleItemHandlerInterface
{
	/**
	 * Set the module's search criteria
	 * @param moduleType
	 * @param searchCriteria
	 */
	public void setModuleSearchCriteria(ApplicationInterface.ModuleType moduleType, Object searchCriteria);

	/**
	 * Check if there is data in mdoule
	 * @param moduleType
	 * @param objRef
	 * @return
	 */
	public boolean isDataFound(ApplicationInterface.ModuleType moduleType, Object objRef);

	/**
	 * Set the selected secondary users to the module
	 * @param selectedUsersArray
	 * @param selectedGroupsNodArray
	 */
	public void setModuleSelectedUsers(ApplicationInterface.ModuleType module, UserInfoData[] selectedUsersArray, GroupFolderData[] selectedGroupsNodArray);

	/**
	 * Get the data list of the module
	 * @param moduleType
	 * @param objRef
	 * @param refreshNeeder
	 * @return
	 */
	public List getModuleDataVector(ApplicationInterface.ModuleType moduleType, Object objRef, RefreshScreenInterface refreshNeeder);
}
