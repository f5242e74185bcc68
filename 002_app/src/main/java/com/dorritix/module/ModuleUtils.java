/*
 * Static conversions among integer table refs, module types, item types and group-folder record
 * types, plus a helper that merges cached data from several modules. Table refs are sparse: 0, 1,
 * 2, 3, 5, 10 and 100. Tasks and projects share table ref 2 and are told apart by item type. The
 * lookups have different fallbacks: null, -1, DEFAULT, or the input itself.
 */
package com.dorritix.module;

import com.dorritix.core.ApplicationInterface;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.data.GroupFolderData;

import java.util.List;

public class ModuleUtils {
	/**
	 * Values 4 and 6 to 9 are not given names here.
	 */
	public final static int TABLEREFCONTACT = 0;
	public final static int TABLEREFCALENDAR = 1;
	public final static int TABLEREFTASK = 2;
	public final static int TABLEREFNOTE = 3;
	public final static int TABLEREFPROJECT = 5;
	public final static int TABLEREFFILESTORE = 10;
	public final static int TABLEREFINBOX = 100;	
	
	/**
	 * Example: (2, 5) gives PROJECT and (2, 3) gives TASK. iItemType is read only for the task
	 * table. Refs 5, 10, 100 and any unlisted value give null, so callers must handle a null
	 * module type.
	 */
	public static ApplicationInterface.ModuleType getModuleIDFromTableRef(int iTableRef, int iItemType){
		if (iTableRef == TABLEREFCALENDAR){
			return ApplicationInterface.ModuleType.CALENDAR;
		}else if (iTableRef == TABLEREFTASK){
			// Any item type of 5 or higher on the task table counts as a project, so values such
			// as 7 give PROJECT as well.
			if (iItemType >= ModuleUtils.TABLEREFPROJECT){
				return ApplicationInterface.ModuleType.PROJECT;
			}else{
				return ApplicationInterface.ModuleType.TASK;
			}
		}else if (iTableRef == TABLEREFNOTE){
			return ApplicationInterface.ModuleType.NOTE;
		}else if (iTableRef == TABLEREFCONTACT){
			return ApplicationInterface.ModuleType.CONTACT;
		}
		return null;
	}
	
	/**
	 * TASK and PROJECT both map to 2, so the project distinction is lost on the way back. A null
	 * or unlisted module type falls through the == checks to -1 without throwing.
	 */
	public static int getTableRefFromModuleID(ApplicationInterface.ModuleType moduleType){
		if (moduleType == ApplicationInterface.ModuleType.CALENDAR){
			return TABLEREFCALENDAR;
		}else if ((moduleType == ApplicationInterface.ModuleType.TASK) || (moduleType == ApplicationInterface.ModuleType.PROJECT)){
			return TABLEREFTASK;
		}else if (moduleType == ApplicationInterface.ModuleType.NOTE){
			return TABLEREFNOTE;
		}else if (moduleType == ApplicationInterface.ModuleType.CONTACT){
			return TABLEREFCONTACT;
		}
		return -1;
	}
	
	/**
	 * Example: (2, 7) gives 5 and (2, 1) gives 2. Any other table ref is returned unchanged, so
	 * (3, 9) gives 3.
	 */
	public static int getItemTypeFromTableRef(int iTableRef, int iItemType) {
		if (iTableRef == TABLEREFTASK) {
			if (iItemType >= ModuleUtils.TABLEREFPROJECT) {
				return ModuleUtils.TABLEREFPROJECT;
			}
		}
		return iTableRef;
	}
	
	
	/**
	 * Unlike getModuleIDFromTableRef, this covers all seven named refs, including 5, 10 and 100.
	 * Any other value gives DEFAULT rather than null.
	 */
	public static GroupFolderData.RecordType getRecordTypeFromTableRef(int iTableRef){
		if (iTableRef == TABLEREFCALENDAR){
			return GroupFolderData.RecordType.CALENDAR;
		}else if (iTableRef == TABLEREFTASK){
			return GroupFolderData.RecordType.TASK;
		}else if (iTableRef == TABLEREFPROJECT){
			return GroupFolderData.RecordType.PROJECT;
		}else if (iTableRef == TABLEREFINBOX){
			return GroupFolderData.RecordType.INBOX;
		}else if (iTableRef == TABLEREFCONTACT){
			return GroupFolderData.RecordType.CONTACT;
		}else if (iTableRef == TABLEREFNOTE){
			return GroupFolderData.RecordType.NOTE;
		}else if (iTableRef == TABLEREFFILESTORE){
			return GroupFolderData.RecordType.FILESTORE;
		}
		return GroupFolderData.RecordType.DEFAULT;
	}

	//maps account management folder table refs (30-37) to module table refs
	public static int getTableRefFromAccountManagementFolderTableRef(int iAcctMgrFolderTableRef){
		if (iAcctMgrFolderTableRef == 31){
			return ModuleUtils.TABLEREFCALENDAR;
		}else if (iAcctMgrFolderTableRef == 30){
			return ModuleUtils.TABLEREFTASK;
		}else if (iAcctMgrFolderTableRef == 33){
			return ModuleUtils.TABLEREFPROJECT;
		}else if (iAcctMgrFolderTableRef == 34){
			return ModuleUtils.TABLEREFCONTACT;
		}else if (iAcctMgrFolderTableRef == 35){
			return ModuleUtils.TABLEREFFILESTORE;
		}else if (iAcctMgrFolderTableRef == 36){
			return ModuleUtils.TABLEREFINBOX;
		}else if (iAcctMgrFolderTableRef == 37){
			return ModuleUtils.TABLEREFNOTE;
		}
		return -1;
	}
	
	/**
	 * Appends to the caller's list in array order, and only for entries that implement
	 * ModuleCacheInterface; others are skipped. A null array, or a null list returned by an entry,
	 * throws NullPointerException.
	 */
	public static void populateModuleDataVector(List vModuleDataVector, ApplicationInterface.ModuleType moduleType, ModuleItemInterface moduleItemInterfaces[], Object oSearchCriteria, RefreshScreenInterface refreshScreenInterface){
		for (int i = 0; i < moduleItemInterfaces.length; i++){
			if (moduleItemInterfaces[i] instanceof ModuleCacheInterface){
				vModuleDataVector.addAll(((ModuleCacheInterface)moduleItemInterfaces[i]).getModuleDataVector(moduleType, oSearchCriteria, refreshScreenInterface));
			}
		}
	}
	
	
}
