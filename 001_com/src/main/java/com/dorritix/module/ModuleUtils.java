/*
 * Translates between integer table references, module types, record types and account-management
 * folder references, and merges cached data from module handlers. The mappings are not all
 * reversible: PROJECT and TASK both map to the task table reference, so going back needs the item
 * type to tell them apart.
 */
package com.dorritix.module;

import com.dorritix.core.ApplicationInterface;
import com.dorritix.core.RefreshScreenInterface;
import com.dorritix.data.GroupFolderData;

import java.util.List;

public class ModuleUtils
{
	/* Reference types */
	public static final int TABLEREFCONTACT = 0;
	public static final int TABLEREFCALENDAR = 1;
	public static final int TABLEREFTASK = 2;
	public static final int TABLEREFNOTE = 3;
	public static final int TABLEREFPROJECT = 5;

	public static final int TABLEREFFILESTORE = 10;
	public static final int TABLEREFINVOICE = 35;
	public static final int TABLEREFINBOX = 100;

	/**
	 * Item types of 5 or more under the task reference mean project tasks, so (2, 5) gives PROJECT
	 * and (2, 4) gives TASK. Project, file store and inbox references, and any other value, return
	 * null.
	 */
	public static ApplicationInterface.ModuleType getModuleIDFromTableRef(int tableReference, int itemType)
	{
		switch(tableReference)
		{
			case TABLEREFCALENDAR:
				return ApplicationInterface.ModuleType.CALENDAR;

			case TABLEREFTASK:
				if(itemType >= 5)//check for project tasks
				{
					return ApplicationInterface.ModuleType.PROJECT;
				}
				return ApplicationInterface.ModuleType.TASK;

			case TABLEREFNOTE:
				return ApplicationInterface.ModuleType.NOTE;

			case TABLEREFCONTACT:
				return ApplicationInterface.ModuleType.CONTACT;

			case TABLEREFINVOICE:
				return ApplicationInterface.ModuleType.INVOICE;

			default:
				return null;
		}
	}

	/**
	 * Returns -1 for any module type without a table reference, including null.
	 */
	public static int getTableRefFromModuleID(ApplicationInterface.ModuleType moduleType)
	{
		if(moduleType == ApplicationInterface.ModuleType.CALENDAR)
			return TABLEREFCALENDAR;

		if(moduleType == ApplicationInterface.ModuleType.TASK || moduleType == ApplicationInterface.ModuleType.PROJECT)
			return TABLEREFTASK;

		if(moduleType == ApplicationInterface.ModuleType.NOTE)
			return TABLEREFNOTE;

		if(moduleType == ApplicationInterface.ModuleType.CONTACT)
			return TABLEREFCONTACT;

		if(moduleType == ApplicationInterface.ModuleType.INVOICE)
			return TABLEREFINVOICE;

		return -1;
	}

	/**
	 * Only the task reference is rewritten: (2, 7) returns 5, the project reference, while (3, 7)
	 * returns 3 unchanged.
	 */
	public static int getItemTypeFromTableRef(int tableReference, int itemType)
	{
		if(tableReference == TABLEREFTASK)
		{
			if(itemType >= 5)//if the itemType is 5 or more, then it is project task
				return TABLEREFPROJECT;
		}

		return tableReference;
	}

	/**
	 * The invoice reference has no branch and, like any unmatched value, yields DEFAULT.
	 */
	public static GroupFolderData.RecordType getRecordTypeFromTableRef(int tableReference)
	{
		if(tableReference == TABLEREFCALENDAR)
			return GroupFolderData.RecordType.CALENDAR;

		if(tableReference == TABLEREFTASK)
			return GroupFolderData.RecordType.TASK;

		if(tableReference == TABLEREFPROJECT)
			return GroupFolderData.RecordType.PROJECT;

		if(tableReference == TABLEREFINBOX)
			return GroupFolderData.RecordType.INBOX;

		if(tableReference == TABLEREFCONTACT)
			return GroupFolderData.RecordType.CONTACT;

		if(tableReference == TABLEREFNOTE)
			return GroupFolderData.RecordType.NOTE;

		if(tableReference == TABLEREFFILESTORE)
			return GroupFolderData.RecordType.FILESTORE;

		return GroupFolderData.RecordType.DEFAULT;
	}

	/**
	 * Maps folder reference values onto this class's table references, for example 31 to 1 and 11
	 * to 35; unmatched values give -1.
	 */
	public static int getTableRefFromAccountManagementFolderTableRef(int AccountManagementFolderTableRef)
	{
		switch(AccountManagementFolderTableRef)
		{
			case 31:
				return TABLEREFCALENDAR;

			case 30:
				return TABLEREFTASK;

			case 33:
				return TABLEREFPROJECT;

			case 34:
				return TABLEREFCONTACT;

			case 35:
				return TABLEREFFILESTORE;

			case 36:
				return TABLEREFINBOX;

			case 37:
				return TABLEREFNOTE;

			case 11:
				return TABLEREFINVOICE;

			default:
				return -1;
		}
	}

	/**
	 * Appends rather than replaces, so dataVector keeps its existing entries and must accept
	 * additions; handlers that are not caches are skipped and the rest contribute in array order.
	 */
	public static void populateModuleDataVector(List dataVector, ApplicationInterface.ModuleType moduleType, ModuleItemHandlerInterface[] handlerArray,
		Object folderRef, RefreshScreenInterface refreshObj)
	{
		for(ModuleItemHandlerInterface iHandler : handlerArray)
		{
			if(!(iHandler instanceof ModuleCacheInterface))
			{
				continue;
			}

			ModuleCacheInterface iCache = (ModuleCacheInterface)iHandler;
			dataVector.addAll(iCache.getModuleDataVector(moduleType, folderRef, refreshObj));
		}
	}
}
