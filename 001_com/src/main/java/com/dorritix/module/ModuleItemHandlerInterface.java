package com.dorritix.module;

import com.dorritix.data.ModuleItemData;

/**
 * Item operations a module exposes to others: open, delete, inline edit, print setup.
 */
public interface ModuleItemHandlerInterface
{
	/**
	 * Open a module item
	 * @param item
	 * @param readOnly
	 */
	public boolean openItem(ModuleItemData item, boolean readOnly, SaveRunnable runDuringSave);

	/**
	 * Delete items from an array list of items
	 * @param selectedItemArray
	 */
	public boolean deleteItems(ModuleItemData[] selectedItemArray, Runnable deleteItemsCleanUP);

	/**
	 * Update an in place item
	 * @param item
	 * @param srText
	 * @param refType
	 * @return
	 */
	public boolean updateInPlaceItem(ModuleItemData item, String srText ,int refType);

	/**
	 * Return printing preference panel(s)
	 * @param selectedItemArray
	 */
	public PluggablePanelInterface[] getItemPrintingPreferencePanels(ModuleItemData[] selectedItemArray);
}
